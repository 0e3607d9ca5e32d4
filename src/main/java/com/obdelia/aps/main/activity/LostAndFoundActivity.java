/*
 * Shows the airport lost-and-found web page in a pull-to-refresh WebView and lets the user switch
 * between two airports from a drop-down in the title bar. onCreate reads display options from the
 * intent and builds the title bar through initTitle. onResume then loads the page, whose address
 * pageUrl completes with the airport code held in mCurAirport. Choosing an airport in the popup
 * calls back onItemClickEnd, which changes that code and reloads. The inner WebViewClient sorts
 * each link: detail pages stay in this view, tel: links open a dial prompt, map commands open
 * MapActivity and other links open a new instance of this activity; the title text doubles as
 * state, since onBackPressed checks it to decide between reloading the list and closing.
 */
package com.obdelia.aps.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.data.PopupWindowItem;
import com.obdelia.aps.comm.pull.lib.PullToRefreshWebView;
import com.obdelia.aps.comm.widget.ProgressWebView;
import com.obdelia.aps.map.activity.MapActivity;
import com.obdelia.aps.map.dto.MapLocation;
import com.obdelia.aps.utils.PopupWindowUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import roboguice.inject.InjectView;

public class LostAndFoundActivity extends BaseActivity implements PopupWindowUtils.OnPopupWindowItemClickListener{
    private static final String TAG = LostAndFoundActivity.class.getName();

    /**
     * Intent extra keys read in onCreate; the WebViewClient below also uses them to start further
     * instances of this activity.
     */
    public static final String TITLE_EXTRA = "LostAndFoundActivity.TITLE_EXTRA";
    public static final String URL_EXTRA = "LostAndFoundActivity.URL_EXTRA";
    public static final String FULLSCREEN = "LostAndFoundActivity.FULLSCREEN";
    public static final String PULL_TO_REFRESH_ENABLED = "LostAndFoundActivity.PULL_TO_REFRESH_ENABLED";
    public static final String PROGRESS_ENABLED = "LostAndFoundActivity.PROGRESS_ENABLED";
    public static final String SCROLLBAR_ENABLED = "LostAndFoundActivity.SCROLLBAR_ENABLED";

    @InjectView(R.id.webview)
    PullToRefreshWebView mPullRefreshWebView;

    ProgressWebView mWebView;

    @InjectView(R.id.progressbar)
    ProgressBar mProgressBar;

    private String mUrl;
    private boolean mUseHistory = true;

    /**
     * Airport code appended to the list address by pageUrl; starts as PVG and is changed only by
     * onItemClickEnd.
     */
    private String mCurAirport = "PVG";
    /**
     * Label inside the airport drop-down, separate from the base class's mTextTitle;
     * onItemClickEnd rewrites its text.
     */
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comm_webview);

        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE_EXTRA);
        String url = intent.getStringExtra(URL_EXTRA);
        // The title extra is only logged; the visible title is set by initTitle.
        Log.i(TAG, title + ": " + url);
        // Missing boolean extras fall back to the defaults in each getBooleanExtra call: not
        // fullscreen, with pull-to-refresh, progress bar and scroll bar on.
        final boolean fullscreen = intent.getBooleanExtra(FULLSCREEN, false);
        
        // The right-hand button and frame are hidden first; initTitle, called next, fills
        // mFrameRight with the airport picker and makes it visible again, so only the button stays
        // hidden.
        mBtnTopRight.setVisibility(View.INVISIBLE);
        mFrameRight.setVisibility(View.INVISIBLE);
        initTitle();
		// Fullscreen hides the whole title bar; onReceivedError makes it visible again.
		if(fullscreen) {
            mTitle.setVisibility(View.GONE);
        }
		
		// The top-left button shares the back-key logic, so it also returns from a detail page to
		// the list before closing.
		mBtnTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mPullRefreshWebView.setPullToRefreshEnabled(
                getIntent().getBooleanExtra(PULL_TO_REFRESH_ENABLED, true));

        // The real WebView sits inside the pull-to-refresh wrapper; every later load goes through
        // this reference.
        mWebView = mPullRefreshWebView.getRefreshableView();
        if(getIntent().getBooleanExtra(PROGRESS_ENABLED, true)) {
            mWebView.setProgressBar(mProgressBar);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
        if(!getIntent().getBooleanExtra(SCROLLBAR_ENABLED, true)) {
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SampleWebViewClient());
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Only stored here; the first load happens in onResume, which also reloads each time the
        // activity returns to the foreground, for example after coming back from MapActivity or a
        // child page.
        mUrl = url;
    }
    
    /**
     * Whatever mCurAirport holds, the centre title ends as 失物招领, because the unconditional setText
     * after the airport checks runs last; the airport name is shown in the drop-down label built
     * below.
     */
    public void initTitle(){
    	if(!TextUtils.isEmpty(mCurAirport) && "PVG".equals(mCurAirport)) {
    		mTextTitle.setText("浦东机场");
        } else if(!TextUtils.isEmpty(mCurAirport) && "SHA".equals(mCurAirport)) {
        	mTextTitle.setText("虹桥机场");
        }
		mTextTitle.setText("失物招领");
		
		/** 标题栏右侧加入机场切换的下拉选择 */
		LinearLayout linear = new LinearLayout(this);
		linear.setGravity(Gravity.CENTER_VERTICAL);
		
		title = new TextView(this);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The dimension comes back in pixels as a float and is truncated to int; the left padding
		// is 2 px less than the right.
		int padding = Float.valueOf(getResources().getDimension(R.dimen.comm_padding_xl)).intValue();
		title.setPadding(padding - 2, 0, padding, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setTextColor(Color.WHITE);
		title.setLayoutParams(titleParams);
		Drawable drawable = this.getResources().getDrawable(R.drawable.flight_arrow01);
	    drawable.setBounds(title.getLeft() + (title.getWidth() / 2), title.getBottom(), (title.getLeft() + (title.getWidth() / 2)) + drawable.getIntrinsicWidth(), title.getBottom() + drawable.getIntrinsicHeight());
	    if(!TextUtils.isEmpty(mCurAirport) && "PVG".equals(mCurAirport)) {
	    	title.setText("浦东机场");
	    } else if(!TextUtils.isEmpty(mCurAirport) && "SHA".equals(mCurAirport)) {
	    	title.setText("虹桥机场");
	    }
	    // The arrow drawable sits to the right of the airport name, marking the label as a
	    // drop-down.
	    title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	    title.setCompoundDrawablePadding(0);
	
        // The popup gets the current code, the label it anchors to and this activity, which
        // implements its click listener, so a choice arrives in onItemClickEnd.
        new PopupWindowUtils(mCurAirport, "", title, this).doPopupWindow(LostAndFoundActivity.this, 9, 0, 1);
        linear.addView(title);

        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		paramsRight.gravity = Gravity.CENTER_VERTICAL;
        mFrameRight.addView(linear);
        mFrameRight.setLayoutParams(paramsRight);
		mFrameRight.setVisibility(View.VISIBLE);
    }

    /** The list's address ends in "airport=" and takes the airport code; a linked page's address is loaded as it is. */
    private String pageUrl() {
        // For example, an address ending in ?airport= with mCurAirport set to SHA loads
        // ?airport=SHA.
        return mUrl.endsWith("airport=") ? mUrl + mCurAirport : mUrl;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.loadUrl(pageUrl());
    }

    @Override
    public void onBackPressed() {
    	// The detail title is set when a js-call link is followed; while it shows, back reloads
    	// the list for the current airport in place instead of leaving the activity.
    	if(mTextTitle.getText().toString().contains("失物招领详情")) {
    		mTextTitle.setText("失物招领");
            mWebView.loadUrl(pageUrl());
    	} else {
    		
            closeSoftKeypad();
            finish();
    	}
    }
    
    @Override
	public void onItemClickEnd(PopupWindowItem popup) {
    	// Entries 0 and 1 of the lost_and_found array map to PVG and SHA; popup text matching
    	// neither leaves airport and page unchanged. The label takes the array text, not the code.
    	String [] contents = getResources().getStringArray(R.array.lost_and_found);
		if (popup.content.equals(contents[0])) {
			mCurAirport = "PVG";
			mWebView.loadUrl(pageUrl());
			title.setText(contents[0]);
		} else if (popup.content.equals(contents[1])) {
			mCurAirport = "SHA";
			mWebView.loadUrl(pageUrl());
			title.setText(contents[1]);
		}
    }

    /**
     * Branches are tested in order and the first match wins. Returning true means the link was
     * handled here and the WebView does not load it; false lets the WebView load it itself.
     */
    private class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// A js-call link opens a detail page: the title switches to the text onBackPressed
        	// checks, and its compound drawables are cleared.
        	if(url.indexOf("js-call") != -1) {
        		mTextTitle.setText("失物招领详情");
        		mTextTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        		mWebView.stopLoading();
        	} else if(url.startsWith("tel:")) {
        		mWebView.stopLoading();
            	String tempUrl = url;
            	try {
					tempUrl = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
            	String s = tempUrl.substring(4);
            	new AlertDialog.Builder(LostAndFoundActivity.this).setMessage(s).setCancelable(false)
                .setPositiveButton(getString(R.string.srv_phone_call), new DialogInterface.OnClickListener() {
                             public void onClick(final DialogInterface dialog, final int id) {
                            	 Intent intent = new Intent();
                            	 intent.setAction(Intent.ACTION_DIAL);
                            	 intent.setData(Uri.parse(url));
                            	 startActivity(intent);
                            }
                        })
                .setNegativeButton(getString(R.string.srv_phone_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                }).show();
        	} else if (url.indexOf("#name=") != -1) {
        		mUseHistory = false;
        		String tempUrl = url;
        		try {
					tempUrl = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
        		String[] urls = tempUrl.split("#name=");
        		Intent intent = new Intent(LostAndFoundActivity.this, 
        				LostAndFoundActivity.class);
                intent.putExtra(LostAndFoundActivity.TITLE_EXTRA, urls[1]);
                intent.putExtra(LostAndFoundActivity.URL_EXTRA, urls[0]);
                startActivity(intent);
                return true;
        	} else if (url.indexOf("cmd?") != -1) {
        		 String json = url.split("cmd\\?")[1];
        		 mWebView.stopLoading();
        		 if(mTextTitle.getText().toString().contains("商铺详情")) {
        			 try {
 						json = URLDecoder.decode(json, "UTF-8");
 					} catch (UnsupportedEncodingException e1) {
 						e1.printStackTrace();
 					}
		             final MapLocation mapLoc = new Gson().fromJson(json, MapLocation.class);
		             final Intent intent = new Intent(LostAndFoundActivity.this, MapActivity.class);
		             // The extras use literal key strings, so a key renamed in MapActivity must be
		             // changed here too.
		             intent.putExtra("MapActivity.AIRPORT_EXTRA", mapLoc.airport);
		             intent.putExtra("MapActivity.FLOOR_EXTRA", mapLoc.floor);
		             intent.putExtra("MapActivity.COORD_X_EXTRA", mapLoc.x);
		             intent.putExtra("MapActivity.COORD_Y_EXTRA", mapLoc.y);
		             intent.putExtra("MapActivity.TERMINAL_EXTRA", mapLoc.terminal);
		             intent.putExtra("MapActivity.NAME_EXTRA", mapLoc.mapName);
		         	 startActivity(intent);
        		 }
        	} else {
        		// Any other link opens a new instance of this activity on that address. Its title
        		// comes from the first substring that matches, in the order written: an address
        		// containing both Layout and flow gets 布局与设施, and none matching leaves it empty.
        		// The checks are case-sensitive, so area_layout does not match Layout.
        		mUseHistory = false;
        		int titleRes = 0;
        		String title = "";
                boolean scrollbar = true;
                boolean pulltorefresh = true;
                if(url.indexOf("profile_content") != -1) {
                	title = "简介";
                } else if(url.indexOf("Layout") != -1) {
                	title = "布局与设施";
                } else if(url.indexOf("serviceItems_content") != -1) {
                	title = "服务项目";
                } else if(url.indexOf("procedure") != -1) {
                	title = "出发流程";
                } else if(url.indexOf("notice_content") != -1) {
                	title = "旅客指南";
                } else if(url.indexOf("fuwujianjie") != -1) {
                	title = "服务简介";
                } else if(url.indexOf("area_layout") != -1 || url.indexOf("quyubuju") != -1) {
                	title = "区域布局";
                } else if(url.indexOf("flow") != -1 || url.indexOf("fuwuliucheng") != -1) {
                	title = "服务流程";
                } else if(url.indexOf("service_call") != -1) {
                	title = "服务热线";
                }
                if (titleRes > 0) title = getResources().getString(titleRes);
                Intent intent = new Intent(LostAndFoundActivity.this, 
                		LostAndFoundActivity.class);
                intent.putExtra(LostAndFoundActivity.TITLE_EXTRA, title);
                intent.putExtra(LostAndFoundActivity.URL_EXTRA, url);
                intent.putExtra(LostAndFoundActivity.PULL_TO_REFRESH_ENABLED, scrollbar);
                intent.putExtra(LostAndFoundActivity.SCROLLBAR_ENABLED, pulltorefresh);
                startActivity(intent);
                return true;
        	}
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	// tel: links are handled by the dialog in shouldOverrideUrlLoading, so errors reported
        	// for them are ignored. Other failures show the title bar even in fullscreen mode,
        	// replace the page with about:blank and show the network error message.
        	if(!failingUrl.startsWith("tel:")) {
        		mTitle.setVisibility(View.VISIBLE);
        		view.loadUrl("about:blank");
	            showMessage(R.string.comm_msg_network_err);
        	}
        }
    }

}
