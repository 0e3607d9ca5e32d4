/*
 * Binds FlightMyFocusDto.Flight items into the flt_list_item_n row also used by FlightListAdapter,
 * showing alternating stripes, carrier, flight number and icon, route, a status icon and the
 * flight date. Unlike that adapter, it always shows planned takeoff and landing times whatever the
 * status, and it has no query highlighting.
 */
package com.obdelia.aps.flt.adapter;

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

public class FlightMyFocusAdapter extends ArrayAdapter<FlightMyFocusDto.Flight> {

	public FlightMyFocusAdapter(Context context) {
		super(context, 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row is rebound in full, so each view below is set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.flt_list_item_n, null);
		}
		final FlightMyFocusDto.Flight flight = getItem(position);
		
		// Odd positions get white_weakred and even ones lightgray_weakred. The stripe is set on
		// every bind so a reused row never keeps the wrong one.
		if (position % 2 == 1) {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white_weakred));
		} else {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.lightgray_weakred));
		}
		TextView flightCom = (TextView)convertView.findViewById(R.id.flightCom);
        flightCom.setText(flight.company);
        TextView flightNo = (TextView)convertView.findViewById(R.id.flightNo);
        flightNo.setText(flight.flightNo);
        
        ImageView aircorpIcon = (ImageView)convertView.findViewById(R.id.aircorpIcon);
        aircorpIcon.setImageResource(FlightUtils.getAirCorpIcon(flight.flightNo));
        TextView oriCity = (TextView) convertView.findViewById(R.id.oriCity);
        oriCity.setText(flight.oriCity);
        TextView desCity = (TextView) convertView.findViewById(R.id.destCity);
        desCity.setText(flight.desCity);
        TextView takeoffTime = (TextView) convertView.findViewById(R.id.takeOffTime);
        takeoffTime.setText(DateUtils.getTime(flight.planTakeoffTime));
        TextView arrivalTime = (TextView) convertView.findViewById(R.id.arrivalTime);
        arrivalTime.setText(DateUtils.getTime(flight.planLandTime));
        ImageView flightStatusIcon = (ImageView)convertView.findViewById(R.id.flightStatus);
        flightStatusIcon.setImageResource(FlightUtils.getStatusIcon(flight.flightStatus));
        // The date view is made visible here on each bind; FlightListAdapter, which inflates the
        // same layout, never touches it.
        TextView flightDate = (TextView)convertView.findViewById(R.id.flightDate);
        flightDate.setText(flight.flightDate);
        flightDate.setVisibility(View.VISIBLE);
		return convertView;
	}

}
