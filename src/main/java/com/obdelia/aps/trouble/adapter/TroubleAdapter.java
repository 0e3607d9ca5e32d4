/*
 * Fills the detail view of one trouble report. getView binds a TroubleDto's time, title, address
 * and a colored status label, shows up to four of its pictures through the injected ImageLoader,
 * and builds a nested list of replies from its detailList. setImageLoader must be called before
 * any row is drawn, because getView uses the loader without a null check. Recycled views are reset
 * field by field, so a view hidden for one item is shown again on the branch that needs it.
 */
package com.obdelia.aps.trouble.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.trouble.entity.TroubleDto;

public class TroubleAdapter extends ArrayAdapter<TroubleDto>{

	/**
	 * Null until setImageLoader is called.
	 */
	private ImageLoader imageLoader;
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public TroubleAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layout; items come from the
		// usual ArrayAdapter add calls.
		super(context, 0);
	}
	/**
	 * Rebuilt on each getView from the current item's detailList; each row's nested reply
	 * adapter keeps its own reference to the arrays built for that row.
	 */
	String []strs;
	String []strsName;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is offered; otherwise every field below overwrites
		// what the previous item left.
		if(convertView == null){
			LayoutInflater layoutinflater = LayoutInflater.from(getContext());
			convertView = layoutinflater.inflate(R.layout.trouble_detailed, null);
		}
		TroubleDto list = getItem(position);
		TextView tv_time = (TextView) convertView.findViewById(R.id.one_status_name);
		tv_time.setText(list.createTimeStr);
		ImageView aircorpIcon = (ImageView)convertView.findViewById(R.id.imageView2);
			// A placeholder is set first so a recycled view does not keep the previous item's
			// picture while the loader fetches the new one.
			aircorpIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher));//默认图片
			imageLoader.displayImage(getItem(position).pictures, aircorpIcon);
		TextView desCity = (TextView) convertView.findViewById(R.id.textView2);
		// status must be non-null or trim throws; codes "0", "1" and "2" get their own label and
		// color, and any other value is shown as its trimmed text.
		String status = list.status.trim();
		if(status.equals("0")){
			desCity.setTextColor(Color.rgb(254, 160, 113));//未解决
			status="等待解决";
		}else if(status.equals("1")){
			desCity.setTextColor(Color.rgb(53, 53, 174));
			status="已采纳";
		}else if(status.equals("2")){
			desCity.setTextColor(Color.rgb(255, 0, 0));
			status="未采纳";
		}
		desCity.setText(status);
		
		TextView desAddress = (TextView) convertView.findViewById(R.id.textView4);
		desAddress.setText("地点："+list.address);
		TextView oriCity = (TextView) convertView.findViewById(R.id.textView1);
		oriCity.setText(list.title);
		// With pictureList null, the else branch hides both picture containers.
		if(list.pictureList!=null){
			// Example: a list of length 2 shows imageView2 and imageView3 with container lll,
			// hides imageView4, imageView5 and container ll.
			if(list.pictureList.length>=1){
				 aircorpIcon = (ImageView)convertView.findViewById(R.id.imageView2);
					aircorpIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher));//默认图片
					// The first picture replaces the image loaded from pictures above, since both
					// target imageView2.
					imageLoader.displayImage(list.pictureList[0].pictureUrl, aircorpIcon);
				convertView.findViewById(R.id.lll).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.lll).setVisibility(View.GONE);
			}
			if(list.pictureList.length>=2){
			aircorpIcon= (ImageView)convertView.findViewById(R.id.imageView3);
				aircorpIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher));//默认图片
				imageLoader.displayImage(list.pictureList[1].pictureUrl, aircorpIcon);
			
			aircorpIcon.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.lll).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.imageView3).setVisibility(View.GONE);
			}
			if(list.pictureList.length>=3){
			aircorpIcon= (ImageView)convertView.findViewById(R.id.imageView4);
				aircorpIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher));//默认图片
				imageLoader.displayImage(list.pictureList[2].pictureUrl, aircorpIcon);
			aircorpIcon.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.ll).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.imageView4).setVisibility(View.GONE);
				convertView.findViewById(R.id.ll).setVisibility(View.GONE);
			}
			if(list.pictureList.length>=4){
			aircorpIcon= (ImageView)convertView.findViewById(R.id.imageView5);
				aircorpIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher));//默认图片
				imageLoader.displayImage(list.pictureList[3].pictureUrl, aircorpIcon);
			aircorpIcon.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.ll).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.imageView5).setVisibility(View.GONE);
			}
			
		}else{
			// Both containers are hidden here; the image views inside are shown again as needed.
			convertView.findViewById(R.id.lll).setVisibility(View.GONE);
			convertView.findViewById(R.id.ll).setVisibility(View.GONE);
		}
		// A null detailList leaves the arrays from an earlier item in strs and strsName, but they
		// are not attached to this row.
		if(list.detailList!=null){
			strs=new String[list.detailList.length];
			strsName =new String[list.detailList.length];
			// Entry i pairs content with source, so both arrays have detailList.length entries; an
			// empty detailList gives an inner list with no rows.
			for(int i=0;i<list.detailList.length;i++){
				strs[i] = list.detailList[i].content;
				strsName[i] = list.detailList[i].source;
			}
			// The anonymous adapters read these locals, not the fields, so they keep the arrays
			// built for this item.
			final String[] rowStrs = strs;
			final String[] rowNames = strsName;
			ListView LVInfo=	(ListView) convertView.findViewById(R.id.listView1);
			// single row that holds the nested list of replies
			LVInfo.setAdapter(new BaseAdapter() {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if(convertView == null){
						convertView=	LayoutInflater.from(getContext()).inflate(R.layout.items2, null);
					}
					ListView listView = (ListView) convertView.findViewById(R.id.expandedListView1);
					 listView.setAdapter(new BaseAdapter() {
						
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							if(convertView == null){
								convertView =LayoutInflater.from(getContext()).inflate(R.layout.lisietm, null);
							}
							TextView textView=(TextView) convertView.findViewById(R.id.mytotle);
							// Replies whose source is "airport" get the airport label, all others
							// the own-post label; a null source throws here.
							textView.setText(rowNames[position].equals("airport")?"机场回复：":"我的帖子：");
							TextView textView1=(TextView) convertView.findViewById(R.id.textView1);
							textView1.setText(rowStrs[position]);
							return convertView;
						}
						
						@Override
						public long getItemId(int position) {
							// Items and ids are not exposed; rows are bound only by position.
							return 0;
						}
						
						@Override
						public Object getItem(int position) {
							return null;
						}
						
						@Override
						public int getCount() {
							// Reads the arrays built for this row, so later rows do not change it.
							return rowStrs.length;
						}
					});
					
					return convertView;
				}
				
				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				@Override
				public Object getItem(int position) {
					return null;
				}
				
				@Override
				public int getCount() {
					// Exactly one outer row, which hosts the inner list of replies.
					return 1;
				}
			});
		}else{
			((ListView) convertView.findViewById(R.id.listView1)).setAdapter(null);
		}
		
		
		return convertView;
	}

}
