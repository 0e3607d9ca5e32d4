/*
 * Shows each navigation point of a planned route as one text row. The row text joins the point's
 * turn message and distance message.
 */
package com.obdelia.aps.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalbemex.frm.data.NavigatePoint;
import com.obdelia.aps.R;

/**
 * 规划路线的adapter
 */
public class MapRouteAdapter extends ArrayAdapter<NavigatePoint> {

    public MapRouteAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused as they are; only the text is set again for each position.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.map_main_list_item, null);
        }
        NavigatePoint innerPoint = getItem(position);

        TextView text = (TextView) convertView.findViewById(R.id.text1);
        String turn = "", distance = "";
        // A null message becomes an empty string, so the row never shows "null". For example, turn
        // "Left" with a null distance shows "Left", and with distance "20m" it shows "Left20m".
        if (innerPoint.getMessageTurn() == null) {
            turn = "";
        } else {
            turn = innerPoint.getMessageTurn();
        }
        if (innerPoint.getMessageDistance() == null) {
            distance = "";
        } else {
            distance = innerPoint.getMessageDistance();
        }
        text.setText(String.valueOf(turn) + String.valueOf(distance));

        return convertView;
    }
}
