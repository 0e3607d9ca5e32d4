package com.obdelia.aps.user.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.main.data.HomeMenuItem;

import roboguice.inject.InjectView;

/**
 * 编辑首页的9个快捷方式，值为 HomeMenuItem.menus 的下标，超出范围即空位（添加按钮）
 */
public class MyShortcutsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String ACTION_SHORTCUT_UPDATED = MyShortcutsActivity.class.getName() + ".ACTION_SHORTCUT_UPDATED";

	@InjectView(R.id.gridview)
	private GridView mGridView;

	private MyPreferences mMyPrefs;
	private Integer[] mShortcuts;
	private ArrayAdapter<Integer> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();

		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.VISIBLE);
		mBtnTopRight.setText(R.string.user_shortcut_save);
		mBtnTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
		mTextTitle.setText(R.string.user_my_shortcuts);

		setContentView(R.layout.user_my_shortcuts);

		int[] shortcuts = mMyPrefs.getShortcuts();
		mShortcuts = new Integer[shortcuts.length];
		for (int i = 0; i < shortcuts.length; i++) {
			mShortcuts[i] = shortcuts[i];
		}
		mAdapter = new ArrayAdapter<Integer>(this, 0, mShortcuts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) (convertView != null ? convertView
						: mLayoutInflater.inflate(R.layout.user_my_shortcuts_item, parent, false));
				int idx = getItem(position);
				if (idx >= 0 && idx < HomeMenuItem.menus.length) {
					view.setText(HomeMenuItem.menus[idx].textRes);
					view.setBackgroundResource(HomeMenuItem.menus[idx].iconBigRes);
				} else {
					view.setText(R.string.user_shortcut_empty);
					view.setBackgroundResource(R.drawable.user_shortcut_empty);
				}
				return view;
			}
		};
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final int n = HomeMenuItem.menus.length;
		CharSequence[] items = new CharSequence[n + 1];
		for (int i = 0; i < n; i++) {
			items[i] = getString(HomeMenuItem.menus[i].textRes);
		}
		items[n] = getString(R.string.user_shortcut_empty);
		new AlertDialog.Builder(this).setTitle(R.string.user_shortcut_choose)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mShortcuts[position] = which < n ? which : -1;
						mAdapter.notifyDataSetChanged();
					}
				}).create().show();
	}

	private void doSave() {
		mMyPrefs.setShortcuts(mShortcuts);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SHORTCUT_UPDATED));
		showMessage(R.string.user_shortcut_saved);
		finish();
	}
}
