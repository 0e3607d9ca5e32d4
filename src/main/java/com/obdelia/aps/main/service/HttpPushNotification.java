/*
 * Opens one long-lived HTTP GET on a background thread started by the constructor and reads the
 * response body line by line, decoding each line from JSON into a PushMessageVo. Connecting, each
 * message, the end of the stream and any failure are reported to the listener by posting to a
 * Handler bound to the thread that built the object, so callbacks run there rather than on the
 * reader thread. cancel clears the listener and interrupts the reader.
 */
package com.obdelia.aps.main.service;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obdelia.aps.main.vo.PushMessageVo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpPushNotification implements Runnable,IPushNotification {
	private String mUrl;
	private OnPushNotificationListener mListener;
	private HttpClient mHttpClient;
	
	/**
	 * Bound to the constructing thread's Looper, so that thread must have one; every listener call
	 * below runs there.
	 */
	private Handler mHandler=new Handler();
	private Gson mGson=new Gson();
	private Thread mThread;
	
	public HttpPushNotification(String url,OnPushNotificationListener listener){
		mUrl=url;
		mListener=listener;
		mHttpClient=initHttpClient();
		
		mThread=new Thread(this);
		mThread.start();
	}
	
	private HttpClient initHttpClient(){
		HttpParams params=new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		// A socket timeout of 0 means reads never time out, so an idle stream stays open.
		HttpConnectionParams.setSoTimeout(params, 0);
		HttpClientParams.setRedirecting(params, true);
		return new DefaultHttpClient(params);
	}
	
	@Override
	public void run() {
		HttpGet httpGet=new HttpGet(mUrl);
		try{
			HttpResponse response=mHttpClient.execute(httpGet);
			int statusCode=response.getStatusLine().getStatusCode();
			// Any status other than 200 goes to onError, and onConnect is never posted.
			if(statusCode!=HttpStatus.SC_OK){
				throw new ConnectException("connect to "+mUrl+" failed:"+statusCode);
			}			
			onConnect();
			
			HttpEntity entity=response.getEntity();
			InputStream is=entity.getContent();
			BufferedReader reader=new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null){
				// The interrupt from cancel is checked only after readLine returns, so it takes
				// effect when the next line arrives or the stream ends.
				if(Thread.interrupted()){
					break;
				}
				try{
					final PushMessageVo pushMsg=mGson.fromJson(line, PushMessageVo.class);
					onPushMessage(pushMsg);
				}catch(JsonSyntaxException e){
					e.printStackTrace();
				}
			}
			reader.close();
			is.close();			
			onDisconnect();
		}catch (final Exception e) {
			e.printStackTrace();
			onError(e);
			return;
		}finally{
			// Runs on success and on failure, releasing the connection.
			httpGet.abort();
		}
	}

	@Override
	public void cancel(){
		mListener=null;
		mThread.interrupt();
	}
	
	private void onConnect(){
		if(mListener!=null){
			mHandler.post(new Runnable(){
				@Override
				public void run(){
					// Checked again because cancel may clear the listener after the post but
					// before this runs.
					if(mListener!=null){
						mListener.onConnect();
					}
				}
			});
		}
	}
	
	private void onDisconnect(){
		if(mListener!=null){
			mHandler.post(new Runnable(){
				@Override
				public void run(){
					if(mListener!=null){
						mListener.onDisconnect();
					}
				}
			});
		}
	}
	
	private void onError(final Exception e){
		if(mListener!=null){
			mHandler.post(new Runnable(){
				@Override
				public void run(){
					if(mListener!=null){
						mListener.onError(e);
					}
				}
			});
		}
	}
	
	private void onPushMessage(final PushMessageVo pushMsg){
		if(mListener!=null){
			mHandler.post(new Runnable(){
				@Override
				public void run(){
					if(mListener!=null){
						mListener.onPushMessage(pushMsg);
					}
				}
			});
		}
	}
}
