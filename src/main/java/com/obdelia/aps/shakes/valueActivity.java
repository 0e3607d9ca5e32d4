/*
 * Shows the outcome of a shake. Without a FalseResult extra, it requests the shake value itself
 * and puts random in textView1 and returnMsg in textView2. With the extra, it shows fixed text:
 * "活动进行中" only for "继续努力", and the ended text otherwise. The close and save buttons behave alike,
 * setting a result and finishing.
 */
package com.obdelia.aps.shakes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.shakes.dto.ShakeValueDto;
import com.obdelia.aps.utils.ApiAsyncTask;

import java.util.Map;

public class valueActivity extends BaseActivity{
	
	String activityId;
	private ApiAsyncTask<ShakeValueDto> mDetailTask;
	TextView textView1;
	TextView textView2;
	/**
	 * Equals the extra key that MainActivity puts the id under, but onCreate takes the id from the
	 * shared activity DTO instead.
	 */
	public static final String ACTIVITYID = "activityId";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		showTracker(false);
		mTitle.setVisibility(View.GONE);
		mBtnTopRight.setVisibility(View.GONE);
		mTextTitle.setText("摇一摇");
		
		// VISIBLE overrides the GONE set a few lines up; the button's click handler does nothing.
		mBtnTopRight.setVisibility(View.VISIBLE);
		mBtnTopRight.setBackgroundDrawable(null);
		mBtnTopRight.setText(R.string.shook_menu_item);
		mBtnTopRight.setPadding(0, 0, 40, 0);
		mBtnTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		textView1 = (TextView)findViewById(R.id.textView1);
		textView2 = (TextView)findViewById(R.id.textView2);
    
		// An empty or missing FalseResult is what MainActivity's random path sends, so the value
		// is fetched again from the server.
		if(TextUtils.isEmpty(getIntent().getStringExtra("FalseResult"))){
		    activityId = MyApplication.getInstance().sActDto.activityId;
			getValue();
		}else {
			
			if("继续努力".equals(getIntent().getStringExtra("FalseResult"))){
				textView1.setText("活动进行中");
				textView2.setText("继续努力");
			}else {
				textView1.setText("活动已结束");
				textView2.setText("手慢了, 今日优惠券抢完了");
			}
		}
		
 		findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				Intent i = new Intent(valueActivity.this, MainActivity.class);
				
				
				// Result 220 is set for a fetched value and 200 for a fixed message; the shown
				// MainActivity branches on its own request code, not on these result codes.
				if(TextUtils.isEmpty(getIntent().getStringExtra("FalseResult"))){
					setResult(220, i);
				}else {
					setResult(200, i);
				}
				
				finish();
			}
		});
		
		
		findViewById(R.id.imageViewSeave).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				Intent i = new Intent(valueActivity.this, MainActivity.class);
				if(TextUtils.isEmpty(getIntent().getStringExtra("FalseResult"))){
					setResult(220, i);
				}else {
					setResult(200, i);
				}
				
				finish();
			}
		});
		
	}
	
	
	// 获取摇一摇数值
	private void getValue() {
		doGetImage();
	}
	
	
	/*获取摇一摇数值
	 returnMsg	String	随机返回信息，不为空时显示
	 random	String	随机金额，不为空时显示*/
	private void doGetImage() {
		cancelDetailTask();
		mDetailTask = new ApiAsyncTask<ShakeValueDto>(this,
				new ApiAsyncTask.OnTaskEventListener<ShakeValueDto>() {

					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
						urlVariables.put("activityId", activityId);
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(ShakeValueDto result) {
						// On a null result or an error, the views keep the text from the layout.
						if (result == null || !TextUtils.isEmpty(result.error))
							return;
						
		
						// The two fields are applied independently, so an empty one leaves its
						// view unchanged.
						if(result.random != null&&!result.random.equals("")){
							textView1.setText(result.random);	
						}
						
						if(result.returnMsg != null&&!result.returnMsg.equals("")){
							textView2.setText(result.returnMsg);	
						}
			
					}
				}, null);
		mDetailTask.execute(ShakeValueDto.class);
	}
	
	
	private void cancelDetailTask() {
		if (mDetailTask != null) {
			mDetailTask.cancel();
			mDetailTask = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelDetailTask();
	
	}

 

}
