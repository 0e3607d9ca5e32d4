/*
 * Runs the shake screen. Each shake stops the ShakeListener, plays a sound and vibrates, and two
 * seconds later calls doGetImage for a shake value. A non-empty random opens valueActivity under
 * request code 200, and returning from it finishes this screen. A non-empty returnMsg goes through
 * startActivityfales, which uses panduan to choose code 220 (the listener restarts on return) or
 * 200. Separately, a Handler runnable calls chackShook every five seconds to refresh the app-wide
 * sActDto and the header text; onDestroy removes the runnable and cancels both tasks.
 */
package com.obdelia.aps.shakes;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.shakes.dto.ShakeActivityDto;
import com.obdelia.aps.shakes.dto.ShakeValueDto;
import com.obdelia.aps.utils.ApiAsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 摇一摇
 */
public class MainActivity extends BaseActivity {

	ShakeListener mShakeListener = null;
	Vibrator mVibrator;

	/**
	 * Static, and copied from the shared activity DTO only once, in onCreate; the intents carry
	 * this value, while later refreshes by chackShook replace only the shared DTO.
	 */
	private static String ACTIVITYID = null;
	private ApiAsyncTask<ShakeValueDto> mDetailTask;
	private ApiAsyncTask<ShakeActivityDto> mShookTask;
	static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	//摇动后置为true，回到本页时重新开启摇一摇监听
	private boolean isValue = false;

	/**
	 * Request codes compared in onActivityResult: returning from 200 finishes this screen, and
	 * returning from 220 restarts shake detection when isValue is set.
	 */
	final int requestCodes = 200;
	final int requestCodesfalse = 220;
	private int DELYED = 5000;

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The repost comes before chackShook, so the five-second timer keeps going even
				// when chackShook throws, because the exception is caught after the repost.
				handler.postDelayed(this, DELYED);// 打开定时器，每隔5秒执行
				chackShook();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_value);
		showTracker(false);
		mBtnTopRight.setVisibility(View.GONE);
		mTextTitle.setText("摇一摇");

		mBtnTopRight.setVisibility(View.INVISIBLE);
		mBtnTopRight.setBackgroundDrawable(null);
		mBtnTopRight.setText(R.string.shook_menu_item);
		mBtnTopRight.setPadding(0, 0, 40, 0);
		mBtnTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ACTIVITYID = MyApplication.getInstance().sActDto.activityId;
		this.mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				// The listener is stopped so one shake yields one request; it is restarted in
				// onResume, onActivityResult or when the value request yields no page.
				mShakeListener.stop();
				startVibrato();

				// The vibration is cancelled and the request sent two seconds after the shake;
				// isValue is set only here, so onResume restarts the listener only after this
				// point.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isValue = true;
						mVibrator.cancel();
						doGetImage();
					}
				}, 2000);
			}

		});

		handler.postDelayed(runnable, DELYED);// 打开定时器

	}

	private void startActivity() {

		Intent intent = new Intent();
		intent.setClass(MainActivity.this, valueActivity.class);
		intent.putExtra("activityId", ACTIVITYID);
		MainActivity.this.startActivityForResult(intent, requestCodes);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, so any result code from valueActivity, a back press
		// included, finishes this screen for code 200.
		if (requestCode == requestCodes) { // 从结果页返回后 把此页面finish掉
			finish();
		}
		// Clearing isValue here means the onResume that Android calls after this result does not
		// start the listener a second time.
		if (requestCode == requestCodesfalse && isValue == true) {
			mShakeListener.start();
			isValue = false;
		}
	}

	public void startVibrato() {
		MediaPlayer mp = MediaPlayer.create(this, R.raw.shake_sound_male);
		mp.setLooping(false);
		mp.start();
		// Android reads the pattern as alternating off and on durations starting with a wait: 500
		// ms pause, 200 ms buzz, 500 ms pause, 200 ms buzz; -1 plays it once.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isValue == true) {
			mShakeListener.start();
			isValue = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		cancelShook();	
		cancelDetailTask();
	}

	// 获取摇一摇数值
	/*
	 returnMsg	String	随机返回信息，不为空时，提示不为空的信息
	 random	String	随机金额，不为空 则跳转结果页
	*/
	private void doGetImage() {
		cancelDetailTask();
		mDetailTask = new ApiAsyncTask<ShakeValueDto>(this,
				new ApiAsyncTask.OnTaskEventListener<ShakeValueDto>() {

					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
						// Read at request time from the shared DTO, which chackShook may have
						// replaced since onCreate.
						urlVariables.put("activityId", MyApplication.getInstance().sActDto.activityId);
					}
					@Override
					public void onTaskBegin() {
					}
					
					@Override
					public void onTaskEnd(ShakeValueDto result) {
						// A null result or a non-empty error opens no page; the listener is
						// started again.
						if (result == null || !TextUtils.isEmpty(result.error)) {
							mShakeListener.start();
							isValue = false;
							return;
						}
						// random takes precedence over returnMsg: when both are non-empty, only
						// the result page for random is opened.
						if(result.random != null&&!result.random.equals("")){
							startActivity();
						}else {
							
							// When both random and returnMsg are empty, no page is opened and
							// the listener is started again.
							if(result.returnMsg != null&&!result.returnMsg.equals("")){
								showMessage(result.returnMsg);
								startActivityfales();
							} else {
								mShakeListener.start();
								isValue = false;
							}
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

	/**
	 * The "继续努力" page under code 220 opens only when the shared DTO exists, both times are set and
	 * panduan is true; any other case opens the ended page under 200, whose return closes this
	 * screen.
	 */
	private void startActivityfales() {
		if(MyApplication.getInstance().sActDto != null&&!TextUtils.isEmpty(MyApplication.getInstance().sActDto.startTime)&&!TextUtils.isEmpty(MyApplication.getInstance().sActDto.endTime)){
			if(panduan(MyApplication.getInstance().sActDto.startTime,MyApplication.getInstance().sActDto.endTime)){
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, valueActivity.class);
				intent.putExtra("activityId", ACTIVITYID);
				intent.putExtra("FalseResult", "继续努力");
				MainActivity.this.startActivityForResult(intent, requestCodesfalse);
			}else{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, valueActivity.class);
				intent.putExtra("activityId", ACTIVITYID);
				intent.putExtra("FalseResult", "手慢了, 今日优惠券抢完了");
				MainActivity.this.startActivityForResult(intent, requestCodes);
			}
		}else{
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, valueActivity.class);
			intent.putExtra("activityId", ACTIVITYID);
			intent.putExtra("FalseResult", "手慢了, 今日优惠券抢完了");
			MainActivity.this.startActivityForResult(intent, requestCodes);
		}
	}
	
	/**
	 * Returns true only when begin < now < end, strictly. Now is formatted and re-parsed to drop
	 * milliseconds: with begin 08:00:00 and end 20:00:00 of the same day, 12:30:00.750 counts as
	 * 12:30:00 and gives true, while exactly 20:00:00 gives false. Any exception gives false.
	 */
	public  static boolean panduan(String strDateBegin,String strDateEnd )
	{
		try
		{
			long currentTime = simpleDateFormat.parse(strDateBegin).getTime();
			long nowday = simpleDateFormat.parse(simpleDateFormat.format(new Date())).getTime();
			long endTime = simpleDateFormat.parse(strDateEnd).getTime();
			if(currentTime < nowday  && nowday<endTime ){
				return true;
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
		
	}
	
	private void chackShook(){
		cancelShook();
		mShookTask = new ApiAsyncTask<ShakeActivityDto>(this, new ApiAsyncTask.OnTaskEventListener<ShakeActivityDto>() {

			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
			 urlVariables.put("size", MyApplication.getInstance().getMyPrefs().getScreenSize());
				
			}

			@Override
			public void onTaskBegin() {

			}

			@Override
			public void onTaskEnd(ShakeActivityDto result) {

				// A failed refresh keeps the previous shared DTO and header text.
				if (result == null || !TextUtils.isEmpty(result.error))
					return;
				// Replacing the app-wide DTO changes what doGetImage, startActivityfales and
				// valueActivity read next.
				MyApplication.getInstance().sActDto = result;
				if(result.upTitle != null&&!result.upTitle.equals("")){				
					TextView textView = (TextView)findViewById(R.id.textViewInfo);
					textView.setText(result.upTitle);
				}
			}
		}, null);
		mShookTask.execute(ShakeActivityDto.class);

	}
	
	private void cancelShook() {
		if (mShookTask != null) {
			mShookTask.cancel();
			mShookTask = null;
		}
	}

}
