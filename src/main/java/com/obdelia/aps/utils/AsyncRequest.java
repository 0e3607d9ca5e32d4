/*
 * Sends one HTTP request on a background thread and gives the body to a handler as a string. The
 * static get and post helpers set the static RequestMethod, which each new instance copies into
 * method. The byte-array post sends a request body instead, always as POST. doInBackground chooses
 * the body form when params is set, and onPostExecute calls success with the text or fail on null.
 */
package com.obdelia.aps.utils;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncRequest extends AsyncTask<Void, Void, String> {
	static String RequestMethod = "GET";
	private String url;
	private String strParams;
	private String method = RequestMethod;
	private byte[] params = null;
	private AsyncRequestResponseHandler handler = null;
	private static final int RESPONSESUCCESS = 200;

	private AsyncRequest(String url, String strParams,
			AsyncRequestResponseHandler handler) {
		this.url = url;
		this.strParams = strParams;
		this.handler = handler;
	}

	public static void get(String url, String strParams,
			AsyncRequestResponseHandler handler) {
		RequestMethod = "GET";
		(new AsyncRequest(url, strParams, handler)).execute();
	}

	public static void post(String url, String strParams,
			AsyncRequestResponseHandler handler) {
		RequestMethod = "POST";
		(new AsyncRequest(url, strParams, handler)).execute();
	}

	public AsyncRequest(String url, byte[] params,
			AsyncRequestResponseHandler handler) {
		this.url = url;
		this.params = params;
		this.handler = handler;
	}

	public static void post(String url, byte[] params,
			AsyncRequestResponseHandler handler) {
		(new AsyncRequest(url, params, handler)).execute();
	}

	private InputStream sendByHttp(String strUrl, String strParams)
			throws MalformedURLException, IOException {
		// The parameters always travel in the query string, for POST as well, and only a 5-second
		// connect timeout is set.
		URL url = new URL(strUrl + "?" + strParams);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod(method);
		// Any status other than 200 returns null rather than the error stream.
		if (conn.getResponseCode() == RESPONSESUCCESS) {
			return conn.getInputStream();
		}
		return null;
	}

	public InputStream sendByHttp(String url, byte[] params)
			throws MalformedURLException, IOException {
		URL url2 = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
		conn.setDoOutput(true);// 设置可输出
		conn.setConnectTimeout(15000);// 设置连接超时为15秒
		conn.setReadTimeout(15000);// 设置读取超时为15秒
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/html; charset=utf-8");
		// Content-Length is the byte count of params, which matches exactly what is written next.
		conn.setRequestProperty("Content-Length",
				String.valueOf(params.length));
		conn.getOutputStream().write(params);
		// Reading the response code completes the request after the body has been written.
		if (conn.getResponseCode() == RESPONSESUCCESS) {
			return conn.getInputStream();
		}
		return null;
	}


	@Override
	protected String doInBackground(Void... param) {
		String strRet = null;
		try {
			InputStream response = params != null ? sendByHttp(url, params)
					: sendByHttp(url, strParams);
			byte[] readIn = StreamUtil
					.read(response);
			InputStream is = new ByteArrayInputStream(readIn, 0, readIn.length);
			// The bytes are copied through a second stream and decoded with the platform default
			// charset.
			strRet = new String(StreamUtil.read(is));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception leaves strRet null, which onPostExecute turns into handler.fail.
		return strRet;
	}

	@Override
	protected void onPreExecute() {
		if (handler != null)
			handler.start();
	}

	@Override
	protected void onPostExecute(String in) {
		if (handler == null)
			return;

		if (in != null) {
			handler.success(in);
		} else {
			handler.fail();
		}
	}

	public interface AsyncRequestResponseHandler {
		void start();

		void fail();

		void success(String in);
	}
}
