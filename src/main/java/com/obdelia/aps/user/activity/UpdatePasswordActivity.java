package com.obdelia.aps.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.main.service.PushSerivce;
import com.obdelia.aps.user.dto.UpdatePasswordDto;
import com.obdelia.aps.utils.MD5Utils;

import java.util.Map;

import roboguice.inject.InjectView;

public class UpdatePasswordActivity extends ApiActivity<UpdatePasswordDto> implements View.OnClickListener {

	public static final String EXTRA_PHONE_NO = UpdatePasswordActivity.class.getName() + ".EXTRA_PHONE_NO";

	@InjectView(R.id.edit_old_passwd)
	private EditText mOldPasswd;
	@InjectView(R.id.edit_passwd)
	private EditText mPasswd;
	@InjectView(R.id.edit_passwd_again)
	private EditText mPasswdAgain;
	@InjectView(R.id.btn_update)
	private Button mBtnUpdate;

	private MyPreferences mMyPrefs;

	public UpdatePasswordActivity() {
		super(UpdatePasswordDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();

		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.user_update_passwd);

		setContentView(R.layout.user_update_password);

		mBtnUpdate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnUpdate) {
			doUpdatePasswd();
		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("phoneNo", getIntent().getStringExtra(EXTRA_PHONE_NO));
		urlVariables.put("password", MD5Utils.md5(mOldPasswd.getText().toString()));
		urlVariables.put("newPassword", MD5Utils.md5(mPasswd.getText().toString()));
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(UpdatePasswordDto result) {
		if (result != null && TextUtils.isEmpty(result.error)) {
			mMyPrefs.setPassword(MD5Utils.md5(mPasswd.getText().toString()));
			mMyPrefs.setSessionId(result.sessionId);

			// 重新启动消息服务
			PushSerivce.restart(getApplicationContext());

			showMessage(R.string.user_update_passwd_done);
			finish();
		} else if (result != null && !TextUtils.isEmpty(result.error)) {
			showMessage(result.error);
		} else {
			showMessage(R.string.user_update_passwd_failed);
		}
	}

	private void doUpdatePasswd() {
		String oldPassword = mOldPasswd.getText().toString();
		String password = mPasswd.getText().toString();
		String passwordAgain = mPasswdAgain.getText().toString();

		if (TextUtils.isEmpty(oldPassword)) {
			showMessage(R.string.user_old_passwd_hint);
			mOldPasswd.requestFocus();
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
			closeSoftKeypad();
			executeWithProgressDialog(R.string.user_update_passwd_waiting);
		}
	}
}
