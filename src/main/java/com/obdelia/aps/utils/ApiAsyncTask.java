/*
 * Runs one REST GET off the UI thread and hands the parsed object to a listener. The caller passes
 * the response class to execute. onPreExecute tells the listener, builds the URL variables from
 * stored preferences, lets the listener add to them, and may show a progress dialog.
 * doInBackground fetches through ApiRestTemplate using the class's static PATH. onPostExecute
 * closes the dialog and calls onTaskEnd.
 */
package com.obdelia.aps.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.activity.BaseSlidingActivity;

import java.util.HashMap;
import java.util.Map;

public class ApiAsyncTask<T> extends AsyncTask<Class<T>, Void, T> implements OnCancelListener {

	/**
	 * True from onPreExecute until onPostExecute or a dialog cancel, as reported by isExecuting.
	 */
	private boolean mExecuting = false;
	private Activity mActivity;
	private String mProgressMsg;
	private HashMap<String,String> mUrlVariables;
	private OnTaskEventListener<T> mListener;
	private ProgressDialog mProgressDialog;
	private CustomProgressDialog progressDialog = null;

	public interface OnTaskEventListener<T> {
		public void prepareUrlVariables(Map<String,String> urlVariables);
		public void onTaskBegin();
		public void onTaskEnd(T result);
	}

	public ApiAsyncTask(Activity activity, OnTaskEventListener<T> listener, String progressMsg) {
		mActivity = activity;
		mListener = listener;
		mProgressMsg = progressMsg;
	}

	@Override
	protected void onPreExecute() {
		mExecuting = true;
		mListener.onTaskBegin();
		// Defaults go in before prepareUrlVariables, so the listener can add request keys such as
		// phoneNo or overwrite a default like phoneType.
		mUrlVariables = new HashMap<String,String>();
		MyPreferences myPrefs = MyApplication.getInstance().getMyPrefs();
		mUrlVariables.put("deviceToken", myPrefs.getDeviceToken());
		mUrlVariables.put("userId", myPrefs.getUserId());
		mUrlVariables.put("sessionId", myPrefs.getSessionId());
		mUrlVariables.put("phoneType", "android");
		mListener.prepareUrlVariables(mUrlVariables);
		this.startProgressDialog();
	}

	@Override
	protected T doInBackground(Class<T>... params) {
		T result = null;
		try {
			// the response class declares its request path in a static PATH field
			Class<T> responseType = params[0];
			// PATH is static, so the argument to get is ignored; a class without a public PATH
			// throws here, and the task yields null.
			String url = (String) responseType.getField("PATH").get(responseType);
			result = new ApiRestTemplate().getForObject(url, responseType, mUrlVariables);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(T result) {
		this.dismissProgressDialog();
		// The error message appears only for the two base activity types; the listener receives
		// null either way.
		if (result == null) {
			if (mActivity instanceof BaseActivity) {
				((BaseActivity)mActivity).showMessage(R.string.comm_msg_network_err);
			} else if (mActivity instanceof BaseSlidingActivity) {
				((BaseSlidingActivity)mActivity).showMessage(R.string.comm_msg_network_err);
			}
		}
		mListener.onTaskEnd(result);
		mExecuting = false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mProgressDialog = null;
		cancel(true);
		// The listener is told here because AsyncTask skips onPostExecute once the task is
		// cancelled.
		mListener.onTaskEnd(null);
		mExecuting = false;
	}

	public boolean isExecuting() {
		return mExecuting;
	}

	/**
	 * Unlike a dialog cancel, this path never calls onTaskEnd.
	 */
	public void cancel() {
		this.cancel(true);
		this.dismissProgressDialog();
		this.stopProgressDialog();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		this.stopProgressDialog();
	}

	private void startProgressDialog() {
		// A null or empty message means no dialog; the dialog is created lazily and set back to
		// null by stopProgressDialog.
		if (!TextUtils.isEmpty(mProgressMsg)) {
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(mActivity);
				progressDialog.setMessage(mProgressMsg);
			}
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
