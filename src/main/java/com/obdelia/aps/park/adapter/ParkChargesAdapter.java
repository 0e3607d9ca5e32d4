/*
 * Binds the time range, small-vehicle charge and large-vehicle charge of one parking charge entry
 * to the three text views of a list row, reusing a recycled row when the list supplies one.
 */
package com.obdelia.aps.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.park.dto.ParkChargesDto;

public class ParkChargesAdapter extends ArrayAdapter<ParkChargesDto.Charge> {

	public ParkChargesAdapter(Context context) {
		// The layout resource passed here is 0 because getView below inflates its own row layout,
		// so the ArrayAdapter's default view creation is never used.
		super(context, 0);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A null view means the list has no recycled row to hand over; otherwise the existing row
		// is rebound with new text.
		if (null == view) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.park_charges_item, null);
		}

		TextView text1 = (TextView) view.findViewById(R.id.text1);
		text1.setText(this.getItem(position).timeRange);

		TextView text2 = (TextView) view.findViewById(R.id.text2);
		text2.setText(this.getItem(position).smallCharge);

		TextView text3 = (TextView) view.findViewById(R.id.text3);
		text3.setText(this.getItem(position).bigCharge);

		return view;
	}
}
