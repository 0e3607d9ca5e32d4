/*
 * Previews an image file whose path arrives in IMAGE_PATH_EXTRA and offers it to other apps
 * through the system share chooser, disabling the share button while the chooser is open.
 */
package com.obdelia.aps.comm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obdelia.aps.R;
import com.obdelia.aps.utils.BitmapUtils;

import java.io.File;

import roboguice.inject.InjectView;

public class ShareImageActivity extends BaseActivity {

    public static final String IMAGE_PATH_EXTRA = "ShareImageActivity.IMAGE_PATH_EXTRA";
    @InjectView(R.id.image)
    private ImageView mImageView;
    @InjectView(R.id.share)
    private Button mShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextTitle.setText(R.string.comm_preview);
        mBtnTopRight.setVisibility(View.INVISIBLE);

        setContentView(R.layout.comm_share_image);

        // The path extra is required; with it absent, new File(null) throws a
        // NullPointerException.
        final File file = new File(getIntent().getStringExtra(IMAGE_PATH_EXTRA));

        mImageView.setImageBitmap(BitmapUtils.loadBitmap(file));

        mShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled on tap so repeated taps cannot open several choosers; onResume turns it
                // back on when the user returns.
                mShare.setEnabled(false);
                doShare(file);
            }
        });
    }

    private void doShare(final File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, getString(R.string.comm_btn_share)));
    }

    @Override
    protected void onResume() {
        mShare.setEnabled(true);
        super.onResume();
    }
}
