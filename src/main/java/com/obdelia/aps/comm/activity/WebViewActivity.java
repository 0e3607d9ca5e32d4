/*
 * Generic web page screen driven by intent extras: title, URL, fullscreen (hides the title bar),
 * pull-to-refresh, progress bar and scrollbar flags, the last three defaulting to on. The URL is
 * loaded in onResume, and back walks the WebView history until a link has been handed to a new
 * screen. SampleWebViewClient intercepts navigation: tel: links get a confirmation dialog before
 * the dialer, "#name=" links and links to most other hosts open a new instance of this activity
 * with a title, and "cmd?" links on pages whose title holds a fixed label carry a JSON location
 * that opens MapActivity.
 */
package com.obdelia.aps.comm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.pull.lib.PullToRefreshWebView;
import com.obdelia.aps.comm.widget.ProgressWebView;
import com.obdelia.aps.map.activity.MapActivity;
import com.obdelia.aps.map.dto.MapLocation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import roboguice.inject.InjectView;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = WebViewActivity.class.getName();

    public static final String PROGRESS_ENABLED = "WebViewActivity.PROGRESS_ENABLED";
    public static final String SCROLLBAR_ENABLED = "WebViewActivity.SCROLLBAR_ENABLED";
    public static final String PULL_TO_REFRESH_ENABLED = "WebViewActivity.PULL_TO_REFRESH_ENABLED";
    public static final String TITLE_EXTRA = "WebViewActivity.TITLE_EXTRA";
    public static final String URL_EXTRA = "WebViewActivity.URL_EXTRA";
    public static final String FULLSCREEN = "WebViewActivity.FULLSCREEN";

    /**
     * Not injected; it is the inner view of mPullRefreshWebView, fetched in onCreate.
     */
    ProgressWebView mWebView;
    @InjectView(R.id.webview)
    PullToRefreshWebView mPullRefreshWebView;
    @InjectView(R.id.progressbar)
    ProgressBar mProgressBar;

    private String mUrl;
    /**
     * True until the client opens a link in a new screen; after that, back finishes this screen
     * instead of stepping through history.
     */
    private boolean mUseHistory = true;

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_webview);

        final String title = getIntent().getStringExtra(TITLE_EXTRA);
        final String url = getIntent().getStringExtra(URL_EXTRA);
        Log.i(TAG, title + ": " + url);
        final boolean fullscreen = getIntent().getBooleanExtra(FULLSCREEN, false);
        mBtnTopRight.setVisibility(View.INVISIBLE);
        mTextTitle.setText(title);
        if (fullscreen) {
            mTitle.setVisibility(View.GONE);
        }

        // Replaces the base listener so the left title button goes through onBackPressed and its
        // history handling rather than finishing directly.
        mBtnTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPullRefreshWebView.setPullToRefreshEnabled(getIntent().getBooleanExtra(PULL_TO_REFRESH_ENABLED, true));
        mWebView = mPullRefreshWebView.getRefreshableView();
        if (getIntent().getBooleanExtra(PROGRESS_ENABLED, true)) {
            // With progress on, the ProgressWebView is given the bar to update; otherwise the bar
            // is hidden outright.
            mWebView.setProgressBar(mProgressBar);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
        if (!getIntent().getBooleanExtra(SCROLLBAR_ENABLED, true)) {
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        // File and content access are on, but pages loaded from file URLs may not read other files
        // or other origins.
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new SampleWebViewClient());
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The URL is only stored here; loading happens in onResume, so the page is loaded again
        // every time the screen returns to the foreground, for example after backing out of a
        // screen opened from a link.
        mUrl = url;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        if (mUseHistory && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closeSoftKeypad();
            finish();
        }
    }

    private class SampleWebViewClient extends WebViewClient {
        @SuppressLint("NewApi")
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // The dialog shows the decoded URL without its four-character "tel:" prefix and cannot
            // be dismissed by tapping outside; the positive button sends the original URL to
            // ACTION_DIAL, which opens the dialer with the number filled in, and this branch then
            // ends at the final return false.
            if (url.startsWith("tel:")) {
                mWebView.stopLoading();
                String tempUrl = url;
                try {
                    tempUrl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                new AlertDialog.Builder(WebViewActivity.this)
                        .setMessage(tempUrl.substring(4))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.srv_phone_call), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.srv_phone_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else if (url.indexOf("#name=") != -1) {
                mUseHistory = false;
                String tempUrl = url;
                try {
                    tempUrl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String[] urls = tempUrl.split("#name=");
                Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                intent.putExtra(TITLE_EXTRA, urls[1]);
                intent.putExtra(URL_EXTRA, urls[0]);
                startActivity(intent);
                return true;
            } else if (url.indexOf("cmd?") != -1) {
                String json = url.split("cmd\\?")[1];
                mWebView.stopLoading();
                if (mTextTitle.getText().toString().contains("商铺详情")) {
                    try {
                        json = URLDecoder.decode(json, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    MapLocation mapLoc = new Gson().fromJson(json, MapLocation.class);
                    if (!"undefined".equals(mapLoc.x) && !"undefined".equals(mapLoc.y)) {
                        Intent intent = new Intent(WebViewActivity.this, MapActivity.class);
                        intent.putExtra("MapActivity.AIRPORT_EXTRA", mapLoc.airport);
                        intent.putExtra("MapActivity.FLOOR_EXTRA", mapLoc.floor);
                        intent.putExtra("MapActivity.COORD_X_EXTRA", mapLoc.x);
                        intent.putExtra("MapActivity.COORD_Y_EXTRA", mapLoc.y);
                        intent.putExtra("MapActivity.TERMINAL_EXTRA", mapLoc.terminal);
                        intent.putExtra("MapActivity.NAME_EXTRA", mapLoc.mapName);
                        startActivity(intent);
                    }

                }
            } else if (!url.contains("shanghaicity.openservice.kankanews.com")) {
                mUseHistory = false;
                int titleRes = 0;
                String title = "";
                boolean pulltorefresh = true;
                boolean scrollbar = true;
                if (url.indexOf("profile_content") != -1) {
                    title = "简介";
                } else if (url.indexOf("Layout") != -1) {
                    title = "布局与设施";
                } else if (url.indexOf("serviceItems_content") != -1) {
                    title = "服务项目";
                } else if (url.indexOf("procedure") != -1) {
                    title = "出发流程";
                } else if (url.indexOf("notice_content") != -1) {
                    title = "旅客指南";
                } else if (url.indexOf("fuwujianjie") != -1) {
                    title = "服务简介";
                } else if (url.indexOf("area_layout") != -1 || url.indexOf("quyubuju") != -1) {
                    title = "区域布局";
                } else if (url.indexOf("flow") != -1 || url.indexOf("fuwuliucheng") != -1) {
                    title = "服务流程";
                } else if (url.indexOf("service_call") != -1) {
                    title = "服务热线";
                }
                if (titleRes > 0) {
                    title = getResources().getString(titleRes);
                }
                Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                intent.putExtra(TITLE_EXTRA, title);
                intent.putExtra(URL_EXTRA, url);
                intent.putExtra(PULL_TO_REFRESH_ENABLED, pulltorefresh);
                intent.putExtra(SCROLLBAR_ENABLED, scrollbar);
                startActivity(intent);
                return true;
            }

            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors on tel: links are ignored; for any other failure the title bar is shown again
            // even in fullscreen mode, so the user can leave the screen, the page is replaced by
            // about:blank and a network error toast is shown.
            if (failingUrl.startsWith("tel:")) {
                return;
            } else {
                mTitle.setVisibility(View.VISIBLE);
                view.loadUrl("about:blank");
                showMessage(R.string.comm_msg_network_err);
            }
        }
    }
}
