/*
 * Shows the emergency message from EXTRA_MSG on a screen without a title bar, where the back key
 * does nothing. When EXTRA_NO_CLOSE is true the close button is hidden; otherwise the close button
 * finishes the activity.
 */
package com.obdelia.aps.main.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.aps.R;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * 紧急情况消息显示
 *
 */
public class EmergencyActivity extends RoboFragmentActivity {
    /**
     * 不显示关闭按钮
     */
    public static final String EXTRA_NO_CLOSE = "EmergencyActivity.EXTRA_NO_CLOSE";
    /**
     * 消息
     */
    public static final String EXTRA_MSG = "EmergencyActivity.EXTRA_MSG";


    @InjectView(R.id.close)
    private ImageView mClose;
    @InjectView(R.id.msg)
    private TextView mMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_emergency);

        boolean noClose = getIntent().getBooleanExtra(EXTRA_NO_CLOSE, false);
        String msg = getIntent().getStringExtra(EXTRA_MSG);

        if (noClose) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mClose.setVisibility(View.INVISIBLE);
        } else {
            mClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mMsg.setText(msg);
    }

    /**
     * Does not call super, so the back key never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        // 不允许后退
    }
}
