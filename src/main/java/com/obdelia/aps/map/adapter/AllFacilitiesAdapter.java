/*
 * Fills a list with facility rows, each showing the item's name and an icon that an injected
 * ImageLoader fetches from the item's icon field. Callers add the items and must call
 * setImageLoader before any row is drawn.
 */
package com.obdelia.aps.map.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.map.dto.AllFacilitiesDto;

/**
 * 具体设施查找的adapter
 */
public class AllFacilitiesAdapter extends ArrayAdapter<AllFacilitiesDto.AllFacilities> {
    private ImageLoader imageLoader;

    public AllFacilitiesAdapter(Context context) {
        // Resource id 0 is never used, because getView inflates its own row layout.
        super(context, 0);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.map_comm_list_item2, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.text1);
        title.setText(getItem(position).name);

        ImageView image = (ImageView) convertView.findViewById(R.id.ico1);
        // A reused convertView still holds the previous item's icon. Setting the placeholder first
        // means that old icon is not shown while the new one loads.
        image.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.comm_content_picture));//设置一张空的图片
        // The field is dereferenced here, so setImageLoader has to run before the list displays
        // its first row.
        imageLoader.displayImage(getItem(position).icon, image);

        return convertView;
    }
}
