/*
 * Shows the launch screen, optionally refreshes its image from the server, and then moves to
 * HomeActivity after a one-second delay. onCreate first runs a one-time cleanup of a storage
 * folder, shows any saved image, and prepares the screen resolution. It then checks connectivity.
 * When offline, navigation is scheduled at once. When online, a request is sent, and its end
 * callback records or clears the image path before scheduling navigation, so the new image only
 * appears on a later launch.
 */
package com.obdelia.aps.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.main.dto.SplashImageDto;
import com.obdelia.aps.srv.activity.SrvMainActivity;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.EquipmentInformation;
import com.obdelia.aps.utils.FileStorageUtils;
import com.obdelia.aps.utils.OperationFileHelper;

import java.io.File;
import java.util.Map;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class SplashActivity extends RoboFragmentActivity {

	/**
	 * 显示图片
	 */
	@InjectView(R.id.iv)
	private ImageView mIV;

	/**
	 * 启动画面的异步任务
	 */
	private ApiAsyncTask<SplashImageDto> mSplashImageTask;

	/**
	 * 用于延时跳转到主界面的Handler
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_splash);
		SharedPreferences pref = getSharedPreferences("change_map",Context.MODE_PRIVATE);
		if(!pref.getBoolean("change_map", false)){
			// The flag is committed before deleting, so the cleanup runs once per install or data
			// reset even if the deletion fails partway.
			pref.edit().putBoolean("change_map", true).commit();
			String mPath = Environment.getExternalStorageDirectory() + "/rtmap";
			File file = new File(mPath);
			OperationFileHelper.RecursionDeleteFile(file);
		}
		LocalWelcomeImage();
		// This runs before networkDetection, so any resolution it records is in place when
		// prepareUrlVariables reads getScreenSize.
		initScreenResolution();
		networkDetection();
	}

	/**
	 * 该方法用于检测网络是否正常
	 */
	private void networkDetection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			getSplashImage();
			SrvMainActivity.loadHtml5Urls(this);
		} else {
			goToMainMeun();
		}
	}

	/**
	 * App 从服务器获取启动画面的数据
	 */
	private void getSplashImage() {
		cancelSplashImageTask();
		mSplashImageTask = new ApiAsyncTask<SplashImageDto>(this,
				new ApiAsyncTask.OnTaskEventListener<SplashImageDto>() {
					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(SplashImageDto result) {
						// An empty picture, an error, or a null result each clear the saved path,
						// so the next launch falls back to the layout's default image.
						if (result != null && TextUtils.isEmpty(result.error)) {
							if (!TextUtils.isEmpty(result.picture)) {
								MyApplication.getSaveSplashImage(
										result.picture, "splash.png");
							} else {
								MyApplication.getInstance().getMyPrefs()
										.setSplashImagePath("");
							}
						} else {
							MyApplication.getInstance().getMyPrefs()
									.setSplashImagePath("");
						}
						// Navigation is scheduled whatever the result, so the splash waits for the
						// request to end.
						goToMainMeun();
					}

					@Override
					public void prepareUrlVariables(
							Map<String, String> urlVariables) {
						urlVariables.put("size", MyApplication
								.getInstance().getMyPrefs().getScreenSize());
					}
				}, null);
		mSplashImageTask.execute(SplashImageDto.class);
	}

	private void cancelSplashImageTask() {
		if (mSplashImageTask != null) {
			mSplashImageTask.cancel();
			mSplashImageTask = null;
		}
	}

	/**
	 * 从启动画面跳转到HomeActivity
	 */
	private void goToMainMeun() {
		// The handler was created on the UI thread, so the runnable runs there after 1000 ms.
		// Finishing the splash keeps Back from returning to it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(getApplicationContext(),
						HomeActivity.class));
				SplashActivity.this.finish();
			}
		}, 1000);
	}

	private void initScreenResolution() {
		if (!MyApplication.getInstance().getMyPrefs().getScreen()) {
			EquipmentInformation.getDisplayScreenResolution(this);
		}
	}

	/**
	 * 显示本地已保存的启动图片
	 */
	private void LocalWelcomeImage() {
		// The bitmap is shown only when the stored path is non-empty, the file exists, and
		// decoding returns a bitmap; otherwise the layout's image stays.
		if (!TextUtils.isEmpty(MyApplication.getInstance().getMyPrefs()
				.getSplashImagePath())) {
			File file = new File(MyApplication.getInstance().getMyPrefs()
					.getSplashImagePath());
			if (file.exists()) {
				Bitmap loacalBitmap = FileStorageUtils.getLoacalBitmap(MyApplication
						.getInstance().getMyPrefs().getSplashImagePath());
				if (loacalBitmap != null)
					mIV.setImageBitmap(loacalBitmap);
			}
		}
	}
}
