/*
 * Adapter whose rows show the strings in HistoryManager.getHistories(); it reads that list on
 * every call and keeps no copy. A tap on a row's delete button passes that row's text to the
 * OnHistoryDeleteListener, and the adapter removes nothing itself. The caller has to change the
 * history and then notify the adapter for the row to go.
 */
package com.obdelia.aps.flt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.utils.HistoryManager;

/**
 * Search history rows for a SwipeListView: the entry in front, its delete button behind.
 */
public class FlightQueryHistoryAdapter extends BaseAdapter {

	public interface OnHistoryDeleteListener {
		void onHistoryDelete(String history);
	}

	private Context mContext;
	private HistoryManager mHistoryManager;
	private OnHistoryDeleteListener mListener;

	public FlightQueryHistoryAdapter(Context context, HistoryManager historyManager, OnHistoryDeleteListener listener) {
		mContext = context;
		mHistoryManager = historyManager;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// Because the count is read live, the list must not change between a notify and the next
		// layout.
		return mHistoryManager.getHistories().size();
	}

	@Override
	public String getItem(int position) {
		return mHistoryManager.getHistories().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.flt_query_history_item, parent, false);
		}
		final String history = getItem(position);
		((TextView) convertView.findViewById(R.id.history_text)).setText(history);
		// The listener is set again on each bind, so a recycled row's button always reports the
		// text it shows now.
		convertView.findViewById(R.id.history_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onHistoryDelete(history);
			}
		});
		return convertView;
	}
}
