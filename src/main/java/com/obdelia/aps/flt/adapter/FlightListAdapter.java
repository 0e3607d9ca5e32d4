/*
 * Binds FlightsByCityDto.Flight items into flt_list_item_n rows showing carrier, flight number,
 * carrier icon, route, takeoff and arrival times chosen by status, and a status icon. When a
 * non-empty query key was given at construction, the matching part of each flight number is drawn
 * highlighted.
 */
package com.obdelia.aps.flt.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.flt.dto.FlightsByCityDto;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.FlightUtils;

public class FlightListAdapter extends ArrayAdapter<FlightsByCityDto.Flight>{
	/**
	 * Query text to highlight; null or empty turns highlighting off.
	 */
	private String mQueryKey;
    public FlightListAdapter(Context context, String queryKey) {
        super(context, 0);
        this.mQueryKey = queryKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and a reused view keeps whatever the previous bind set, which is why
        // every field and the background below are set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.flt_list_item_n, null);
        }
        
        // Stripes alternate by position: odd rows get white_weakred and even rows get
        // lightgray_weakred.
        if (position % 2 == 1) {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white_weakred));
		} else {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.lightgray_weakred));
		}
        
        final FlightsByCityDto.Flight flight = getItem(position);
        
        getContext().getResources();
        
        TextView flightCom = (TextView)convertView.findViewById(R.id.flightCom);
        flightCom.setText(flight.company);
        TextView flightNo = (TextView)convertView.findViewById(R.id.flightNo);
        if (!TextUtils.isEmpty(mQueryKey)) {
            String html = flight.flightNo;
            // Only the key is upper-cased, so typed case does not matter, but the match against
            // flightNo is exact. Key "mu5" becomes "MU5", and flight "MU5101" renders as a
            // highlighted MU5 followed by 101. Every occurrence of the key is wrapped.
            String key = mQueryKey.toUpperCase();
            // highlight the query text literally within the flight number
            flightNo.setText(Html.fromHtml(html.replace(key, "<font color='#FFA500'>"+key+"</font>")));
        } else {
            flightNo.setText(flight.flightNo);
        }
        ImageView aircorpIcon = (ImageView)convertView.findViewById(R.id.aircorpIcon);
        aircorpIcon.setImageResource(FlightUtils.getAirCorpIcon(flight.flightNo));
        TextView oriCity = (TextView) convertView.findViewById(R.id.oriCity);
        oriCity.setText(flight.oriCity);
        TextView desCity = (TextView) convertView.findViewById(R.id.destCity);
        desCity.setText(flight.desCity);
        TextView takeoffTime = (TextView) convertView.findViewById(R.id.takeOffTime);
        // Status PLA, DLY or CNL shows the planned takeoff time. Any other status, including null,
        // shows the actual one.
        if ("PLA".equalsIgnoreCase(flight.flightStatus) ||
                "DLY".equalsIgnoreCase(flight.flightStatus) ||
                "CNL".equalsIgnoreCase(flight.flightStatus)
                ) {
            takeoffTime.setText(DateUtils.getTime(flight.planTakeoffTime));
        } else {
            takeoffTime.setText(DateUtils.getTime(flight.actualTakeoffTime));
        }
        
        TextView arrivalTime = (TextView) convertView.findViewById(R.id.arrivalTime);
        // Only status ARR shows the actual landing time; every other status, null included, shows
        // the planned one.
        if ("ARR".equalsIgnoreCase(flight.flightStatus)) {
            arrivalTime.setText(DateUtils.getTime(flight.actualLandTime));
        } else {
            arrivalTime.setText(DateUtils.getTime(flight.planLandTime));
        }
        
        ImageView flightStatusIcon = (ImageView)convertView.findViewById(R.id.flightStatus);
        flightStatusIcon.setImageResource(FlightUtils.getStatusIcon(flight.flightStatus));
        
        return convertView;
    }

}
