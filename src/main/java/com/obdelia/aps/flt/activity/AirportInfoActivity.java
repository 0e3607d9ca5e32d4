/*
 * Shows the details of one airport, passed in as JSON in the launching intent, and lets the user
 * save its weibo or weixin picture to the device gallery. onCreate parses the extra with Gson,
 * fills the text fields and hides the sections that have no data. A save click renders the
 * ImageView into a bitmap on the main thread, writes the file on a background AsyncTask, and then
 * asks the media scanner to index the file. The scan callback posts a toast through a Handler
 * created in onCreate.
 */
package com.obdelia.aps.flt.activity;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.flt.dto.FlightDetailDto;
import com.obdelia.aps.utils.BitmapUtils;

import java.io.File;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class AirportInfoActivity extends RoboFragmentActivity {
	/**
	 * The extra must hold the JSON of a FlightDetailDto.AirportInfo, because onCreate parses it
	 * without checking that it is present.
	 */
	public static final String AIRPORT_INFO_EXTRA = "AirportInfoActivity.AIRPORT_INFO_EXTRA";

	@InjectView(R.id.airportName)
	private TextView mAirportName;
	@InjectView(R.id.officeWeb)
	private TextView mOfficeWeb;
	@InjectView(R.id.servicePhone)
	private TextView mServicePhone;

	@InjectView(R.id.weiboContainer)
	private LinearLayout mWeiboContainer;
	@InjectView(R.id.weibo)
	private TextView mWeibo;
	@InjectView(R.id.weiboPic)
	private ImageView mWeiboPic;
	@InjectView(R.id.weiboSaveToLocal)
	private Button mWeiboSaveToLocal;

	@InjectView(R.id.weixinContainer)
	private LinearLayout mWeixinContainer;
	@InjectView(R.id.weixin)
	private TextView mWeixin;
	@InjectView(R.id.weixinPic)
	private ImageView mWeixinPic;
	@InjectView(R.id.weixinSaveToLocal)
	private Button mWeixinSaveToLocal;

	private Gson mGson;
	private FlightDetailDto.AirportInfo mAirportInfo;
	private ImageLoader mImageLoader;
	/**
	 * It is created in onCreate, so it is bound to the main looper and can show toasts from the
	 * scan callback.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGson = new Gson();
		mImageLoader = ImageLoader.getInstance();
		mHandler = new Handler();

		mAirportInfo = mGson.fromJson(
				getIntent().getStringExtra(AIRPORT_INFO_EXTRA),
				FlightDetailDto.AirportInfo.class);

		setContentView(R.layout.flt_airport_info);
		// An empty field leaves the layout's own text in place rather than clearing it.
		if (!TextUtils.isEmpty(mAirportInfo.airportName)) {
			mAirportName.setText(mAirportInfo.airportName);
		}
		if (!TextUtils.isEmpty(mAirportInfo.officeWeb)) {
			mOfficeWeb.setText(mAirportInfo.officeWeb);
		}
		if (!TextUtils.isEmpty(mAirportInfo.servicePhone)) {
			mServicePhone.setText(mAirportInfo.servicePhone);
		}

		// An empty weibo value hides its whole section. An empty picture URL hides only the
		// picture and the save button, so the click listener is attached only when an image is
		// being loaded.
		if (TextUtils.isEmpty(mAirportInfo.weibo)) {
			mWeiboContainer.setVisibility(View.GONE);
		} else {
			mWeibo.setText(mAirportInfo.weibo);

			if (TextUtils.isEmpty(mAirportInfo.weiboPicUrl)) {
				mWeiboPic.setVisibility(View.GONE);
				mWeiboSaveToLocal.setVisibility(View.GONE);
			} else {
				mImageLoader.displayImage(mAirportInfo.weiboPicUrl, mWeiboPic);

				mWeiboSaveToLocal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doSaveToLocal(mWeiboPic);
					}
				});
			}
		}

		if (TextUtils.isEmpty(mAirportInfo.weixin)) {
			mWeixinContainer.setVisibility(View.GONE);
		} else {
			mWeixin.setText(mAirportInfo.weixin);

			if (TextUtils.isEmpty(mAirportInfo.weixinPicUrl)) {
				mWeixinPic.setVisibility(View.GONE);
				mWeixinSaveToLocal.setVisibility(View.GONE);
			} else {
				mImageLoader.displayImage(mAirportInfo.weixinPicUrl, mWeixinPic);

				mWeixinSaveToLocal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doSaveToLocal(mWeixinPic);
					}
				});
			}
		}
	}

	/**
	 * The bitmap is captured on the calling (main) thread before the task runs, because views must
	 * be read on the UI thread; only the file write happens in doInBackground. The white colour is
	 * passed to getViewBitmap along with the view.
	 */
	private void doSaveToLocal(final ImageView image) {
		AsyncTask<Bitmap, Void, File> task = new AsyncTask<Bitmap, Void, File>() {
			@Override
			protected File doInBackground(Bitmap... params) {
				return BitmapUtils.saveBitmap(getApplicationContext(),
						params[0]);
			}

			protected void onPostExecute(File file) {
				// The scan runs only when a file was actually written. Otherwise nothing happens
				// and no toast appears.
				if (file != null && file.exists()) {
					doScan(file);
				}
			}
		};

		Bitmap viewBitmap = BitmapUtils.getViewBitmap(image,
				getResources().getColor(R.color.white));
		task.execute(viewBitmap);
	}

	/**
	 * Scanning the new file lets the gallery list it. The MIME types are null, so the scanner
	 * works out the type itself.
	 */
	private void doScan(final File f) {
		String[] paths = new String[] { f.toString() };
		MediaScannerConnection.scanFile(getApplicationContext(), paths, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						// The completion callback is not guaranteed to arrive on the main thread,
						// so the toast is posted to mHandler.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.comm_msg_saved_to_gallery),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				});
	}
}
