/*
 * Shows an edit screen for part of the user's profile. It works in one of two modes, set by a
 * boolean intent extra: name and ID card, or security question and answer. The screen is seeded
 * from a profile passed in as JSON. Pressing the button validates the two inputs and starts the
 * base class request. The request parameters combine the edited pair with the untouched pair from
 * the original profile. On success it broadcasts a refresh action and closes. On failure it shows
 * the server error or a generic message.
 */
package com.obdelia.aps.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.user.dto.UpdateProfileDto;
import com.obdelia.aps.user.dto.UserProfileDto;

import java.util.Map;

import roboguice.inject.InjectView;

public class UpdateProfileActivity extends ApiActivity<UpdateProfileDto>
        implements View.OnClickListener {

    /**
     * Callers must put the profile here as a JSON string, because onCreate parses it with Gson
     * into UserProfileDto.
     */
    public static final String EXTRA_USER_PROFILE_DTO = UpdateProfileActivity.class
            .getName() + ".EXTRA_USER_PROFILE_DTO";
    /**
     * The key's suffix differs from the constant's name, so callers should pass this constant
     * rather than build the string.
     */
    public static final String EXTRA_EDIT_QUESTION = UpdateProfileActivity.class
            .getName() + ".EXTRA_SAFE_QUESTION";

    @InjectView(R.id.label_name)
    private TextView mLabelName;
    @InjectView(R.id.label_id_card)
    private TextView mLabelIdCard;
    @InjectView(R.id.edit_name)
    private EditText mUserName;
    @InjectView(R.id.edit_id_card)
    private EditText mIdCard;
    @InjectView(R.id.btn_update)
    private Button mBtnUpdate;

    private UserProfileDto mUserProfileDto;
    private Gson mGson;
    /**
     * True means the two edit boxes hold the security question and answer. False means they hold
     * the user name and ID card.
     */
    private boolean mEditQuestion;

    public UpdateProfileActivity() {
        super(UpdateProfileDto.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGson = new Gson();
        // The parsed profile supplies both the initial field values and the values later sent for
        // the pair not being edited.
        mUserProfileDto = mGson.fromJson(
                getIntent().getStringExtra(EXTRA_USER_PROFILE_DTO),
                UserProfileDto.class);
        mEditQuestion = getIntent().getBooleanExtra(EXTRA_EDIT_QUESTION, false);

        if (mEditQuestion) {
            mTextTitle.setText(getString(R.string.user_update_question));
        } else {
            mTextTitle.setText(getString(R.string.user_update_name));
        }

        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopRight.setVisibility(View.INVISIBLE);

        setContentView(R.layout.user_update_profile);

        // The same two EditTexts serve both modes. Question mode swaps their labels and hints,
        // while name mode keeps the layout's defaults.
        if (mEditQuestion) {
            mLabelName.setText(R.string.user_security_question);
            mLabelIdCard.setText(R.string.user_security_answer);
            mUserName.setHint(R.string.user_security_question_hint);
            mUserName.setText(mUserProfileDto.safeQuestion);
            mIdCard.setHint(R.string.user_security_answer_hint);
            mIdCard.setText(mUserProfileDto.safeAnswer);
        } else {
            mUserName.setText(mUserProfileDto.userName);
            mIdCard.setText(mUserProfileDto.idCard);
            // The 18-character limit matches the longest form that doUpdateProfile accepts.
            mIdCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        }

        mBtnUpdate.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnUpdate) {
            doUpdateProfile();
        }
    }

    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {

        // Starting from the stored profile keeps the pair that is not on screen unchanged. For
        // example, in question mode userName and idCard are sent exactly as they arrived.
        String userName = mUserProfileDto.userName;
        String idCard = mUserProfileDto.idCard;
        String safeQuestion = mUserProfileDto.safeQuestion;
        String safeAnswer = mUserProfileDto.safeAnswer;

        if (mEditQuestion) {
            safeQuestion = mUserName.getText().toString();
            safeAnswer = mIdCard.getText().toString();
        } else {
            userName = mUserName.getText().toString();
            idCard = mIdCard.getText().toString();
        }

        // The phone number is always taken from the passed profile and cannot be edited here.
        urlVariables.put("phoneNo", mUserProfileDto.phoneNo);
        urlVariables.put("userName", userName);
        urlVariables.put("idCard", idCard);
        urlVariables.put("safeQuestion", safeQuestion);
        urlVariables.put("safeAnswer", safeAnswer);
    }

    @Override
    public void onTaskBegin() {
    }

    @Override
    public void onTaskEnd(UpdateProfileDto result) {
        // A non-null result with an empty error is success, a non-null result with an error shows
        // that text, and a null result shows the generic failure string.
        if (result != null && TextUtils.isEmpty(result.error)) {
            showMessage(R.string.user_update_profile_done);

            // The broadcast tells UserProfileActivity to reload, and it is sent before finish so
            // the update reaches it first.
            Intent intent = new Intent(UserProfileActivity.ACTION_REFRESH);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            finish();
        } else if (result != null && !TextUtils.isEmpty(result.error)) {
            // 返回错误信息
            showMessage(result.error);
        } else {
            // 返回错误信息
            showMessage(R.string.user_update_profile_failed);
        }
    }

    /**
     * Checks run in order, and the first failure shows a message, focuses the offending field and
     * returns without sending anything.
     */
    private void doUpdateProfile() {
        String userName = mUserName.getText().toString();
        String idCard = mIdCard.getText().toString();

        if (mEditQuestion) {
            if (TextUtils.isEmpty(userName)) {
                showMessage(R.string.user_security_question_hint);
                mUserName.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(idCard)) {
                showMessage(R.string.user_security_answer_hint);
                mIdCard.requestFocus();
                return;
            }
        } else {
            if (TextUtils.isEmpty(userName)) {
                showMessage(R.string.user_name_hint);
                mUserName.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(idCard)) {
                showMessage(R.string.user_id_card_empty);
                mIdCard.requestFocus();
                return;
            }
            // Accepts exactly 15 digits, exactly 18 digits, or 17 digits followed by a digit, X or
            // x. For example, a 16-digit value is rejected.
            if (!idCard.matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
                showMessage(R.string.user_id_card_format_hint);
                mIdCard.requestFocus();
                return;
            }
        }

        // The keypad is hidden only after every check has passed, just before the request starts.
        closeSoftKeypad();
        executeWithProgressDialog(R.string.user_update_profile_waiting);
    }
}
