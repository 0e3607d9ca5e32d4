/*
 * Hosts the flight query screen: a pager of four fragments from FlightQueryFragmentAdapter with
 * four matching top tab buttons and marker views. Button taps move the pager, and the pager's
 * onPageSelected drives setCurrentTab, so the two always stay consistent. The title opens a
 * PopupWindowUtils switch menu, and onItemClickEnd uses the result to start FlightTransferActivity
 * or FlightPickScreenActivity before finishing. The top-right button becomes a text button that
 * opens FlightMyFocusActivity. A back press is first offered to the fragment on the current page
 * through OnHistoryCloseListener.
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
import com.obdelia.aps.flt.adapter.FlightQueryFragmentAdapter;
import com.obdelia.aps.utils.PopupWindowUtils;

import roboguice.inject.InjectView;

/**
 * 首页航班信息查询页面
 */
public class FlightQueryActivity extends BaseBottomTabActivity implements
		PopupWindowUtils.OnPopupWindowItemClickListener {
	@InjectView(R.id.tab_btn1)
	private TextView mTopButton1;
	@InjectView(R.id.tab_btn2)
	private TextView mTopButton2;
	@InjectView(R.id.tab_btn3)
	private TextView mTopButton3;
	@InjectView(R.id.tab_btn4)
	private TextView mTopButton4;
	private TextView[] mTopButtons;
	@InjectView(R.id.tab_container)
	private HorizontalScrollView mTabContainer;

	@InjectView(R.id.tab_btn_select1)
	private TextView mTabBtnSelect1;
	@InjectView(R.id.tab_btn_select2)
	private TextView mTabBtnSelect2;
	@InjectView(R.id.tab_btn_select3)
	private TextView mTabBtnSelect3;
	@InjectView(R.id.tab_btn_select4)
	private TextView mTabBtnSelect4;
	@InjectView(R.id.pager)
	private MyViewPager mViewPager;
	
	private FlightQueryFragmentAdapter mFlightQueryFragmentAdapter;
	
	private PopupWindowUtils mPopupWindowUtils;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextTitle.setText(R.string.flt_dynamic);
		Drawable pulldown = getResources().getDrawable(R.drawable.flight_arrow01);
		// setCompoundDrawables uses the drawable's bounds, so without this call the arrow would be
		// drawn at zero size; here it gets its intrinsic size at the origin.
		pulldown.setBounds(0, 0, pulldown.getIntrinsicWidth(), pulldown.getIntrinsicHeight());
		mTextTitle.setCompoundDrawables(null, null, null, pulldown);
		mPopupWindowUtils = new PopupWindowUtils(mTextTitle, this);
		mTextTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item list is picked by PopupWindowItem.FLT_QUERY_SWITCH, and the user's
				// choice returns to onItemClickEnd.
				mPopupWindowUtils.doPopupWindow(FlightQueryActivity.this, PopupWindowItem.FLT_QUERY_SWITCH, 0, 1);
			}
		});
		
		setSelectedBottomTabItem(0);
		
		// 隐藏标题栏右侧图标
		mBtnTopRight.setBackgroundDrawable(null);
		// The background is removed and a text label shown instead, so the button reads as text;
		// the right padding is 20 pixels.
		mBtnTopRight.setText(R.string.main_home_menu_item_follow);
		mBtnTopRight.setPadding(0, 0, 20, 0);
		mBtnTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This screen is not finished here, so pressing back on the follow screen returns
				// to it.
				Intent intent = new Intent(FlightQueryActivity.this,
						FlightMyFocusActivity.class);
				startActivity(intent);
			}
		});
		setContentView(R.layout.flt_activity_query_main);
		
		// The array order must match the adapter's page order, because the array index doubles as
		// the page index through the tag.
		mTopButtons = new TextView[] { mTopButton1, mTopButton2, mTopButton3, mTopButton4 };
		for (int i = 0; i < mTopButtons.length; i++) {
			mTopButtons[i].setTag(Integer.valueOf(i));
			mTopButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick((Integer) v.getTag());
				}
			});

		}
		mFlightQueryFragmentAdapter=new FlightQueryFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mFlightQueryFragmentAdapter);
		// Swipes and programmatic page moves both land here, keeping the buttons and markers in
		// step with the visible page.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentTab(position);
			}
		});
		// The starting page is not reported through onPageSelected, so tab 0 is applied directly.
		setCurrentTab(0);
	}

	/**
	 * If the current page's fragment implements OnHistoryCloseListener and returns true, the back
	 * press is consumed and the activity stays. Otherwise, including when the adapter returns no
	 * fragment, the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		Fragment fragment = mFlightQueryFragmentAdapter.getFragment(mViewPager
				.getCurrentItem());
		if (fragment != null
				&& fragment instanceof OnHistoryCloseListener
				&& ((OnHistoryCloseListener) fragment).onHistoryClose()) {
			return;
		}

		super.onBackPressed();
	}

	private void onTabClick(int position) {
		mViewPager.setCurrentItem(position, true);
	}
	
	/**
	 * Example: position 2 selects only button 2, scrolls it into view if it is clipped, and shows
	 * only marker 3. A position outside 0..3 deselects all buttons and leaves the markers
	 * untouched.
	 */
	private void setCurrentTab(int position) {
		for (int i = 0; i < mTopButtons.length; i++) {
			mTopButtons[i].setSelected(position == i);
			if (position == i) {
				Rect rect = new Rect();
				// A false result means the button is entirely off-screen, and a narrower visible
				// rect means it is partly clipped.
				if (!mTopButtons[i].getLocalVisibleRect(rect) || rect.width() < mTopButtons[i].getWidth()) {
					mTabContainer.smoothScrollTo(mTopButtons[i].getLeft(), 0);
				}
			}
		}
		switch (position) {
		case 0:
			mTabBtnSelect1.setVisibility(View.VISIBLE);
			mTabBtnSelect2.setVisibility(View.GONE);
			mTabBtnSelect3.setVisibility(View.GONE);
			mTabBtnSelect4.setVisibility(View.GONE);
			break;
		case 1:
			mTabBtnSelect1.setVisibility(View.GONE);
			mTabBtnSelect2.setVisibility(View.VISIBLE);
			mTabBtnSelect3.setVisibility(View.GONE);
			mTabBtnSelect4.setVisibility(View.GONE);
			break;
		case 2:
			mTabBtnSelect1.setVisibility(View.GONE);
			mTabBtnSelect2.setVisibility(View.GONE);
			mTabBtnSelect3.setVisibility(View.VISIBLE);
			mTabBtnSelect4.setVisibility(View.GONE);
			break;
		case 3:
			mTabBtnSelect1.setVisibility(View.GONE);
			mTabBtnSelect2.setVisibility(View.GONE);
			mTabBtnSelect3.setVisibility(View.GONE);
			mTabBtnSelect4.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Lets callers turn swiping on MyViewPager on or off.
	 */
	public void setPagingEnabled(boolean enable) {
		mViewPager.setPagingEnabled(enable);
	}
	
	@Override
	public void onItemClickEnd(PopupWindowItem popupWindowItem) {
		// Index 1 leads to the transfer screen and index 2 to the pick screen. Any other entry,
		// including index 0 (which FlightPickScreenActivity maps to this class), just finishes.
		// These indexes must match the order of flights_query_switch.
		String[] nameArray = getResources().getStringArray(R.array.flights_query_switch);
		String typeName = popupWindowItem.content;
		if(typeName.equals(nameArray[1])) {
			Intent intent = new Intent(this, FlightTransferActivity.class);
			startActivity(intent);
		} else if(typeName.equals(nameArray[2])) {
			Intent intent = new Intent(this, FlightPickScreenActivity.class);
			startActivity(intent);
		}			
		finish();
	}

	/**
	 * Implemented by page fragments that want to intercept back; return true when the press was
	 * handled.
	 */
	public static interface OnHistoryCloseListener {
		boolean onHistoryClose();
	}
}
