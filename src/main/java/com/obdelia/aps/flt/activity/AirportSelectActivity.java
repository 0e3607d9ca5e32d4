/*
 * Lets the user pick an airport from a local SQLite table, filtered by one of two tabs and by the
 * search text, and broadcasts the choice before finishing. On start, checkUpdate asks the server
 * for the airport list's update time. If that time differs from the one stored in
 * SharedPreferences, getAirportInfo downloads the list, saves the new time and hands the list to
 * InsertDataTask. InsertDataTask writes it to the database and then calls searchFromDB.
 * searchFromDB builds a selection from the tab and the search text and runs it in LoadDataTask,
 * which swaps the resulting cursor into the adapter. Every new search cancels the previous load.
 */
package com.obdelia.aps.flt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.flt.adapter.AirportCursorAdapter;
import com.obdelia.aps.flt.data.AirportDbHelper;
import com.obdelia.aps.flt.dto.FlightCityDto;
import com.obdelia.aps.flt.dto.FlightCityUpdateDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.woozzu.android.widget.IndexableListView;

import java.util.Map;

import roboguice.inject.InjectView;

public class AirportSelectActivity extends BaseActivity {
	/**
	 * Receivers get this action through LocalBroadcastManager, with EXTRA_TYPE, EXTRA_AIRPORT_CODE
	 * and EXTRA_AIRPORT_NAME attached.
	 */
	public static final String ACTION_SELECTED_AIRPORT = AirportSelectActivity.class
			.getName() + ".ACTION_SELECTED_AIRPORT";

	/**
	 * The caller's value for this extra is copied unchanged into the result broadcast, so the
	 * receiver can tell which request the result answers.
	 */
	public static final String EXTRA_TYPE = "AirportSelectActivity.EXTRA_TYPE";

	public static final String EXTRA_AIRPORT_CODE = "AirportSelectActivity.EXTRA_AIRPORT_CODE";
	public static final String EXTRA_AIRPORT_NAME = "AirportSelectActivity.EXTRA_AIRPORT_NAME";

	public final static String UPDATE_PREFERENCES_KEY_NAME = "updateTime";
	public final static String UPDATE_PREFERENCES_NAME = "flightUpdate";

	@InjectView(R.id.tab_btn1)
	private TextView mTopButton1;
	@InjectView(R.id.tab_btn2)
	private TextView mTopButton2;
	@InjectView(R.id.tab_btn_select1)
	private TextView mTabBtnSelect1;
	@InjectView(R.id.tab_btn_select2)
	private TextView mTabBtnSelect2;

	private TextView[] mTopButtons;

	@InjectView(R.id.edit_search_airport)
	private EditText mEditSearch;
	@InjectView(R.id.list)
	private IndexableListView mIndexableListView;

	private AirportCursorAdapter mAirportCursorAdapter;

	private AirportDbHelper mDbHelper;
	private LoadDataTask mLoadDataTask;
	private InsertDataTask mInsertDataTask;
	private ApiAsyncTask<FlightCityDto> mAirportSearchTask;
	private ApiAsyncTask<FlightCityUpdateDto> mUpdateTimeTask;
	/**
	 * This holds the server time between checkUpdate and a successful list download, so the new
	 * time is saved only after the data arrives.
	 */
	private String mPendingUpdateTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flt_airport_select);

		mTextTitle.setText(R.string.flt_airport_select);
		mBtnTopRight.setVisibility(View.INVISIBLE);

		mTopButtons = new TextView[] { mTopButton1, mTopButton2 };
		for (int i = 0; i < mTopButtons.length; i++) {
			// Each button's tag is its index, which onTabClick receives as the tab number.
			mTopButtons[i].setTag(i);
			mTopButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onTabClick((Integer) v.getTag());
				}
			});
		}

		mAirportCursorAdapter = new AirportCursorAdapter(
				getApplicationContext(), null);

		mIndexableListView.setAdapter(mAirportCursorAdapter);
		mIndexableListView.setFastScrollEnabled(true);
		mIndexableListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false lets the list still handle scrolling and clicks after the keypad
				// is closed.
				closeSoftKeypad();
				return false;
			}
		});

		mIndexableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor cursor = mAirportCursorAdapter.getCursor();
				if (cursor != null && cursor.moveToPosition(position)) {
					int airportCodeIndex = cursor.getColumnIndex("airportCode");
					int airportNameIndex = cursor.getColumnIndex("airportName");

					String airportCode = cursor.getString(airportCodeIndex);
					String airportName = cursor.getString(airportNameIndex);

					onAirportSelected(airportCode, airportName);
				}
			}
		});

		// Tab 0 must be selected before any search, because searchFromDB chooses its aord filter
		// from mTopButton1.isSelected().
		setCurrentTab(0);

		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				closeSoftKeypad();
				return true;
			}
		});
		mEditSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit starts a new query. Any load still running is cancelled first inside
				// searchFromDB.
				searchFromDB();
			}
		});

		mDbHelper = new AirportDbHelper();

		checkUpdate();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTask();
		// When LoadDataTask is cancelled with cancel(true), AsyncTask skips its onPostExecute, so
		// cancelTask() hides the progress bar itself.
		cancelTask(mUpdateTimeTask);
		cancelTask(mAirportSearchTask);
		if (mInsertDataTask != null) {
			// The insert is allowed to finish its current write. Once the task is cancelled,
			// onPostExecute will not run, so the dialog must be dismissed here.
			mInsertDataTask.cancel(false);
			if (mInsertDataTask.mProgressDialog != null) {
				mInsertDataTask.mProgressDialog.dismiss();
				mInsertDataTask.mProgressDialog = null;
			}
		}
	}

	protected void onAirportSelected(String airportCode, String airportName) {
		Intent intent = new Intent(ACTION_SELECTED_AIRPORT);

		intent.putExtra(EXTRA_TYPE, getIntent().getStringExtra(EXTRA_TYPE));
		intent.putExtra(EXTRA_AIRPORT_CODE, airportCode);
		intent.putExtra(EXTRA_AIRPORT_NAME, airportName);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		finish();
	}

	private void onTabClick(int tab) {
		setCurrentTab(tab);
		// Clearing the text fires afterTextChanged, which already calls searchFromDB. The explicit
		// call that follows cancels that load and starts an identical one.
		mEditSearch.setText(null);
		searchFromDB();
		closeSoftKeypad();
	}

	private void setCurrentTab(int tab) {
		for (int i = 0; i < mTopButtons.length; i++) {
			mTopButtons[i].setSelected(tab == i);
		}

		switch (tab) {
		case 0:
			mTabBtnSelect1.setVisibility(View.VISIBLE);
			mTabBtnSelect2.setVisibility(View.GONE);
			break;
		case 1:
			mTabBtnSelect1.setVisibility(View.GONE);
			mTabBtnSelect2.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void checkUpdate() {
		cancelTask(mUpdateTimeTask);
		mUpdateTimeTask = new ApiAsyncTask<FlightCityUpdateDto>(this,
				new ApiAsyncTask.OnTaskEventListener<FlightCityUpdateDto>() {

					@Override
					public void prepareUrlVariables(
							Map<String, String> urlVariables) {

					}

					@Override
					public void onTaskEnd(FlightCityUpdateDto result) {
						// A result with an empty error counts as success. A non-null result with
						// an error is shown to the user. A null result leads to a click on the
						// first tab, which reloads whatever is already stored.
						if (result != null
								&& TextUtils.isEmpty(result.error)) {

							SharedPreferences mPreferences = getSharedPreferences(
									UPDATE_PREFERENCES_NAME, Context.MODE_PRIVATE);
							
							String oldTime = mPreferences.getString(
									UPDATE_PREFERENCES_KEY_NAME, null);
							String lastTime = result.update_time;
							// A null server time, or one equal to the stored value, counts as up
							// to date. The new time is stored once the list download succeeds.
							if (lastTime != null && !lastTime.equals(oldTime)) {
								mPendingUpdateTime = lastTime;
								getAirportInfo();
							} else {
								// 已经拥有了最新数据
								searchFromDB();
							}

						} else if (result != null) {
							showMessage(result.error);
						} else if (result == null) {
							// 没有网络并且没有数据
							mTopButton1.performClick();
						}
					}

					@Override
					public void onTaskBegin() {
					}
				}, "努力加载中，请稍后...");
		mUpdateTimeTask.execute(FlightCityUpdateDto.class);
	}

	private void getAirportInfo() {
		cancelTask(mAirportSearchTask);
		mAirportSearchTask = new ApiAsyncTask<FlightCityDto>(this,
				new ApiAsyncTask.OnTaskEventListener<FlightCityDto>() {

					@Override
					public void prepareUrlVariables(
							Map<String, String> urlVariables) {

					}

					@Override
					public void onTaskEnd(FlightCityDto result) {
						if (result != null
								&& TextUtils.isEmpty(result.error)) {
							// The time is committed before the insert starts, so the next launch
							// compares against the time of the list just downloaded.
							if (mPendingUpdateTime != null) {
								getSharedPreferences(UPDATE_PREFERENCES_NAME,
										Context.MODE_PRIVATE)
										.edit()
										.putString(UPDATE_PREFERENCES_KEY_NAME,
												mPendingUpdateTime).commit();
								mPendingUpdateTime = null;
							}
							insert2DB(result);
						} else if (result != null) {
							showMessage(result.error);
						}
					}

					@Override
					public void onTaskBegin() {

					}
				}, "努力加载中，请稍后...");
		mAirportSearchTask.execute(FlightCityDto.class);
	}

	private void searchFromDB() {

		String queryString = mEditSearch.getText().toString();
		// " 1=1 " lets each later condition be appended with AND, whether or not a search term
		// exists. For example, typing PEK on tab 0 gives four LIKE '%PEK%' tests on name, code and
		// the two pinyin columns, plus aord ='D'.
		String selection = " 1=1 ";

		if (!TextUtils.isEmpty(queryString)) {
			queryString = "%" + queryString + "%";
			selection = selection
					+ " AND ( airportName  like ?  OR airportCode  like ?  OR namePinyin  like ?  OR namePY  like ?  ) ";
		}

		if (mTopButton1.isSelected()) {
			selection = selection + " AND aord ='D' ";
		} else {
			selection = selection + " AND aord <>'D' ";
		}

		cancelTask();
		mLoadDataTask = new LoadDataTask();
		// Arguments are the selection followed by the same pattern four times, one for each ?
		// placeholder. When the text is empty, LoadDataTask finds no ? and ignores them.
		mLoadDataTask
				.execute(selection, queryString, queryString, queryString,
						queryString);
	}

	private void cancelTask(ApiAsyncTask<?> mTask) {
		if (mTask != null) {
			mTask.cancel();
		}
	}

	private void cancelTask() {
		if (mLoadDataTask != null) {
			// cancel(true) may interrupt the query thread. The progress bar is hidden here because
			// the cancelled task's onPostExecute will not run.
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
			showProgressBar(false);
		}
	}

	public void insert2DB(FlightCityDto cityDto) {
		mInsertDataTask = new InsertDataTask("努力加载中，请稍后...");
		// The list is passed as varargs, so doInBackground receives all airports in one array and
		// inserts them in a single call to mDbHelper.insert.
		mInsertDataTask.execute(cityDto.list);
	}

	private class InsertDataTask extends
			AsyncTask<FlightCityDto.AirportInfo, Void, Void> {

		private String mProgressMsg;
		private ProgressDialog mProgressDialog;

		public InsertDataTask(String progressMsg) {
			mProgressMsg = progressMsg;
		};

		@Override
		protected void onPreExecute() {
			if (!TextUtils.isEmpty(mProgressMsg)) {
				// The dialog is not cancelable, so the user cannot dismiss it during the insert;
				// onPostExecute or onDestroy closes it.
				mProgressDialog = ProgressDialog.show(AirportSelectActivity.this,
						null, mProgressMsg, true, false, null);
			}
		}

		@Override
		protected Void doInBackground(FlightCityDto.AirportInfo... params) {
			mDbHelper.insert(params);
			return null;
		}

		protected void onPostExecute(Void result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// The list is reloaded once the insert finishes, so newly written airports appear
			// under the current tab and search text.
			searchFromDB();
		}
	}

	private class LoadDataTask extends AsyncTask<String, Void, Cursor> {

		protected void onPreExecute() {
			showProgressBar(true);
		}

		@Override
		protected Cursor doInBackground(String... args) {

			Cursor cursor = null;

			String selection = args[0];
			String[] selectionArgs = null;

			// The four arguments are bound only when the selection contains placeholders. Passing
			// them with no ? present would make the query fail on an argument-count mismatch.
			if (selection.indexOf("?") != -1) {
				selectionArgs = new String[] { args[1], args[2], args[3],
						args[4] };
			}

			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			if (db != null) {
				// Rows are ordered by namePY, the same column the search matches against.
				String orderBy = "namePY";
				cursor = db.query("tbl_airport", null, selection, selectionArgs,
						null, null, orderBy);
			}
			return cursor;
		}

		protected void onPostExecute(Cursor cursor) {
			if (cursor != null) {
				// changeCursor closes the adapter's previous cursor, so each load replaces the
				// earlier result without leaking it.
				mAirportCursorAdapter.changeCursor(cursor);
				mAirportCursorAdapter.notifyDataSetChanged();
			}
			showProgressBar(false);
		}
	}
}
