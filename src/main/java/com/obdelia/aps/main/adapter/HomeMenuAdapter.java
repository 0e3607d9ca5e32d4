/*
 * Array adapter that shows each HomeMenuItem as a single TextView row with its big icon on the
 * left.
 */
package com.obdelia.aps.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.main.data.HomeMenuItem;

public class HomeMenuAdapter extends ArrayAdapter<HomeMenuItem> {

	public HomeMenuAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, because the view is cast directly.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.main_home_menu_item, parent, false));
		HomeMenuItem item = getItem(position);
		view.setText(item.textRes);
		// The icon goes into the left slot at its intrinsic size; the other three slots are
		// cleared.
		view.setCompoundDrawablesWithIntrinsicBounds(item.iconBigRes, 0, 0, 0);
		return view;
	}
}
