/*
 * Resets a forgotten password in two steps. On open, it asks the base class request for the
 * security question of the phone number passed as an extra, then shows the question URL-decoded.
 * On the button, it checks the answer and the two password entries and starts a separate
 * ApiAsyncTask that sends the MD5 of the new password. On success it saves the phone, hash and
 * session in MyPreferences, restarts PushSerivce, finishes and broadcasts a login-ok action. At
 * most one reset task is kept in mPasswdResetTask; it is cancelled before a new one starts and
 * when the activity is destroyed.
 */
package com.obdelia.aps.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.main.service.PushSerivce;
import com.obdelia.aps.shakes.dto.ShakeDto;
import com.obdelia.aps.user.dto.PasswdResetDto;
import com.obdelia.aps.user.dto.QueryQuestionDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import roboguice.inject.InjectView;

public class UserForgetPasswdActivity extends
		ApiActivity<QueryQuestionDto> implements View.OnClickListener {

	/**
	 * Both the question lookup and the reset request read the phone number from this extra.
	 */
	public static final String EXTRA_PHONE_NO = UserForgetPasswdActivity.class
			.getName() + ".EXTRA_PHONE_NO";

	@InjectView(R.id.text_security_question)
	private TextView mTextQuestion;
	@InjectView(R.id.edit_security_answer)
	private EditText mSecurityAnswer;
	@InjectView(R.id.edit_passwd)
	private EditText mPasswd;
	@InjectView(R.id.edit_passwd_again)
	private EditText mPasswdAgain;
	@InjectView(R.id.btn_reset_passwd)
	private Button mBtnResetPasswd;

	private MyPreferences mMyPrefs;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Holds the reset request in flight, or null when none has been started or the last one was
	 * cancelled.
	 */
	private ApiAsyncTask<PasswdResetDto> mPasswdResetTask;

	public UserForgetPasswdActivity() {
		super(QueryQuestionDto.class);
	}
	
	ApiAsyncTask<ShakeDto> mShookTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(getApplicationContext());

		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.user_reset_passwd);

		setContentView(R.layout.user_forget_passwd);

		mBtnResetPasswd.setOnClickListener(this);

		// The question is fetched as soon as the screen opens, using the phone number from
		// prepareUrlVariables.
		executeWithProgressDialog(R.string.comm_msg_waiting);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling here stops a reset that is still running after the screen is gone.
		cancelPasswdResetTask();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v == mBtnResetPasswd) {
			doResetPasswd();
		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		String phoneNo = getIntent().getStringExtra(EXTRA_PHONE_NO);

		urlVariables.put("phoneNo", phoneNo);
	}

	@Override
	public void onTaskBegin() {

	}

	@Override
	public void onTaskEnd(QueryQuestionDto result) {
		// On failure nothing is shown, and the question text keeps whatever the layout holds.
		if (result != null && TextUtils.isEmpty(result.error)) {
			String safeQuestion = result.safeQuestion;
			try {
				// The question arrives URL-encoded. If decoding throws, the encoded text is shown
				// as is.
				result.safeQuestion = URLDecoder.decode(safeQuestion, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mTextQuestion.setText(result.safeQuestion);

		}
	}

	public void doResetPasswd() {
		// These values are final so the anonymous listener can use them, which fixes them at the
		// moment of submission.
		final String phoneNo = getIntent().getStringExtra(EXTRA_PHONE_NO);
		final String securityAnswer = mSecurityAnswer.getText()
				.toString();
		final String password = mPasswd.getText().toString();
		final String passwordAgain = mPasswdAgain.getText()
				.toString();

		// The checks go in order: an empty answer, an empty password, an empty confirmation, then
		// a mismatch. Only the first failure is reported.
		if (TextUtils.isEmpty(securityAnswer)) {
			showMessage(R.string.user_security_answer_hint);
			mSecurityAnswer.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			showMessage(R.string.user_passwd_hint);
			mPasswd.requestFocus();
		} else if (TextUtils.isEmpty(passwordAgain)) {
			showMessage(R.string.user_passwd_again_hint);
			mPasswdAgain.requestFocus();
		} else if (!password.equals(passwordAgain)) {
			showMessage(R.string.user_passwd_not_equal_hint);
			mPasswdAgain.requestFocus();
		} else {
			// Any earlier reset request is cancelled before its field is replaced.
			cancelPasswdResetTask();

			mPasswdResetTask = new ApiAsyncTask<PasswdResetDto>(this,
					new ApiAsyncTask.OnTaskEventListener<PasswdResetDto>() {

						@Override
						public void prepareUrlVariables(
								Map<String, String> urlVariables) {
							urlVariables.put("phoneNo", phoneNo);
							urlVariables.put("safeAnswer", securityAnswer);
							// The new password is sent as its MD5 hash.
							urlVariables.put("newPassword",
									MD5Utils.md5(password));
						}

						@Override
						public void onTaskBegin() {
						}

						@Override
						public void onTaskEnd(PasswdResetDto result) {
							if (result != null
									&& TextUtils.isEmpty(result.error)) {
								// 重置密码
								mMyPrefs.setUserId(phoneNo);
								// The stored password is the same hash that was sent, and the
								// session id comes from the reset response.
								mMyPrefs.setPassword(MD5Utils.md5(password));
								mMyPrefs.setSessionId(result.sessionId);

								// 重新启动消息服务
								PushSerivce.restart(getApplicationContext());

								// 重置密码成功
								showMessage(R.string.user_reset_passwd_done);

								// The broadcast uses a literal action string, so receivers must
								// register exactly "UserLoginActivity.ACTION_LOGIN_OK" to hear it.
								finish();

								// 通知修改用户密码成功
								mLocalBroadcastManager
										.sendBroadcast(new Intent(
												"UserLoginActivity.ACTION_LOGIN_OK"));
							} else if (result != null
									&& !TextUtils.isEmpty(result.error)) {
								showMessage(result.error);
							} else {
								showMessage(R.string.user_reset_passwd_failed);
							}
						}
					}, getString(R.string.user_reset_passwd_waiting));

			// The keypad is hidden only once validation has passed and the task is built.
			closeSoftKeypad();
			mPasswdResetTask.execute(PasswdResetDto.class);
		}
	}

	private void cancelPasswdResetTask() {
		if (mPasswdResetTask != null) {
			mPasswdResetTask.cancel();
			mPasswdResetTask = null;
		}
	}

	

	/**
	 * 获取是否开启摇一摇接口
	 */
	private void detectionShook() {
		// 取消任务
		cancelShookTask();
		// 构造任务
		ApiAsyncTask<ShakeDto> mShookTask = new ApiAsyncTask<ShakeDto>(this,
				new ApiAsyncTask.OnTaskEventListener<ShakeDto>() {
					@Override
					public void prepareUrlVariables(
							Map<String, String> urlVariables) {

						// The user id comes from the stored preferences, not from the phone number
						// extra.
						urlVariables.put("userId", MyApplication.getInstance()
								.getMyPrefs().getUserId());
					}

					@Override
					public void onTaskBegin() {

					}

					@Override
					public void onTaskEnd(ShakeDto result) {

						if (result != null
								&& TextUtils.isEmpty(result.error)
								&& result.isOpen != null) {
							result.isOpen.equals("");
						}
					}
				}, null);

		// 执行任务
		mShookTask.execute(ShakeDto.class);
	}

	/**
	 * 取消摇一摇检测任务
	 * 
	 */
	private void cancelShookTask() {
		// The field is cleared after cancelling, so calling this again does nothing.
		if (mShookTask != null) {
			mShookTask.cancel();
			mShookTask = null;
		}
	}

}
