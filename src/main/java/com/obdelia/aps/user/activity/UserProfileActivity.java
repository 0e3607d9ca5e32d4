/*
 * Shows the signed-in user's profile and links to the screens that edit it. onCreate first renders
 * a copy cached as Gson JSON in this activity's private preferences, then requests a fresh profile
 * for the stored user id. A successful reply is URL-decoded, kept in mUserProfileDto, rendered and
 * cached again. An ACTION_REFRESH local broadcast repeats the request with a progress dialog, and
 * logout clears the stored credentials and the cache.
 */
package com.obdelia.aps.user.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiBottomTabActivity;
import com.obdelia.aps.main.service.PushSerivce;
import com.obdelia.aps.news.activity.NewsActiviesActivity;
import com.obdelia.aps.user.dto.UserProfileDto;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import roboguice.inject.InjectView;

public class UserProfileActivity extends ApiBottomTabActivity<UserProfileDto> {

	/**
	 * Local broadcast that makes an open profile screen reload from the server.
	 */
	public static final String ACTION_REFRESH = UserProfileActivity.class.getName() + ".ACTION_REFRESH";

	@InjectView(R.id.text_phone_no)
	private TextView mPhoneNo;
	@InjectView(R.id.text_user_name)
	private TextView mUserName;
	@InjectView(R.id.text_id_card)
	private TextView mIdCard;
	@InjectView(R.id.text_question)
	private TextView mQuestion;
	@InjectView(R.id.text_answer)
	private TextView mAnswer;

	private MyPreferences mMyPrefs;
	private BroadcastReceiver mBroadcastReceiver;
	private BroadcastReceiver mBroadcastReceivers;
	
	private UserProfileDto mUserProfileDto;

	private SharedPreferences mPrefs;
	private Gson mGson;

	private static final String PREFS_USER_PROFILE = "UserProfileActivity.PREFS_USER_PROFILE";

	public UserProfileActivity() {
		super(UserProfileDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		// getPreferences gives a file private to this activity, used here only for the cached
		// profile JSON.
		mPrefs = getPreferences(Context.MODE_PRIVATE);
		mGson = new Gson();

		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(getString(R.string.user_center));

		setContentView(R.layout.user_profile);

		// The cached profile shows at once while the network request runs; when nothing is cached,
		// rend receives null and leaves the fields alone.
		rend(loadUserProfile());
		execute();
		
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				executeWithProgressDialog(R.string.comm_msg_waiting);
			}
		};

		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_REFRESH));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// The stored user id is the phone number saved at login.
		urlVariables.put("phoneNo", mMyPrefs.getUserId());
	}

	@Override
	public void onTaskBegin() {
		showProgressBar(true);
	}

	@Override
	public void onTaskEnd(UserProfileDto result) {
		showProgressBar(false);
		// Only a non-null result with an empty error updates the screen; on failure the cached
		// view stays and the progress bar is still hidden.
		if (result != null && TextUtils.isEmpty(result.error)) {
			String userName = result.userName;
			String safeQuestion = result.safeQuestion;
			String safeAnswer = result.safeAnswer;
			try {
				// These three fields are URL-decoded before use, turning "a%20b" or "a+b" into "a
				// b"; phoneNo and idCard are used as received.
				userName = URLDecoder.decode(userName, "UTF-8");
				safeQuestion = URLDecoder.decode(safeQuestion, "UTF-8");
				safeAnswer = URLDecoder.decode(safeAnswer, "UTF-8");
				result.userName = userName;
				result.safeQuestion = safeQuestion;
				result.safeAnswer = safeAnswer;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Only a server result is kept here, so the name and question editors stay unavailable
			// until a fetch succeeds, even while a cached profile is on screen.
			mUserProfileDto = result;
			
			rend(result);
			saveUserProfile(result);
		}
	}

	private void rend(UserProfileDto userProfile) {
		if (userProfile != null) {
			mPhoneNo.setText(userProfile.phoneNo);
			mUserName.setText(userProfile.userName);
			mIdCard.setText(userProfile.idCard);
			mQuestion.setText(userProfile.safeQuestion);
			// The answer is never displayed; a fixed six-character mask also hides its length.
			mAnswer.setText("******");
		}
	}

	private UserProfileDto loadUserProfile() {
		String json = mPrefs.getString(PREFS_USER_PROFILE, null);
		// Returns null when nothing is cached or the JSON fails to parse, which rend treats as no
		// profile.
		if (!TextUtils.isEmpty(json)) {
			try {
				return mGson.fromJson(json, UserProfileDto.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void saveUserProfile(UserProfileDto userProfile) {
		if (userProfile != null) {
			String json = mGson.toJson(userProfile);
			// commit writes synchronously, so the cache is saved before the method returns.
			mPrefs.edit().putString(PREFS_USER_PROFILE, json).commit();
		}
	}
	
	/**
	 * Click handler for the profile rows, dispatched by view id; ids not listed here do nothing.
	 */
	public void onItemClick(View v) {
		switch(v.getId()) {
		case R.id.user_name:
			if (mUserProfileDto != null) {
				// Passes the current profile to the editor as JSON; the question row sets
				// EXTRA_EDIT_QUESTION as well.
				startActivity(new Intent(this, UpdateProfileActivity.class).
						putExtra(UpdateProfileActivity.EXTRA_USER_PROFILE_DTO, mGson.toJson(mUserProfileDto)));
			}
			break;
		case R.id.user_security_question:
			if (mUserProfileDto != null) {
				startActivity(new Intent(this, UpdateProfileActivity.class).
						putExtra(UpdateProfileActivity.EXTRA_USER_PROFILE_DTO, mGson.toJson(mUserProfileDto)).
						putExtra(UpdateProfileActivity.EXTRA_EDIT_QUESTION, true));
			}
			break;
		case R.id.user_msg_center:
			startActivity(new Intent(this, UserMsgCenterActivity.class));
			break;
		case R.id.user_activities:
			final Intent intent = new Intent(this,NewsActiviesActivity.class);
			intent.putExtra("NewsActiviesActivity.TYPE_EXTRA", "COMMON");
			startActivity(intent);
			break;
		case R.id.user_passwd:
			startActivity(new Intent(this, UpdatePasswordActivity.class).
					putExtra(UpdatePasswordActivity.EXTRA_PHONE_NO, mMyPrefs.getUserId()));
			break;
		case R.id.user_coupon:
			startActivity(new Intent(this, UserCouponActivity.class));
			break;
		case R.id.logout:
			doLogoutQuery();
			break;
		}
	}

	private void doLogoutQuery() {
		new AlertDialog.Builder(this).setMessage(R.string.user_logout_query).
		setPositiveButton(R.string.comm_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doLogout();
			}
		}).
		setNegativeButton(R.string.comm_btn_cancel, null).create().show();
	}
	
	private void doLogout() {
		// Resets the same three values that UserLoginActivity stores on success and drops the
		// cached profile, then restarts the push service and closes this screen.
		mMyPrefs.setUserId("");
		mMyPrefs.setPassword("");
		mMyPrefs.setSessionId("");
		mPrefs.edit().remove(PREFS_USER_PROFILE).commit();
		
		PushSerivce.restart(getApplicationContext());

		finish();
	}
}
