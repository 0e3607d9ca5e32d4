/*
 * Collects registration details from a form, validates them on the UI thread, and starts a
 * UserRegisterDto request through the inherited executeWithProgressDialog. The request's
 * parameters are filled in by prepareUrlVariables, and its result is handled in onTaskEnd. A tap
 * on the register button runs doRegister, and the request starts only when every check passes or
 * the user agrees to register without an ID card. On success the phone number, hashed password and
 * session id go into the shared preferences. The push service is then restarted, the screen closes
 * and a login-success action is broadcast to local receivers. The password is MD5-hashed the same
 * way for the request and for the stored copy.
 */
package com.obdelia.aps.user.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.main.service.PushSerivce;
import com.obdelia.aps.shakes.dto.ShakeDto;
import com.obdelia.aps.user.dto.UserRegisterDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.MD5Utils;

import java.util.Map;

import roboguice.inject.InjectView;

public class UserRegisterActivity extends ApiActivity<UserRegisterDto> implements View.OnClickListener {
	@InjectView(R.id.edit_phone_no)
	private EditText mPhoneNo;
	@InjectView(R.id.edit_name)
	private EditText mName;
	@InjectView(R.id.edit_passwd)
	private EditText mPasswd;
	@InjectView(R.id.edit_passwd_again)
	private EditText mPasswdAgain;
	@InjectView(R.id.edit_id_card)
	private EditText mIdCard;
	@InjectView(R.id.edit_security_question)
	private EditText mSecurityQuestion;
	@InjectView(R.id.edit_security_answer)
	private EditText mSecurityAnswer;
	@InjectView(R.id.btn_register)
	private Button mBtnRegister;
	ApiAsyncTask<ShakeDto> mShookTask=null;
	/**
	 * Hands the result type to ApiActivity; it matches the type that onTaskEnd receives.
	 */
	public UserRegisterActivity() {
		super(UserRegisterDto.class);
	}

	private MyPreferences mMyPrefs;
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

		// The title-bar widgets belong to the base class and are set up here, before this screen's
		// own layout is applied.
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(getString(R.string.user_register));

		// RoboGuice fills the @InjectView fields when the content view is set, so mBtnRegister can
		// only be used after this call.
		setContentView(R.layout.user_register);

		mBtnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnRegister) {
			doRegister();
		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// Reads the form again when the request is built instead of reusing the values from
		// validation, so idCard may be empty when the user chose to register without one.
		String phoneNo = mPhoneNo.getText().toString();
		String password = mPasswd.getText().toString();
		String userName = mName.getText().toString();
		String idCard = mIdCard.getText().toString();
		String securityQuestion = mSecurityQuestion.getText().toString();
		String securityAnswer = mSecurityAnswer.getText().toString();
		urlVariables.put("phoneNo", phoneNo);
		// Only the MD5 hash of the password is sent; onTaskEnd stores the same hash, so the two
		// stay consistent.
		urlVariables.put("password", MD5Utils.md5(password));
		urlVariables.put("userName", userName);
		urlVariables.put("idCard", idCard);
		urlVariables.put("safeQuestion", securityQuestion);
		urlVariables.put("safeAnswer", securityAnswer);
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(UserRegisterDto result) {
		// Success means a non-null result with an empty error, and the phone number then serves as
		// the stored user id.
		if (result != null && TextUtils.isEmpty(result.error)) {
			String phoneNo = mPhoneNo.getText().toString();
			String password = mPasswd.getText().toString();
			mMyPrefs.setUserId(phoneNo);
			mMyPrefs.setPassword(MD5Utils.md5(password));
			mMyPrefs.setSessionId(result.sessionId);
			PushSerivce.restart(getApplicationContext());
			showMessage(R.string.user_register_done);
			finish();
			// finish() does not end this method, so the broadcast still reaches local receivers of
			// the login-success action.
			mLocalBroadcastManager.sendBroadcast(new Intent("UserLoginActivity.ACTION_LOGIN_OK"));
		}
		else if (result != null && !TextUtils.isEmpty(result.error)) {
			showMessage(result.error);
		}
		else {
			// A null result, such as a failed request, gets the generic failure message.
			showMessage(R.string.user_register_failed);
		}
	}

	/**
	 * Runs its checks in order; the first one that fails shows a hint, focuses the offending field
	 * and stops. The name and security fields are not checked.
	 */
	private void doRegister() {
		String phoneNo = mPhoneNo.getText().toString();
		String password = mPasswd.getText().toString();
		String passwordAgain = mPasswdAgain.getText().toString();
		String userName = mName.getText().toString();
		String idCard = mIdCard.getText().toString();

		if (TextUtils.isEmpty(phoneNo)) {
			showMessage(R.string.user_phone_no_hint);
			mPhoneNo.requestFocus();
		}
		else if (!phoneNo.matches("^\\d{11}$")) {
			showMessage(R.string.user_phone_no_format_hint);
			mPhoneNo.requestFocus();
		}
		else if (TextUtils.isEmpty(password)) {
			showMessage(R.string.user_passwd_hint);
			mPasswd.requestFocus();
		}
		else if (TextUtils.isEmpty(passwordAgain)) {
			showMessage(R.string.user_passwd_again_hint);
			mPasswdAgain.requestFocus();
		}
		else if (!password.equals(passwordAgain)) {
			showMessage(R.string.user_passwd_not_equal_hint);
			mPasswdAgain.requestFocus();
		}
		else if (TextUtils.isEmpty(idCard)) {
			new AlertDialog.Builder(this).setMessage(R.string.user_id_card_empty)
					.setPositiveButton(R.string.user_btn_keep_fill, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mIdCard.requestFocus();
						}
					})
					.setNegativeButton(R.string.user_btn_register_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							executeWithProgressDialog(R.string.user_register_waiting);
						}
					})
					.create().show();
		}
		else if (!idCard.matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
			showMessage(R.string.user_id_card_format_hint);
			mIdCard.requestFocus();
		}
		else {
			closeSoftKeypad();
			executeWithProgressDialog(R.string.user_register_waiting);
		}
	}
	
	private void detectionShook ()
	{
		cancelShookTask();
		ApiAsyncTask<ShakeDto> shookTask = new ApiAsyncTask<ShakeDto>(this, new ApiAsyncTask.OnTaskEventListener<ShakeDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				urlVariables.put("userId", MyApplication.getInstance().getMyPrefs().getUserId());
			}
			@Override
			public void onTaskEnd(ShakeDto result) {
				
				if (result!=null &&TextUtils.isEmpty(result.error)) {
					if(result.isOpen!=null&&result.isOpen.equals("")){	
						
					}
				}
			}
			
			@Override
			public void onTaskBegin() {
			}
		}, null);
		shookTask.execute(ShakeDto.class);
	}
	
	private void cancelShookTask() {
		if (mShookTask != null) {
			mShookTask.cancel();
			mShookTask = null;
		}
	}
}
