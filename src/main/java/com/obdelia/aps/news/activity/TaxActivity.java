/*
 * Shows taxi information for one airport terminal in a WebView. The overriding
 * executeWithProgressDialog loads a page whose address is the taxi URL from the app preferences
 * plus airport and terminal query parameters, so each call reloads the page and onTaskEnd has
 * nothing to handle. When the intent carries a terminal, the T1/T2 selector is hidden and that
 * terminal stays fixed. Otherwise the selector starts on T1, and each tap sets the terminal,
 * updates the tab selection and reloads the page.
 */
package com.obdelia.aps.news.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.news.dto.TaxDto;

import java.util.Map;

import roboguice.inject.InjectView;

/**
 * <p/> 出租车服务界面
 */
public class TaxActivity extends ApiActivity<TaxDto> {

    public static final String AIRPORT_EXTRA = "TaxActivity.AIRPORT_EXTRA";
    public static final String TERMINAL_EXTRA = "TaxActivity.TERMINAL_EXTRA";
    public static final String TAXIINFO_EXTRA = "TaxActivity.TAXIINFO_EXTRA";

    private String curAirport;
    private String curTerminal;

    @InjectView(R.id.srv_tax_airport_select)
    private View mAirportSelect;
    @InjectView(R.id.srv_tax_t1)
    private TextView mT1View;
    @InjectView(R.id.srv_tax_t2)
    private TextView mT2View;
    @InjectView(R.id.webview)
    private WebView mWebView;

    public TaxActivity() {
        super(TaxDto.class);
    }

    /**
     * Left empty because the page address is built in executeWithProgressDialog.
     */
    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srv_tax_services);

        curAirport = getIntent().getStringExtra(AIRPORT_EXTRA);
        curTerminal = getIntent().getStringExtra(TERMINAL_EXTRA);
        // A given terminal fixes the page; without one, T1 is used and the selector lets the user
        // switch terminals.
        if (curTerminal != null) {
            mAirportSelect.setVisibility(View.GONE);
        } else {
            curTerminal = "T1";
            // Any airport other than PVG, including a null one, gets the SHA terminal labels.
            if ("PVG".equals(curAirport)) {
                mT1View.setText(R.string.comm_pvg_t1);
                mT2View.setText(R.string.comm_pvg_t2);
            } else {
                mT1View.setText(R.string.comm_sha_t1);
                mT2View.setText(R.string.comm_sha_t2);
            }
            mT1View.setSelected(true);
            mT2View.setSelected(false);
            mT1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap sets the same labels for the airport again; only the terminal and
                    // the selection change.
                    curTerminal = "T1";
                    if ("PVG".equals(curAirport)) {
                        mT1View.setText(R.string.comm_pvg_t1);
                        mT2View.setText(R.string.comm_pvg_t2);
                    } else {
                        mT1View.setText(R.string.comm_sha_t1);
                        mT2View.setText(R.string.comm_sha_t2);
                    }
                    mT1View.setSelected(true);
                    mT2View.setSelected(false);

                    executeWithProgressDialog(R.string.comm_msg_waiting);
                }
            });
            mT2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    curTerminal = "T2";
                    if ("PVG".equals(curAirport)) {
                        mT1View.setText(R.string.comm_pvg_t1);
                        mT2View.setText(R.string.comm_pvg_t2);
                    } else {
                        mT1View.setText(R.string.comm_sha_t1);
                        mT2View.setText(R.string.comm_sha_t2);
                    }
                    mT1View.setSelected(false);
                    mT2View.setSelected(true);

                    executeWithProgressDialog(R.string.comm_msg_waiting);
                }
            });
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The page loads only after the WebView is configured; with no terminal in the intent,
        // this first load uses T1.
        executeWithProgressDialog(R.string.comm_msg_waiting);
        mTextTitle.setText(R.string.srv_tax);
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void executeWithProgressDialog(String progressMsg) {
        // 出租车接口路径
        String url = MyApplication.getInstance().getMyPrefs().getTaxiUrl() + "?airport=" + curAirport + "&terminal=" + curTerminal;
        // progressMsg is not used, so the call only loads the page; a null airport or terminal is
        // appended as the text null by string concatenation.
        mWebView.loadUrl(url);
    }

    @Override
    public void onTaskBegin() {

    }

    /**
     * Left empty because the WebView fetches its own content.
     */
    @Override
    public void onTaskEnd(TaxDto result) {

    }
}
