/*
 * Binds one summary row per trouble report: getView sets the creation time, title, address, a
 * first picture loaded through the injected ImageLoader, and a status label whose text and color
 * come from the status code. setImageLoader must be called before a row with a non-null pictures
 * value is drawn.
 */
package com.obdelia.aps.trouble.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.trouble.entity.TroubleListDto;

public class TroubleListAdapter extends ArrayAdapter<TroubleListDto.List>{

	private ImageLoader imageLoader;
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public TroubleListAdapter(Context context) {
		// Resource id 0 because getView inflates group_status_item itself.
		super(context, 0);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.group_status_item,null);
		}
		TroubleListDto.List list = getItem(position);
		TextView tv_time = (TextView) convertView.findViewById(R.id.one_status_name);
		tv_time.setText(list.createTimeStr);
		
		ImageView aircorpIcon = (ImageView)convertView.findViewById(R.id.imageView2);
			// The placeholder is set before any load so a recycled view never shows the previous
			// item's picture.
			aircorpIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher));//默认图片
		// When pictures is null the loader is skipped and the placeholder stays.
		if(getItem(position).pictures==null){
			aircorpIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher));
		}else{
			imageLoader.displayImage(getItem(position).pictures, aircorpIcon);
		}
		TextView oriCity = (TextView) convertView.findViewById(R.id.textView1);
		oriCity.setText(list.title);
		TextView desCity = (TextView) convertView.findViewById(R.id.textView2);
		// status must be non-null; "0", "1" and "2" map to a label and color, other values are
		// shown trimmed.
		String status = list.status.trim();
		if(status.equals("0")){//未解决
			desCity.setTextColor(Color.rgb(254, 160, 113));
			status="等待解决";
		}else if(status.equals("1")){
			desCity.setTextColor(Color.rgb(53, 53, 174));
			status="已采纳";
		}else if(status.equals("2")){
			desCity.setTextColor(Color.rgb(255, 0, 0));
			status="未采纳";
		}
		desCity.setPadding(2, 0, 15, 0);
		desCity.setText(status);
		TextView desAddress = (TextView) convertView.findViewById(R.id.textView4);
		desAddress.setText(list.address);
		
		
		return convertView;
	}

}
