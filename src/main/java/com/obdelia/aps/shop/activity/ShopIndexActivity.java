/*
 * Shows a paged list of shops fetched from an API, filtered by shop type, sub-type, airport,
 * terminal, departure or arrival direction and a typed name. onCreate restores the saved filters,
 * builds the title bar and the type and sub-type button rows, shows a cached first page from
 * preferences, then starts the inherited request with execute(); the overridden
 * prepareUrlVariables, onTaskBegin and onTaskEnd callbacks build the query and consume the result.
 * startIndex and refreshOrMore are shared by every trigger: -1 is a fresh search, 0 a
 * pull-to-refresh and 1 a load-more, and onTaskEnd uses them to decide whether to replace or
 * append rows. A second request fetches the type list and stores it in MyPreferences.
 */
package com.obdelia.aps.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiBottomTabActivity;
import com.obdelia.aps.comm.data.PopupWindowItem;
import com.obdelia.aps.shop.adapter.ShopIndexAdapter;
import com.obdelia.aps.shop.dto.ShopIndexDto;
import com.obdelia.aps.shop.dto.ShopIndexDto.Shop;
import com.obdelia.aps.shop.dto.ShopTypeListDto;
import com.obdelia.aps.shop.dto.ShopTypeListDto.ShopSubType;
import com.obdelia.aps.shop.dto.ShopTypeListDto.ShopType;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.ApiAsyncTask.OnTaskEventListener;
import com.obdelia.aps.utils.PopupWindowUtils;
import com.obdelia.aps.utils.PopupWindowUtils.OnPopupWindowItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import roboguice.inject.InjectView;

/**
 * Acts as the click listener for the type, sub-type, "more" and direction views, and as the
 * receiver of popup and pull-list events.
 */
public class ShopIndexActivity extends ApiBottomTabActivity<ShopIndexDto>
		implements OnClickListener,OnPopupWindowItemClickListener,IXListViewListener {

	/** 商家列表本地缓存 **/
	private static final String PREFS_SHOP_DTO = "ShopIndexActivity.PREFS_SHOP_DTO";

	// 全部商家类型
	private ShopType[] mShopTypes;

	// 商家类型列表panel
	@InjectView(R.id.shop_type_container)
	private LinearLayout mShopTypeContainer;

	// 商家类型横向滚动条
	@InjectView(R.id.shop_type_scroll)
	private HorizontalScrollView mShopTypeScroll;

	// 商家类型列表TextView
	private TextView[] mTypes;

	// 商家详细条件panel
	@InjectView(R.id.shop_sub_type_panel)
	private LinearLayout mShopSubTypePanel;

	// 商家子类型列表panel
	@InjectView(R.id.shop_sub_type_container)
	private LinearLayout mShopSubTypeContainer;

	// 子类型展开/收起TextView
	@InjectView(R.id.shop_sub_type_more)
	private TextView mShopSubTypeMore;

	// 商家子类型列表TextView
	private TextView[] mSubTypes;

	/**
	 * One horizontal LinearLayout per line of sub-type buttons. initSubTypes rebuilds it each time
	 * the shop type changes.
	 */
	private List<LinearLayout> mSubTypeRows;

	@InjectView(R.id.shop_list)
	private XListView mListView;

	@InjectView(R.id.empty)
	private TextView mEmpty;

	private MyPreferences mMyPrefs;

	private SharedPreferences mPrefs;

	@Inject
	private Gson mGson;

	/**
	 * Separate request for the type list. It is kept so that onDestroy and a repeated
	 * doShopTypeList can cancel it.
	 */
	private ApiAsyncTask<ShopTypeListDto> mShopTypeListTask;

	/**
	 * These defaults are the filter whose first page is cached by onTaskEnd. They are saved and
	 * restored across recreation by onSaveInstanceState and onCreate.
	 */
	private String curAirport = "PVG";
	private String curTerminal = "T1";
	private String directionFloor="ORI";
	private ShopType curShopType;
	private ShopSubType curShopSubType;

	@InjectView(R.id.shop_search)
	private EditText mShopSearch;

	private View startoffBtn;
	private View arrivalBtn;
	private View startoffOrArrival;

	/**
	 * One-based page number sent as "startIndex". onTaskEnd overwrites it with the page the server
	 * reports.
	 */
	private int startIndex = 1;
	/**
	 * -1 is a fresh search that shows the progress bar and replaces the list, 0 is a
	 * pull-to-refresh that replaces the list, and 1 is a load-more that appends.
	 */
	private int refreshOrMore = -1;

	private boolean mShopSubTypeExpanded;

	/**
	 * Row holding the selected sub-type. It stays visible while the sub-type rows are collapsed.
	 */
	private LinearLayout mCurSubTypeRow;

	ShopIndexAdapter sAdapter;
	ImageLoader imageLoader ;
	
	private TextView title;

	public ShopIndexActivity() {
		super(ShopIndexDto.class);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		setContentView(R.layout.shop_index);
		setSelectedBottomTabItem(2);
		// Filters saved by onSaveInstanceState replace the field defaults.
		if (savedInstanceState != null) {
			curAirport = savedInstanceState.getString("curAirport");
			curShopType = mGson.fromJson(savedInstanceState.getString("curShopType"), ShopType.class);
			curShopSubType = mGson.fromJson(savedInstanceState.getString("curShopSubType"), ShopSubType.class);
			curTerminal = savedInstanceState.getString("curTerminal");
			directionFloor = savedInstanceState.getString("directionFloor");
		}

		initTitle();
		// initTitle marks the departure button as selected, so these two calls then make both
		// buttons match the restored direction.
		startoffBtn.setSelected("ORI".equals(directionFloor));
		arrivalBtn.setSelected("DES".equals(directionFloor));
		// initTypes selects the first type, and through initSubTypes it resets curShopSubType to
		// null, so the restored selection must be copied first.
		ShopType savedShopType = curShopType;
		ShopSubType savedShopSubType = curShopSubType;
		initTypes();
		restoreCurType(savedShopType, savedShopSubType);

		// Activity-private preferences must be assigned before loadShopDto reads the cached page.
		mPrefs = this.getPreferences(Context.MODE_PRIVATE);
		ShopIndexDto indexDto = loadShopDto();
		// The cached page is shown at once while the network request below runs.
		if (indexDto != null) {
			rend(indexDto);
		}
		execute();
		// Also runs when types are already stored, so the stored list is refreshed on every
		// create.
		doShopTypeList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelShopTypeListTask();
	}
	
	/**
	 * Must run before the direction buttons are used in onCreate, because it is where startoffBtn
	 * and arrivalBtn are assigned.
	 */
	private void initTitle(){
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		
		imageLoader = ImageLoader.getInstance();
		sAdapter = new ShopIndexAdapter(this);
		sAdapter.setImageLoader(imageLoader);
		// Image loading keeps running during a normal scroll and pauses only during a fling.
		boolean pauseOnScroll = false;
		boolean pauseOnFling = true;
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling);
        mListView.setOnScrollListener(listener);
		mListView.setAdapter(sAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			/* (non-Javadoc)
			 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShopIndexActivity.this,ShopDetailActivity.class);
				Gson gson = new Gson();
				// position is offset by the list header
				intent.putExtra("ShopDetailActivity.SHOPDTO_EXTRA", gson.toJson(sAdapter.getItem(position-1)));
				startActivity(intent);
			}
		});

		View leftTopView = LayoutInflater.from(this).inflate(R.layout.shop_index_lefttop_btn, null);
		//adjust size at least fit the button image
		mBtnTopLeft.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		leftTopView.setLayoutParams(lp);
		LinearLayout linearLeft = new LinearLayout(this);
		ViewGroup.LayoutParams llleft=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
		linearLeft.setGravity(Gravity.CENTER);
		linearLeft.addView(leftTopView);
		// The same weighted params are given to the left and right frames, so both take equal
		// width on either side of the centre title.
		LayoutParams paramsLeft=new LayoutParams(0, 
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,0.63f);
		paramsLeft.gravity=Gravity.CENTER_VERTICAL;
		mFrameLeft.setLayoutParams(paramsLeft);
		mFrameRight.setLayoutParams(paramsLeft);
		mFrameLeft.setVisibility(View.VISIBLE);
		mFrameLeft.addView(linearLeft);
		//Add Title and arrow
		mTextTitle.setVisibility(View.INVISIBLE);
		LinearLayout linear = new LinearLayout(this);
		ViewGroup.LayoutParams ll=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
		linear.setGravity(Gravity.CENTER);
		title = new TextView(this);
		ViewGroup.LayoutParams l=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// The dimension is in pixels and is truncated to an int.
		int padding = Float.valueOf(this.getResources().getDimension(R.dimen.comm_padding_xl)).intValue();
		title.setPadding(padding-2, 0, padding, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setTextColor(Color.BLACK);
		title.setLayoutParams(l);
		title.setText(R.string.comm_pvg_t1);
		Drawable drawable = this.getResources().getDrawable(R.drawable.comm_catering_arrow);   
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable); 
		title.setCompoundDrawablePadding(0); 
		linear.addView(title);
		mFrameCenter.addView(linear);
		//make right top button visible
		mFrameCenter.setVisibility(View.VISIBLE);
		mFrameRight.setVisibility(View.VISIBLE);

		//Set Popup Window
		PopupWindowUtils popUpWindow = new PopupWindowUtils(this.curAirport, this.curTerminal, title, this);		
		popUpWindow.doPopupWindow(this, 3, 0, 1);
		
		// These views come from the inflated header layout, not from the activity layout, so they
		// are looked up on leftTopView.
		startoffBtn=leftTopView.findViewById(R.id.shop_startoff);
		arrivalBtn=leftTopView.findViewById(R.id.shop_arrival);
		startoffOrArrival=leftTopView.findViewById(R.id.shop_startoff_arrival);
		
		startoffBtn.setSelected(true);
		startoffOrArrival.setOnClickListener(this);
		
		((EditText)findViewById(R.id.shop_search)).setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				onSearch(v);
				return true;
			}
		});
	}

	/**
	 * Types come from MyPreferences and can be null before the first type list download. In that
	 * case an empty view array keeps the loops in onClick and setCurType valid.
	 */
	private void initTypes() {
		mShopTypes = mMyPrefs.getShopTypes();

		mShopTypeContainer.removeAllViews();

		if (mShopTypes != null && mShopTypes.length > 0) {
			mTypes = new TextView[mShopTypes.length];

			int padding = getResources().getDimensionPixelSize(R.dimen.comm_padding_xl);
			for (int i = 0; i < mShopTypes.length; i++) {
				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.shop_type_item, null);
				if (mShopTypes[i].hasSubType()) {
					tv.setBackgroundResource(R.drawable.shop_type_bg_has_sub);
					tv.setPadding(padding, padding, padding, padding);
				}
				tv.setText(mShopTypes[i].shopTypeName);
				tv.setOnClickListener(this);
				mShopTypeContainer.addView(tv);
				mTypes[i] = tv;
			}

			// Selecting the first type also builds its sub-type rows.
			setCurType(mShopTypes[0]);
		} else {
			mTypes = new TextView[0];
			setCurType(null);
		}

	}

	/**
	 * Types are matched by key because the saved ones are Gson copies, not the instances in
	 * mShopTypes. If no key matches, the first type chosen by initTypes stays selected.
	 */
	private void restoreCurType(ShopType savedType, ShopSubType savedSubType) {
		if (savedType == null || mShopTypes == null) {
			return;
		}
		for (ShopType type : mShopTypes) {
			if (type.shopTypeKey.equals(savedType.shopTypeKey)) {
				setCurType(type);
				if (savedSubType != null && type.hasSubType()) {
					for (ShopSubType subType : type.shopSubTypeList) {
						if (subType.shopSubTypeKey.equals(savedSubType.shopSubTypeKey)) {
							setCurSubType(subType);
							// Collapsing after the selection leaves only the row of the restored
							// sub-type visible.
							setShopSubTypeExpanded(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Changing the type always rebuilds the sub-type rows, which resets the sub-type to "all".
	 */
	private void setCurType(ShopType shopType) {
		curShopType = shopType;
		if (curShopType != null && mShopTypes != null) {
			for (int i = 0; i < mShopTypes.length; i++) {
				mTypes[i].setSelected(curShopType.shopTypeKey.equals(mShopTypes[i].shopTypeKey));
			}
		}

		initSubTypes();
	}

	/**
	 * Slot 0 of mSubTypes is the "all" entry, and slot i > 0 maps to shopSubTypeList[i-1]. Each
	 * button gets a layout weight equal to its text length + 2, and each row has a budget of 25.
	 */
	private void initSubTypes() {
		mShopSubTypeContainer.removeAllViews();
		mSubTypeRows = new ArrayList<LinearLayout>();

		int padding = getResources().getDimensionPixelSize(R.dimen.comm_padding_m);
		if (curShopType != null && curShopType.hasSubType()) {
			ShopSubType[] shopSubTypeList = curShopType.shopSubTypeList;

			mShopSubTypePanel.setVisibility(View.VISIBLE);

			mSubTypes = new TextView[shopSubTypeList.length + 1];

			int weightCount = 0;
			for (int i = 0; i < shopSubTypeList.length + 1; i++) {
				if (weightCount == 0) {
					LinearLayout row = new LinearLayout(this);
					row.setOrientation(LinearLayout.HORIZONTAL);
					mSubTypeRows.add(row);

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// Only rows after the first get a top margin.
					if (mSubTypeRows.size() > 1) {
						lp.topMargin = padding;
					}
					mShopSubTypeContainer.addView(row, lp);
				}

				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.shop_sub_type_item, null);
				tv.setText(i == 0 ? getString(R.string.shop_sub_type_all) : shopSubTypeList[i - 1].shopSubTypeName);
				tv.setOnClickListener(this);

				int weight = tv.getText().length() + 2;

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
				// A left margin is added only between buttons, not before the first one in a row.
				if (weightCount != 0) {
					lp.leftMargin = padding;
				}

				mSubTypeRows.get(mSubTypeRows.size() - 1).addView(tv, lp);

				weightCount += weight;
				// The row is closed after the last entry, or when the next name would push the
				// weight past 25. For example, a row weight of 14 and a next name of 10 characters
				// gives 10 + 14 + 2 = 26 > 25, so that name starts a new row.
				if (i == shopSubTypeList.length
						|| (i < shopSubTypeList.length && (shopSubTypeList[i].shopSubTypeName.length() + weightCount + 2) > 25)) {
					// A last row lighter than 20 is padded with an empty view weighing 25 -
					// weightCount. For example, a weight of 12 gets a 13-weight filler, so its
					// buttons keep the same proportions as those in full rows.
					if (i == shopSubTypeList.length 
							&& weightCount < 20) {
						TextView dummyTv = new TextView(ShopIndexActivity.this);

						LinearLayout.LayoutParams dummyLp = new LinearLayout.LayoutParams(0,
								LayoutParams.WRAP_CONTENT, 25 - weightCount);
						dummyLp.leftMargin = padding;

						mSubTypeRows.get(mSubTypeRows.size() - 1).addView(dummyTv, dummyLp);
					}

					weightCount = 0;
				}

				mSubTypes[i] = tv;
			}

			// A new type starts on "all" with the rows collapsed, which leaves only the first row
			// showing.
			setCurSubType(null);
			setShopSubTypeExpanded(false);

			mShopSubTypeMore.setOnClickListener(this);
		} else {
			mShopSubTypePanel.setVisibility(View.GONE);

			mSubTypes = new TextView[0];
			curShopSubType = null;
		}
	}

	/**
	 * A null sub-type means "all". The parent row of the selected button is remembered for
	 * setShopSubTypeExpanded.
	 */
	private void setCurSubType(ShopSubType shopSubType) {
		curShopSubType = shopSubType;
		if (curShopType != null && curShopType.hasSubType()) {
			mSubTypes[0].setSelected(curShopSubType == null);
			if (curShopSubType == null) {
				mCurSubTypeRow = (LinearLayout) mSubTypes[0].getParent();
			}

			ShopSubType[] shopSubTypeList = curShopType.shopSubTypeList;
			if (shopSubTypeList != null) {
				for (int i = 0; i < shopSubTypeList.length; i++) {
					boolean selected = (curShopSubType == null) ? false : 
						curShopSubType.shopSubTypeKey.equals(shopSubTypeList[i].shopSubTypeKey);
					mSubTypes[i + 1].setSelected(selected);
					if (selected) {
						mCurSubTypeRow = (LinearLayout) mSubTypes[i + 1].getParent();
					}
				}
			}
		}
	}

	private void setShopSubTypeExpanded(boolean expanded) {
		mShopSubTypeExpanded = expanded;

		if (expanded) {
			mShopSubTypeMore.setText(R.string.shop_sub_type_less);
			mShopSubTypeMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shop_arrow_up, 0);
		} else {
			mShopSubTypeMore.setText(R.string.shop_sub_type_more);
			mShopSubTypeMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shop_arrow_down, 0);
		}

		for (LinearLayout row : mSubTypeRows) {
			// When collapsed, only the row holding the current selection stays visible.
			if (mCurSubTypeRow == row || expanded) {
				row.setVisibility(View.VISIBLE);
			} else {
				row.setVisibility(View.GONE);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);


		outState.putString("curAirport", curAirport);
		// Gson writes a null selection as the JSON null, and onCreate reads it back as null.
		outState.putString("curShopType", mGson.toJson(curShopType));
		outState.putString("curShopSubType", mGson.toJson(curShopSubType));
		outState.putString("curTerminal", curTerminal);
		outState.putString("directionFloor", directionFloor);
	}

	public void onSearch(View v) {
		// The button and the keyboard action both start a fresh search from page 1.
		refreshOrMore = -1;
		startIndex = 1;
		closeSoftKeypad();
		execute();
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		String shopOrGoods = mShopSearch.getText().toString();

		
		// "MTC" is sent when no type list is available, and an empty subtype means all sub-types.
		urlVariables.put("type", curShopType != null ? curShopType.shopTypeKey : "MTC");
		urlVariables.put("subtype", curShopSubType != null ? 
				curShopSubType.shopSubTypeKey : "");
		urlVariables.put("airport", curAirport);
		urlVariables.put("terminal", curTerminal);
		urlVariables.put("directionFloor", directionFloor);
		urlVariables.put("startIndex", startIndex+ "");
		urlVariables.put("shopName", shopOrGoods);
	}

	@Override
	public void onTaskBegin() {
		// Refresh and load-more have the list's own indicators, so only a fresh search shows the
		// progress bar.
		if (refreshOrMore < 0) {
			showProgressBar(true);
		}
	}

	@Override
	public void onTaskEnd(ShopIndexDto result) {

		if (refreshOrMore < 0) {
			showProgressBar(false);
		}

		if (result != null && TextUtils.isEmpty(result.error)) {
			// A fresh search and a refresh replace the rows, while a load-more appends to them.
			if (refreshOrMore <= 0) {
				sAdapter.clear();
			}

			this.startIndex = result.startIndex;
			
			if (result.shopInfoList != null) {
				// A non-null list that is empty leaves the list and empty-hint visibility
				// unchanged.
				if(result.shopInfoList.size()>0){
					showEmptyHint(false);
				}
				
				for (Shop item : result.shopInfoList) {
					sAdapter.add(item);
				}
			} else{
				showEmptyHint(true);
			}
			
			
			mListView.setPageCount(result.pageCount);
			mListView.setNextPage(result.startIndex + 1);
			// Pulling for more is disabled once the next page exceeds the count. For example,
			// startIndex 3 with pageCount 3 gives 4 > 3, so it is disabled.
			if(result.startIndex+1 > result.pageCount){
				mListView.setPullLoadEnable(false);
			}else{
				mListView.setPullLoadEnable(true);
			}

			
			// Only the first page for PVG, T1 and departure is cached, which is the filter the
			// fields start with.
			if ("PVG".equals(curAirport) && 
					"T1".equals(curTerminal) &&
					"ORI".equals(directionFloor) &&
					result.startIndex <= 1) {
				Gson gson = new Gson();
				mPrefs
						.edit()
						.putString(PREFS_SHOP_DTO, gson.toJson(result))
						.commit();
			}
		} else if (refreshOrMore > 0) {
			// A failed load-more undoes the increment made in onLoadMore, so the next pull asks
			// for the same page again.
			startIndex--;
		}
		// The adapter is notified and both list indicators are stopped on success and on failure
		// alike.
		sAdapter.notifyDataSetChanged();
		onLoad();
		// A response with a null or empty shop list sets the list footer to the no-result text.
		if(result!=null && (result.shopInfoList==null ||
					(result.shopInfoList!=null&&result.shopInfoList.size()<=0))
				){
			mListView.setFooterViewText(getString(R.string.comm_no_search_result));
		}
	}
	
	/**
	 * Appends the cached shops without clearing, and is used only for the cached page during
	 * onCreate.
	 */
	private void rend(ShopIndexDto result) {
		if (result.shopInfoList != null) {
			for (Shop item : result.shopInfoList) {
				sAdapter.add(item);
			}
		}
		sAdapter.notifyDataSetChanged();
	}

	private ShopIndexDto loadShopDto() {
		ShopIndexDto dto = null;
		String json = mPrefs.getString(PREFS_SHOP_DTO, null);
		if (json != null) {
			try {
				Gson gson = new Gson();
				dto = gson.fromJson(json, ShopIndexDto.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dto;
	}

	@Override
	public void onItemClickEnd(PopupWindowItem popup) {
		curAirport = popup.airport;
		curTerminal = popup.terminal;
		title.setText(popup.content);
		
		refreshOrMore = -1;
		startIndex = 1;
		sAdapter.clear();
		execute();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v == mShopSubTypeMore) {
			setShopSubTypeExpanded(!mShopSubTypeExpanded);
		} else {
			for (int i = 0; i < mTypes.length; i++) {
				if (v == mTypes[i]) {
					setCurType(mShopTypes[i]);
				}
			}

			for (int i = 0; i < mSubTypes.length; i++) {
				if (v == mSubTypes[i]) {
					// Index 0 is the "all" button, so it clears the sub-type.
					setCurSubType(i == 0 ? null : curShopType.shopSubTypeList[i-1]);
					setShopSubTypeExpanded(false);
				}
			}
			
			switch(v.getId()){
				case R.id.shop_startoff_arrival:
					// The direction toggle flips between departure ("ORI") and arrival ("DES").
					if(startoffBtn.isSelected()){
						startoffBtn.setSelected(false);
						arrivalBtn.setSelected(true);
						directionFloor="DES";
					}else{
						startoffBtn.setSelected(true);
						arrivalBtn.setSelected(false);
						directionFloor="ORI";
					}
					break;	
			}
			
			refreshOrMore = -1;
			startIndex=1;
			execute();
		}

	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		startIndex = 1;
		// Mode 0 replaces the rows without the progress bar.
		refreshOrMore = 0;
		execute();
	}

	@Override
	public void onLoadMore() {
		// The guard stops a second pull during a running request from skipping a page.
		if(!isExecuting()){
			startIndex++;
			refreshOrMore = 1;
			execute();
		}
	}

	private void showEmptyHint(boolean empty) {
		if (empty) {
			mListView.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Any earlier type request is cancelled first. The new list is always stored, but the buttons
	 * are rebuilt only when none existed at creation; otherwise the new list is used the next time
	 * the activity is created.
	 */
	private void doShopTypeList() {
		cancelShopTypeListTask();

		mShopTypeListTask = new ApiAsyncTask<ShopTypeListDto>(this, new OnTaskEventListener<ShopTypeListDto>() {

			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(ShopTypeListDto result) {
				
				if (result != null && TextUtils.isEmpty(result.error)) {
					//自动更新店铺数据与UI
					mMyPrefs.setShopTypes(result.shopTypeList);
					if(mShopTypes==null){
						initTypes();
						// The first request ran without a type, so the list is reloaded using the
						// first type that initTypes has just selected.
						onRefresh();
					}
				}
			}
		},null);
		mShopTypeListTask.execute(ShopTypeListDto.class);
	}

	private void cancelShopTypeListTask() {
		if (mShopTypeListTask != null) {
			mShopTypeListTask.cancel();
			// Clearing the reference makes later calls do nothing.
			mShopTypeListTask = null;
		}
	}
}
