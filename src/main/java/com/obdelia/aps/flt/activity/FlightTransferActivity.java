/*
 * Hosts three swipeable pages under a row of three tab buttons and keeps buttons, indicator views
 * and pager in step. Tapping a button scrolls the pager, and every page change, swipes included,
 * runs setCurrentTab to update selection, indicators and the tab strip's scroll position. The
 * title doubles as a switch that opens a popup; picking an item there starts another screen and
 * closes this one. Back presses go first to the current page when it implements
 * OnHistoryCloseListener.
 */
package com.obdelia.aps.flt.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseBottomTabActivity;
import com.obdelia.aps.comm.data.PopupWindowItem;
import com.obdelia.aps.comm.widget.MyViewPager;
import com.obdelia.aps.flt.adapter.FlightTransferFragmentAdapter;
import com.obdelia.aps.utils.PopupWindowUtils;

import roboguice.inject.InjectView;

public class FlightTransferActivity extends BaseBottomTabActivity implements PopupWindowUtils.OnPopupWindowItemClickListener {

	/**
	 * 关闭历史记录的事件监听器
	 */
	public interface OnHistoryCloseListener {
		/**
		 * Return true if the page handled the back press itself; false lets onBackPressed fall
		 * through to the default behaviour.
		 */
		boolean onHistoryClose();
	}

	@InjectView(R.id.tab_btn1)
	private TextView mTopButton1;

	@InjectView(R.id.tab_btn_select1)
	private TextView mTabBtnSelect1;
	
	@InjectView(R.id.tab_btn2)
	private TextView mTopButton2;

	@InjectView(R.id.tab_btn_select2)
	private TextView mTabBtnSelect2;
	
	@InjectView(R.id.tab_btn3)
	private TextView mTopButton3;

	@InjectView(R.id.tab_btn_select3)
	private TextView mTabBtnSelect3;

	@InjectView(R.id.pager)
	private MyViewPager mViewPager;

	@InjectView(R.id.tab_container)
	private HorizontalScrollView mTabContainer;
	
	/**
	 * Same order as the pager pages: index i is the tab for page i, and each button's tag holds i
	 * so one listener shape serves all three.
	 */
	private TextView[] mTopButtons;

	private FlightTransferFragmentAdapter mFlightQueryFragmentAdapter;

	private PopupWindowUtils mPopupWindowUtils;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTextTitle.setText(R.string.main_home_menu_item_flight);
		
		// 添加可操作功能
		Drawable drawable = getResources().getDrawable(R.drawable.flight_arrow01);
		// Bounds come from the title's current position plus the drawable's intrinsic size;
		// setCompoundDrawables draws with these bounds as given.
		drawable.setBounds(mTextTitle.getLeft() + (mTextTitle.getWidth() / 2), mTextTitle.getBottom(), 
				mTextTitle.getLeft() + (mTextTitle.getWidth() / 2) + drawable.getIntrinsicWidth(), mTextTitle.getBottom() + drawable.getIntrinsicHeight());
		mTextTitle.setCompoundDrawables(null, null, null, drawable);
		mPopupWindowUtils = new PopupWindowUtils(mTextTitle, this);
		
		// 添加setOnClickListener事件
		mTextTitle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the popup anchored to the title passed to the constructor; the
						// chosen item comes back through onItemClickEnd.
						mPopupWindowUtils
								.doPopupWindow(FlightTransferActivity.this,
										4, 0, 1);

					}
				});
		
		
		// 设置首页底部导航选中项
		setSelectedBottomTabItem(0);
		// 隐藏右上角按钮
		mBtnTopRight.setVisibility(View.INVISIBLE);
		
		// The injected tab buttons, pager and container are bound once the content view is set, so
		// the array and listeners are built only after this call.
		setContentView(R.layout.flt_activity_transfer_main);
		mTopButtons = new TextView[] { mTopButton1, mTopButton2, mTopButton3};
		for (int i = 0; i < mTopButtons.length; i++) {
			TextView mTextTitle = mTopButtons[i];
			mTextTitle.setTag(i);
			mTextTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onTabClick((Integer) v.getTag());
				}
			});
		}
		mFlightQueryFragmentAdapter = new FlightTransferFragmentAdapter(
				getSupportFragmentManager());
		
		mViewPager.setAdapter(mFlightQueryFragmentAdapter);
		// Swipes and setCurrentItem calls both end here, so tab state is updated in one place.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentTab(position);
			}
		});
		// Page 0 is shown at start without a page change, so the tabs are synced for it
		// explicitly.
		setCurrentTab(0);
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		Fragment f = mFlightQueryFragmentAdapter.getFragment(mViewPager
				.getCurrentItem());
		// Default back handling runs when there is no current fragment, when it doesn't implement
		// OnHistoryCloseListener, or when its onHistoryClose returns false; a true result consumes
		// the press.
		if (f == null
				|| !(f instanceof FlightTransferActivity.OnHistoryCloseListener)
				|| !((FlightTransferActivity.OnHistoryCloseListener) f)
						.onHistoryClose()) {
			super.onBackPressed();
		}
	}

	/**
	 * 处理标签点击事件，滚动到对应标签的页面。
	 * 
	 * @param position
	 */
	private void onTabClick(int position) {
		// Smooth scroll; the resulting onPageSelected then updates the tab views.
		mViewPager.setCurrentItem(position, true);
	}

	/**
	 * 设置标签为选中状态并显示其指示标记。
	 * 
	 * @param position
	 */
	private void setCurrentTab(int position) {

		for (int i = 0; i < mTopButtons.length; i++) {
			mTopButtons[i].setSelected(position == i);
			if (position == i) {
				Rect rect = new Rect();
				// getLocalVisibleRect returns false when the button is fully out of view, and a
				// rect narrower than the button means it is partly clipped; either way the strip
				// scrolls to put the button's left edge at the start.
				if (!mTopButtons[i].getLocalVisibleRect(rect) || rect.width() < mTopButtons[i].getWidth()) {
					mTabContainer.smoothScrollTo(mTopButtons[i].getLeft(), 0);
				}
			}
		}
		// Only positions 0 to 2 have indicators; any other position leaves indicator visibility as
		// it was.
		switch (position) {
		case 0:
			mTabBtnSelect1.setVisibility(View.VISIBLE);
			mTabBtnSelect2.setVisibility(View.GONE);
			mTabBtnSelect3.setVisibility(View.GONE);
			break;
	    case 1:
			mTabBtnSelect1.setVisibility(View.GONE);
			mTabBtnSelect2.setVisibility(View.VISIBLE);
			mTabBtnSelect3.setVisibility(View.GONE);
			break;
	    case 2:
			mTabBtnSelect1.setVisibility(View.GONE);
			mTabBtnSelect2.setVisibility(View.GONE);
			mTabBtnSelect3.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 设置ViewPager是否可以滑动切换
	 * 
	 * @param enabled
	 */
	public void setPagingEnabled(boolean enabled) {
		mViewPager.setPagingEnabled(enabled);
	}

	@Override
	public void onItemClickEnd(PopupWindowItem item) {
		String[] flightqueryTabs = getResources().getStringArray(R.array.flights_query_switch);
		// Items are matched by their text against entries 1 and 2 of the string array: entry 1
		// starts a new instance of this activity, entry 2 the pick screen. finish() runs for every
		// item, so any other choice just closes this screen.
		if (item.content.equals(flightqueryTabs[1])) {
			startActivity(new Intent(this, FlightTransferActivity.class));
		}
		else if (item.content.equals(flightqueryTabs[2])) {
			startActivity(new Intent(this, FlightPickScreenActivity.class));
		}
		finish();
	}
}
