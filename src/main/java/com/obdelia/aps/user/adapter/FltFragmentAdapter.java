/*
 * Binds followed-flight items to list rows showing the company, flight number, airline icon,
 * cities, planned take-off and landing times, a status icon and the flight date. The airline icon
 * comes from FlightUtils, and both times are formatted by DateUtils.getTime. Rows are recycled
 * through convertView and alternate between two backgrounds by position parity. Every field,
 * including visibility, is set on each bind so nothing carries over from a recycled row.
 */
package com.obdelia.aps.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.flt.dto.FlightMyFocusDto;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.FlightUtils;

public class FltFragmentAdapter extends ArrayAdapter<FlightMyFocusDto.Flight> {

	public FltFragmentAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.flt_list_item_n, null);
		}

		FlightMyFocusDto.Flight flight = getItem(position);

		// A row first used at position 0 can be reused at position 3, so the colour has to be
		// reapplied rather than kept from inflation.
		if (position % 2 == 1) {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white_weakred));
		}
		else {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.lightgray_weakred));
		}
		TextView flightCom = (TextView) convertView.findViewById(R.id.flightCom);
		flightCom.setText(flight.company);

		TextView flightNo = (TextView) convertView.findViewById(R.id.flightNo);
		flightNo.setText(flight.flightNo);

		ImageView aircorpIcon = (ImageView) convertView.findViewById(R.id.aircorpIcon);
		// The airline icon is looked up from the flight number, not from the company field.
		aircorpIcon.setImageResource(FlightUtils.getAirCorpIcon(flight.flightNo));

		TextView oriCity = (TextView) convertView.findViewById(R.id.oriCity);
		oriCity.setText(flight.oriCity);

		TextView desCity = (TextView) convertView.findViewById(R.id.destCity);
		desCity.setText(flight.desCity);

		TextView takeoffTime = (TextView) convertView.findViewById(R.id.takeOffTime);
		takeoffTime.setText(DateUtils.getTime(flight.planTakeoffTime));

		TextView arrivalTime = (TextView) convertView.findViewById(R.id.arrivalTime);
		arrivalTime.setText(DateUtils.getTime(flight.planLandTime));

		ImageView flightStatusIcon = (ImageView) convertView.findViewById(R.id.flightStatus);
		// Uses getStatusIcon, unlike the card view, which uses getStatusIconNew.
		flightStatusIcon.setImageResource(FlightUtils.getStatusIcon(flight.flightStatus));

		TextView flightDate = (TextView) convertView.findViewById(R.id.flightDate);
		flightDate.setText(flight.flightDate);
		// Visibility is forced on every bind, whatever state the layout or a recycled row had.
		flightDate.setVisibility(View.VISIBLE);

		return convertView;
	}
	
}
