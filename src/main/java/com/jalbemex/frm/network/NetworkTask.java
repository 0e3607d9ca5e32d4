package com.jalbemex.frm.network;

import android.os.AsyncTask;

import com.jalbemex.frm.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.NameValuePair;

/**
 * One server request on a background thread; the answer body, or null on failure, goes to the
 * complete listener on the main thread.
 */
public class NetworkTask extends AsyncTask<String, Void, String> {
	private final ArrayList<NameValuePair> mParams;
	/** 2: form POST, the only mode in use. */
	private final int mMode;
	private OnNetworkTaskPrepareListener mPrepareListener;
	private OnNetworkTaskCompleteListener mCompleteListener;

	public NetworkTask(ArrayList<NameValuePair> params, int mode) {
		mParams = params;
		mMode = mode;
	}

	public void setOnNetworkTaskPrepareListener(OnNetworkTaskPrepareListener listener) {
		mPrepareListener = listener;
	}

	public void setOnNetworkTaskCompleteListener(OnNetworkTaskCompleteListener listener) {
		mCompleteListener = listener;
	}

	/** Stops the request; the complete listener is then not called. */
	public void cancel() {
		// true interrupts the request thread if it has already started.
		cancel(true);
	}

	@Override
	protected void onPreExecute() {
		if (mPrepareListener != null)
			mPrepareListener.onNetworkTaskPrepare();
	}

	@Override
	protected String doInBackground(String... urls) {
		LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
		for (NameValuePair p : mParams)
			form.put(p.getName(), p.getValue());
		// Fields keep the params' order; a repeated name keeps its first position but takes the
		// last value.
		return Utils.a(urls[0], form);
	}

	@Override
	protected void onPostExecute(String result) {
		if (mCompleteListener != null)
			mCompleteListener.onNetworkTaskComplete(result);
	}

	public interface OnNetworkTaskCompleteListener {
		void onNetworkTaskComplete(String result);
	}

	public interface OnNetworkTaskPrepareListener {
		void onNetworkTaskPrepare();
	}
}
