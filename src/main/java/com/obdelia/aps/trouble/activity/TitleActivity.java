/*
 * Detail screen that shows a fixed prefix followed by the "title" string from the launching
 * intent's extras, with the left title-bar button shown and the right one hidden. The intent must
 * carry extras.
 */
package com.obdelia.aps.trouble.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;

public class TitleActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText("信息详情");
		setContentView(R.layout.activity_title_value);
		showTracker(true);
		String title = getIntent().getExtras().getString("title");
		((TextView)findViewById(R.id.textView2)).setText("说明："+title);
	}
}
