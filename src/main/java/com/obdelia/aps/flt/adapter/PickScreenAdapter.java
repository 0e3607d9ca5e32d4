/*
 * Binds PickScreenDto.Flight items into flt_pick_screen_item rows with alternating stripes. Each
 * row shows flight number, planned and actual landing times, a city and a status string, and all
 * five texts are tinted with the status color. The city shown depends on the static
 * PickScreenFragment.mType, read at bind time, so every list using this adapter follows its
 * current value.
 */
package com.obdelia.aps.flt.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.flt.dto.PickScreenDto;
import com.obdelia.aps.flt.fragment.PickScreenFragment;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.FlightUtils;

public class PickScreenAdapter extends ArrayAdapter<PickScreenDto.Flight>{

    public PickScreenAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.flt_pick_screen_item, null);}
        
    	// Odd positions get white_weakred and even ones lightgray_weakred. Both branches set a
    	// color so recycled rows are restriped.
    	if (position % 2 == 1) {
    		convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white_weakred));
    	} else {
    		convertView.setBackgroundColor(getContext().getResources().getColor(R.color.lightgray_weakred));
    	}
    	
        final PickScreenDto.Flight flight = getItem(position);
        Resources resources = getContext().getResources();
        
        TextView flightNo = (TextView)convertView.findViewById(R.id.flightNo);
        flightNo.setText(flight.flightNo);
        
        TextView planLandTime = (TextView)convertView.findViewById(R.id.planLandTime);
        planLandTime.setText(DateUtils.getTime(flight.planLandTime));
        
        TextView oriCity = (TextView) convertView.findViewById(R.id.oriCity);
    	// When mType is "D" the city column shows desCity, otherwise oriCity. mType must be
    	// non-null here, since equals is called on it.
    	if (PickScreenFragment.mType.equals("D")) {
    		oriCity.setText(flight.desCity);
		} else {
			oriCity.setText(flight.oriCity);
		}
        
        TextView actualLandTime = (TextView)convertView.findViewById(R.id.actualLandTime);
        actualLandTime.setText(DateUtils.getTime(flight.actualLandTime));
        TextView flightStatus = (TextView)convertView.findViewById(R.id.flightStatus);
        flightStatus.setText(FlightUtils.getStatusString(flight.flightStatus));
        
        // One status color is applied to every text view in the row, so the whole line reads in
        // that color, not only the status cell.
        int color = resources.getColor(FlightUtils.getStatusColor(flight.flightStatus));
        flightNo.setTextColor(color);
        planLandTime.setTextColor(color);
        oriCity.setTextColor(color);
        actualLandTime.setTextColor(color);
        flightStatus.setTextColor(color);
        
        
        return convertView;
    }

}
