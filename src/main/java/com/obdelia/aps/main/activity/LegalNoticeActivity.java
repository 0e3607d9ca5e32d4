/*
 * Shows the legal notice from a bundled asset and requires the user to agree before leaving. The
 * OK button is enabled only while the checkbox is checked; pressing it stores an agreed flag in
 * preferences and finishes. With EXTRA_NO_BUTTON the checkbox and button are hidden and the back
 * key works, which makes the notice read-only.
 */
package com.obdelia.aps.main.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obdelia.aps.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * 法律文书
 *
 */
public class LegalNoticeActivity extends RoboFragmentActivity {

    /**
     * 没有交互所有内容均显示
     */
    public static final String EXTRA_NO_BUTTON = "LegalNoticeActivity.EXTRA_NO_BUTTON";

    /**
     * 偏向值(是否已同意)
     */
    public static final String PREF_LEGAL_NOTICE_AGREED = "LegalNoticeActivity.PREF_LEGAL_NOTICE_AGREED";

    /**
     * Asset paths; loadLegalNotice picks one by the device language.
     */
    private static final String ASSERTS_LEGAL_NOTICE_ZH = "main/legal_notice_zh.txt";
    private static final String ASSERTS_LEGAL_NOTICE_EN = "main/legal_notice_en.txt";

    @InjectView(R.id.legal_notice)
    private TextView mLegalNotice;

    @InjectView(R.id.legal_notice_agree)
    private CheckBox mLegalNoticeAgree;

    @InjectView(R.id.btn_ok)
    private Button mBtnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_legal_notice);

        // 加载法律文书并显示文书
        loadLegalNotice();

        mLegalNoticeAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button's enabled state follows the checkbox, so OK is usable only while
                // agreement is checked; its starting state comes from the layout.
                mBtnOk.setEnabled(isChecked);
            }
        });

        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doAgreed();
            }
        });

        // In read-only mode both controls are hidden, and onBackPressed then lets the back key
        // close the screen.
        if (getIntent().getBooleanExtra(EXTRA_NO_BUTTON, false)) {
            mLegalNoticeAgree.setVisibility(View.GONE);
            mBtnOk.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // 只读模式以外不允许后退
        if (getIntent().getBooleanExtra(EXTRA_NO_BUTTON, false)) {
            super.onBackPressed();
        }
    }

    /**
     * 加载法律文书
     */
    private void loadLegalNotice() {
        // 根据语言设置选择显示不同语言法律文书
        String lanaguage = Locale.getDefault().getLanguage();
        // Any locale whose language code is "zh" gets the Chinese text; every other language gets
        // the English text.
        boolean showZh = "zh".equals(lanaguage);

        try {
            String filename = showZh ? ASSERTS_LEGAL_NOTICE_ZH : ASSERTS_LEGAL_NOTICE_EN;
            InputStream is = getAssets().open(filename);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte[] buf = new byte[512];
            // Copies the whole asset in 512-byte chunks until read returns -1 at the end of the
            // stream.
            while (true) {
                int len = is.read(buf);
                if (len == -1) {
                    break;
                }
                bos.write(buf, 0, len);
            }
            is.close();

            // 显示
            String content = new String(bos.toByteArray());
            // The bytes are decoded with the platform default charset before they are displayed.
            mLegalNotice.setText(content);

        } catch (IOException e) {
            // On a read error the exception is only printed, and the text view keeps its layout
            // content.
            e.printStackTrace();
        }

    }

    /**
     * 执行实际操作
     */
    private void doAgreed() {
        // 标记为已同意
        SharedPreferences pref = getSharedPreferences(LegalNoticeActivity.class.getName(), MODE_PRIVATE);
        // The flag is stored in a preferences file named after this class; commit writes
        // synchronously before the screen closes.
        pref.edit().putBoolean(PREF_LEGAL_NOTICE_AGREED, true).commit();

        // 关闭画面
        finish();
    }


}
