package com.obdelia.aps.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.data.PopupWindowItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drop-down of PopupWindowItems under a title. With an airport (4-argument constructor) the
 * anchor's clicks are wired once; the flight screens (2-argument) call doPopupWindow from their
 * own click listener, so it shows at once.
 * doPopupWindow(activity, kind, xoff, yoff): kind 3 offers all four terminals, 7/8 the other
 * terminal of the current airport, 9 the other lost-and-found airport.
 */
public class PopupWindowUtils {

	public interface OnPopupWindowItemClickListener {
		void onItemClickEnd(PopupWindowItem item);
	}

	private String mAirport;
	private String mTerminal;
	private final View mAnchor;
	private final OnPopupWindowItemClickListener mListener;
	private final boolean mFlights;
	private PopupWindow mPopup;

	public PopupWindowUtils(View anchor, OnPopupWindowItemClickListener listener) {
		mAnchor = anchor;
		mListener = listener;
		mFlights = true;
	}

	public PopupWindowUtils(String airport, String terminal, View anchor, OnPopupWindowItemClickListener listener) {
		mAirport = airport;
		mTerminal = terminal;
		mAnchor = anchor;
		mListener = listener;
		mFlights = false;
	}

	public void doPopupWindow(final Activity activity, final int kind, final int xoff, final int yoff) {
		if (mFlights) {
			show(activity, kind, xoff, yoff);
			return;
		}
		mAnchor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(activity, kind, xoff, yoff);
			}
		});
	}

	private PopupWindowItem[] getItems(Activity activity, int kind) {
		if (mFlights) {
			List<String> titles = new ArrayList<String>(Arrays.asList(
					activity.getResources().getStringArray(R.array.flights_query_switch)));
			if (mAnchor instanceof TextView) {
				titles.remove(((TextView) mAnchor).getText().toString());
			}
			return PopupWindowItem.getFlightsMoreEntitys(titles.toArray(new String[titles.size()]));
		}
		if (kind == PopupWindowItem.LOST_AND_FOUND_PD) {
			int code = "SHA".equals(mAirport) ? PopupWindowItem.LOST_AND_FOUND_HQ : PopupWindowItem.LOST_AND_FOUND_PD;
			return PopupWindowItem.getPopupWindowEntitys(code, activity.getResources().getStringArray(R.array.lost_and_found));
		}
		String[] titles = new String[] { activity.getString(R.string.comm_pvg_t1), activity.getString(R.string.comm_pvg_t2),
				activity.getString(R.string.comm_sha_t1), activity.getString(R.string.comm_sha_t2) };
		int code = PopupWindowItem.PD_HQ_ALL;
		if (kind != 3 && "PVG".equals(mAirport)) {
			code = "T2".equals(mTerminal) ? PopupWindowItem.PD_T2_SELECTED : PopupWindowItem.PD_T1_SELECTED;
		} else if (kind != 3 && "SHA".equals(mAirport)) {
			code = "T2".equals(mTerminal) ? PopupWindowItem.HQ_T2_SELECTED : PopupWindowItem.HQ_T1_SELECTED;
			titles = new String[] { titles[2], titles[3] };
		}
		return PopupWindowItem.getPopupWindowEntitys(code, titles);
	}

	private void show(Activity activity, int kind, int xoff, int yoff) {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
			return;
		}
		PopupWindowItem[] items = getItems(activity, kind);
		if (items == null) {
			return;
		}
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.parseColor("#EE333333"));
		int pad = (int) (activity.getResources().getDisplayMetrics().density * 12);
		for (final PopupWindowItem item : items) {
			TextView row = new TextView(activity);
			row.setText(item.content);
			row.setTextColor(Color.WHITE);
			row.setTextSize(16);
			row.setPadding(pad * 2, pad, pad * 2, pad);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopup.dismiss();
					if (item.airport != null) {
						mAirport = item.airport;
						mTerminal = item.terminal;
					}
					mListener.onItemClickEnd(item);
				}
			});
			list.addView(row);
		}
		mPopup = new PopupWindow(list, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.setOutsideTouchable(true);
		mPopup.showAsDropDown(mAnchor, xoff, yoff);
	}
}
