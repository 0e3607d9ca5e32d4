/*
 * Shows the shake event's name, period, introduction, remark and picture, and opens the shake
 * screen on tap. It renders first from the copy cached on MyApplication, then from a fresh
 * request. A successful response replaces the cache, so a later visit shows it at once, before its
 * own request returns.
 */
package com.obdelia.aps.shakes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.shakes.dto.ShakeActivityDto;

import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 摇一摇活动介绍，进入 shakes.MainActivity。
 */
public class ShakeAnnoumcementActivity extends ApiActivity<ShakeActivityDto> {

	@InjectView(R.id.shake_ann_name)
	private TextView mName;
	@InjectView(R.id.shake_ann_pic)
	private ImageView mPic;
	@InjectView(R.id.shake_ann_time)
	private TextView mTime;
	@InjectView(R.id.shake_ann_introduce)
	private TextView mIntroduce;
	@InjectView(R.id.shake_ann_remark)
	private TextView mRemark;
	@InjectView(R.id.shake_ann_start)
	private Button mStart;

	public ShakeAnnoumcementActivity() {
		super(ShakeActivityDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_announcement);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.shook_menu_item);
		mStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShakeAnnoumcementActivity.this, MainActivity.class));
			}
		});
		// Rendering the cache before the request means a known event shows at once; with no cache,
		// the start button stays disabled until a response arrives.
		rend(MyApplication.getInstance().sActDto);
		executeWithProgressDialog(R.string.comm_msg_waiting);
	}

	private void rend(ShakeActivityDto dto) {
		// MainActivity needs the activity, so it can only be opened once one is known
		mStart.setEnabled(dto != null);
		if (dto == null)
			return;
		mName.setText(dto.name);
		// Start and end times are put into the period format string as given.
		mTime.setText(getString(R.string.shake_ann_time, dto.startTime, dto.endTime));
		mIntroduce.setText(dto.introduce);
		mRemark.setText(dto.remark);
		// With no picture URL, the image view keeps what it already shows.
		if (!TextUtils.isEmpty(dto.picUrl))
			ImageLoader.getInstance().displayImage(dto.picUrl, mPic);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// The request carries only the screen size from the preferences.
		urlVariables.put("size", MyApplication.getInstance().getMyPrefs().getScreenSize());
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(ShakeActivityDto result) {
		// A failed request keeps the cached event and what is already rendered.
		if (result == null || !TextUtils.isEmpty(result.error))
			return;
		MyApplication.getInstance().sActDto = result;
		rend(result);
	}
}
