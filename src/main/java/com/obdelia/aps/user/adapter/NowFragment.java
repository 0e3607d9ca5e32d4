/*
 * Shows one followed flight as a card. The flight list arrives as JSON under EXTRA_ch and the
 * index as EXTRA_Number. When the JSON has no list, the fragment falls back to the copy cached in
 * the hosting activity's preferences. Tapping the card re-reads the same arguments, requests the
 * flight's detail with an ApiAsyncTask, and on success opens FlightDetailActivity with the detail
 * as JSON. The card layout changes when the destination contains 上海: a luggage tray replaces
 * check-in and gate.
 */
package com.obdelia.aps.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obdelia.aps.R;
import com.obdelia.aps.flt.activity.FlightDetailActivity;
import com.obdelia.aps.flt.dto.FlightMyFocusDetailDto;
import com.obdelia.aps.flt.dto.FlightMyFocusDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.FlightUtils;

import java.util.Map;

public class NowFragment extends Fragment {
	/**
	 * Only EXTRA_ch and EXTRA_Number are read in this class.
	 */
	public static final String EXTRA_POS = "NewsFragment.EXTRA_POS";
	public static final String EXTRA_IMAGE = "NewsFragment.EXTRA_IMAGE";
	public static final String EXTRA_ch = "NewsFragment.EXTRA_ch";
	public static final String EXTRA_Number = "NewsFragment.EXTRA_number";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.flt_list_item_now, container, false);
		Gson gson = new Gson();

		FlightMyFocusDto shop = gson.fromJson(getArguments().getString(EXTRA_ch), FlightMyFocusDto.class);
		if (shop.focusList == null) {
			shop = loadFlightMyFocus();
		}
		int k = getArguments().getInt(EXTRA_Number);
		// Clamps the index to the last flight; for example, with 3 flights and an index of 5, k
		// becomes 2.
		if (shop != null && shop.focusList != null && k >= shop.focusList.length) {
			k = shop.focusList.length - 1;
		}

		if (shop != null && shop.focusList != null) {
			// 航司
			TextView flightCom = (TextView) v.findViewById(R.id.flightCom);
			flightCom.setText(shop.focusList[k].company);

			// 航班号
			TextView flightNo = (TextView) v.findViewById(R.id.flightNo);
			flightNo.setText(shop.focusList[k].company + shop.focusList[k].flightNo);

			// 航司补充图片
			ImageView aircorpIcon = (ImageView) v.findViewById(R.id.aircorpIcon);
			aircorpIcon.setImageResource(FlightUtils.getAirCorpIcon(shop.focusList[k].flightNo));

			// 出发
			TextView oriCity = (TextView) v.findViewById(R.id.oriCity);
			oriCity.setText(shop.focusList[k].oriCity);

			// 目的地
			TextView desCity = (TextView) v.findViewById(R.id.destCity);
			desCity.setText(shop.focusList[k].desCity);

			// 值机岛
			TextView checkIn = (TextView) v.findViewById(R.id.checkIn);
			// An empty check-in value, like an empty gate value below, shows the 关闭 text instead.
			checkIn.setText("值机岛:" + (shop.focusList[k].checkIn.equals("") ? "关闭" : shop.focusList[k].checkIn));

			// 登机口
			TextView boardGet = (TextView) v.findViewById(R.id.boardGet);
			boardGet.setText("登机口:" + (shop.focusList[k].boardGet.equals("") ? "关闭" : shop.focusList[k].boardGet));

			// 到港则显示行李盘
			if (shop.focusList[k].desCity.indexOf("上海") != -1) {
				checkIn.setVisibility(View.INVISIBLE);
				boardGet.setVisibility(View.INVISIBLE);
				flightCom.setText("行李盘:" + (TextUtils.isEmpty(shop.focusList[k].luggageTray) ? "--" : shop.focusList[k].luggageTray));
				flightCom.setVisibility(View.VISIBLE);
			}
			else {
				checkIn.setVisibility(View.VISIBLE);
				boardGet.setVisibility(View.VISIBLE);
				flightCom.setVisibility(View.INVISIBLE);
			}
			// 起飞时间
			TextView takeoffTime = (TextView) v.findViewById(R.id.takeOffTime);
			// Times are written only when present; otherwise the layout's default text stays.
			if (!shop.focusList[k].planTakeoffTime.equals("")) {
				takeoffTime.setText(DateUtils.getTime(shop.focusList[k].planTakeoffTime) + "[计划]");
			}

			// 到达时间
			TextView arrivalTime = (TextView) v.findViewById(R.id.arrivalTime);
			if (!shop.focusList[k].planLandTime.equals("")) {
				arrivalTime.setText(DateUtils.getTime(shop.focusList[k].planLandTime) + "[计划]");
			}

			// 状态
			ImageView flightStatusIcon = (ImageView) v.findViewById(R.id.flightStatus);
			flightStatusIcon.setImageResource(FlightUtils.getStatusIconNew(shop.focusList[k].flightStatus));

			// 日期
			TextView flightDate = (TextView) v.findViewById(R.id.flightDate);
			// strToDate expects a yyyy-MM-dd string.
			flightDate.setText(strToDate(shop.focusList[k].flightDate));
			flightDate.setVisibility(View.VISIBLE);

			// 详细
			v.findViewById(R.id.llll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Gson gsons = new Gson();
					// Parses the arguments again at tap time instead of capturing shop and k from
					// onCreateView, and it uses the raw index.
					FlightMyFocusDto ffd = gsons.fromJson(getArguments().getString(EXTRA_ch), FlightMyFocusDto.class);
					int k = getArguments().getInt(EXTRA_Number);
					if (ffd.focusList == null) {
						ffd = loadFlightMyFocus();
					}
					doFocusDetailTask(ffd.focusList[k]);
				}
			});

		}
		return v;
	}

	private ApiAsyncTask<FlightMyFocusDetailDto> mFocusDetailTask;

	private void doFocusDetailTask(final FlightMyFocusDto.Flight focusFlight) {
		// Any earlier detail task is cancelled and dropped first, so mFocusDetailTask holds at
		// most one request.
		cancelDetailTask();
		mFocusDetailTask = new ApiAsyncTask<FlightMyFocusDetailDto>(getActivity(), new ApiAsyncTask.OnTaskEventListener<FlightMyFocusDetailDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				urlVariables.put("flightId", String.valueOf(focusFlight.flightId));
			}

			@Override
			public void onTaskEnd(FlightMyFocusDetailDto result) {
				// A null result shows nothing; only a server error message is toasted.
				if (result != null && TextUtils.isEmpty(result.error)) {
					showFlightDetail(result);
				}
				else if (result != null && !TextUtils.isEmpty(result.error)) {
					Toast.makeText(getActivity(), result.error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onTaskBegin() {
			}
		}, getString(R.string.comm_msg_waiting));
		mFocusDetailTask.execute(FlightMyFocusDetailDto.class);
	}

	private void cancelDetailTask() {
		if (mFocusDetailTask != null) {
			mFocusDetailTask.cancel();
			mFocusDetailTask = null;
		}
	}

	private void showFlightDetail(FlightMyFocusDetailDto focusDetail) {
		Intent intent = new Intent(getActivity(), FlightDetailActivity.class);
		// The detail travels as JSON under a string key, together with a true focus flag, for
		// FlightDetailActivity to read.
		intent.putExtra("FlightDetailActivity.FOCUS_DETAIL_EXTRA", new Gson().toJson(focusDetail));
		intent.putExtra("FlightDetailActivity.FLIGHT_FOCUS_FLAG", true);
		startActivity(intent);
	}

	/**
	 * 键入日期（xxxx-xx-xx）转输出（xx月xx日）
	 */
	public static String strToDate(String date) {
		date.substring(0, 5);
		// Takes characters 5–6 as the month and 8–9 as the day, so month "07" and day "21" give
		// "07月21日". Strings shorter than 10 characters throw.
		String month = date.substring(5, 7);
		String day = date.substring(8, 10);

		return month + "月" + day + "日";
	}

	private FlightMyFocusDto loadFlightMyFocus() {
		Gson mGson = new Gson();
		// Activity.getPreferences is private to the hosting activity's class, so the cached list
		// is found only if that class wrote it.
		SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		String json = mPrefs.getString("FlightMyFocusActivity.PREFS_FLIGHT_MY_FOCUS", null);
		// Returns null when the cache is missing or empty, or when its JSON cannot be parsed.
		if (!TextUtils.isEmpty(json)) {
			try {
				return mGson.fromJson(json, FlightMyFocusDto.class);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
