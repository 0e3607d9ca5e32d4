/*
 * Shows an airline's contact details, which the caller passes as JSON in COMPANY_INFO_EXTRA.
 * onCreate decodes the JSON with Gson and then sets the layout. It shows only the web-site block
 * and hides the weixin and weibo blocks. It then copies the name, the first government URL, the
 * phone number and the first check-in URL into the injected views.
 */
package com.obdelia.aps.flt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.flt.dto.FlightDetailDto;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class FlightCompanyInfoActivity extends RoboFragmentActivity {
	public final static String COMPANY_INFO_EXTRA = "FlightCompanyInfoActivity.COMPANY_INFO_EXTRA";
	private Gson mGson;
	private ImageLoader mImageLoader;
	private Handler mHandler;
	private FlightDetailDto.FlightCompanyInfo mCompanyInfo;
	
	@InjectView(R.id.airportName)
	private TextView mAirportName;
	@InjectView(R.id.officeWeb)
	private TextView mOfficeWeb;
	@InjectView(R.id.servicePhone)
	private TextView mServicePhone;
	
	@InjectView(R.id.weixinContainer)
	private LinearLayout mWeixinContainer;
	@InjectView(R.id.weixinPic)
	private ImageView mWeixinPic;
	@InjectView(R.id.weixinSaveToLocal)
	// 保存到手机
	private Button mWeixinSaveToLocal;
	@InjectView(R.id.weixin)
	private TextView mWeixin;
	
	@InjectView(R.id.weiboContainer)
	private LinearLayout mWeiboContainer;
	@InjectView(R.id.weiboPic)
	private ImageView mWeiboPic;
	@InjectView(R.id.weiboSaveToLocal)
	private Button mWeiboSaveToLocal;
	@InjectView(R.id.weibo)
	private TextView mWeibo;
	@InjectView(R.id.officeWeb1)
	private TextView mOfficeWeb1;
	
	@InjectView(R.id.officeWebContainer1)
	private LinearLayout mOfficeWebContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGson = new Gson();
		mImageLoader = ImageLoader.getInstance();
		mHandler = new Handler();
		
		// Gson maps the extra's JSON onto the fields of FlightCompanyInfo.
		mCompanyInfo = mGson.fromJson(getIntent().getStringExtra(COMPANY_INFO_EXTRA),
				FlightDetailDto.FlightCompanyInfo.class);
		
		// RoboGuice fills the @InjectView fields when the content view is set, so every view
		// access must come after this call.
		setContentView(R.layout.flt_airport_info);
		
		mOfficeWebContainer.setVisibility(View.VISIBLE);
		mWeiboContainer.setVisibility(View.GONE);
		mWeixinContainer.setVisibility(View.GONE);
		
		// Each empty or null field leaves the layout's own text in that view.
		if (!TextUtils.isEmpty(mCompanyInfo.name))
			mAirportName.setText(mCompanyInfo.name);
        
		if (!TextUtils.isEmpty(mCompanyInfo.governmentUrl)) {
			// Only the first comma-separated URL is shown: "a,b" gives "a". A value made only of
			// commas splits to an empty array, so the else branch shows it as is.
			String[] urls = mCompanyInfo.governmentUrl.split(",");
			if (urls.length > 0) {
				mOfficeWeb.setText(urls[0]);
			} else {
				mOfficeWeb.setText(mCompanyInfo.governmentUrl);
			}
		}
		if (!TextUtils.isEmpty(mCompanyInfo.companyTle))
			mServicePhone.setText(mCompanyInfo.companyTle);
		// The check-in URL follows the same first-entry rule and fills the second web row.
		if (!TextUtils.isEmpty(mCompanyInfo.checkInUrl)) {
			String[] urls = mCompanyInfo.checkInUrl.split(",");
			if (urls.length > 0) {
				mOfficeWeb1.setText(urls[0]);
			} else {
				mOfficeWeb1.setText(mCompanyInfo.checkInUrl);
			}
		}
	}
}
