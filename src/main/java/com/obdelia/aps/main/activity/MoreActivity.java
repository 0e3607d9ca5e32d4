/*
 * Builds the "more" tab screen, where seven shortcut text views share one click handler that
 * routes on the clicked view's id. Most shortcuts open other activities of the app. The first one
 * also passes the airport currently stored in preferences. Two shortcuts open external apps
 * instead, through an explicit component or a custom URI scheme, and each catches any failure to
 * show a hint string rather than crashing.
 */
package com.obdelia.aps.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseBottomTabActivity;
import com.obdelia.aps.news.activity.NewsActivity;
import com.obdelia.aps.park.activity.SaveSpacesActivity;
import com.obdelia.aps.set.activity.SettingsActivity;
import com.obdelia.aps.srv.activity.AirportTrafficActivity;
import com.obdelia.aps.srv.activity.SrvMainActivity;

import java.net.URLEncoder;

import roboguice.inject.InjectView;

public class MoreActivity extends BaseBottomTabActivity
        implements View.OnClickListener {

    @InjectView(R.id.shortcut1)
    private TextView mShortcuts1;
    
    @InjectView(R.id.shortcut2)
    private TextView mShortcuts2;
    
    @InjectView(R.id.shortcut3)
    private TextView mShortcuts3;
    
    @InjectView(R.id.shortcut4)
    private TextView mShortcuts4;
    
    @InjectView(R.id.shortcut5)
    private TextView mShortcuts5;
    
    @InjectView(R.id.shortcut6)
    private TextView mShortcuts6;
    
    @InjectView(R.id.shortcut7)
    private TextView mShortcuts7;
    
    


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passes index 4 to the base class's bottom tab selection before the layout is set.
        setSelectedBottomTabItem(4);

        mBtnTopLeft.setVisibility(View.INVISIBLE);
        mTextTitle.setText(R.string.main_home_menu_item_more);

        // RoboGuice fills the @InjectView fields when the content view is set, so the shortcut
        // fields stay null until this line and listener registration must follow it.
        setContentView(R.layout.main_more);
        
        // All seven views use this activity as their listener; onClick tells them apart by id.
        mShortcuts1.setOnClickListener(this);
        mShortcuts2.setOnClickListener(this);
        mShortcuts3.setOnClickListener(this);
        mShortcuts4.setOnClickListener(this);
        mShortcuts5.setOnClickListener(this);
        mShortcuts6.setOnClickListener(this);
        mShortcuts7.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shortcut1:
            	// The airport is read from preferences at click time, so a changed setting is used
            	// on the next tap.
            	startActivity(new Intent(MoreActivity.this,SaveSpacesActivity.class).putExtra(SaveSpacesActivity.AIRPORT_EXTRA, MyApplication.getInstance().getMyPrefs().getAirport()));
                break;
            case R.id.shortcut2:
            	startActivity(new Intent(MoreActivity.this,
            			SrvMainActivity.class));
            	break;
            case R.id.shortcut3:
            	startActivity(new Intent(MoreActivity.this,
            			NewsActivity.class));
            	break;
            case R.id.shortcut7:
            	startActivity(new Intent(MoreActivity.this,AirportTrafficActivity.class));
            	break;
            case R.id.shortcut4:
                startActivity(new Intent(MoreActivity.this, SettingsActivity.class));
                break;
            case R.id.shortcut5:
        		doWeixin();
            	break;
            case R.id.shortcut6:
            	doWeibo();
            	break;
            default:
                break;
        }
    }
    
	private void doWeixin() {
        try {
            String wechatId = "gh_000000000000";
            // The intent names an explicit package and class, so startActivity throws
            // ActivityNotFoundException when that app is not installed, and the catch below
            // handles it.
            Intent intent = new Intent(wechatId);
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.putExtra("LauncherUI_From_Biz_Shortcut", true);
            // NEW_TASK starts the target in its own task, and CLEAR_TOP clears any activities
            // above an existing instance of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(R.string.main_no_weixin_hint);
        }
    }

    private void doWeibo() {
        try {
        	String nickName = "demo_account";
        	// The nickname is URL-encoded so that it can be appended to the query string; the
        	// checked UnsupportedEncodingException is covered by the catch.
        	String weiboNickName = URLEncoder.encode(nickName, "utf-8");
        	
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // A custom-scheme URI resolves only if some installed app handles it; otherwise
            // startActivity throws and the hint is shown.
            intent.setData(Uri.parse("sinaweibo://userinfo/?nick=" + weiboNickName));
        	startActivity(intent);
        } catch (Exception e) {
        	e.printStackTrace();
            showMessage(R.string.main_no_weibo_hint);
        }
    }
}
