/*
 * Lists stored push messages newest first and lets the user delete them by swiping a row left.
 * doLoadTask reads all PushMessageEntity rows through an ORMLite DAO on a background thread and
 * refills the adapter. It runs on creation and again whenever PushSerivce broadcasts
 * ACTION_REFRESH, each time also dismissing the notification and clearing the new-message flag.
 * Deletions come back from the adapter through onMsgDelete, which removes the row from both the
 * database and the list.
 */
package com.obdelia.aps.user.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.main.entity.PushMessageEntity;
import com.obdelia.aps.main.service.PushSerivce;
import com.obdelia.aps.user.adapter.UserMsgCenterAdapter;

import java.sql.SQLException;
import java.util.List;

import roboguice.inject.InjectView;

public class UserMsgCenterActivity extends BaseActivity implements UserMsgCenterAdapter.OnMsgDeleteListener {

	@InjectView(R.id.list)
	private SwipeListView mListView;
	private UserMsgCenterAdapter mAdapter;
	private MyPreferences mMyPrefs;
	@InjectView(R.id.user_msg_list_empty)
	private TextView mUserMsgListEmpty;
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mBroadcastReceiver;
	private AsyncTask<Void, Void, List<PushMessageEntity>> mLoadTask;
	private Dao<PushMessageEntity, String> mDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();

		try {
			// If the DAO cannot be obtained, mDao stays null; loads then return null and leave the
			// list unchanged.
			mDao = MyApplication.getInstance().getMyDbHelper().getDao(PushMessageEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.user_msg_center);

		setContentView(R.layout.user_msg_center);
		mAdapter = new UserMsgCenterAdapter(this, this);
		mListView.setAdapter(mAdapter);

		// swipe list view
		float density = getResources().getDisplayMetrics().density;
		mListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		mListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		mListView.setSwipeActionRight(SwipeListView.SWIPE_ACTION_REVEAL);
		// The 185 dp offset is scaled to pixels by density, so at density 2.0 the left offset is
		// 370 px.
		mListView.setOffsetLeft(185 * density);
		mListView.setOffsetRight(0 * density);
		mListView.setAnimationTime(150);
		mListView.setSwipeOpenOnLongPress(true);

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				doLoadTask();
				cancelNotification();
			}
		};
		// Refreshes the list whenever the push service announces new data while this screen
		// exists; the receiver is unregistered in onDestroy.
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(PushSerivce.ACTION_REFRESH));

		doLoadTask();
		cancelNotification();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelLoadTask();
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}

	private void cancelNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification posted under id 1 and resets the new-message flag, since the
		// messages are now on screen.
		nm.cancel(1);
		mMyPrefs.setNewMsg(false);
	}

	private void doLoadTask() {
		// Cancels the previous load first. A cancelled AsyncTask skips onPostExecute, so an older
		// query cannot overwrite a newer result.
		cancelLoadTask();
		mLoadTask = new AsyncTask<Void, Void, List<PushMessageEntity>>() {
			@Override
			protected java.util.List<PushMessageEntity> doInBackground(Void... params) {
				try {
					if (mDao != null) {
						QueryBuilder<PushMessageEntity, String> qb = mDao.queryBuilder();
						// Passing false sorts messageCreateDateTime in descending order, newest
						// message first.
						qb.orderBy("messageCreateDateTime", false);
						return mDao.query(qb.prepare());
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				showProgressBar(true);
			}

			@Override
			protected void onPostExecute(List<PushMessageEntity> result) {
				showProgressBar(false);
				// A null result (no DAO or a query error) keeps the current rows; the empty hint
				// is still recomputed from whatever the adapter holds.
				if (result != null) {
					mAdapter.clear();
					for (PushMessageEntity item : result) {
						mAdapter.add(item);
					}
					mAdapter.notifyDataSetChanged();
				}
				showEmptyHint(mAdapter.getCount() == 0 ? true : false);
			}
		};
		mLoadTask.execute();
	}

	private void cancelLoadTask() {
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
			mLoadTask = null;
		}
	}

	@Override
	public void onMsgDelete(PushMessageEntity msg) {
		try {
			// Closes the revealed row first. The adapter changes only after the database delete
			// succeeds, so a failed delete leaves the row both shown and stored.
			mListView.closeOpenedItems();
			mDao.delete(msg);
			mAdapter.remove(msg);
			mAdapter.notifyDataSetChanged();
			showEmptyHint(mAdapter.getCount() == 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void showEmptyHint(boolean show) {
		if (show) {
			mListView.setVisibility(View.INVISIBLE);
			mUserMsgListEmpty.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mUserMsgListEmpty.setVisibility(View.INVISIBLE);
		}
	}
}
