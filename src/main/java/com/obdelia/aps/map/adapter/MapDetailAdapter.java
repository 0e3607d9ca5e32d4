/*
 * Binds each floor entry to a row showing its name, address and logo, rebinding recycled rows
 * instead of inflating new ones.
 */
package com.obdelia.aps.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.map.dto.MapDetailDto;

/**
 * 某一楼层的设施地点列表的adapter
 */
public class MapDetailAdapter extends ArrayAdapter<MapDetailDto.Floor> {

    public MapDetailAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.map_detail_list_item, null);
        }
        MapDetailDto.Floor item = getItem(position);
        ((TextView) convertView.findViewById(R.id.text1)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.text2)).setText(item.address);
        ImageView image = (ImageView) convertView.findViewById(R.id.ico1);
        // The placeholder is reset on every bind, so a recycled row does not keep the previous
        // item's logo when this item has none or its logo is still loading.
        image.setImageResource(R.drawable.comm_content_picture);
        // Without a logo, or without an initialised ImageLoader, the placeholder stays.
        if (item.logo != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(item.logo, image);
        }
        return convertView;
    }
}
