/*
 * Android service that keeps one push connection to the server alive and acts on its messages.
 * onStartCommand either connects or, when started with EXTRA_RECONNECT by restart or by the
 * heartbeat alarm, drops the current connection and schedules a new one with exponential backoff.
 * Each connect and each message re-arms an alarm that restarts the service in reconnect mode, so
 * silence from the server leads to a reconnect. Messages of types 1 to 3 raise a notification or
 * an emergency screen and are stored through the DAO, after which a local ACTION_REFRESH broadcast
 * is sent.
 */
package com.obdelia.aps.main.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.main.activity.EmergencyActivity;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.entity.PushMessageEntity;
import com.obdelia.aps.main.vo.PushMessageVo;
import com.obdelia.aps.utils.ConstUrl;
import com.obdelia.aps.utils.UrlUtils;

import java.net.URI;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class PushSerivce extends Service implements OnPushNotificationListener {

	/**
	 * Sent through LocalBroadcastManager after each stored message, so only receivers in this
	 * process get it.
	 */
	public static final String ACTION_REFRESH=PushSerivce.class.getName()+".ACTION_REFRESH";	
	private static final String TAG=PushSerivce.class.getName();
	/**
	 * Base backoff delay in ms, doubled for each attempt made since the last successful connect.
	 */
	private static final long RECONNECT_INTERVAL=1000;
	private static final long RECONNECT_LIMIT=1000*60*2;	
	/**
	 * 300000 ms, used until a type -1 message sets the interval.
	 */
	private static final long DEFAULT_HEATBEAT_INTERVAL=1000*60*5;
	
	/**
	 * Makes onStartCommand drop the current connection and reconnect through the backoff path.
	 */
	public static final String EXTRA_RECONNECT=PushSerivce.class.getName()+".EXTRA_RECONNECT";
	/**
	 * Marks starts from the heartbeat alarm; it is only logged, and handling follows
	 * EXTRA_RECONNECT.
	 */
	public static final String EXTRA_TIMEOUT=PushSerivce.class.getName()+".EXTRA_TIMEOUT";
	
	private MyPreferences mMyPrefs;
	private IPushNotification mPushNotification;
	private AlarmManager mAlarmManager;
	private Handler mHandler;
	/**
	 * Pending alarm that restarts this service in reconnect mode; null when none is set.
	 */
	private PendingIntent mHeartbeatTimeoutOperation;
	private long mHeartbeatInterval=DEFAULT_HEATBEAT_INTERVAL;
	private Gson mGson;
	/**
	 * Attempts made since the last successful connect; used as the backoff exponent.
	 */
	private int mReconnectCount;
	/**
	 * Stays null if the DAO lookup failed in onCreate, and then messages are not stored.
	 */
	private Dao<PushMessageEntity,String> mDao;
	
	public static void start(Context context){
		Log.i(TAG, "start");
		context.startService(new Intent(context,PushSerivce.class));
	}
	
	public static void restart(Context context){
		Log.i(TAG, "restart");
		context.startService(new Intent(context,PushSerivce.class).putExtra(EXTRA_RECONNECT, true));
	}	
	
	@Override
	public void onCreate(){		
		mAlarmManager=(AlarmManager) getSystemService(ALARM_SERVICE);		
		mHandler=new Handler();
		mMyPrefs=MyApplication.getInstance().getMyPrefs();
		try{
			mDao=MyApplication.getInstance().getMyDbHelper().getDao(PushMessageEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
		}		
		mGson=new Gson();
	}
	
	@Override
	public int onStartCommand(Intent intent,int flags,int startId){
		boolean reconnect=false;
		boolean timeout=false;
		// START_STICKY restarts can deliver a null intent, which falls through to a plain connect.
		if(intent!=null){
			reconnect=intent.getBooleanExtra(EXTRA_RECONNECT, false);
			timeout=intent.getBooleanExtra(EXTRA_TIMEOUT, false);
		}
		Log.i(TAG, "onStartCommand, reconnect="+reconnect+", timeout="+timeout); 
		if(reconnect){
			doReconnect();
		}else{
			doConnect();
		}		
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void doConnect(){
		// Does nothing while a connection object exists, so repeated starts never open a second
		// connection.
		if(mPushNotification==null){
			Map<String,String> params=new HashMap<String,String>();
			String deviceToken=mMyPrefs.getDeviceToken();
			String userId=mMyPrefs.getUserId();
			String password=mMyPrefs.getPassword();
			boolean pushEnable=mMyPrefs.isPushEnable();
			// With push disabled or no credentials, returns without connecting or scheduling a
			// retry, so nothing reconnects until the service is started again.
			if(!pushEnable||TextUtils.isEmpty(userId)||TextUtils.isEmpty(password)){
				return;
			}

			params.put("deviceToken", deviceToken);
			params.put("userName", userId);
			params.put("password", password);
			params.put("osType", "Android");	
			
			String url=UrlUtils.build(ConstUrl.PUSH_WS + "?",params).replace("?&","?");
			// the url carries the password, so it is not logged
			Log.i(TAG, "doConnect");
			// The WebSocket client starts connecting in its constructor and reports back through
			// this service's listener methods.
			mPushNotification=new WSPushNotification(URI.create(url),this);
					
		}else{
			Log.i(TAG, "doConnect, already connected");
		}
	}
	
	private void doReconnect(){
		Log.i(TAG, "doReconnect");
		// cancel clears the old client's listener first, so its close does not schedule a second
		// reconnect.
		if(mPushNotification!=null){
			mPushNotification.cancel();
			mPushNotification=null;
		}
		// The attempt count is not reset here, so a restart continues the current backoff.
		scheduleReconnect();
	}
	
	// exponential backoff, gives up once the delay passes the limit
	private void scheduleReconnect(){		
		// Count 0 gives 1000 ms, 3 gives 8000 ms, 6 gives 64000 ms; at 7 the delay is 128000 ms,
		// above the 120000 ms limit, so nothing is posted and retries stop until a later start
		// connects and onConnect resets the count.
		long delayMs=(long) (RECONNECT_INTERVAL*Math.pow(2, mReconnectCount));
		Log.i(TAG, "scheduleReconnect, delayMs="+delayMs);
		if(delayMs<=RECONNECT_LIMIT){
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run(){
					doConnect();
					// Incremented once the attempt is made, before its outcome is known.
					mReconnectCount++;
				}				
			},delayMs);			
		}
	}
	
	@Override
	public void onConnect() {
		Log.i(TAG, "onConnect");
		// A successful connect restarts the backoff at 1000 ms.
		mReconnectCount=0;
		setHeartbeatAlarm(mHeartbeatInterval);
	}

	@Override
	public void onDisconnect() {
		Log.i(TAG, "onDisconnect");
		// Clearing the reference lets the scheduled doConnect build a new client, and cancelling
		// the alarm stops it from forcing a second reconnect.
		mPushNotification=null;
		cancelHeartbeatAlarm();
		scheduleReconnect();
	}

	@Override
	public void onError(Exception e) {
		Log.i(TAG, "onError:"+e.getMessage());
		mPushNotification=null;
		cancelHeartbeatAlarm();
		scheduleReconnect();
	}

	@Override
	public void onPushMessage(final PushMessageVo pushMsg) {
		Log.i(TAG, "onPushMessage:"+mGson.toJson(pushMsg));
		// Type -1 carries the heartbeat interval in seconds: a body of 30 gives 30000 ms, and the
		// alarm below is then set 60000 ms ahead.
		if("-1".equals(pushMsg.getMessageType())){
			long heartbeatInterval=Long.parseLong(pushMsg.getMessageBody());
			mHeartbeatInterval=heartbeatInterval*1000;
		}else if("0".equals(pushMsg.getMessageType())){
			// type 0 needs no handling
		}else if("1".equals(pushMsg.getMessageType())
				||"2".equals(pushMsg.getMessageType())){
			doNotification(pushMsg);
		}else if("3".equals(pushMsg.getMessageType())){
			doEmergency(pushMsg);
		}
		
		// Only types 1, 2 and 3 are stored; heartbeat and type 0 messages are not.
		if ("1".equals(pushMsg.getMessageType())
				||"2".equals(pushMsg.getMessageType())
				||"3".equals(pushMsg.getMessageType())) {
			doSave(pushMsg);
		}
		// Every message, of any type, counts as a sign of life and pushes the timeout alarm
		// forward.
		setHeartbeatAlarm(mHeartbeatInterval);
	}
	
	private void doSave(PushMessageVo pushMsg){
		try{
			if(mDao!=null){
				PushMessageEntity entity=new PushMessageEntity(pushMsg);				
				// createOrUpdate inserts a new row or overwrites the one with the same id, so a
				// repeated message is stored once.
				mDao.createOrUpdate(entity);
				mMyPrefs.setNewMsg(true);

				notifyRefresh();				
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	private void doEmergency(PushMessageVo pushMsg){
		Intent intent=new Intent(this,EmergencyActivity.class);
		intent.putExtra("EmergencyActivity.EXTRA_MSG", pushMsg.getMessageBody());
		intent.putExtra("EmergencyActivity.EXTRA_NO_CLOSE", false);
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void doNotification(PushMessageVo pushMsg){
		Intent intent=new Intent(this,HomeActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("HomeActivity.GOTO_MSG_CENTER_EXTRA", true);
		PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification=new NotificationCompat.Builder(this)
		.setContentIntent(pendingIntent)
		.setContentTitle(getString(R.string.app_name))
		.setContentText(pushMsg.getMessageBody())
		.setSmallIcon(R.drawable.ic_launcher)
		.getNotification();
		// Sound and vibration are added to the defaults only when the user's preferences allow
		// them.
		if(mMyPrefs.hasPushSound()){
			notification.defaults|=Notification.DEFAULT_SOUND;
		}
		if(mMyPrefs.hasPushVibrate()){
			notification.defaults|=Notification.DEFAULT_VIBRATE;
		}
		NotificationManager nm=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 1 makes each new notification replace the one before it.
		nm.notify(1, notification);
	}
	
	// reconnect if no message arrives within two heartbeat intervals
	private void setHeartbeatAlarm(long heartbeatInterval){
		Intent intent=new Intent(this,PushSerivce.class);
		intent.putExtra(EXTRA_RECONNECT, true);
		intent.putExtra(EXTRA_TIMEOUT, true);
		// The same request code and intent yield the same PendingIntent, so each call replaces the
		// pending alarm instead of adding one; with the 300000 ms default the service restarts
		// 600000 ms after the last connect or message.
		mHeartbeatTimeoutOperation=PendingIntent.getService(this, 0, intent, 0);
		// RTC does not wake the device, so a timeout that falls due during sleep fires at the next
		// wake.
		mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis()+2*heartbeatInterval, mHeartbeatTimeoutOperation);
	}
	
	private void cancelHeartbeatAlarm(){
		if(mHeartbeatTimeoutOperation!=null){
			mAlarmManager.cancel(mHeartbeatTimeoutOperation);
			mHeartbeatTimeoutOperation=null;
		}
	}
	
	private void notifyRefresh(){
		LocalBroadcastManager lbm=LocalBroadcastManager.getInstance(getApplicationContext());
		Intent intent=new Intent(ACTION_REFRESH);		
		lbm.sendBroadcast(intent);
	}
}
