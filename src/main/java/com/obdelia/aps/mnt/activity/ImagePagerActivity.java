/*
 * Receives the images as a JSON array in IMAGES_EXTRA, decodes it once with Gson, and pages over
 * it with an adapter that builds one view per page. The starting page comes from IMAGE_POSITION.
 */
package com.obdelia.aps.mnt.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.mnt.dto.MntDto;
import com.polites.android.GestureImageView;

import roboguice.inject.InjectView;

/**
 * Full-screen pager of camera snapshots (pinch and drag to zoom), opening at the tapped image.
 */
public class ImagePagerActivity extends BaseActivity {
	public static final String IMAGES_EXTRA = "ImagePagerActivity.IMAGES_EXTRA";
	public static final String IMAGE_POSITION = "ImagePagerActivity.IMAGE_POSITION";
	public static final String TITLE_EXTRA = "ImagePagerActivity.TITLE_EXTRA";

	@InjectView(R.id.pager)
	private ViewPager mPager;
	/**
	 * Null when IMAGES_EXTRA is absent, because Gson returns null for null input; getCount then
	 * reports zero pages.
	 */
	private MntDto.ImageURL[] mImages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextTitle.setText(getIntent().getCharSequenceExtra(TITLE_EXTRA));
		mBtnTopRight.setVisibility(View.INVISIBLE);
		setContentView(R.layout.mnt_image_pager);

		mImages = new Gson().fromJson(getIntent().getStringExtra(IMAGES_EXTRA), MntDto.ImageURL[].class);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImages != null ? mImages.length : 0;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison matches a key to its view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A fresh view is built for each page; the pager keeps only a few pages alive, and
				// destroyItem removes the others.
				GestureImageView image = new GestureImageView(ImagePagerActivity.this);
				ImageLoader.getInstance().displayImage(mImages[position].imageUrl, image);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Defaults to the first image when no position is given; the pager clamps a position past
		// the last page.
		mPager.setCurrentItem(getIntent().getIntExtra(IMAGE_POSITION, 0));
	}
}
