/*
 * Application singleton: onCreate publishes the instance for getInstance and builds the
 * preferences, the database helper and the image loader that screens reach through it. It keeps
 * two activity lists. finishAll closes one of them, and BackStackManager.backTo unwinds the other.
 * Public fields carry route points, floors and flags from one screen to the next.
 * getSaveSplashImage downloads a splash picture on its own thread and stores the saved path in the
 * preferences.
 */
package com.obdelia.aps;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdelia.aps.shakes.dto.ShakeActivityDto;
import com.obdelia.aps.utils.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Set only in onCreate, so getInstance and getSaveSplashImage return or use null before the
	 * application is created.
	 */
	private static MyApplication sInstance;

	private MyPreferences mMyPrefs;
	private MyDbHelper mMyDbHelper;
	private final BackStackManager mBackStackManager = new BackStackManager();
	/** 设施选择链上的界面，finishAll 关闭它们 */
	private final List<Activity> mFinishables = new ArrayList<Activity>();

	public boolean isArr;
	public boolean isState;
	public int isSelectMapActivity;
	public ShakeActivityDto sActDto;
	public float startX, startY, endX, endY;
	public String startF, endF;
	public String name1, name2, name3, name4, name5, name6, name7, name8;

	public static MyApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mMyPrefs = new MyPreferences(this);
		mMyDbHelper = new MyDbHelper(this);
		// These memory and disc cache options become the default for every display call that
		// doesn't pass its own options.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
	}

	public MyPreferences getMyPrefs() {
		return mMyPrefs;
	}

	public MyDbHelper getMyDbHelper() {
		return mMyDbHelper;
	}

	public BackStackManager getBackStackManager() {
		return mBackStackManager;
	}

	public void addFinishable(Activity activity) {
		mFinishables.add(activity);
	}

	public void finishAll() {
		for (Activity activity : mFinishables) {
			// Each activity is finished and the list is then cleared, so a later finishAll starts
			// from a fresh chain.
			activity.finish();
		}
		mFinishables.clear();
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to an empty string when the package lookup fails.
			return "";
		}
	}

	public File getDownloadFile() {
		// Always the same path: aps.apk in the app's external Downloads directory.
		return new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "aps.apk");
	}

	/** 后台下载启动图片，保存后记下路径，下次启动时显示 */
	public static void getSaveSplashImage(final String url, final String fileName) {
		new Thread() {
			@Override
			public void run() {
				File file = new File(sInstance.getFilesDir(), fileName);
				try {
					InputStream in = new URL(url).openStream();
					FileOutputStream out = new FileOutputStream(file);
					// The whole response is read into memory before it is written; the preference
					// below is only updated when no exception occurs, so a failed download keeps
					// the earlier path.
					out.write(StreamUtil.read(in));
					out.close();
					in.close();
					sInstance.getMyPrefs().setSplashImagePath(file.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 记录存活的界面，backTo 关闭目标界面之上的界面 */
	public static class BackStackManager {
		/**
		 * Entries stay until remove is called; backTo finishes activities but doesn't take them
		 * off this list.
		 */
		private final List<Activity> mActivities = new ArrayList<Activity>();

		public void add(Activity activity) {
			mActivities.add(activity);
		}

		public void remove(Activity activity) {
			mActivities.remove(activity);
		}

		public boolean backTo(Class<?> cls) {
			// Searching from the newest entry finds the topmost instance of cls. Example: with
			// [A,B,C,D], backTo(B) finishes D and then C and returns true; with no match nothing
			// is finished and it returns false.
			for (int i = mActivities.size() - 1; i >= 0; i--) {
				if (cls.isInstance(mActivities.get(i))) {
					for (int j = mActivities.size() - 1; j > i; j--) {
						mActivities.get(j).finish();
					}
					return true;
				}
			}
			return false;
		}
	}
}
