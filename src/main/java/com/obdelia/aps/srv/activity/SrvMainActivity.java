/*
 * The services menu screen. onClickAction maps each clicked menu view's id to a target screen:
 * airport services for one of two airport codes, the security list, flight flow, the airline phone
 * list, or WebViewActivity pages whose URLs are read from MyPreferences. The static loadHtml5Urls
 * fills those stored URLs from the server. Any page opened before it finishes gets whatever URL
 * the preferences already hold.
 */
package com.obdelia.aps.srv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseBottomTabActivity;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.comm.dto.Html5UrlDto;
import com.obdelia.aps.utils.ApiAsyncTask;

import java.util.Map;

public class SrvMainActivity extends BaseBottomTabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ------------------------------------------------------------------
        // Finished Restoring Instance State
        // ------------------------------------------------------------------

        setContentView(R.layout.srv_index_list);
        
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopRight.setVisibility(View.INVISIBLE);
        mTextTitle.setText(R.string.srv_service);
        
        // When opened as a second page, the bottom tab bar is hidden; the top-left button was
        // already made visible above.
        if (getIntent().getBooleanExtra(ISSECONDPAGE_EXTRA, false)) {
            mBtnTopLeft.setVisibility(View.VISIBLE);
            mBottomTab.setVisibility(View.GONE);
        }
        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
    
    /**
     * A boolean extra; when true, onCreate hides the bottom tab bar.
     */
    public static final String ISSECONDPAGE_EXTRA = "SrvMainActivity.ISSECONDPAGE_EXTRA";
    
    /**
     * 服务 点击事件
     * 
     * @param view
     */
    public void onClickAction(View view) {
        // The preferences are read on each click, so URLs updated by loadHtml5Urls take effect
        // without restarting this screen.
        MyPreferences myPrefs = MyApplication.getInstance().getMyPrefs();
        Intent intent = null;
        switch (view.getId()) {
        // The two airport-service entries differ only in the airport code extra, "PVG" or "SHA".
        case R.id.srv_pd:
            intent = new Intent(this, AirportServiceActivity.class);
            intent.putExtra("AirportServiceActivity.AIRPORT_EXTRA", "PVG");
            startActivity(intent);
            break;
        case R.id.srv_hq:
            intent = new Intent(this, AirportServiceActivity.class);
            intent.putExtra("AirportServiceActivity.AIRPORT_EXTRA", "SHA");
            startActivity(intent);
            break;
        case R.id.srv_lost:
            // Unlike the other web pages, lost-and-found gets no title, opens full screen and has
            // pull-to-refresh turned off.
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("WebViewActivity.URL_EXTRA",
                    myPrefs.getLostAndFoundUrl());
            intent.putExtra("WebViewActivity.FULLSCREEN", true);
            intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
            startActivity(intent);
            break;
        case R.id.srv_index_security:
            intent = new Intent(this, SecurityActivity.class);
            startActivity(intent);
            break;
        case R.id.srv_index_security_customs:
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("WebViewActivity.TITLE_EXTRA",
                    getString(R.string.srv_index_item_security_customs));
            intent.putExtra("WebViewActivity.URL_EXTRA", myPrefs.getCustomsUrl());
            startActivity(intent);
            break;
        case R.id.srv_index_security_border:
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("WebViewActivity.TITLE_EXTRA",
                    getString(R.string.srv_index_item_security_border));
            intent.putExtra("WebViewActivity.URL_EXTRA", myPrefs.getBorderUrl());
            startActivity(intent);
            break;
        case R.id.srv_index_flow:
            intent = new Intent(this, FlowShowActivity.class);
            startActivity(intent);
            break;
        case R.id.srv_index_flight_phone:
            intent = new Intent(this, AirlinePhoneListActivity.class);
            startActivity(intent);
            break;
        case R.id.srv_index_gsxfwqzn:
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.srv_index_item_gsxfwqzn));
            intent.putExtra("WebViewActivity.URL_EXTRA", myPrefs.getGsxfwqznUrl());
            startActivity(intent);
            break;
        // Unknown ids do nothing, and intent stays null.
        default:
            break;
        }
    }

    /**
     * Fetches the web-page URLs (Html5UrlDto) into the preferences; called once where the app
     * starts (SplashActivity). Empty fields keep the stored value.
     */
    public static void loadHtml5Urls(Activity activity) {
        // No URL variables are sent; the Html5UrlDto result goes to onTaskEnd.
        new ApiAsyncTask<Html5UrlDto>(activity, new ApiAsyncTask.OnTaskEventListener<Html5UrlDto>() {
            @Override
            public void prepareUrlVariables(Map<String, String> urlVariables) {
            }

            @Override
            public void onTaskBegin() {
            }

            @Override
            public void onTaskEnd(Html5UrlDto r) {
                // A null result or one with an error changes nothing, so every stored URL keeps
                // its previous value.
                if (r == null || !TextUtils.isEmpty(r.error)) {
                    return;
                }
                // Each field is applied on its own. For example, if only borderUrl is non-empty,
                // only the border URL is replaced and the other eight keep their stored values.
                MyPreferences p = MyApplication.getInstance().getMyPrefs();
                if (!TextUtils.isEmpty(r.legalUrl)) p.setLegalUrl(r.legalUrl);
                if (!TextUtils.isEmpty(r.customsUrl)) p.setCustomsUrl(r.customsUrl);
                if (!TextUtils.isEmpty(r.lostAndFoundUrl)) p.setLostAndFoundUrl(r.lostAndFoundUrl);
                if (!TextUtils.isEmpty(r.pvgWifiUrl)) p.setPvgWifiUrl(r.pvgWifiUrl);
                if (!TextUtils.isEmpty(r.shaWifiUrl)) p.setShaWifiUrl(r.shaWifiUrl);
                if (!TextUtils.isEmpty(r.adviceUrl)) p.setAdviceUrl(r.adviceUrl);
                if (!TextUtils.isEmpty(r.borderUrl)) p.setBorderUrl(r.borderUrl);
                if (!TextUtils.isEmpty(r.taxiUrl)) p.setTaxiUrl(r.taxiUrl);
                if (!TextUtils.isEmpty(r.gsxfwqznUrl)) p.setGsxfwqznUrl(r.gsxfwqznUrl);
            }
        }, null).execute(Html5UrlDto.class);
    }

}
