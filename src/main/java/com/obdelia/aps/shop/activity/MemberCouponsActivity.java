/*
 * Shows a paged, pull-to-refresh list of member coupons. onCreate wires the list, adapter and
 * image loader and starts the first request. prepareUrlVariables sends the current startIndex, and
 * onTaskEnd fills the adapter and updates paging. onRefresh and onLoadMore set startIndex and
 * refreshOrMore before each request, so onTaskEnd knows whether to replace or append.
 */
package com.obdelia.aps.shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.shop.adapter.ShopCouponAdapter;
import com.obdelia.aps.shop.dto.MemberCouponsDto;
import com.obdelia.aps.shop.dto.ShopIndexDto;

import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

/*
 * 会员优惠券列表
 */
public class MemberCouponsActivity extends ApiActivity<MemberCouponsDto> implements XListView.IXListViewListener{

	public MemberCouponsActivity(){
		super(MemberCouponsDto.class);
	}
	
	@InjectView(R.id.shop_member_coupon_list)
	private XListView mListView;

	/**
	 * Set only by onRefresh (0) and onLoadMore (1); onTaskEnd reads it to choose between clearing
	 * and appending.
	 */
	private int refreshOrMore = 0;//0:init or refresh, 1:more

	/**
	 * Page number sent as the startIndex URL variable, starting at 1; it is advanced before a
	 * load-more and rolled back if that request fails.
	 */
	private int startIndex = 1;
	
	ShopCouponAdapter sAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_coupon_list);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mBtnTopLeft.setVisibility(View.VISIBLE);
		//X掉
		mBtnTopRight.setVisibility(View.INVISIBLE);
		//Title
		mTextTitle.setText(R.string.shop_member_coupon);
		ImageLoader imageLoader = ImageLoader.getInstance();
		sAdapter = new ShopCouponAdapter(MemberCouponsActivity.this);
		sAdapter.setImageLoader(imageLoader);
		mListView.setAdapter(sAdapter);
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false, true);
		mListView.setOnScrollListener(listener);
    	executeWithProgressDialog(R.string.comm_msg_waiting);
	}
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("startIndex",String.valueOf(startIndex));
	}

	@Override
	public void onTaskBegin() {
	}
	@Override
	public void onTaskEnd(MemberCouponsDto result) {
		if (result != null) {
			if (TextUtils.isEmpty(result.error)){
				if (result.discountList!=null) {
					if(refreshOrMore == 0){
						sAdapter.clear();
					}
					for(ShopIndexDto.Coupon mdfa : result.discountList){
						sAdapter.add(mdfa);
					}
					
					mListView.setPageCount(result.pageCount);
					// Paging follows the server's startIndex, not the local one. For example,
					// startIndex 3 with pageCount 3 gives next page 4, which is more than 3, so
					// pull-to-load is turned off.
					mListView.setNextPage(result.startIndex+1);
					if (result.startIndex+1>result.pageCount) {
						mListView.setPullLoadEnable(false);
					}else {
						mListView.setPullLoadEnable(true);
					}
					sAdapter.notifyDataSetChanged();
				}
			}
			
		}
		
		// A failed load-more undoes the increment from onLoadMore, so the next attempt asks for
		// the same page; a failed refresh leaves startIndex at 1.
		if ((result == null || !TextUtils.isEmpty(result.error)) && refreshOrMore > 0) {
			startIndex--;
		}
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
		// Skipped while a request runs, so repeated scroll triggers advance startIndex only once
		// per request.
		if (!isExecuting()) {
			startIndex++;
			refreshOrMore = 1;
			execute();
		}
		
	}
}
