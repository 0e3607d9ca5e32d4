/*
 * Renders coupon rows for a list, showing each coupon's name, discount text and picture. The
 * picture comes through an image loader supplied from outside, so setImageLoader has to be called
 * before the list asks for any row.
 */
package com.obdelia.aps.shop.adapter;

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
import com.obdelia.aps.shop.dto.ShopIndexDto;

public class ShopCouponAdapter extends ArrayAdapter<ShopIndexDto.Coupon> {

	private ImageLoader imageLoader;

	public ShopCouponAdapter(Context context) {
		super(context, 0);
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A new row is inflated only when no recycled view is passed in. A recycled row still
			// holds the previous coupon's content until the lines below overwrite every field.
			view = LayoutInflater.from(getContext()).inflate(R.layout.shop_coupon_listitem, null);
		}

		TextView text1 = (TextView) view.findViewById(R.id.text1);
		text1.setText(getItem(position).ticketName);

		TextView text2 = (TextView) view.findViewById(R.id.text2);
		text2.setText(getItem(position).discountDes);

		ImageView ico1 = (ImageView) view.findViewById(R.id.ico1);
		// The bundled placeholder is set before the asynchronous load starts, so a recycled row
		// shows it rather than the previous coupon's picture.
		ico1.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.comm_content_picture));
		imageLoader.displayImage(getItem(position).pictureUrl, ico1);

		return view;
	}
}
