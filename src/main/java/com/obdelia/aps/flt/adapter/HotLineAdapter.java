/*
 * Array adapter that shows each hot route's origin and destination, using the airport name
 * wherever the city is empty.
 */
package com.obdelia.aps.flt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.flt.dto.HotLinesDto;

/**
 * Rows of hot routes: origin and destination.
 */
public class HotLineAdapter extends ArrayAdapter<HotLinesDto.HotLine> {

	public HotLineAdapter(Context context) {
		// The resource id 0 is never used, because getView inflates its own row layout.
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.flt_hot_lines_item, null);
		}
		HotLinesDto.HotLine line = getItem(position);
		((TextView) convertView.findViewById(R.id.oriCity)).setText(TextUtils.isEmpty(line.takeoffCity) ? line.oriAirportName : line.takeoffCity);
		((TextView) convertView.findViewById(R.id.destCity)).setText(TextUtils.isEmpty(line.landCity) ? line.desAirportName : line.landCity);
		return convertView;
	}
}
