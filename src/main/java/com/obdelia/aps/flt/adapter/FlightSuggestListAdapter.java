/*
 * Binds FlightSuggestDto.Flight items into flt_list_item3 rows. Each row shows a colored status
 * badge, carrier and flight number, carrier icon, planned times, and a check-in line split into
 * label and value. It also shows origin and destination with terminal and local time, plus an
 * airline phone row that opens the dialer when tapped.
 */
package com.obdelia.aps.flt.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.flt.dto.FlightSuggestDto;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.FlightUtils;

public class FlightSuggestListAdapter extends ArrayAdapter<FlightSuggestDto.Flight>{

    public FlightSuggestListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full, so nothing from the previous flight is left showing.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.flt_list_item3, null);
        }
        
        final FlightSuggestDto.Flight flight = getItem(position);
        Resources resources = getContext().getResources();
        
        TextView flightStatus = (TextView) convertView.findViewById(R.id.flightStatus);
        // getStatusColor yields a color resource id, which getColor turns into the color value
        // used for the badge background.
        int color = resources.getColor(FlightUtils.getStatusColor(flight.flightStatus));
        flightStatus.setBackgroundColor(color);
        flightStatus.setText(FlightUtils.getStatusString(flight.flightStatus));
        TextView flightNo = (TextView) convertView.findViewById(R.id.flightNo);
        // Carrier and flight number are joined with no separator.
        flightNo.setText(flight.company+flight.flightNo);
        ImageView aircorpIcon = (ImageView) convertView.findViewById(R.id.aircorpIcon);
        aircorpIcon.setImageResource(FlightUtils.getAirCorpIcon(flight.flightNo));
        TextView planTakeoffTime = (TextView) convertView.findViewById(R.id.planTakeoffTime);
        planTakeoffTime.setText(DateUtils.getTime(flight.planTakeoffTime));
        TextView planLandTime = (TextView) convertView.findViewById(R.id.planLandTime);
        planLandTime.setText(DateUtils.getTime(flight.planLandTime));
        TextView label = (TextView) convertView.findViewById(R.id.checkinLabel);
        TextView checkin = (TextView) convertView.findViewById(R.id.checkin);
        
        String[] checkinStr = null;
        if (!TextUtils.isEmpty(flight.checkInOrLuggage)) {
            // The split accepts either an ASCII colon or a full-width colon. "Counter:A1-A5" gives
            // label "Counter" and value "A1-A5", and "A:B:C" shows A and B and drops C. "Counter:"
            // splits to one part because trailing empty strings are removed, so it takes the else
            // branch and is shown unsplit.
            checkinStr = flight.checkInOrLuggage.split(":|：");
        }
        if (checkinStr!=null && checkinStr.length>=2) {
            label.setText(checkinStr[0]);
            checkin.setText(checkinStr[1]);
        } else {
            // The label is cleared so a recycled row does not keep an old label. The value gets
            // the raw text, which may be empty or null.
            label.setText("");
            checkin.setText(flight.checkInOrLuggage);
        }
        
        TextView oriCity = (TextView) convertView.findViewById(R.id.oriCity);
        // City and terminal are concatenated directly, with no separator.
        oriCity.setText(flight.oriCity+flight.oriTerminal);
        TextView destCity = (TextView) convertView.findViewById(R.id.desCity);
        destCity.setText(flight.desCity+flight.desTerminal);
        TextView oriCityTime = (TextView) convertView.findViewById(R.id.oriCityTime);
        oriCityTime.setText(flight.oriCityTime);
        TextView desCityTime = (TextView) convertView.findViewById(R.id.desCityTime);
        desCityTime.setText(flight.desCityTime);
        
        LinearLayout companyTelContainer = (LinearLayout) convertView.findViewById(R.id.companyTelContainer);
        TextView companyTel = (TextView) convertView.findViewById(R.id.companyTel);
        // An empty phone hides the container; the other branch shows it and sets text and
        // listener.
        if (TextUtils.isEmpty(flight.companyTel)) {
            companyTelContainer.setVisibility(View.GONE);
        } else {
            companyTelContainer.setVisibility(View.VISIBLE);
            companyTel.setText(resources.getString(R.string.flt_suggest_tel)+flight.companyTel);
            // The listener captures this position's final flight and is replaced on every bind
            // that shows the container, so a recycled row dials the current number. ACTION_DIAL
            // only opens the dialer with the number filled in; it does not place the call.
            companyTelContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+flight.companyTel)));
                }
            });
        }
        
        return convertView;
    }

}
