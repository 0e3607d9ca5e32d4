package com.obdelia.aps.trouble.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.trouble.adapter.TroubleAdapter;
import com.obdelia.aps.trouble.entity.TroubleDetaulDto;
import com.obdelia.aps.trouble.entity.TroubleDto;
import com.obdelia.aps.trouble.entity.TroubleListDto;
import com.obdelia.aps.utils.ApiAsyncTask;

import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 问题反馈详情：一条反馈及其回复（TroubleDto），可回复时提交 TroubleDetaulDto。
 */
public class TroubleDetailed extends ApiActivity<TroubleDto> {

	/** 列表项 TroubleListDto.List 的 JSON */
	public static final String ID = "TroubleDetailed.ID";

	@InjectView(R.id.trouble_detail_list)
	private ListView mListView;
	@InjectView(R.id.trouble_reply_panel)
	private View mReplyPanel;
	@InjectView(R.id.trouble_reply_text)
	private EditText mReplyText;
	@InjectView(R.id.trouble_reply_send)
	private Button mReplySend;

	private TroubleAdapter mAdapter;
	private TroubleListDto.List mItem;
	private ApiAsyncTask<TroubleDetaulDto> mReplyTask;

	public TroubleDetailed() {
		super(TroubleDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trouble_detailed_activity);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.trouble_detail_title);
		// A missing extra leaves mItem null, and mItem.id then throws when the URL variables are
		// prepared.
		mItem = new Gson().fromJson(getIntent().getStringExtra(ID), TroubleListDto.List.class);
		mAdapter = new TroubleAdapter(this);
		mAdapter.setImageLoader(ImageLoader.getInstance());
		mListView.setAdapter(mAdapter);
		// Stays hidden until a loaded result allows replies.
		mReplyPanel.setVisibility(View.GONE);
		mReplySend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input that is blank after trimming sends nothing.
				if (!TextUtils.isEmpty(mReplyText.getText().toString().trim()))
					doReply(mReplyText.getText().toString().trim());
			}
		});
		executeWithProgressDialog(R.string.comm_msg_waiting);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// The detail load and the reply both send the item's id under this key.
		urlVariables.put("photoAtHandId", mItem.id);
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(TroubleDto result) {
		// A null result leaves the current list as it is.
		if (result == null)
			return;
		if (!TextUtils.isEmpty(result.error)) {
			showMessage(result.error);
			return;
		}
		// The list always holds exactly the one loaded result.
		mAdapter.clear();
		mAdapter.add(result);
		mAdapter.notifyDataSetChanged();
		// Only the exact string "Y" shows the panel.
		mReplyPanel.setVisibility("Y".equals(result.canReply) ? View.VISIBLE : View.GONE);
	}

	private void doReply(final String content) {
		// A new send cancels one that is still running.
		if (mReplyTask != null)
			mReplyTask.cancel();
		mReplyTask = new ApiAsyncTask<TroubleDetaulDto>(this, new ApiAsyncTask.OnTaskEventListener<TroubleDetaulDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				urlVariables.put("photoAtHandId", mItem.id);
				urlVariables.put("content", content);
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(TroubleDetaulDto result) {
				if (result == null)
					return;
				if (!TextUtils.isEmpty(result.error)) {
					showMessage(result.error);
					return;
				}
				// On success the input is cleared and the detail loaded again, so the new reply
				// shows.
				mReplyText.setText("");
				closeSoftKeypad();
				execute();
			}
		}, getString(R.string.comm_msg_waiting));
		mReplyTask.execute(TroubleDetaulDto.class);
	}

	@Override
	protected void onDestroy() {
		// A pending reply is cancelled when the screen is destroyed.
		if (mReplyTask != null)
			mReplyTask.cancel();
		super.onDestroy();
	}
}
