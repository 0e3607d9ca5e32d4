/*
 * Renders UserCouponDto.DiscountList items as rows with alternating backgrounds, a remotely loaded
 * picture and one text line. setImageLoader must be called before the list is drawn, because
 * getView uses the loader directly.
 */
package com.obdelia.aps.user.adapter;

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
import com.obdelia.aps.user.dto.UserCouponDto;

public class CouponAdapter extends ArrayAdapter<UserCouponDto.DiscountList> {

	private ImageLoader imageLoader;

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public CouponAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_coupon_item, null);
		}
		// The colour is set on every bind because a recycled row keeps the colour of its previous
		// position.
		if (position % 2 == 1) {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white_weakred));
		}
		else {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.lightgray_weakred));
		}
		UserCouponDto.DiscountList discount = getItem(position);
		ImageView image1 = (ImageView) convertView.findViewById(R.id.image1);
		// Sets a placeholder first, so a recycled row does not keep its old picture while the
		// loader fetches picUrl.
		image1.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.comm_content_picture));
		imageLoader.displayImage(getItem(position).picUrl, image1);

		TextView text1 = (TextView) convertView.findViewById(R.id.text1);
		TextView text2 = (TextView) convertView.findViewById(R.id.text2);
		// Only text1 is filled, and it shows the item's random field.
		text1.setText(discount.random);
		return convertView;
	}
}
