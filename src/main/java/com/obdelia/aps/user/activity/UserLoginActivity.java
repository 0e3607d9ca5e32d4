/*
 * Handles sign-in by phone number and password. doLogin checks the fields and starts the inherited
 * API request, prepareUrlVariables sends the number with an MD5 hash of the password, and
 * onTaskEnd stores the credentials and session id, restarts the push service and broadcasts
 * ACTION_LOGIN_OK. A local receiver registered in onCreate catches that broadcast, closes this
 * screen and opens whichever screen the launching intent asked for through its GOTO extras. The
 * other buttons open registration, password recovery or the phone dialer.
 */
package com.obdelia.aps.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiBottomTabActivity;
import com.obdelia.aps.main.service.PushSerivce;
import com.obdelia.aps.shakes.ShakeAnnoumcementActivity;
import com.obdelia.aps.shakes.dto.ShakeDto;
import com.obdelia.aps.user.dto.UserLoginDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.MD5Utils;

import java.util.Map;

import roboguice.inject.InjectView;

public class UserLoginActivity extends ApiBottomTabActivity<UserLoginDto> implements View.OnClickListener {

	@InjectView(R.id.edit_phone_no)
	private EditText mPhoneNo;
	@InjectView(R.id.edit_passwd)
	private EditText mPasswd;
	@InjectView(R.id.btn_login)
	private Button mBtnLogin;
	@InjectView(R.id.btn_register)
	private Button mBtnRegister;
	@InjectView(R.id.btn_forget_passwd)
	private TextView mBtnForgetPasswd;
	@InjectView(R.id.feedback_shairport)
	private LinearLayout mFeedbackShairport;
	@InjectView(R.id.feedback_cares)
	private LinearLayout mFeedbackCares;

	private MyPreferences mMyPrefs;
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Intent extra keys read from the launching intent, and local broadcast actions sent once
	 * sign-in or the shake check succeeds.
	 */
	public static final String NO_BOTTOM_TAB_EXTRA = "UserLoginActivity.NO_BOTTOM_TAB_EXTRA";
	public static final String ACTION_LOGIN_OK = "UserLoginActivity.ACTION_LOGIN_OK";
	public static final String ACTION_LOGIN_SHOOK = "UserLoginActivity.ACTION_LOGIN_SHOOK";
	public static final String GOTO_MY_PHOTOGRAPH_EXTRA = "UserLoginActivity.GOTO_MY_PHOTOGRAPH_EXTRA";
	public static final String GOTO_MY_PROFILE_EXTRA = "UserLoginActivity.GOTO_MY_PROFILE_EXTRA";
	public static final String GOTO_MSG_CENTER_EXTRA = "UserLoginActivity.GOTO_MSG_CENTER_EXTRA";
	public static final String GOTO_MY_SHORTCUT_EXTRA = "UserLoginActivity.GOTO_MY_SHORTCUT_EXTRA";
	public static final String GOTO_MY_VIBRATION_EXTRA = "UserLoginActivity.GOTO_MY_VIBRATION_EXTRA";
	public static final String HAS_BACK_BTN_EXTRA = "UserLoginActivity.HAS_BACK_BTN_EXTRA";

	/**
	 * Gives the base class the response type, matching the UserLoginDto that onTaskEnd receives.
	 */
	public UserLoginActivity() {
		super(UserLoginDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();

		// Uses the application context so the manager is not tied to this activity; the receiver
		// is unregistered again in onDestroy.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Closes the login screen first, then opens at most one follow-up screen. The
				// extras are checked in this order, so if both GOTO_MY_PROFILE_EXTRA and
				// GOTO_MSG_CENTER_EXTRA are true only the profile screen opens. With no extra set,
				// the user simply returns to the previous screen.
				finish();

				if (getIntent().getBooleanExtra(GOTO_MY_SHORTCUT_EXTRA, false)) {
					startActivity(new Intent(UserLoginActivity.this, MyShortcutsActivity.class));
				} else if (getIntent().getBooleanExtra(GOTO_MY_VIBRATION_EXTRA, false)) {
					startActivity(new Intent(UserLoginActivity.this, ShakeAnnoumcementActivity.class));
				} else if (getIntent().getBooleanExtra(GOTO_MY_PHOTOGRAPH_EXTRA, false)) {
					startActivity(new Intent(UserLoginActivity.this, MyPhotographActivity.class));
				} else if (getIntent().getBooleanExtra(GOTO_MY_PROFILE_EXTRA, false)) {
					startActivity(new Intent(UserLoginActivity.this, UserProfileActivity.class));
				} else if (getIntent().getBooleanExtra(GOTO_MSG_CENTER_EXTRA, false)) {
					startActivity(new Intent(UserLoginActivity.this, UserMsgCenterActivity.class));
				}
			}
		};
		// Only ACTION_LOGIN_OK triggers this receiver; ACTION_LOGIN_SHOOK is not listened for
		// here.
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_LOGIN_OK));

		if(!getIntent().getBooleanExtra(HAS_BACK_BTN_EXTRA, false)) {
			mBtnTopLeft.setVisibility(View.INVISIBLE);
		}

		// GONE rather than INVISIBLE, so the hidden tab bar takes no layout space.
		if (getIntent().getBooleanExtra(NO_BOTTOM_TAB_EXTRA, false)) {
			mBottomTab.setVisibility(View.GONE);
		}

		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(getString(R.string.user_login));

		// RoboGuice fills in the injected views below when the content view is set, so they must
		// not be touched before this call.
		setContentView(R.layout.user_login);

		// Prefills the number saved by the last successful login; after logout the stored id is an
		// empty string, so the field starts empty.
		mPhoneNo.setText(mMyPrefs.getUserId());

		mBtnLogin.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mBtnForgetPasswd.setOnClickListener(this);
		mFeedbackShairport.setOnClickListener(this);
		mFeedbackCares.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the injected fields. The two feedback rows open
		// the dialer with a fixed number filled in rather than placing the call.
		if (v == mBtnLogin) {
			doLogin();
		} else if (v == mBtnRegister) {
			doRegister();
		} else if (v == mBtnForgetPasswd) {
			doForgetPasswd();
		} else if (v == mFeedbackShairport) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00000000001")));
		} else if (v == mFeedbackCares) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00000000002")));
		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// Hashes the password with MD5 before it is sent; onTaskEnd stores the same hash of the
		// field.
		String phoneNo = mPhoneNo.getText().toString();
		String password = mPasswd.getText().toString();
		urlVariables.put("phoneNo", phoneNo);
		urlVariables.put("password", MD5Utils.md5(password));
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(UserLoginDto result) {
		// There are three outcomes. A result with an empty error is success, a result with an
		// error shows the server's own message, and a null result shows a generic failure text.
		if (result != null && TextUtils.isEmpty(result.error)) {
			// Reads the fields again to save the credentials used for this login.
			String phoneNo = mPhoneNo.getText().toString();
			String password = mPasswd.getText().toString();
			mMyPrefs.setUserId(phoneNo);
			mMyPrefs.setPassword(MD5Utils.md5(password));
			mMyPrefs.setSessionId(result.sessionId);

			// Runs after the preferences are updated; logout in UserProfileActivity restarts it
			// the same way after clearing them.
			PushSerivce.restart(getApplicationContext());

			showMessage(R.string.user_login_done);

			// Sent last; the receiver registered in onCreate then closes this activity and routes
			// onward.
			mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_LOGIN_OK));
		} else if (result != null && !TextUtils.isEmpty(result.error)) {
			showMessage(result.error);
		} else {
			showMessage(R.string.user_login_failed);
		}
	}

	public void doLogin() {
		String phoneNo = mPhoneNo.getText().toString();
		String password = mPasswd.getText().toString();

		// Checks stop at the first failure and focus that field. The order is an empty number,
		// then a number that is not exactly eleven digits ("12345" fails, "12345678901" passes),
		// then an empty password.
		if (TextUtils.isEmpty(phoneNo)) {
			showMessage(R.string.user_phone_no_hint);
			mPhoneNo.requestFocus();
		} else if (!phoneNo.matches("^\\d{11}$")) {
			showMessage(R.string.user_phone_no_format_hint);
			mPhoneNo.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			showMessage(R.string.user_passwd_hint);
			mPasswd.requestFocus();
		} else {
			// Hides the keyboard before the progress dialog is shown and the request starts.
			closeSoftKeypad();
			executeWithProgressDialog(R.string.user_login_waiting);
		}
	}

	private void doRegister() {
		startActivity(new Intent(this, UserRegisterActivity.class));
	}

	private void doForgetPasswd() {
		String phoneNo = mPhoneNo.getText().toString();
		// Only emptiness is checked here, not the eleven-digit format, before the number is passed
		// on to the recovery screen.
		if (TextUtils.isEmpty(phoneNo)) {
			showMessage(R.string.user_phone_no_hint);
			mPhoneNo.requestFocus();
		} else {
			Intent intent = new Intent(this, UserForgetPasswdActivity.class);
			intent.putExtra(UserForgetPasswdActivity.EXTRA_PHONE_NO, phoneNo);
			startActivity(intent);
		}
	}

	ApiAsyncTask<ShakeDto> mShookTask = null;
	/**
	 * Asks the server for the shake setting of the stored user id. It broadcasts
	 * ACTION_LOGIN_SHOOK only when the reply has no error and a non-empty isOpen value; any other
	 * reply, including null, is ignored.
	 */
	private void detectionShook() {
		cancelShookTask();
		ApiAsyncTask<ShakeDto> mShookTask = new ApiAsyncTask<ShakeDto>(this, new ApiAsyncTask.OnTaskEventListener<ShakeDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				urlVariables.put("userId", MyApplication.getInstance().getMyPrefs().getUserId());
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(ShakeDto result) {
				if (result != null) {
					if (TextUtils.isEmpty(result.error) && result.isOpen != null && !result.isOpen.equals("")) {
						mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_LOGIN_SHOOK));
					}
				}
			}
		},null);
		mShookTask.execute(ShakeDto.class);
	}

	/**
	 * Cancels any task held in mShookTask and clears the field, so repeated calls do nothing.
	 */
	private void cancelShookTask() {
		if (mShookTask != null) {
			mShookTask.cancel();
			mShookTask = null;
		}
	}
}
