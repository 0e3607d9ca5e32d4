/*
 * Shows the user's coupons as a paged XListView list that supports pull-to-refresh and load-more.
 * startIndex, AllIndex and refreshOrMore are shared state. onRefresh and onLoadMore set them and
 * then call execute. prepareUrlVariables sends the page, and onTaskEnd merges the returned page
 * into the adapter. The first successful result builds the adapter and wires the list. Later
 * results clear the adapter (on refresh) or append to it (on load-more).
 */
package com.obdelia.aps.user.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiBottomTabActivity;
import com.obdelia.aps.user.adapter.CouponAdapter;
import com.obdelia.aps.user.dto.UserCouponDto;
import com.obdelia.aps.user.dto.UserProfileDto;

import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

public class UserCouponActivity extends ApiBottomTabActivity<UserCouponDto>
		implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener {

	private Gson mGson;
	private MyPreferences mMyPrefs;
	private SharedPreferences mPrefs;
	private UserProfileDto mUserProfileDto;
	private CouponAdapter mAdapter;
	@InjectView(R.id.list)
	private XListView mListView;

	/**
	 * A 1-based page number sent as startIndex, which is overwritten by the server's value after
	 * each successful load.
	 */
	private int startIndex = 1;
	/**
	 * Total page count from the last result, compared with startIndex to decide whether load-more
	 * stays enabled.
	 */
	private int AllIndex = 1;
	/**
	 * -1 marks the initial load, 0 a refresh and 1 a load-more. Values of 0 or below clear
	 * existing items before adding the new page.
	 */
	private int refreshOrMore = -1;

	public UserCouponActivity() {
		super(UserCouponDto.class);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mPrefs = getPreferences(MODE_PRIVATE);
		mGson = new Gson();
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(getString(R.string.user_coupon));

		setContentView(R.layout.user_coupon);

		execute();
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {

		// The stored user id is sent under the phoneNo parameter.
		urlVariables.put("phoneNo", mMyPrefs.getUserId());
		urlVariables.put("startIndex", startIndex + "");

	}

	@Override
	public void onTaskBegin() {
		showProgressBar(true);

	}

	@Override
	public void onTaskEnd(UserCouponDto result) {
		showProgressBar(false);
		if (result != null && TextUtils.isEmpty(result.error)) {
			AllIndex = result.pageCount;
			startIndex = result.startIndex;
			// For a refresh, old rows are dropped first. On the initial load the adapter is still
			// null, so nothing is cleared.
			if (refreshOrMore <= 0 && mAdapter != null) {
				mAdapter.clear();
			}
			// Adapter creation and list wiring happen once, on the first successful result. Each
			// later result only adds rows.
			if (mAdapter == null) {
				mAdapter = new CouponAdapter(this);
				ImageLoader imageLoader = ImageLoader.getInstance();
				mAdapter.setImageLoader(imageLoader);
			
				if(result.list!=null){
                    for (UserCouponDto.DiscountList coupon : result.list) {
    		
    					mAdapter.add(coupon);
    				}	
				}
	
		
				mListView.setXListViewListener(this);
				mListView.setPullLoadEnable(true);
				PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
				mListView.setOnScrollListener(listener);

				AllIndex = result.pageCount;
				mListView.setPageCount(result.pageCount);
				// The list is told that the page after the one just loaded comes next, for example
				// page 2 after page 1.
				mListView.setNextPage(result.startIndex + 1);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(this);
			} else if (result.list != null) {
				for (UserCouponDto.DiscountList coupon : result.list) {

					mAdapter.add(coupon);
				}
			}
			// For example, page 2 of 3 keeps pull-load enabled, while page 3 of 3 turns it off.
			if (startIndex < AllIndex) {
				mListView.setPullLoadEnable(true);
			} else {
				mListView.setPullLoadEnable(false);
			}
			mAdapter.notifyDataSetChanged();
		} else if (refreshOrMore > 0) {
			startIndex -= 1;
		}
		// Both refresh and load-more indicators are stopped after every result, whether it
		// succeeded or failed.
		onLoad();

	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {

		startIndex = 1;
		refreshOrMore = 0;
		execute();

	}

	@Override
	public void onLoadMore() {
		// The guard stops startIndex from advancing twice while a request is still running.
		if (!isExecuting()) {
			startIndex += 1;
			refreshOrMore = 1;
			execute();
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

}
