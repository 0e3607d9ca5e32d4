/*
 * Shows the About screen with the app version and a phone button whose own label is the number
 * dialled when it is tapped.
 */
package com.obdelia.aps.set.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;

import roboguice.inject.InjectView;

public class AboutActivity extends BaseActivity {
    @InjectView (R.id.version)
    private TextView mVersion;
    
    @InjectView(R.id.phone)
    private Button mPhone;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBtnTopRight.setVisibility (View.INVISIBLE);
		mTextTitle.setText (R.string.set_about);
		setContentView (R.layout.set_about);

		// RoboGuice injects @InjectView fields once the content view is set, so mVersion and
		// mPhone can only be used after setContentView.
		mVersion.setText (getVersionName ());
		
		// The number is read once from the button's label at creation time.
		final String tel = mPhone.getText().toString();
		mPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user.
				Intent intent = new Intent (Intent.ACTION_DIAL, Uri.parse ("tel:" + tel));
				startActivity (intent);
			}
		});
		
	}

	private String getVersionName() {
        // Concatenating with an empty string turns the returned value into a String.
        return MyApplication.getInstance().getVersionName() + "";
    }
	
}
