/*
 * Binds FlightsTransferDto.Flight items into flt_list_item4 rows. Each row shows a status badge
 * with text and color from FlightUtils, carrier and flight number, flight date, carrier icon,
 * planned takeoff and landing times, and a check-in line split into label and value. It also shows
 * origin and destination with terminal and local time, and a boardGet line only when one is
 * present. Every field is set on each bind, so recycled rows carry nothing over.
 */
package com.obdelia.aps.flt.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.flt.dto.FlightsTransferDto;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.FlightUtils;

public class FlightTransferListAdapter extends ArrayAdapter<FlightsTransferDto.Flight>{

    public FlightTransferListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.flt_list_item4, null);
        }
        
        final FlightsTransferDto.Flight flight = getItem(position);
        Resources resources = getContext().getResources();
        
        TextView flightStatus = (TextView) convertView.findViewById(R.id.flightStatus);
        // The status code becomes a color resource id and then a color value, used as the badge
        // background.
        int color = resources.getColor(FlightUtils.getStatusColor(flight.flightStatus));
        flightStatus.setBackgroundColor(color);
        flightStatus.setText(FlightUtils.getStatusString(flight.flightStatus));
        TextView flightNo = (TextView) convertView.findViewById(R.id.flightNo);
        flightNo.setText(flight.company+flight.flightNo);
        TextView flightDate = (TextView) convertView.findViewById(R.id.flightDate);
        flightDate.setText(flight.flightDate);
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
            // Either an ASCII or a full-width colon splits the text, so "Gate:12" shows label
            // "Gate" and value "12". Text with no colon, or one ending in a colon such as "Gate:",
            // leaves one part because trailing empty parts are dropped, and goes to the else
            // branch.
            checkinStr = flight.checkInOrLuggage.split(":|：");
        }
        if (checkinStr!=null &&  checkinStr.length>=2) {
            label.setText(checkinStr[0]);
            checkin.setText(checkinStr[1]);
        } else {
            // The label is blanked so a recycled row does not keep an earlier flight's label. The
            // value shows the raw text, which may be empty or null.
            label.setText("");
            checkin.setText(flight.checkInOrLuggage);
        }
        
        TextView oriCity = (TextView) convertView.findViewById(R.id.oriCity);
        // Terminal text is appended straight after the city name, with no separator.
        oriCity.setText(flight.oriCity+flight.oriTerminal);
        TextView destCity = (TextView) convertView.findViewById(R.id.desCity);
        destCity.setText(flight.desCity+flight.desTerminal);
        TextView oriCityTime = (TextView) convertView.findViewById(R.id.oriCityTime);
        oriCityTime.setText(flight.oriCityTime);
        TextView desCityTime = (TextView) convertView.findViewById(R.id.desCityTime);
        desCityTime.setText(flight.desCityTime);
        
        TextView boardGetLabel = (TextView) convertView.findViewById(R.id.boardGetLabel);
        TextView boardGet = (TextView) convertView.findViewById(R.id.boardGet);
        
        // A filled value sets the text and shows label and value; an empty one hides both label
        // and value.
        if (!TextUtils.isEmpty(flight.boardGet)) {
            // Visibility is set in both branches because the row may be reused from a flight whose
            // boardGet differed.
            boardGet.setText(flight.boardGet);
            boardGetLabel.setVisibility(View.VISIBLE);
            boardGet.setVisibility(View.VISIBLE);
        } else {
            boardGetLabel.setVisibility(View.GONE);
            boardGet.setVisibility(View.GONE);
        }
        
        
        return convertView;
    }

}
