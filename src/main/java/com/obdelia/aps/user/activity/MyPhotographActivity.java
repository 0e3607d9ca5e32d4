package com.obdelia.aps.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.data.PopupWindowItem;
import com.obdelia.aps.park.activity.SaveSpacesActivity;
import com.obdelia.aps.user.dto.UserPhotoDto;
import com.obdelia.aps.utils.AsyncRequest;
import com.obdelia.aps.utils.ConstUrl;
import com.obdelia.aps.utils.CustomProgressDialog;
import com.obdelia.aps.utils.PopupWindowUtils;
import com.obdelia.aps.utils.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 随手拍：标题、机场航站楼和照片，提交 UserPhotoDto（postPhotoAtHandData）。
 * 照片以 JPEG 的 Base64 每行一张作为 POST 正文，URL 中 pictures 为张数。
 */
public class MyPhotographActivity extends BaseActivity implements PopupWindowUtils.OnPopupWindowItemClickListener {

	private static final int CAMERA_RESULT = 8889;
	private static final int MAX_PHOTOS = 4;
	private static final File TEMP_PHOTO = new File(Environment.getExternalStorageDirectory(), "aps_photo_temp.jpg");

	@InjectView(R.id.photo_title)
	private EditText mTitleEdit;
	@InjectView(R.id.photo_location)
	private TextView mLocation;
	@InjectView(R.id.photo_container)
	private LinearLayout mPhotoContainer;
	@InjectView(R.id.photo_add)
	private Button mAdd;
	@InjectView(R.id.photo_submit)
	private Button mSubmit;

	private String curAirport;
	private String curTerminal = "T1";
	private final List<Bitmap> mPhotos = new ArrayList<Bitmap>();
	private CustomProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_photograph);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.photo_title);
		curAirport = "SHA".equals(MyApplication.getInstance().getMyPrefs().getAirport()) ? "SHA" : "PVG";
		mLocation.setText("SHA".equals(curAirport) ? R.string.comm_sha_t1 : R.string.comm_pvg_t1);
		new PopupWindowUtils(curAirport, curTerminal, mLocation, this).doPopupWindow(this, 3, 0, 1);
		mAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddPhoto();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}

	@Override
	public void onItemClickEnd(PopupWindowItem item) {
		curAirport = item.airport;
		curTerminal = item.terminal;
		mLocation.setText(item.content);
	}

	private void onAddPhoto() {
		if (mPhotos.size() >= MAX_PHOTOS) {
			showMessage(R.string.photo_max);
			return;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showMessage(R.string.park_sdcard);
			return;
		}
		// the temp file's existence tells onActivityResult that the camera took a picture
		if (TEMP_PHOTO.exists())
			TEMP_PHOTO.delete();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(TEMP_PHOTO)), CAMERA_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CAMERA_RESULT || !TEMP_PHOTO.exists())
			return;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(TEMP_PHOTO.getPath(), options);
		float density = getResources().getDisplayMetrics().density;
		options.inSampleSize = SaveSpacesActivity.reckonThumbnail(options.outWidth, options.outHeight,
				(int) (400 * density), (int) (300 * density));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(TEMP_PHOTO.getPath(), options);
		if (bitmap == null)
			return;
		bitmap = SaveSpacesActivity.PicZoom(bitmap, bitmap.getWidth(), bitmap.getHeight(),
				SaveSpacesActivity.readPictureDegree(TEMP_PHOTO.getPath()));
		TEMP_PHOTO.delete();
		mPhotos.add(bitmap);
		ImageView thumb = new ImageView(this);
		int size = (int) (72 * density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = (int) (4 * density);
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumb.setImageBitmap(bitmap);
		mPhotoContainer.addView(thumb, lp);
	}

	private void onSubmit() {
		String title = mTitleEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			showMessage(R.string.photo_title_empty);
			return;
		}
		if (mPhotos.isEmpty()) {
			showMessage(R.string.photo_none);
			return;
		}
		closeSoftKeypad();
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		Map<String, String> vars = new HashMap<String, String>();
		vars.put("userId", enc(prefs.getUserId()));
		vars.put("title", enc(title));
		vars.put("createUser", enc(prefs.getProfileByUserId(prefs.getUserId()).userName));
		vars.put("airport", curAirport);
		vars.put("terminal", curTerminal);
		vars.put("pictures", String.valueOf(mPhotos.size()));
		StringBuilder body = new StringBuilder();
		for (Bitmap photo : mPhotos) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
			body.append(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)).append('\n');
		}
		AsyncRequest.post(ConstUrl.BASE + UrlUtils.build(UserPhotoDto.PATH, vars), body.toString().getBytes(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					@Override
					public void start() {
						mSubmit.setEnabled(false);
						mProgress = CustomProgressDialog.createDialog(MyPhotographActivity.this);
						mProgress.setMessage(getString(R.string.comm_msg_waiting));
						mProgress.show();
					}

					@Override
					public void fail() {
						mProgress.dismiss();
						mSubmit.setEnabled(true);
						showMessage(R.string.comm_msg_network_err);
					}

					@Override
					public void success(String in) {
						mProgress.dismiss();
						mSubmit.setEnabled(true);
						UserPhotoDto result = new Gson().fromJson(in, UserPhotoDto.class);
						if (result != null && !TextUtils.isEmpty(result.error)) {
							showMessage(result.error);
							return;
						}
						showMessage(R.string.photo_submit_ok);
						finish();
					}
				});
	}

	private static String enc(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
