/*
 * Lists security information entries by title only, in a shared two-item row layout with its icon
 * hidden.
 */
package com.obdelia.aps.srv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.srv.dto.InformationSecurityDto;

public class InfomationSecurityAdapter extends ArrayAdapter<InformationSecurityDto.InformationSecurity> {

  public InfomationSecurityAdapter(Context context) {
    super(context, 0);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if(convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.srv_comm_list_item2, null);
      // Hidden once, when the row is inflated; recycled rows were inflated here too, so their icon
      // is already gone.
      convertView.findViewById(R.id.ico1).setVisibility(View.GONE);
    }
    TextView txt = (TextView) convertView.findViewById(R.id.text1);
    txt.setText(getItem(position).title);
    return convertView;
  }
}
