/*
 * Shows a pager of fragments from FlightPickScreenFragmentAdapter under a row of two top tab
 * buttons, and keeps the buttons, the pager and the per-tab marker views in step. A tap on a
 * button goes through onTabClick to the pager. The pager's page-change callback then calls
 * setCurrentTab, which selects the button, scrolls it into view and shows the matching marker.
 * Tapping the title opens a PopupWindowUtils popup, and the picked item comes back to
 * onItemClickEnd, which may open FlightQueryActivity and then finishes this screen. The injected
 * views are filled by setContentView, so the tab wiring has to come after that call.
 */
package com.obdelia.aps.flt.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseBottomTabActivity;
import com.obdelia.aps.comm.data.PopupWindowItem;
import com.obdelia.aps.comm.widget.MyViewPager;
import com.obdelia.aps.flt.adapter.FlightPickScreenFragmentAdapter;
import com.obdelia.aps.utils.PopupWindowUtils;

import roboguice.inject.InjectView;

public class FlightPickScreenActivity extends BaseBottomTabActivity implements
		PopupWindowUtils.OnPopupWindowItemClickListener {
	@InjectView(R.id.tab_btn1)
	private TextView mTopButton1;
	@InjectView(R.id.tab_btn2)
	private TextView mTopButton2;
	/**
	 * Each button's index in this array is also its pager page index, and it is stored as the
	 * button's tag.
	 */
	private TextView[] mTopButtons;
	@InjectView(R.id.tab_container)
	private HorizontalScrollView mTabContainer;

	@InjectView(R.id.tab_btn_select1)
	private TextView mTabBtnSelect1;
	@InjectView(R.id.tab_btn_select2)
	private TextView mTabBtnSelect2;
	@InjectView(R.id.pager)
	private MyViewPager mViewPager;
	
	private FlightPickScreenFragmentAdapter mFlightPickScreenFragmentAdapter;
	
	private PopupWindowUtils mPopupWindowUtils;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextTitle.setText(R.string.flt_query_by_arrival_screen);
		//标题下拉按钮
		Drawable pulldown = getResources().getDrawable(R.drawable.flight_arrow01);
		// setCompoundDrawables draws with the drawable's own bounds, so the box is set here:
		// intrinsic size, with its left edge offset by half the title width.
		pulldown.setBounds(
				mTextTitle.getLeft()+mTextTitle.getWidth()/2, 
				mTextTitle.getBottom(), 
				mTextTitle.getLeft()+mTextTitle.getWidth()/2+pulldown.getIntrinsicWidth(), 
				mTextTitle.getBottom()+pulldown.getIntrinsicHeight());
		mTextTitle.setCompoundDrawables(null, null, null, pulldown);
		// The popup is anchored on the title, and this activity is its item listener, so a choice
		// ends up in onItemClickEnd.
		mPopupWindowUtils = new PopupWindowUtils(mTextTitle,this);
		mTextTitle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mPopupWindowUtils.doPopupWindow(FlightPickScreenActivity.this,6,0,1);
			}
		});
		setSelectedBottomTabItem(0);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		setContentView(R.layout.flt_activity_pickscreen_main);
		
		//根据机场不同更新ui
		if(MyApplication.getInstance().getMyPrefs().getAirport().equals("SHA")) {
			mTopButton1.setText(R.string.comm_sha_t1);
			mTopButton2.setText(R.string.comm_sha_t2);
		}
		
		mTopButtons = new TextView[] { mTopButton1, mTopButton2 };
		for (int i = 0; i < mTopButtons.length; i++) {
			// The boxed index lets one listener shape serve every button; the click casts the tag
			// back to Integer and unboxes it for onTabClick.
			mTopButtons[i].setTag(Integer.valueOf(i));
			mTopButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick((Integer) v.getTag());
				}
			});
		}
		mFlightPickScreenFragmentAdapter=new FlightPickScreenFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mFlightPickScreenFragmentAdapter);
		// Every page change, whether from a swipe or from onTabClick, arrives here, so
		// setCurrentTab is the single place that updates tab state.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentTab(position);
			}
		});
		// The page listener does not report the starting page, so the first tab is synced by hand.
		setCurrentTab(0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Only moves the pager; the tab state follows through the onPageSelected callback.
	 */
	private void onTabClick(int position) {
		mViewPager.setCurrentItem(position, true);
	}

	/**
	 * Example: position 1 deselects button 0 and selects button 1. If button 1 is clipped, the
	 * container scrolls it to its left edge. Marker 1 becomes GONE and marker 2 VISIBLE. A
	 * position outside 0..1 deselects every button and leaves the markers unchanged.
	 */
	private void setCurrentTab(int position) {
		for (int i = 0; i < mTopButtons.length; i++) {
			mTopButtons[i].setSelected(position == i);
			if (position == i) {
				Rect rect = new Rect();
				// getLocalVisibleRect returns false when the button is fully off-screen, and a
				// visible width below the full width means it is partly clipped; either case
				// triggers the scroll.
				if (!mTopButtons[i].getLocalVisibleRect(rect)
						|| rect.width() < mTopButtons[i].getWidth()) {
					mTabContainer.smoothScrollTo(mTopButtons[i].getLeft(), 0);
				}
			}
		}
		switch (position) {
		case 0:
			mTabBtnSelect1.setVisibility(View.VISIBLE);
			mTabBtnSelect2.setVisibility(View.GONE);
			break;
		case 1:
			mTabBtnSelect1.setVisibility(View.GONE);
			mTabBtnSelect2.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Public so other code, such as hosted fragments, can switch swiping on MyViewPager on or off.
	 */
	public void setPagingEnabled(boolean enable) {
		mViewPager.setPagingEnabled(enable);
	}
	
	@Override
	public void onItemClickEnd(PopupWindowItem popupWindowItem) {
		// The first entry of flights_query_switch opens FlightQueryActivity. finish runs in every
		// case, so any other choice only closes this screen.
		String[] nameArray = getResources().getStringArray(R.array.flights_query_switch);
		String typeName = popupWindowItem.content;
		if(typeName.equals(nameArray[0])) {
			Intent intent = new Intent(this, FlightQueryActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	public static interface OnHistoryCloseListener {
		boolean onHistoryClose();
	}
}
