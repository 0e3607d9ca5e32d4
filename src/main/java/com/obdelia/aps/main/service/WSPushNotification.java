/*
 * Wraps a Java-WebSocket client as a push connection: the constructor starts connecting, and the
 * library's callbacks, which run on its own threads, are re-posted to a Handler bound to the
 * constructing thread. Each text message is decoded there from JSON into a PushMessageVo, and
 * malformed ones are dropped. cancel clears the listener before closing, so the resulting close
 * posts no onDisconnect.
 */
package com.obdelia.aps.main.service;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obdelia.aps.main.vo.PushMessageVo;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WSPushNotification extends WebSocketClient implements IPushNotification {
	private OnPushNotificationListener mListener;
	private Handler mHandler=new Handler();
	private Gson mGson=new Gson();
	
	public WSPushNotification(URI serverURI,OnPushNotificationListener listener){
		super(serverURI);		
		mListener=listener;
		connect();
	}
	
	@Override
	public void cancel(){
		mListener=null;
		close();
	}
	
	@Override
	public void onOpen(ServerHandshake handshakedata) {
		if(mListener!=null){
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					// Checked again because cancel can clear the listener after the post but
					// before this runs.
					if(mListener!=null){
						mListener.onConnect();
					}					
				}});
		}
	}

	@Override
	public void onMessage(final String message) {
		if(mListener!=null){
			mHandler.post(new Runnable(){
				@Override
				public void run(){
					if(mListener!=null){
						try{
							PushMessageVo pushMsg=mGson.fromJson(message,PushMessageVo.class);
							mListener.onPushMessage(pushMsg);
						}catch(JsonSyntaxException e){
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		if(mListener!=null){
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if(mListener!=null){
						mListener.onDisconnect();
					}										
				}				
			});
		}
	}

	@Override
	public void onError(final Exception ex) {
		if(mListener!=null){
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if (mListener!=null) 
					{
						mListener.onError(ex);
					}
				}				
			});
		}
	}
}
