/*
 * Lets the user pick a start and an end point on each of two terminal tabs at one of two airports,
 * then sends the chosen route to MapActivity. Tapping one of the four input fields stores a slot
 * code in MyApplication.isSelectMapActivity: 1–4 for SHA, 5–8 for PVG. It then opens
 * AllFacilitiesActivity and finishes this screen. The next time this activity is created, getInfo
 * reads that code and copies the poiX, poiY, poiName and poiFloor extras into the matching
 * coordinates, floor and name, then resets the code to 0. Coordinates and floors live in the
 * MyApplication fields startX/startY/startF and endX/endY/endF, which both tabs share, while
 * name1–name8 keep one display name per airport and field. The number field tracks the current tab
 * (0 for T1, 1 for T2) and picks the terminal name sent to MapActivity.
 */
package com.obdelia.aps.map.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiBottomTabActivity;
import com.obdelia.aps.map.dto.MapDto;

import java.util.Map;

import roboguice.inject.InjectView;

public class SelectMapActivity extends ApiBottomTabActivity<MapDto> {

	/**
	 * Intent extra key for the airport code. "PVG" selects the second set of slot codes and names;
	 * any other value, including a missing one, keeps the SHA default.
	 */
	public static final String AIRPORT_EXTRA = "SelectMapActivity.AIRPORT_EXTRA";
	/**
	 * Fields 1 and 2 hold start and end for the first tab; fields 3 and 4 do the same for the
	 * second tab, which is why picks for them set number to 1 in getInfo.
	 */
	@InjectView(R.id.text_airport_1)
	private TextView text_airport_1;
	@InjectView(R.id.text_airport_2)
	private TextView text_airport_2;
	@InjectView(R.id.text_airport_3)
	private TextView text_airport_3;
	@InjectView(R.id.text_airport_4)
	private TextView text_airport_4;

	/**
	 * Each airport_img_N is the plain icon of field N and airport_img_NN its selected icon;
	 * getInfo and showImage hide the plain one and show the selected one once field N has a name.
	 */
	@InjectView(R.id.airport_img_1)
	private ImageView airport_img_1;
	@InjectView(R.id.airport_img_2)
	private ImageView airport_img_2;
	@InjectView(R.id.airport_img_3)
	private ImageView airport_img_3;
	@InjectView(R.id.airport_img_4)
	private ImageView airport_img_4;
	@InjectView(R.id.airport_img_11)
	private ImageView airport_img_11;
	@InjectView(R.id.airport_img_22)
	private ImageView airport_img_22;
	@InjectView(R.id.airport_img_33)
	private ImageView airport_img_33;
	@InjectView(R.id.airport_img_44)
	private ImageView airport_img_44;

	/**
	 * Both search buttons send identical extras; only the tab current at click time changes the
	 * terminal name.
	 */
	@InjectView(R.id.search_btn1)
	private Button search_btn1;
	@InjectView(R.id.search_btn2)
	private Button search_btn2;

	/**
	 * switch_btn1 swaps fields 1 and 2, switch_btn2 fields 3 and 4, each together with the shared
	 * start and end coordinates.
	 */
	@InjectView(R.id.switch_btn1)
	private ImageButton switch_btn1;

	@InjectView(R.id.switch_btn2)
	private ImageButton switch_btn2;
	/**
	 * Supplies the airport code sent to MapActivity; assigned in onCreate before any listener can
	 * fire.
	 */
	private MyPreferences mMyPrefs;

	/**
	 * Raw airport code from the Intent, used only to set isShangHai.
	 */
	private String mCurrentAirport;

	/**
	 * Hands MapDto.class to ApiBottomTabActivity, which is typed on that result class.
	 */
	public SelectMapActivity() {
		super(MapDto.class);
	}

	/**
	 * Chooses between slot codes 1–4 with name1–name4 and 5–8 with name5–name8; it must be settled
	 * before getInfo runs, since getInfo reads it.
	 */
	private boolean isShangHai = true;// SHA 时为 true，PVG 时为 false

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//清空图片内存缓存
		ImageLoader.getInstance().clearMemoryCache();
		showTracker(true);
		setContentView(R.layout.map_select);
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		initTitle();

		mCurrentAirport = getIntent().getStringExtra(AIRPORT_EXTRA);
		// A null or unknown code leaves isShangHai at true, so such screens use the SHA slots and
		// names.
		if ("PVG".equals(mCurrentAirport)) {
			isShangHai = false;
		} else if ("SHA".equals(mCurrentAirport)) {
			isShangHai = true;
		}
		// getInfo must run before the tabs are built: it may set number to 1, which setCurrentTab
		// below then applies.
		getInfo();

		final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// setup() is required before addTab when the TabHost comes from findViewById rather than a
		// TabActivity.
		tabHost.setup();
		// onTabChanged compares against the tags "tab1" and "tab2"; tab index 0 is T1 and index 1
		// is T2.
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator("航站楼T1")
				.setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator("航站楼T2")
				.setContent(R.id.tab2));
		
		//设置机场1的点击事件
		findViewById(R.id.airport_select_1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Code 1 marks the start field of the first tab at SHA and 5 the same
						// field at PVG; getInfo later routes the picked facility into
						// startX/startY and name1 or name5.
						if (isShangHai) {
							MyApplication.getInstance().isSelectMapActivity = 1;
						} else {
							MyApplication.getInstance().isSelectMapActivity = 5;
						}
						
						startActivity(new Intent(SelectMapActivity.this,
								AllFacilitiesActivity.class));
						// Finishing means this screen is rebuilt through onCreate, and so runs
						// getInfo, the next time it is started.
						SelectMapActivity.this.finish();
					}
				});
		
		//设置机场2的点击事件
		findViewById(R.id.airport_select_2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Codes 2 and 6 mark the end field of the first tab, later filled into
						// endX/endY and name2 or name6.
						if (isShangHai) {
							MyApplication.getInstance().isSelectMapActivity = 2;
						} else {
							MyApplication.getInstance().isSelectMapActivity = 6;
						}
						
						startActivity(new Intent(SelectMapActivity.this,
								AllFacilitiesActivity.class));
						SelectMapActivity.this.finish();
					}
				});
		findViewById(R.id.airport_select_3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Codes 3 and 7 mark the start field of the second tab; getInfo also switches to
				// tab index 1 for them.
				if (isShangHai) {
					MyApplication.getInstance().isSelectMapActivity = 3;
				} else {
					MyApplication.getInstance().isSelectMapActivity = 7;
				}
				startActivity(new Intent(SelectMapActivity.this,
						AllFacilitiesActivity.class));
				SelectMapActivity.this.finish();
			}
		});
		findViewById(R.id.airport_select_4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Codes 4 and 8 mark the end field of the second tab.
				if (isShangHai) {
					MyApplication.getInstance().isSelectMapActivity = 4;
				} else {
					MyApplication.getInstance().isSelectMapActivity = 8;
				}
				startActivity(new Intent(SelectMapActivity.this,
						AllFacilitiesActivity.class));
				SelectMapActivity.this.finish();
			}
		});
		// Applies the tab chosen by getInfo. The change listener is not registered yet, so the
		// select markers are set by hand at the end of onCreate.
		tabHost.setCurrentTab(number);

		initBut();

		initSearch();
		//TAB切换的事件监听，记录当前Tab并切换选中标记
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Any tag other than "tab2" counts as T1.
				number = tabId.equals("tab2") ? 1 : 0;
				if (number == 0) {
					findViewById(R.id.tab_btn_select1).setVisibility(View.VISIBLE);
					findViewById(R.id.tab_btn_select2).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.tab_btn_select2).setVisibility(View.VISIBLE);
					findViewById(R.id.tab_btn_select1).setVisibility(View.INVISIBLE);
				}

			}
		});
		//设置Tab点击事件监听
		findViewById(R.id.llone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Setting number here as well keeps it in step even when no tab change is
				// reported.
				number = 0;
				tabHost.setCurrentTab(number);
			}
		});
		findViewById(R.id.lltwo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				number = 1;
				tabHost.setCurrentTab(number);
			}
		});

		// Mirrors onTabChanged for the first tab shown, because the listener was added after
		// setCurrentTab had already run.
		if (number == 0) {
			findViewById(R.id.tab_btn_select1).setVisibility(View.VISIBLE);
			findViewById(R.id.tab_btn_select2).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.tab_btn_select2).setVisibility(View.VISIBLE);
			findViewById(R.id.tab_btn_select1).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 初始化头部
	 */
	private void initTitle() {
		// The right header button loses its background and shows text with 40 px right padding.
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.VISIBLE);
		mBtnTopRight.setBackgroundDrawable(null);
		mBtnTopRight.setText(this.getString(R.string.select_map_right_title));
		mBtnTopRight.setPadding(0, 0, 40, 0);
		mBtnTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the map for the airport held in preferences. number is read at click time,
				// so the tab shown then decides T1 or T2. This path sends the terminal under key
				// "T", unlike the search buttons, which use "TName".
				startActivity(new Intent(getApplicationContext(),
						MapActivity.class)
						.putExtra("MapActivity.AIRPORT_EXTRA",
								mMyPrefs.getAirport())
						.putExtra("T", number == 0 ? "T1" : "T2"));
			}
		});
		mTextTitle.setText(getString(R.string.select_map_name));
	}

	// 当前Tab序号，0为T1，1为T2
	int number = 0;

	/**
	 * 初始化搜索解决
	 */
	private void initSearch() {

		// Packs the shared start and end coordinates and floors from MyApplication plus the
		// current terminal, and opens MapActivity for the airport in preferences.
		search_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mapIntent = new Intent(SelectMapActivity.this,
						MapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putFloat("startX", MyApplication.getInstance().startX);
				bundle.putFloat("startY", MyApplication.getInstance().startY);
				bundle.putString("startF", MyApplication.getInstance().startF);
				bundle.putFloat("endX", MyApplication.getInstance().endX);
				bundle.putFloat("endY", MyApplication.getInstance().endY);
				bundle.putString("endF", MyApplication.getInstance().endF);
				bundle.putString("TName", number == 0 ? "T1" : "T2");
				mapIntent.putExtras(bundle);
				startActivity(mapIntent.putExtra("MapActivity.AIRPORT_EXTRA",
						mMyPrefs.getAirport()));
			}
		});
		// Same as search_btn1; both read number only when clicked.
		search_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mapIntent = new Intent(SelectMapActivity.this,
						MapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putFloat("startX", MyApplication.getInstance().startX);
				bundle.putFloat("startY", MyApplication.getInstance().startY);
				bundle.putString("startF", MyApplication.getInstance().startF);
				bundle.putFloat("endX", MyApplication.getInstance().endX);
				bundle.putFloat("endY", MyApplication.getInstance().endY);
				bundle.putString("endF", MyApplication.getInstance().endF);
				bundle.putString("TName", number == 0 ? "T1" : "T2");
				mapIntent.putExtras(bundle);
				startActivity(mapIntent.putExtra("MapActivity.AIRPORT_EXTRA",
						mMyPrefs.getAirport()));
			}
		});

	}

	/**
	 * 初始化搜索框切换模块
	 */
	private void initBut() {

		switch_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Keeps field 1's text before it is overwritten, so it can move to field 2.
				String temp = text_airport_1.getText().toString();
				
				// Swaps the shared endpoints through temporaries; for example, start (10, 20,
				// "F1") and end (30, 40, "F2") become start (30, 40, "F2") and end (10, 20, "F1").
				float tempstartX = MyApplication.getInstance().startX;
				float tempstartY = MyApplication.getInstance().startY;
				String tempstartF = MyApplication.getInstance().startF;
				float tempendX = MyApplication.getInstance().endX;
				float tempendY = MyApplication.getInstance().endY;
				String tempendF = MyApplication.getInstance().endF;
				
				MyApplication.getInstance().startX = tempendX;
				MyApplication.getInstance().startY = tempendY;
				MyApplication.getInstance().startF = tempendF;
				MyApplication.getInstance().endX = tempstartX;
				MyApplication.getInstance().endY = tempstartY;
				MyApplication.getInstance().endF = tempstartF;
				
				
				text_airport_1.setText(text_airport_2.getText());
				text_airport_2.setText(temp);
				// Writes the swapped names back to the current airport's slots, so getInfo shows
				// them in their new places when the screen is rebuilt.
				if (isShangHai) {
					MyApplication.getInstance().name1 = text_airport_1
							.getText().toString();
					MyApplication.getInstance().name2 = temp;
				} else {
					MyApplication.getInstance().name5 = text_airport_1
							.getText().toString();
					MyApplication.getInstance().name6 = temp;
				}
			}

		});

		switch_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Texts are swapped before coordinates here; the order does not matter because the
				// two swaps share no data.
				String temp = text_airport_3.getText().toString();
				text_airport_3.setText(text_airport_4.getText());
				text_airport_4.setText(temp);
				
				// These are the same shared start and end fields that switch_btn1 swaps, not a
				// separate pair for the second tab.
				float tempstartX = MyApplication.getInstance().startX;
				float tempstartY = MyApplication.getInstance().startY;
				String tempstartF = MyApplication.getInstance().startF;
				float tempendX = MyApplication.getInstance().endX;
				float tempendY = MyApplication.getInstance().endY;
				String tempendF = MyApplication.getInstance().endF;
				
				MyApplication.getInstance().startX = tempendX;
				MyApplication.getInstance().startY = tempendY;
				MyApplication.getInstance().startF = tempendF;
				MyApplication.getInstance().endX = tempstartX;
				MyApplication.getInstance().endY = tempstartY;
				MyApplication.getInstance().endF = tempstartF;

				if (isShangHai) {
					MyApplication.getInstance().name3 = text_airport_3
							.getText().toString();
					MyApplication.getInstance().name4 = temp;
				} else {
					MyApplication.getInstance().name7 = text_airport_3
							.getText().toString();
					MyApplication.getInstance().name8 = temp;
				}
			}

		});

	}


	/**
	 * 按 isSelectMapActivity 记录的输入框，填入从设施列表带回的地点，并刷新四个输入框
	 */
	protected void getInfo() {

		// Starts with every selected icon hidden; showImage below shows again those whose field
		// has a name.
		airport_img_11.setVisibility(View.GONE);
		airport_img_22.setVisibility(View.GONE);
		airport_img_33.setVisibility(View.GONE);
		airport_img_44.setVisibility(View.GONE);

		// Slot 1: poiX/poiY go to startX/startY (0 when absent) and poiName to name1 whatever its
		// value. The text, icons and start floor change only when the name is non-null, non-empty
		// and not the literal "null".
		if (MyApplication.getInstance().isSelectMapActivity == 1) {

			MyApplication.getInstance().startX = getIntent().getFloatExtra(
					"poiX", 0);
			MyApplication.getInstance().startY = getIntent().getFloatExtra(
					"poiY", 0);
			MyApplication.getInstance().name1 = getIntent().getStringExtra(
					"poiName");
			if (MyApplication.getInstance().name1 != null
					&& !MyApplication.getInstance().name1.equals("")
					&& !MyApplication.getInstance().name1.equals("null")) {
				text_airport_1.setText(MyApplication.getInstance().name1);
				airport_img_11.setVisibility(View.VISIBLE);
				airport_img_1.setVisibility(View.GONE);
				MyApplication.getInstance().startF = getIntent()
						.getStringExtra("poiFloor");
			}

		}
		// Slot 2 fills the end point and name2 with the same rules as slot 1.
		if (MyApplication.getInstance().isSelectMapActivity == 2) {

			MyApplication.getInstance().endX = getIntent().getFloatExtra("poiX",
					0);
			MyApplication.getInstance().endY = getIntent().getFloatExtra("poiY",
					0);
			MyApplication.getInstance().name2 = getIntent().getStringExtra(
					"poiName");
			if (MyApplication.getInstance().name2 != null
					&& !MyApplication.getInstance().name2.equals("")
					&& !MyApplication.getInstance().name2.equals("null")) {
				text_airport_2.setText(MyApplication.getInstance().name2);
				airport_img_22.setVisibility(View.VISIBLE);
				airport_img_2.setVisibility(View.GONE);
				MyApplication.getInstance().endF = getIntent().getStringExtra("poiFloor");
			}
		}
		// Slots 3 and 4 belong to the second tab, so number becomes 1 and onCreate opens T2.
		if (MyApplication.getInstance().isSelectMapActivity == 3) {
			number = 1;
			MyApplication.getInstance().startX = getIntent().getFloatExtra(
					"poiX", 0);
			MyApplication.getInstance().startY = getIntent().getFloatExtra(
					"poiY", 0);
			MyApplication.getInstance().name3 = getIntent().getStringExtra(
					"poiName");
			if (MyApplication.getInstance().name3 != null
					&& !MyApplication.getInstance().name3.equals("")
					&& !MyApplication.getInstance().name3.equals("null")) {
				text_airport_3.setText(MyApplication.getInstance().name3);
				airport_img_33.setVisibility(View.VISIBLE);
				airport_img_3.setVisibility(View.GONE);
				MyApplication.getInstance().startF = getIntent().getStringExtra("poiFloor");
			}

		}
		if (MyApplication.getInstance().isSelectMapActivity == 4) {
			number = 1;
			MyApplication.getInstance().endX = getIntent().getFloatExtra("poiX",
					0);
			MyApplication.getInstance().endY = getIntent().getFloatExtra("poiY",
					0);
			MyApplication.getInstance().name4 = getIntent().getStringExtra(
					"poiName");
			if (MyApplication.getInstance().name4 != null
					&& !MyApplication.getInstance().name4.equals("")
					&& !MyApplication.getInstance().name4.equals("null")) {
				text_airport_4.setText(MyApplication.getInstance().name4);
				airport_img_44.setVisibility(View.VISIBLE);
				airport_img_4.setVisibility(View.GONE);
				MyApplication.getInstance().endF = getIntent().getStringExtra("poiFloor");
			}
		}
		// Slots 5 to 8 repeat 1 to 4 for the PVG names; coordinates and floors still go to the
		// same shared fields.
		if (MyApplication.getInstance().isSelectMapActivity == 5) {

			MyApplication.getInstance().startX = getIntent().getFloatExtra(
					"poiX", 0);
			MyApplication.getInstance().startY = getIntent().getFloatExtra(
					"poiY", 0);
			MyApplication.getInstance().name5 = getIntent().getStringExtra(
					"poiName");
			if (MyApplication.getInstance().name5 != null
					&& !MyApplication.getInstance().name5.equals("")
					&& !MyApplication.getInstance().name5.equals("null")) {
				text_airport_1.setText(MyApplication.getInstance().name5);
				airport_img_11.setVisibility(View.VISIBLE);
				airport_img_1.setVisibility(View.GONE);
				MyApplication.getInstance().startF = getIntent()
						.getStringExtra("poiFloor");
			}

		}
		if (MyApplication.getInstance().isSelectMapActivity == 6) {

			MyApplication.getInstance().endX = getIntent().getFloatExtra("poiX",
					0);
			MyApplication.getInstance().endY = getIntent().getFloatExtra("poiY",
					0);
			MyApplication.getInstance().name6 = getIntent().getStringExtra(
					"poiName");
			if (MyApplication.getInstance().name6 != null
					&& !MyApplication.getInstance().name6.equals("")
					&& !MyApplication.getInstance().name6.equals("null")) {
				text_airport_2.setText(MyApplication.getInstance().name6);
				airport_img_22.setVisibility(View.VISIBLE);
				airport_img_2.setVisibility(View.GONE);
				MyApplication.getInstance().endF = getIntent().getStringExtra("poiFloor");
			}
		}
		// Like slot 3: second tab, start point, name7.
		if (MyApplication.getInstance().isSelectMapActivity == 7) {
			number = 1;
			MyApplication.getInstance().startX = getIntent().getFloatExtra(
					"poiX", 0);
			MyApplication.getInstance().startY = getIntent().getFloatExtra(
					"poiY", 0);
			MyApplication.getInstance().name7 = getIntent().getStringExtra(
					"poiName");
			if (MyApplication.getInstance().name7 != null
					&& !MyApplication.getInstance().name7.equals("")
					&& !MyApplication.getInstance().name7.equals("null")) {
				text_airport_3.setText(MyApplication.getInstance().name7);
				airport_img_33.setVisibility(View.VISIBLE);
				airport_img_3.setVisibility(View.GONE);
				MyApplication.getInstance().startF = getIntent().getStringExtra("poiFloor");
			}

		}
		if (MyApplication.getInstance().isSelectMapActivity == 8) {
			number = 1;
			MyApplication.getInstance().endX = getIntent().getFloatExtra("poiX",
					0);
			MyApplication.getInstance().endY = getIntent().getFloatExtra("poiY",
					0);
			MyApplication.getInstance().name8 = getIntent().getStringExtra(
					"poiName");
			if (MyApplication.getInstance().name8 != null
					&& !MyApplication.getInstance().name8.equals("")
					&& !MyApplication.getInstance().name8.equals("null")) {
				text_airport_4.setText(MyApplication.getInstance().name8);
				airport_img_44.setVisibility(View.VISIBLE);
				airport_img_4.setVisibility(View.GONE);
				MyApplication.getInstance().endF = getIntent().getStringExtra("poiFloor");
			}
		}

		// Refreshes all four fields from the current airport's stored names, so earlier picks
		// reappear after the rebuild. For example, at PVG after picking slot 7, field 3 shows
		// name7 and fields 1, 2 and 4 show name5, name6 and name8.
		if (isShangHai) {
			text_airport_1.setText(MyApplication.getInstance().name1);
			showImage(MyApplication.getInstance().name1, airport_img_1, airport_img_11);

			text_airport_2.setText(MyApplication.getInstance().name2);
			showImage(MyApplication.getInstance().name2, airport_img_2, airport_img_22);

			text_airport_3.setText(MyApplication.getInstance().name3);
			showImage(MyApplication.getInstance().name3, airport_img_3, airport_img_33);

			text_airport_4.setText(MyApplication.getInstance().name4);
			showImage(MyApplication.getInstance().name4, airport_img_4, airport_img_44);
		} else {
			text_airport_1.setText(MyApplication.getInstance().name5);
			showImage(MyApplication.getInstance().name5, airport_img_1, airport_img_11);

			text_airport_2.setText(MyApplication.getInstance().name6);
			showImage(MyApplication.getInstance().name6, airport_img_2, airport_img_22);

			text_airport_3.setText(MyApplication.getInstance().name7);
			showImage(MyApplication.getInstance().name7, airport_img_3, airport_img_33);

			text_airport_4.setText(MyApplication.getInstance().name8);
			showImage(MyApplication.getInstance().name8, airport_img_4, airport_img_44);
		}

		MyApplication.getInstance().finishAll();
		// Resetting the code to 0 means a later onCreate without a new pick matches no branch
		// above and only refreshes the fields.
		MyApplication.getInstance().isSelectMapActivity = 0;
	}


	/**
	 * A null or empty name leaves both icons as they are; unlike the checks in getInfo, the
	 * literal "null" counts as a name here.
	 */
	public void showImage(String name, ImageView imageView, ImageView selectedImageView) {

		if (name != null && !name.equals("")) {
			imageView.setVisibility(View.GONE);
			selectedImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

    /**
     * The request hooks from ApiBottomTabActivity have empty bodies, so this screen adds no URL
     * variables and ignores task start and result.
     */
    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {

    }

    @Override
    public void onTaskBegin() {

    }

    @Override
    public void onTaskEnd(MapDto result) {

    }

}
