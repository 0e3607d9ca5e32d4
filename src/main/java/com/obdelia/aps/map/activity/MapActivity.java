/*
 * Runs an indoor terminal map screen. onCreate reads the intent (airport, terminal, floor, a
 * custom point, a flight-map request, or a "selectmap" start/end pair) to pick curBuildId and
 * floor, builds the map layers, and loads the map through switchMap. User actions then drive
 * keyword and category POI searches and route fetches through NetworkService, terminal changes
 * through the popup callback onItemClickEnd, and floor changes through onFloorSelected. The fields
 * curBuildId, airport, terminal and floor decide which of the four floor selector views is shown
 * and which map config is loaded, so switchMap has to run after any of them changes. startPOI and
 * endPOI hold the route endpoints, while searchFloors and navFloors record which floors carry
 * cross-floor marks, so clearing one kind of mark leaves the other kind visible.
 */
package com.obdelia.aps.map.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbemex.frm.data.AbstractPOI;
import com.jalbemex.frm.data.NavigatePoint;
import com.jalbemex.frm.data.POI;
import com.jalbemex.frm.map.CompassLayer;
import com.jalbemex.frm.map.MapLayer;
import com.jalbemex.frm.map.MapView;
import com.jalbemex.frm.map.POILayer;
import com.jalbemex.frm.map.PinLayer;
import com.jalbemex.frm.map.RouteLayer;
import com.jalbemex.frm.map.TapPOILayer;
import com.jalbemex.frm.map.XunluMap;
import com.jalbemex.frm.model.NavigateModel;
import com.jalbemex.frm.model.POIModel;
import com.jalbemex.frm.network.NetworkService;
import com.jalbemex.frm.network.NetworkTask;
import com.jalbemex.frm.network.NetworkTask.OnNetworkTaskCompleteListener;
import com.jalbemex.frm.network.NetworkTask.OnNetworkTaskPrepareListener;
import com.jalbemex.frm.utils.Utils;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiBottomTabActivity;
import com.obdelia.aps.comm.data.PopupWindowItem;
import com.obdelia.aps.map.adapter.MapRouteAdapter;
import com.obdelia.aps.map.dto.MapDto;
import com.obdelia.aps.map.widget.MyFrameLayout;
import com.obdelia.aps.utils.PopupWindowUtils;
import com.obdelia.aps.utils.PopupWindowUtils.OnPopupWindowItemClickListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import roboguice.inject.InjectView;

//地图主界面
public class MapActivity extends ApiBottomTabActivity<MapDto> implements
		OnPopupWindowItemClickListener {

	/**
	 * Injected, then reassigned with findViewById in onCreate. The main MapLayer and every overlay
	 * layer are attached to this one view.
	 */
	@InjectView(R.id.map_view)
	private MapView mMapView;
	/**
	 * The overlay layers are created in initLayers and added to the map view in this order: route,
	 * POI, compass, pin, and the tap layer last.
	 */
	private RouteLayer mRouteLayer; // 路线图层
	private TapPOILayer mTapPOILayer;// 标注层
	private CompassLayer mCompassLayer;
	private POILayer mPoiLayer;
	private PinLayer mPinLayer;
	private boolean isFirstStart = true;

	/**
	 * Assigned only when initSearchTitle runs. The search listeners read it, so it stays null
	 * until the search overlay has been opened once.
	 */
	private EditText mEdtSearch;
	@InjectView(R.id.map_route_start)
	private TextView routeStart;
	@InjectView(R.id.map_route_end)
	private TextView routeEnd;
	/**
	 * Kept so that a new routeNavigate call can cancel a route request that is still pending
	 * before it starts another.
	 */
	private NetworkTask mNavigateNetworkTask;

	@InjectView(R.id.map_route_search)
	private ImageView routeSearch;

	/**
	 * Compared with searchType in onTaskEnd. A searchType of 0 asks for a route, and any other
	 * value only draws the returned point.
	 */
	public static final int SEARCH_TYPE_VALUEMACHINE = 1; // 自动售货机
	public static final int SEARCH_TYPE_SECURITY = 2; // 安检口
	public static final int SEARCH_TYPE_BOARDING = 3; // 登机口


	@InjectView(R.id.map_search_layout)
	private FrameLayout mLayout;

	@InjectView(R.id.map_search)
	private View mapSearchBtn;

	@InjectView(R.id.map_all_facilities)
	private View mapAllFacilitiesBtn;

	@InjectView(R.id.map_category_search)
	private View categorySearch;

	private TextView title;

	/**
	 * Fade animations for the category bar. The listener on animationOut hides the bar only after
	 * the fade has finished.
	 */
	Animation animationIn;
	Animation animationOut;

	/**
	 * Route endpoints. They are set by the tap-layer listeners, doMapRefresh and initSelectMap,
	 * swapped by routeSwitch, and both reset to null by routeDelete. routeNavigate shows an alert
	 * if either one is null.
	 */
	private AbstractPOI startPOI, endPOI;

	/**
	 * Holds the last non-empty keyword that was submitted from the search overlay.
	 */
	private String mkeyWord;

	private NetworkTask mSearchNetworkTask;
	@InjectView(R.id.map_panel)
	private MyFrameLayout mapPanel;
	@InjectView(R.id.map_route_panel)
	private View mapRoutePanel;

	@InjectView(R.id.map_route_desc_panel)
	private View routeDescPanel;
	@InjectView(R.id.map_route_desc_panel_container)
	private View routeDescPanelContainer;
	@InjectView(R.id.map_route)
	private View mapRouteDiv;
	@InjectView(R.id.map_route_btn_open)
	private View routeBtnOpen;
	@InjectView(R.id.map_route_btn_close)
	private View routeBtnClose;

	@InjectView(R.id.map_route_desc_btn_open)
	private View routeBtnDescOpen;
	@InjectView(R.id.map_route_desc_btn_close)
	private View routeBtnDescClose;

	private ListView routeDescList;

	@InjectView(R.id.map_routedesc_delete)
	private View routeDescDelete;

	@InjectView(R.id.map_pvg_t1)
	private View pvgT1Floor;
	@InjectView(R.id.map_pvg_t2)
	private View pvgT2Floor;
	@InjectView(R.id.map_sha_t1)
	private View shaT1Floor;
	@InjectView(R.id.map_sha_t2)
	private View shaT2Floor;
	
	@InjectView(R.id.map_search_result_del)
	private View searchResultDel;

	/**
	 * The raw AIRPORT_EXTRA, which may be null. The airport field starts as a copy of it but
	 * changes with popup choices, while this field keeps the value from the intent and decides the
	 * title popup variant.
	 */
	private String mCurrentAirport; // 当前选择的机场

	private Set<String> floorSet = new HashSet<String>();

	/**
	 * Starts equal to PVG_T1_BUILD_ID. It is passed to every switchMap and network call, and each
	 * floor-mark method compares it against the four build IDs to choose which selector view to
	 * touch.
	 */
	private String curBuildId = "862300010100100001";
	private String airport = "PVG";
	private String terminal = "T1";
	/**
	 * Floors use the "F1" form throughout: "F1", "F2", "F2.5", "F3", "F4".
	 */
	private String floor = "F1";

	/**
	 * One build ID for each airport and terminal pair. onTaskEnd maps a returned idBuild back to
	 * its airport and terminal by comparing it with these constants.
	 */
	public static final String SHA_T1_BUILD_ID = "862300010060100001";
	public static final String SHA_T2_BUILD_ID = "862300010060100002";
	public static final String PVG_T1_BUILD_ID = "862300010100100001";
	public static final String PVG_T2_BUILD_ID = "862300010100100002";

	/**
	 * Read by the tap-layer listeners and doMapRefresh. A value of 0 makes a chosen point the
	 * start and 1 makes it the end; any other value, including the initial -1, only draws the
	 * point. It is reset to -1 whenever a route response arrives.
	 */
	private int startFlag = -1;

	/**
	 * Collects every point drawn by drawPoi. The whole list is handed to the POI layer on each
	 * call, so earlier points stay drawn.
	 */
	private ArrayList<AbstractPOI> mMyPois = new ArrayList<AbstractPOI>();
	@InjectView(R.id.map_route_descs_total)
	private TextView routeDisTotal;
	/**
	 * Rebuilt for each route in initRouteDescPanelData. The item-click listener of the route list
	 * reads items from it by position.
	 */
	MapRouteAdapter sAdapter;

	/**
	 * Intent extra keys. TERMINAL_EXTRA is compared with "T1", and any other value is treated as
	 * T2. FLOOR_EXTRA uses the "1F" form, which onCreate converts.
	 */
	public static final String AIRPORT_EXTRA = "MapActivity.AIRPORT_EXTRA";
	public static final String TERMINAL_EXTRA = "MapActivity.TERMINAL_EXTRA";
	public static final String FLOOR_EXTRA = "MapActivity.FLOOR_EXTRA";
	// 自定义地址的经纬度
	public static final String COORD_X_EXTRA = "MapActivity.COORD_X_EXTRA";
	/**
	 * Read as strings and parsed with Float.parseFloat, so they must hold decimal text.
	 */
	public static final String COORD_Y_EXTRA = "MapActivity.COORD_Y_EXTRA";
	// 自定义地址的名字
	public static final String NAME_EXTRA = "MapActivity.NAME_EXTRA";
	/**
	 * 机位、登机口、安检口Type extra
	 */
	public static final String SEARCH_TYPE_EXTRA = "MapActivity.TYPE_EXTRA";
	/**
	 * 航班的id extra
	 */
	public static final String FLIGHTID_EXTRA = "MapActivity.FLIGHTID_EXTRA";
	/**
	 * 登机口是否开放 extra
	 */
	public static final String ISOPEN_EXTRA = "MapActivity.ISOPEN_EXTRA";
	
	/**
	 * 航班号 extra
	 */
	public static final String FLIGHTNO_EXTRA = "MapActivity.FLIGHTNO_EXTRA";
	
	/**
	 * Holds the stored terminal choice. initSelectMap and initTitle2 read it, and initTitle writes
	 * "T1" to it.
	 */
	private MyPreferences mMyPrefs;

	/**
	 * Passes MapDto.class to the base class. The flight-map response then reaches onTaskEnd as a
	 * MapDto.
	 */
	public MapActivity() {
		super(MapDto.class);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Frees the image loader's memory cache before the map screen is built.
		ImageLoader.getInstance().clearMemoryCache();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_main);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();

		// May be null. Then airport becomes null, neither branch below matches, and curBuildId
		// keeps its PVG T1 default.
		mCurrentAirport = getIntent().getStringExtra(AIRPORT_EXTRA); // 获取选择的机场

		airport = mCurrentAirport;
		// Chooses the T1 building of the airport. For SHA it also swaps the visible floor selector
		// from the PVG T1 view to the SHA T1 view.
		if("PVG".equals(airport)) {
			curBuildId = PVG_T1_BUILD_ID;
		} else if ("SHA".equals(airport)) {
			curBuildId = SHA_T1_BUILD_ID;
			pvgT1Floor.setVisibility(View.GONE);
			shaT1Floor.setVisibility(View.VISIBLE);
		}

		// 设置底部选中的标签
		setSelectedBottomTabItem(3);

		// The map engine singleton receives this activity as its context, and its license key is
		// set, before any MapView config is loaded in switchMap.
		XunluMap.getInstance().setContext(this);
		XunluMap.setmLicenseKey("YOUR_LICENSE_KEY");

		// The main layer is set before initLayers adds the overlay layers on top of it.
		mMapView = (MapView) findViewById(R.id.map_view);
		mMapView.setMainLayer(new MapLayer(mMapView));

		// 初始化图层并切换地图
		initLayers();
		// initSelectMap runs before the first switchMap, so a "selectmap" start can already switch
		// curBuildId to the stored terminal's building before any map loads.
		initSelectMap();
		// floor is still the default "F1" here. The intent's floor and terminal are applied
		// further down.
		switchMap(curBuildId, floor);
		mapPanel.setMapView(mMapView);
		// Selects F1 on the T1 selector of the current airport.
		initFloor();
		animationIn = AnimationUtils.loadAnimation(this,
				R.anim.comm_view_fade_in);
		animationOut = AnimationUtils.loadAnimation(this,
				R.anim.comm_view_fade_out);

		// Only the end callback does work. It sets the category bar to GONE after the fade-out,
		// which also re-arms the tap handler in initCategaryPanel.
		animationOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				 categorySearch.setVisibility(View.GONE);
			}
		});
		
		// The bar starts hidden, and a tap on mapPanel shows it for a while.
		categorySearch.setVisibility(View.GONE);

		// 判断是机位查询还是通用的路线导航
		if (getIntent().getStringExtra(FLIGHTID_EXTRA) == null) {
			// 接收选中的楼层
			if (getIntent().getStringExtra(FLOOR_EXTRA) != null) {
				// Converts the "1F" label form to the "F1" form used by the map config; for
				// example "2.5F" becomes "F2.5". Any other text is kept as given.
				floor = getIntent().getStringExtra(FLOOR_EXTRA);
				if("1F".equals(floor)) {
					floor = "F1";
				} else if ("2F".equals(floor)) {
					floor = "F2";
				} else if ("2.5F".equals(floor)) {
					floor = "F2.5";
				} else if ("3F".equals(floor)) {
					floor = "F3";
				} else if ("4F".equals(floor)) {
					floor = "F4";
				}
			}
			// 接收选中的航站楼
			if (getIntent().getStringExtra(TERMINAL_EXTRA) != null) {
				// Only "T1" counts as terminal 1 below. Anything else selects the T2 building.
				terminal = getIntent().getStringExtra(TERMINAL_EXTRA);
			}
			// Used as the top-bar title only when the custom-point branch below runs.
			String airportName = "";

			// The three custom-point extras are kept as strings. Only when all three are present
			// is the point drawn.
			if (getIntent().getStringExtra(COORD_X_EXTRA) != null) {
				xPoint = getIntent().getStringExtra(COORD_X_EXTRA);
			}
			if (getIntent().getStringExtra(COORD_Y_EXTRA) != null) {
				yPoint = getIntent().getStringExtra(COORD_Y_EXTRA);
			}
			if (getIntent().getStringExtra(NAME_EXTRA) != null) {
				pointName = getIntent().getStringExtra(NAME_EXTRA);
			}

			// Any airport other than "PVG", including null, takes the SHA branch. The T2 branches
			// swap the selector view and call switchMap again, because the map loaded earlier was
			// a T1 building.
			if ("PVG".equals(airport)) {
				if ("T1".equals(terminal)) {
					curBuildId = PVG_T1_BUILD_ID;
					airportName = "浦东T1";
				} else {
					curBuildId = PVG_T2_BUILD_ID;
					airportName = "浦东T2";
					pvgT1Floor.setVisibility(View.GONE);
					pvgT2Floor.setVisibility(View.VISIBLE);
					switchMap(curBuildId, floor);
				}
			} else {
				if ("T1".equals(terminal)) {
					curBuildId = SHA_T1_BUILD_ID;
					airportName = "虹桥T1";
				} else {
					curBuildId = SHA_T2_BUILD_ID;
					airportName = "虹桥T2";
					shaT1Floor.setVisibility(View.GONE);
					shaT2Floor.setVisibility(View.VISIBLE);
					switchMap(curBuildId, floor);
				}
			}
			// Must be found before any route response arrives, because routeNavigate skips the
			// description panel when this is null.
			routeDescList = (ListView) findViewById(R.id.map_route_descs_list);

			// With "selectmap" set, initTitle2 takes the title from the stored terminal. Otherwise
			// initTitle takes it from the terminal field and rewrites the stored terminal.
			if (!getIntent().getBooleanExtra("selectmap", false) ) {
				initTitle();
			} else {
				initTitle2();
			}
			initRouteDescPanel();
			initCategaryPanel();
			initRoutePanel();
			// floor and terminal always have values here, so in practice the three custom-point
			// extras decide whether this runs.
			if (floor != null && terminal != null && xPoint != null
					&& yPoint != null && pointName != null) {
				System.out.println(floor + "--" + terminal + "--" + xPoint + "--" + yPoint + "--" + pointName);
				// Hides the description button, the search-clear button, the top-right controls
				// and the facilities button. Then doMapRefresh draws the custom point.
				// Float.parseFloat throws NumberFormatException if a coordinate string is not
				// numeric.
				routeBtnDescOpen.setVisibility(View.INVISIBLE);
				searchResultDel.setVisibility(View.INVISIBLE);
				mTextTitle.setText(airportName);
				mBtnTopRight.setVisibility(View.INVISIBLE);
				mFrameRight.setVisibility(View.INVISIBLE);
				mapAllFacilitiesBtn.setVisibility(View.INVISIBLE);
				// 自定义地址跳转过来
				doMapRefresh(Float.parseFloat(xPoint),
						Float.parseFloat(yPoint), pointName, floor);
			}
		} else {
			// Flight-map branch. The search button is wired directly here because neither title
			// method runs on this path.
			routeDescList = (ListView) findViewById(R.id.map_route_descs_list);
			// 点击地图跳到这里将底部按钮通过设置可见度为隐藏
			mapSearchBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					initSearchTitle();
				}
			});

			initRouteDescPanel();
			initCategaryPanel();
			initRoutePanel();

			routeBtnDescOpen.setVisibility(View.INVISIBLE);
			searchResultDel.setVisibility(View.INVISIBLE);
			// The title stays as PVG T1 text until onTaskEnd points title at mTextTitle and
			// onItemClickEnd replaces the text.
			mTextTitle.setText(getString(R.string.comm_pvg_t1) + getString(R.string.map_map));
			mBtnTopRight.setVisibility(View.INVISIBLE);
			mapAllFacilitiesBtn.setVisibility(View.INVISIBLE);
			// Hides the bottom tab. The flight map is then requested with execute(), and its
			// result is handled in onTaskEnd.
			mBottomTab.setVisibility(View.GONE);
			
			// 请求航班的地图数据
			execute();
		}

		// The endpoints built by initSelectMap are swapped through deepClone copies before
		// routing. For example, startName "A" and endName "B" give a route from B to A.
		if (getIntent().getBooleanExtra("selectmap", false) ) {
			if (startPOI != null && endPOI != null) {
				AbstractPOI tempStartPOI = (AbstractPOI) deepClone(startPOI);
				AbstractPOI tempEndPOI = (AbstractPOI) deepClone(endPOI);
				startPOI = tempEndPOI;
				endPOI = tempStartPOI;
				routeStart.setText(startPOI.getName());
				routeEnd.setText(endPOI.getName());
				showRoutePanel();
				// Clears the POI markers before the route is fetched, so only the route shows.
				mPoiLayer.clearLayer();
				mMapView.refreshMap();
				routeNavigate(startPOI, endPOI, null);
			}
			
		}
	}

	@SuppressWarnings("deprecation")
	private void initSelectMap() {
		// getExtras() can return null; an empty Bundle then makes the check below false.
		Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		if (bundle.getBoolean("selectmap", false) ) {
			// Missing float keys read as 0 and missing string keys as null. Both are passed as
			// they are into the POIs below.
			float startX = bundle.getFloat("startX");
			float startY = bundle.getFloat("startY");
			String startFloor = bundle.getString("startF");
			String startName = bundle.getString("startName");
			float endX = bundle.getFloat("endX");
			float endY = bundle.getFloat("endY");
			String endFloor = bundle.getString("endF");
			String endName = bundle.getString("endName");

			// On this path the building comes from the stored terminal, not from TERMINAL_EXTRA.
			// getTerminal() must return a non-null value, because equals is called on it.
			if ("PVG".equals(airport)) {
				if (mMyPrefs.getTerminal().equals("T1")) {
					curBuildId = PVG_T1_BUILD_ID;
					pvgT1Floor.setVisibility(View.VISIBLE);
					shaT1Floor.setVisibility(View.GONE);
					pvgT2Floor.setVisibility(View.GONE);
					shaT2Floor.setVisibility(View.GONE);
				} else {
					curBuildId = PVG_T2_BUILD_ID;
					pvgT1Floor.setVisibility(View.GONE);
					shaT1Floor.setVisibility(View.GONE);
					pvgT2Floor.setVisibility(View.VISIBLE);
					shaT2Floor.setVisibility(View.GONE);
				}
			} else if ("SHA"
					.equals(airport)) {
				if (mMyPrefs.getTerminal().equals("T1")) {
					curBuildId = SHA_T1_BUILD_ID;
					pvgT1Floor.setVisibility(View.GONE);
					shaT1Floor.setVisibility(View.VISIBLE);
					pvgT2Floor.setVisibility(View.GONE);
					shaT2Floor.setVisibility(View.GONE);
				} else {
					curBuildId = SHA_T2_BUILD_ID;
					pvgT1Floor.setVisibility(View.GONE);
					shaT1Floor.setVisibility(View.GONE);
					pvgT2Floor.setVisibility(View.GONE);
					shaT2Floor.setVisibility(View.VISIBLE);
				}
			}
			// Both POIs are created with id 1.
			AbstractPOI mPOIStart = new POI(1, startX, startY, startName, startFloor);
			AbstractPOI mPOIEnd = new POI(1, endX, endY, endName, endFloor);
			
			// Fills only endpoints that are still null. On a fresh onCreate both are null, so both
			// get filled.
			if (startPOI == null) {
				startPOI = mPOIStart;
			}
			if (endPOI == null) {
				endPOI = mPOIEnd;
			}
			// Overwrites the terminal field, so switchFloor and the popup later use the stored
			// terminal.
			terminal = mMyPrefs.getTerminal();
		}
		// Hides every cross-floor mark on the selector of the chosen building. This runs whether
		// or not "selectmap" was given.
		if (PVG_T1_BUILD_ID.equals(curBuildId)) {
			pvgT1Floor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
			pvgT1Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
			pvgT1Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
		} else if (PVG_T2_BUILD_ID.equals(curBuildId)) {
			pvgT2Floor.findViewById(R.id.map_f4_mark).setVisibility(View.INVISIBLE);
			pvgT2Floor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
			pvgT2Floor.findViewById(R.id.map_f2_half_mark).setVisibility(View.INVISIBLE);
			pvgT2Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
			pvgT2Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
		} else if (SHA_T1_BUILD_ID.equals(curBuildId)) {
			shaT1Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
			shaT1Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
		} else if (SHA_T2_BUILD_ID.equals(curBuildId)) {
			shaT2Floor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
			shaT2Floor.findViewById(R.id.map_f2_half_mark).setVisibility(View.INVISIBLE);
			shaT2Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
			shaT2Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The layers are released after the base class has finished its own teardown.
		mMapView.clearMapLayer();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		// 模拟搜索事件
		mapSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initSearchTitle();
			}
		});
		mTextTitle.setText(R.string.map_title);
		mBtnTopRight.setVisibility(View.INVISIBLE);

		LinearLayout linear = new LinearLayout(this);
		new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// 设置线性布局中控件的对齐方式
		linear.setGravity(Gravity.CENTER_VERTICAL);
		title = new TextView(this);
		LayoutParams titleParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The dimension is truncated to whole pixels. The left padding is 2 px less than the
		// right.
		int rightMargin = Float
				.valueOf(
						getResources().getDimension(R.dimen.comm_padding_xl))
				.intValue();
		title.setPadding(rightMargin - 2, 0, rightMargin, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		title.setTextColor(Color.WHITE);
		title.setLayoutParams(titleParams);
		// The title follows the terminal field, and afterwards the stored terminal is set to "T1".
		if(!TextUtils.isEmpty(mCurrentAirport) && "PVG".equals(mCurrentAirport)) {
			title.setText(getString("T1".equals(terminal) ? R.string.comm_pvg_t1 : R.string.comm_pvg_t2));
			mMyPrefs.setTerminal("T1");
		} else if (!TextUtils.isEmpty(mCurrentAirport) && "SHA".equals(mCurrentAirport)) {
			title.setText(getString("T1".equals(terminal) ? R.string.comm_sha_t1 : R.string.comm_sha_t2));
			mMyPrefs.setTerminal("T1");
		}
		Drawable drawable = getResources().getDrawable(
				R.drawable.flight_arrow01);
		title.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable, null);
		title.setCompoundDrawablePadding(0);
		linear.addView(title);

		LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		paramsRight.gravity = Gravity.CENTER_VERTICAL;
		// Adds a new child view each time this runs. It runs once per onCreate, on the non-flight
		// path only.
		mFrameRight.addView(linear);
		mFrameRight.setLayoutParams(paramsRight);
		mFrameRight.setVisibility(View.VISIBLE);

		// 初始化机场航站楼
		PopupWindowUtils popUpWindow = new PopupWindowUtils(airport, terminal, title,
				this);
		// 设置机场包含的航站楼名
		if(TextUtils.isEmpty(mCurrentAirport)) {
			// Each airport passes its own first numeric argument to doPopupWindow. A null or empty
			// mCurrentAirport takes the first branch, and any other unknown airport gets no popup.
			popUpWindow.doPopupWindow(this, 3, 0, 1);
		} else if ("PVG".equals(mCurrentAirport)) {
			popUpWindow.doPopupWindow(this, 8, 0, 1);
		} else if ("SHA".equals(mCurrentAirport)) {
			popUpWindow.doPopupWindow(this, 7, 0, 1);
		} 
	}
	
	/**
	 * Same as initTitle, except that the title text comes from the stored terminal and the
	 * preference is left unchanged.
	 */
	private void initTitle2() {
		// 模拟搜索事件
		mapSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initSearchTitle();
			}
		});
		mTextTitle.setText(R.string.map_title);
		mBtnTopRight.setVisibility(View.INVISIBLE);

		LinearLayout linear = new LinearLayout(this);
		new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// 设置线性布局中控件的对齐方式
		linear.setGravity(Gravity.CENTER_VERTICAL);
		title = new TextView(this);
		LayoutParams titleParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int rightMargin = Float.valueOf(
				getResources().getDimension(R.dimen.comm_padding_xl)).intValue();
		title.setPadding(rightMargin - 2, 0, rightMargin, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		title.setTextColor(Color.WHITE);
		title.setLayoutParams(titleParams);
		
		if(!TextUtils.isEmpty(mCurrentAirport) && "PVG".equals(mCurrentAirport)) {
			if (mMyPrefs.getTerminal().equals("T1")) {
				title.setText(getString(R.string.comm_pvg_t1));
			} else {
				title.setText(getString(R.string.comm_pvg_t2));
			}
		} else if (!TextUtils.isEmpty(mCurrentAirport) && "SHA".equals(mCurrentAirport)) {
			if (mMyPrefs.getTerminal().equals("T1")) {
				title.setText(getString(R.string.comm_sha_t1));
			} else {
				title.setText(getString(R.string.comm_sha_t2));
			}
		}
		Drawable drawable = getResources().getDrawable(
				R.drawable.flight_arrow01);
		title.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable, null);
		title.setCompoundDrawablePadding(0);
		linear.addView(title);

		LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		paramsRight.gravity = Gravity.CENTER_VERTICAL;
		mFrameRight.addView(linear);
		mFrameRight.setLayoutParams(paramsRight);
		mFrameRight.setVisibility(View.VISIBLE);

		// 初始化机场航站楼
		PopupWindowUtils popUpWindow = new PopupWindowUtils(airport, terminal, title,
				this);
		// 设置机场包含的航站楼名
		if(TextUtils.isEmpty(mCurrentAirport)) {
			popUpWindow.doPopupWindow(this, 3, 0, 1);
		} else if ("PVG".equals(mCurrentAirport)) {
			popUpWindow.doPopupWindow(this, 8, 0, 1);
		} else if ("SHA".equals(mCurrentAirport)) {
			popUpWindow.doPopupWindow(this, 7, 0, 1);
		} 
	}
	
	/**
	 * 初始化搜索栏
	 */
	@SuppressWarnings("unused")
	private void initSearchTitle() {

		// Runs on every tap of the search button. It shows the overlay and attaches fresh
		// listeners, which replace the earlier ones.
		mLayout.setVisibility(View.VISIBLE); // 搜索键盘

		// 点击搜索关闭该层
		mLayout.findViewById(R.id.map_title_right).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel closes the overlay and the keyboard but keeps the text that was
					// typed.
					mLayout.setVisibility(View.GONE);
					closeSoftKeypad();
				}
			});

		{

			mLayout.findViewById(R.id.map_title_left).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							closeSoftKeypad();
							// An empty keyword keeps the overlay open and sends no request.
							mkeyWord = mEdtSearch
									.getText().toString();
							if (!TextUtils.isEmpty(mkeyWord)) {
								searchByKeyWord(mkeyWord);
								mLayout.setVisibility(View.GONE);
							}
						}

					});
		}

		// Looked up from the activity, not from mLayout. The clear button below finds the same id
		// within mLayout.
		mEdtSearch = (EditText) findViewById(R.id.map_title_middle); // 搜索输入
		{
			// Any editor action triggers the search. Returning false leaves the IME's default
			// handling in place.
			mEdtSearch.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					closeSoftKeypad();
					mkeyWord = mEdtSearch.getText().toString();
					if (!TextUtils.isEmpty(mkeyWord)) {
						searchByKeyWord(mkeyWord);
						mLayout.setVisibility(View.GONE);
					}
					return false;
				}
			});
		}
		{
			// Clears only the input text. The current search results stay on the map.
			mLayout.findViewById(R.id.map_key_search_del).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							((EditText) mLayout.findViewById(R.id.map_title_middle)).setText("");

						}

					});
		}
	}

	private void initRoutePanel() {
		// The open and close buttons only animate the route panel; they do not change the
		// endpoints.
		routeBtnOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRoutePanel();
			}
		});

		routeBtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideRoutePanel();
			}
		});

		routeSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The tag switches the button's mode. routeNavigate sets "clean" once a route with
				// key points is shown, so the next tap deletes the route; routeDelete sets "", so
				// the tap after that navigates again.
				if (routeSearch.getTag() != null && "clean".equals(routeSearch.getTag().toString())) {
					routeDelete();
				} else {
					// Removes the search markers before fetching a route between the current
					// endpoints, with no waypoints.
					mPoiLayer.clearLayer();
					mMapView.refreshMap();
					routeNavigate(startPOI, endPOI, null);
				}
			}
		});

		routeStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		routeEnd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Kept hidden until a search returns POIs. The click below clears the tap selection, the
		// POI layer and the search floor marks only, leaving route marks in place.
		searchResultDel.setVisibility(View.INVISIBLE);
		searchResultDel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mTapPOILayer.setPOI(null);
				mPoiLayer.clearLayer();
				mMapView.refreshMap();
				clearFloorMark(0);
				searchResultDel.setVisibility(View.INVISIBLE);
			}
		});
		
		// Swaps the endpoints through deepClone copies when both are set. Only the labels change;
		// no new route is fetched until the search button is tapped.
		routeSwitch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (startPOI != null && endPOI != null) {
					AbstractPOI tempStartPOI = (AbstractPOI) deepClone(startPOI);
					AbstractPOI tempEndPOI = (AbstractPOI) deepClone(endPOI);
					startPOI = tempEndPOI;
					endPOI = tempStartPOI;
					routeStart.setText(startPOI.getName());
					routeEnd.setText(endPOI.getName());
				}
			}
		});
	}
	
	 /**
	  * Copies an object by serializing it to a byte array and reading it back, so the whole object
	  * graph must be Serializable. On any exception the same instance is returned, and callers
	  * then end up sharing instances instead of holding copies.
	  */
	 public static Object deepClone(Object obj)  
     {  
         try   
         {  
              ByteArrayOutputStream bo = new ByteArrayOutputStream();   
              ObjectOutputStream oo = new ObjectOutputStream(bo);   
              oo.writeObject(obj);    
                
              ByteArrayInputStream bi=new ByteArrayInputStream(bo.toByteArray());   
              ObjectInputStream oi=new ObjectInputStream(bi);   
      
              return(oi.readObject());   
         }   
         catch (Exception e)   
         {   
            
             return obj;   
         }   
     }

	@InjectView(R.id.map_route_switch)
	private View routeSwitch;
	@SuppressWarnings("unused")
	private void initRouteDescPanel() {

		 // Setting a listener makes the container clickable, so taps on it are consumed instead of
		 // reaching the map underneath.
		 routeDescPanelContainer.setOnClickListener(new OnClickListener() {
		 @Override
		 public void onClick(View arg0)
		 {
		 }
		 });

		routeBtnDescOpen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showRouteDescPanel();

			}
		});

		routeDescDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				routeDelete();
			}
		});

		routeBtnDescClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideRouteDescPanel();

			}
		});
		// Starts hidden. routeNavigate shows it once a route has key points.
		routeBtnDescOpen.setVisibility(View.INVISIBLE);

	}

	/**
	 * Clears the route's floor marks before navFloors is dropped. Floors that search results also
	 * use keep their marks.
	 */
	private void routeDelete() {
		clearFloorMark(1);
		mRouteLayer.clearLayer();
		mMapView.refreshMap();
		// Set to false before hiding, so the hide animation's end callback hides the container
		// without bringing back the open button, then resets the flag to true.
		isShowRouteBtnDescOpen = false;
		// Made INVISIBLE before hideRouteDescPanel, which only animates while this button is not
		// VISIBLE, so the hide always runs.
		routeBtnDescOpen.setVisibility(View.INVISIBLE);
		hideRouteDescPanel();
		routeStart.setText(getString(R.string.map_route_start_action));
		routeEnd.setText(getString(R.string.map_route_end_action));
		startPOI = null;
		endPOI = null;
		// Returns the route search button to navigate mode.
		routeSearch.setTag(""); // 地图删除，就设置返回标识为空
	}

	private void initCategaryPanel() {
		// A tap shows the category bar, fades it in, and starts the fade-out 5000 ms later. Taps
		// while the bar is visible are ignored, so only one delayed fade is pending at a time.
		mapPanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (categorySearch.getVisibility() == View.GONE) {
					categorySearch.setVisibility(View.VISIBLE);
					categorySearch
							.startAnimation(animationIn);

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run()
						{
						  categorySearch.startAnimation(animationOut);
						}
					}, 5000);
				}
			}
		});

	}

	private void initFloor() {
		// Selects F1 on the T1 selector of the current airport.
		if ("PVG".equals(airport)) {
			pvgT1Floor.findViewById(R.id.map_f1).setSelected(true);
			pvgT1Floor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
			pvgT1Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
			pvgT1Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
		} else {
			shaT1Floor.findViewById(R.id.map_f1).setSelected(true);
			pvgT1Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
			pvgT1Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Read by the end callback of hideRouteDescPanel. When true, the open button reappears after
	 * hiding; routeDelete sets it to false once.
	 */
	boolean isShowRouteBtnDescOpen = true;

	/**
	 * Custom-point extras from onCreate. They stay null unless the intent carries them.
	 */
	private String xPoint;

	private String yPoint;

	private String pointName;

	private void initLayers() {

		mTapPOILayer = new TapPOILayer(mMapView);

		// A chosen POI becomes the start when startFlag is 0 and the end when it is 1; any other
		// value leaves both endpoints unchanged. The tap selection is cleared in every case.
		mTapPOILayer.setOnPOISelectedListener(new TapPOILayer.OnPOISelectedListener() {

			@Override
			public void onPOISelected(AbstractPOI poi) {
				if (startFlag == 0) {
					startPOI = poi;
					routeStart.setText(poi.getName());
					showRoutePanel();
				} else if (startFlag == 1) {
					endPOI = poi;
					routeEnd.setText(poi.getName());
					showRoutePanel();
				}
				mTapPOILayer.setPOI(null);
			}
		});

		// Sets the start directly, without checking startFlag, and opens the route panel.
		mTapPOILayer.setOnPOIStartSelectedListener(new TapPOILayer.OnPOIStartSelectedListener() {

		@Override
		public void onPOIStartSelected(AbstractPOI poi)
		{
			startPOI = poi;
			routeStart.setText(poi.getName());
			showRoutePanel();
			mTapPOILayer.setPOI(null);
		}
		});

		// Sets the end directly, without checking startFlag, and opens the route panel.
		mTapPOILayer.setOnPOIEndSelectedListener(new TapPOILayer.OnPOIEndSelectedListener() {

		@Override
		public void onPOIEndSelected(AbstractPOI poi)
		{
		endPOI = poi;
		routeEnd.setText(poi.getName());
		showRoutePanel();
		mTapPOILayer.setPOI(null);
			}
		});

		mTapPOILayer.setOnPOITappedListener(null);
		// Returns the green marker bitmap, decoded on each tap, when startFlag is 1, and null
		// otherwise.
		mTapPOILayer.setOnPOITappedListener(new TapPOILayer.OnPOITappedListener() {

			@Override
			public Bitmap onPOITapped(AbstractPOI arg0) {
				if (startFlag == 1) {
					return BitmapFactory.decodeResource(getResources(),
							R.drawable.da_marker_green);
				}
				return null;
			}

		});
		mRouteLayer = new RouteLayer(mMapView);
		mRouteLayer.setTime(20);
		mPoiLayer = new POILayer(mMapView);
		mCompassLayer = new CompassLayer(mMapView);
		mPinLayer = new PinLayer(mMapView);
		// Layers are added in this order, with the tap layer last.
		mMapView.addMapLayer(mRouteLayer);
		mMapView.addMapLayer(mPoiLayer);
		mMapView.addMapLayer(mCompassLayer);
		mMapView.addMapLayer(mPinLayer);
		mMapView.addMapLayer(mTapPOILayer);
		mTapPOILayer.setMapMode(true);
		mMapView.refreshMap();
	}

	/**
	 * 关键字搜索
	 * 
	 * @param mKeyword
	 */
	@SuppressWarnings("unused")
	private void searchByKeyWord(String mKeyword) {
		// Clears the marks of the previous search while searchFloors still holds them;
		// clearFloorMark(0) then sets it to null.
		clearFloorMark(0);
		mPoiLayer.clearLayer();
		mMapView.refreshMap();
		// A null result shows a network error, and an empty result does nothing. Exceptions while
		// parsing are ignored, which leaves the map without results.
		mSearchNetworkTask = NetworkService.searchKeyword(
						curBuildId, mKeyword,
						new OnNetworkTaskPrepareListener() {

							@Override
							public void onNetworkTaskPrepare() {
								 showProgressBar(true);
							}
				}, new OnNetworkTaskCompleteListener() {

							@Override
							public void onNetworkTaskComplete(String result) {

								showProgressBar(false);
								if (result == null) {
									showMessage(R.string.comm_msg_network_err);
								}else if (!Utils.isEmpty(result)) {
									try {
										POIModel model = new POIModel(result);
										// Zero POIs keep the clear button hidden. Otherwise the
										// results are drawn and each floor that has a result gets
										// a mark.
										if (model.getPOIs().size() == 0) {
											searchResultDel.setVisibility(View.INVISIBLE);
										} else {
											searchResultDel.setVisibility(View.VISIBLE);
											ArrayList<POI> mPois = model.getPOIs();
											mPoiLayer.setPOIs(mPois, 0);
											mMapView.refreshMap();
											acrossFloorMark(mPois);
										}
									} catch (Exception e) {
									}
								}
							}
				});

	}
	
	/**
	 * 根据分类搜索
	 * 
	 * @param classify
	 */
	@SuppressWarnings("unused")
	private void searchByCategory(String classify) {
		
		// Same flow as the keyword search, but the floor arguments are null and a parse exception
		// prints its stack trace.
		mPoiLayer.clearLayer();
		mMapView.refreshMap();
		clearFloorMark(0);
		mSearchNetworkTask = NetworkService
				.searchCatalogAndFloor(
						curBuildId, null, null,
						classify, new OnNetworkTaskPrepareListener() {
							
							@Override
							public void onNetworkTaskPrepare()
							{
								showProgressBar(true);
							}
						}, new OnNetworkTaskCompleteListener() {

							@Override
							public void onNetworkTaskComplete(String result) {
								showProgressBar(false);
								if (result == null) {
									showMessage(R.string.comm_msg_network_err);
								} else if (!Utils.isEmpty(result)) {
									try {

										POIModel model = new POIModel(result);
										if (model.getPOIs().size() == 0) {
											searchResultDel.setVisibility(View.INVISIBLE);
										} else {
											searchResultDel.setVisibility(View.VISIBLE);
											mPoiLayer.setPOIs(model.getPOIs(), 0);
											acrossFloorMark(model.getPOIs());
											mMapView.refreshMap();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
	}

	/**
	 * 路径导航
	 * 
	 * @param poiStart 起点
	 * @param poiEnd 终点
	 * @param poiRoutes 途经点
	 */
	@SuppressWarnings("unused")
	private void routeNavigate(final AbstractPOI poiStart, AbstractPOI poiEnd,
			ArrayList<AbstractPOI> poiRoutes) {
		// The old route and its marks are cleared before the endpoints are checked, so a call with
		// a missing endpoint still removes the previous route.
		clearFloorMark(1);
		mRouteLayer.clearLayer();
		mMapView.refreshMap();
		if (poiStart == null) {
			showMessage(R.string.map_route_start_alert);
		} else if (poiEnd == null) {
			showMessage(R.string.map_route_end_alert);
		} else {
			if (poiRoutes == null) {
				poiRoutes = new ArrayList<AbstractPOI>();
			}

			// Cancels a route request that is still running, so an older response cannot arrive
			// after the new one.
			if (mNavigateNetworkTask != null) {
				 mNavigateNetworkTask.cancel();
			}

			mNavigateNetworkTask = NetworkService.fetchRoute(
							curBuildId, poiStart, poiEnd,
							poiRoutes, new OnNetworkTaskPrepareListener() {

								@Override
								public void onNetworkTaskPrepare() {
									showProgressBar(true);
								}
					}, new OnNetworkTaskCompleteListener() {

								@Override
								public void onNetworkTaskComplete(
										String result) {
									// Resets startFlag on every response, including errors.
									startFlag = -1;
									showProgressBar(false);
									if (result == null) {
										showMessage(R.string.comm_msg_network_err);
									} else if (Utils.isEmpty(result)) {
										showMessage(R.string.map_route_not_result);
									} else {
										try {
											
											NavigateModel model = new NavigateModel(result);
											// A response that parses but contains no points is
											// reported the same way as an empty one.
											if (model.getNavigatePoints().size() < 1) {
												showMessage(R.string.map_route_not_result);
											} else {
												mRouteLayer.setDistance(model.getDistance());
												Float.valueOf(model.getDistance());
												// If setting the points fails, the trace is printed
												// and the code still goes on to read the layer's
												// navi map and key points.
												try {
													mRouteLayer.setNavigatePoints(model.getNavigatePoints());
												} catch (Exception e) {
													e.printStackTrace();
												}
												
												HashMap<Integer, ArrayList<NavigatePoint>> hashMap = mRouteLayer.getNaviMap();
												// The key points select which segment lists of the
												// navi map appear in the description panel.
												ArrayList<NavigatePoint> mkeyPoints = mRouteLayer.getKeyNavigatePoints();
												
												// 路线导航 路线跨层标记
												acrossFloorMark2(model.getNavigatePoints());
												
												// 路线指引
												if (mkeyPoints.size() > 0
														&& null != routeDescList) {

													// The description panel is filled and shown, and the
													// route panel hidden, only when there are key
													// points. The search button then switches to delete
													// mode.
													initRouteDescPanelData(hashMap, mkeyPoints);
													routeBtnDescOpen.setVisibility(View.VISIBLE);
													hideRoutePanel();
													showRouteDescPanel();
													routeSearch.setTag("clean");
												}
												
												// Moves the selector to the start point's floor and
												// loads that floor. A floor outside the five known
												// values leaves the selector unchanged but is still
												// passed to switchMap.
												if ("F1"
														.equals(poiStart.getFloor())) {
													switchFloor(R.id.map_f1);
												} else if ("F2"
														.equals(poiStart.getFloor())) {
													switchFloor(R.id.map_f2);
												} else if ("F2.5"
														.equals(poiStart.getFloor())) {
													switchFloor(R.id.map_f2_half);
												} else if ("F3"
														.equals(poiStart.getFloor())) {
													switchFloor(R.id.map_f3);
												} else if ("F4"
														.equals(poiStart.getFloor())) {
													switchFloor(R.id.map_f4);
												}
												switchMap(curBuildId,
														poiStart.getFloor());
		
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
					});
		}
	}

	private void showRoutePanel() {
		// Runs only while the open button is visible, that is, while the panel is hidden. The
		// slide-down animation then shows the panel.
		if (routeBtnOpen.getVisibility() == View.VISIBLE) {
			mapRoutePanel.setVisibility(View.VISIBLE);
			routeBtnOpen.setVisibility(View.INVISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.comm_panel_show_direction_down);
			mapRoutePanel
					.startAnimation(animation);

		}
	}

	/**
	 * Always animates. At the end the panel becomes GONE and the open button comes back.
	 */
	private void hideRoutePanel() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.comm_panel_hide_direction_down);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mapRoutePanel.setVisibility(View.GONE);
				routeBtnOpen.setVisibility(View.VISIBLE);
			}

		});
		mapRoutePanel.startAnimation(animation);
	}
	
	private void showRouteDescPanel() {
		// Runs only while the open button is visible. The panel slides in from minus its width to
		// 0 over 300 ms; if the panel has not been laid out yet, its width is 0 and it does not
		// move.
		if (routeBtnDescOpen.getVisibility() == View.VISIBLE) {
			routeBtnDescOpen.setVisibility(View.GONE);
		
			routeDescPanelContainer.setVisibility(View.VISIBLE);
			ObjectAnimator oa = ObjectAnimator.ofFloat(routeDescPanel,
					"translationX", -routeDescPanel.getWidth(), 0);
			oa.setDuration(300);
			oa.start();
		}
	}

	private void hideRouteDescPanel() {
		// Runs only while the panel is showing, that is, while the open button is not VISIBLE. It
		// slides the panel out, then hides the container when the animation ends.
		if (routeBtnDescOpen.getVisibility() != View.VISIBLE) {
			ObjectAnimator oa = ObjectAnimator.ofFloat(routeDescPanel,
					"translationX", 0, -routeDescPanel.getWidth());
			oa.setDuration(300);
			oa.start();
			oa.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (isShowRouteBtnDescOpen == true) {
						routeBtnDescOpen.setVisibility(View.VISIBLE);
						routeDescPanelContainer.setVisibility(View.GONE);
					} else {
						routeDescPanelContainer.setVisibility(View.GONE);
						isShowRouteBtnDescOpen = true;
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
		}
	}

	/**
	 * kl must not be empty, because its first and last items label the start and end;
	 * routeNavigate checks its size first. For each key point it looks up the segment list under
	 * the point's id and adds every point except the last one. For example, lists of 3 and 2
	 * points give 2 + 1 = 3 rows, and the total is the sum of those 3 distances.
	 */
	private void initRouteDescPanelData(
			HashMap<Integer, ArrayList<NavigatePoint>> hashMap,
			ArrayList<NavigatePoint> kl) {
		TextView startDesc = (TextView) findViewById(R.id.map_route_descs_begin);
		startDesc.setText(kl.get(0).gettrueName());
		TextView endDesc = (TextView) findViewById(R.id.map_route_descs_end);
		endDesc.setText(kl.get(kl.size() - 1).gettrueName());
		sAdapter = new MapRouteAdapter(this);
		int totalDistance = 0;
		for (int i = 0; i < kl.size(); i++) {
			NavigatePoint point = kl.get(i);
			ArrayList<NavigatePoint> list = hashMap
					.get(point.getId());
			if (list != null) {
				for (int j = 0; j < list.size() - 1; j++) {
					NavigatePoint innerPoint = list.get(j);
					sAdapter.add(innerPoint);
					totalDistance += innerPoint.getDistance();
				}

			}
		}
		routeDisTotal.setText(getString(R.string.map_route_total,
				totalDistance));
		routeDescList.setAdapter(sAdapter);
		// A tap builds a throwaway view whose id is the row's floor button and passes it to
		// onFloorSelected, reusing the floor-switching path. A pin is then placed at the row's
		// point. An unknown floor leaves the view without an id, so the current floor is reloaded.
		routeDescList.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
				NavigatePoint point = (NavigatePoint) sAdapter
								.getItem(arg2);
				String floor = point.getFloor();
				View v = new TextView(MapActivity.this);
				if ("F1".equals(floor)) {
					v.setId(R.id.map_f1);
				} else if ("F2".equals(floor)) {
					v.setId(R.id.map_f2);
				} else if ("F2.5".equals(floor)) {
					v.setId(R.id.map_f2_half);
				} else if ("F3".equals(floor)) {
					v.setId(R.id.map_f3);
				} else if ("F4".equals(floor)) {
							v.setId(R.id.map_f4);
						}
				onFloorSelected(v);
				mPinLayer.setPin(point.getX(), point.getY(), point.getFloor());
					}
				});
			}

	// 切换地图
	private void switchMap(String buildId, String keyICollection) {
		// Every building or floor change goes through here. It loads the config for the pair,
		// resets the scale and redraws the map.
		mMapView.initMapConfig(buildId, keyICollection);
		mMapView.initScale();
		mMapView.refreshMap();
	}

	@SuppressWarnings("unused")
	public void setMap() // 设置地图
	{

	}

	@Override
	public void onItemClickEnd(PopupWindowItem popup) {
		// Called by the terminal popup and by onTaskEnd. title must not be null when this runs.
		// Each known pair sets the building, shows only its selector, hides its marks and chooses
		// a default floor: PVG T1 F3, PVG T2 F4, SHA T1 F2, SHA T2 F3. An unknown pair keeps the
		// building and floor but still goes through the reset below.
		airport = popup.airport;
		terminal = popup.terminal;
		title.setText(popup.content);
		if ("PVG".equals(airport) && "T1".equals(terminal)) {
			curBuildId = PVG_T1_BUILD_ID;
			pvgT1Floor.setVisibility(View.VISIBLE);
			pvgT2Floor.setVisibility(View.GONE);
			shaT1Floor.setVisibility(View.GONE);
			shaT2Floor.setVisibility(View.GONE);
			pvgT1Floor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
			pvgT1Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
			pvgT1Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
			floor = "F3";
			switchFloor(R.id.map_f3);
			pvgT1Floor.findViewById(R.id.map_f3).setSelected(true);
		} else if ("PVG"
					.equals(airport)
					&& "T2".equals(terminal)) {
			curBuildId = PVG_T2_BUILD_ID;
			pvgT1Floor.setVisibility(View.GONE);
			pvgT2Floor.setVisibility(View.VISIBLE);
			shaT1Floor.setVisibility(View.GONE);
			shaT2Floor.setVisibility(View.GONE);
			pvgT2Floor.findViewById(R.id.map_f4_mark).setVisibility(View.INVISIBLE);
			pvgT2Floor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
			pvgT2Floor.findViewById(R.id.map_f2_half_mark).setVisibility(View.INVISIBLE);
			pvgT2Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
			pvgT2Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
			floor = "F4";
			switchFloor(R.id.map_f4);
			pvgT2Floor.findViewById(R.id.map_f4).setSelected(true);
		} else if ("SHA"
					.equals(airport)
					&& "T1".equals(terminal)) {
			curBuildId = SHA_T1_BUILD_ID;
			pvgT1Floor.setVisibility(View.GONE);
			pvgT2Floor.setVisibility(View.GONE);
			shaT1Floor.setVisibility(View.VISIBLE);
			shaT2Floor.setVisibility(View.GONE);
			shaT1Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
			shaT1Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
			floor = "F2";
			switchFloor(R.id.map_f2);
			shaT1Floor.findViewById(R.id.map_f2).setSelected(true);
		} else if ("SHA"
					.equals(airport)
					&& "T2".equals(terminal)) {
			curBuildId = SHA_T2_BUILD_ID;
			pvgT1Floor.setVisibility(View.GONE);
			pvgT2Floor.setVisibility(View.GONE);
			shaT1Floor.setVisibility(View.GONE);
			shaT2Floor.setVisibility(View.VISIBLE);
			shaT2Floor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
			shaT2Floor.findViewById(R.id.map_f2_half_mark).setVisibility(View.INVISIBLE);
			shaT2Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
			shaT2Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
			floor = "F3";
			switchFloor(R.id.map_f3);
			shaT2Floor.findViewById(R.id.map_f3).setSelected(true);
		}
		// Any route is deleted and the map layer erased before the new building is loaded.
		routeDelete();
		searchResultDel.setVisibility(View.INVISIBLE);
		mMapView.eraseMapLayer();
		switchMap(curBuildId, floor);
	}

	@SuppressWarnings("unused")
	public void onCategrayChage(View v) {
		// Each category button sends its own category code to searchByCategory. Any other view id
		// is ignored.
		switch (v.getId()) {
			case R.id.map_categray_ask:
				searchByCategory("804");
				break;
			case R.id.map_categray_wash:
				searchByCategory("801");
				break;
			case R.id.map_categray_luggage:
				searchByCategory("503");
				break;
			case R.id.map_categray_medical:
				searchByCategory("807");
				break;
			case R.id.map_categray_bank:
				searchByCategory("805");
				break;
	
			default:
				break;
			}
	}

	/**
	 * 处理选中楼层
	 */
	public void onFloorSelected(View v) {
		// Sets floor only for the five known floor ids. The selector is then updated and the map
		// reloaded on the current building; a switchMap failure is printed, not thrown.
		switch (v.getId()) {
			case R.id.map_f3:
				if (!"F3".equals(floor)) {
					floor = "F3";
				}
				break;
			case R.id.map_f2:
				if (!"F2".equals(floor)) {
					floor = "F2";
				}
				break;
			case R.id.map_f1:
				if (!"F1".equals(floor)) {
					floor = "F1";
				}
				break;
			case R.id.map_f4:
				if (!("F4".equals(floor))) {
					floor = "F4";
				}
				break;
			case R.id.map_f2_half:
				if (!("F2.5".equals(floor))) {
					floor = ("F2.5");
				}
				break;
			default:
				break;
		}
		switchFloor(v.getId());
		try {
			
			switchMap(curBuildId, floor);
		} catch (Exception e) {
		
			e.printStackTrace();
		}

	}

	/**
	 * Only the selector of the current airport and terminal changes state. Pairs not handled here
	 * do nothing; for example, map_f3 with SHA T1 and map_f4 outside PVG T2 leave all buttons
	 * unchanged.
	 */
	private void switchFloor(int id) {
		switch (id) {
			case R.id.map_f3:
				if ("PVG".equals(airport) && "T1".equals(terminal)) {
					pvgT1Floor.findViewById(R.id.map_f1).setSelected(false);
					pvgT1Floor.findViewById(R.id.map_f2).setSelected(false);
					pvgT1Floor.findViewById(R.id.map_f3).setSelected(true);
				} else if ("PVG".equals(airport) && "T2".equals(terminal)) {
					pvgT2Floor.findViewById(R.id.map_f1).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f2).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f2_half).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f3).setSelected(true);
					pvgT2Floor.findViewById(R.id.map_f4).setSelected(false);
				} else if ("SHA".equals(airport) && "T2".equals(terminal)) {
					shaT2Floor.findViewById(R.id.map_f1).setSelected(false);
					shaT2Floor.findViewById(R.id.map_f2).setSelected(false);
					shaT2Floor.findViewById(R.id.map_f2_half).setSelected(false);
					shaT2Floor.findViewById(R.id.map_f3).setSelected(true);
				}
				break;
			case R.id.map_f2:
				if ("PVG".equals(airport) && "T1".equals(terminal)) {
					pvgT1Floor.findViewById(R.id.map_f1).setSelected(false);
					pvgT1Floor.findViewById(R.id.map_f2).setSelected(true);
					pvgT1Floor.findViewById(R.id.map_f3).setSelected(false);
				} else if ("PVG".equals(airport) && "T2".equals(terminal)) {
					pvgT2Floor.findViewById(R.id.map_f1).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f2).setSelected(true);
					pvgT2Floor.findViewById(R.id.map_f2_half).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f3).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f4).setSelected(false);
				} else if ("SHA".equals(airport) && "T1".equals(terminal)) {
					shaT1Floor.findViewById(R.id.map_f1).setSelected(false);
					shaT1Floor.findViewById(R.id.map_f2).setSelected(true);
				} else if ("SHA".equals(airport) && "T2".equals(terminal)) {
					shaT2Floor.findViewById(R.id.map_f1).setSelected(false);
					shaT2Floor.findViewById(R.id.map_f2).setSelected(true);
					shaT2Floor.findViewById(R.id.map_f2_half).setSelected(false);
					shaT2Floor.findViewById(R.id.map_f3).setSelected(false);
					
				}
				break;
			case R.id.map_f1:
				if ("PVG".equals(airport) && "T1".equals(terminal)) {
					pvgT1Floor.findViewById(R.id.map_f1).setSelected(true);
					pvgT1Floor.findViewById(R.id.map_f2).setSelected(false);
					pvgT1Floor.findViewById(R.id.map_f3).setSelected(false);
				} else if ("PVG".equals(airport) && "T2".equals(terminal)) {
					pvgT2Floor.findViewById(R.id.map_f1).setSelected(true);
					pvgT2Floor.findViewById(R.id.map_f2).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f2_half).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f3).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f4).setSelected(false);
				} else if ("SHA".equals(airport) && "T1".equals(terminal)) {
					shaT1Floor.findViewById(R.id.map_f1).setSelected(true);
					shaT1Floor.findViewById(R.id.map_f2).setSelected(false);
				} else if ("SHA".equals(airport) && "T2".equals(terminal)) {
					shaT2Floor.findViewById(R.id.map_f1).setSelected(true);
					shaT2Floor.findViewById(R.id.map_f2).setSelected(false);
					shaT2Floor.findViewById(R.id.map_f2_half).setSelected(false);
					shaT2Floor.findViewById(R.id.map_f3).setSelected(false);
				}
				break;
			case R.id.map_f4:
				if ("PVG".equals(airport) && "T2".equals(terminal)) {
					pvgT2Floor.findViewById(R.id.map_f1).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f2).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f2_half).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f3).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f4).setSelected(true);
				}
				break;
			case R.id.map_f2_half:
				if ("SHA".equals(airport) && "T2".equals(terminal)) {
					shaT2Floor.findViewById(R.id.map_f1).setSelected(false);
					shaT2Floor.findViewById(R.id.map_f2).setSelected(false);
					shaT2Floor.findViewById(R.id.map_f2_half).setSelected(true);
					shaT2Floor.findViewById(R.id.map_f3).setSelected(false);
				} else if ("PVG".equals(airport) && "T2".equals(terminal)) {
					pvgT2Floor.findViewById(R.id.map_f1).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f2).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f2_half).setSelected(true);
					pvgT2Floor.findViewById(R.id.map_f3).setSelected(false);
					pvgT2Floor.findViewById(R.id.map_f4).setSelected(false);
				}
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Each set holds the floors that currently carry marks of its own kind, or is null when there
	 * are none. clearFloorMark compares the two sets.
	 */
	private Set<String> searchFloors; // 查询跨层
	private Set<String> navFloors; // 导航有的楼层
	
	/**
	 * Collects the distinct floors of the results. commAcrossFloorMark only turns marks on, so
	 * earlier marks stay until clearFloorMark removes them.
	 */
	private void acrossFloorMark(ArrayList<POI> mpois) {
		searchFloors = new HashSet<String>();
		for (int i = 0; i < mpois.size(); i++) {
			POI poi = (POI) mpois.get(i);
			searchFloors.add(poi.getFloor());
		}
		commAcrossFloorMark(searchFloors);
	}
	
	/**
	 * Same as acrossFloorMark, but for route points, recorded in navFloors.
	 */
	private void acrossFloorMark2(ArrayList<NavigatePoint> mpois) {
		navFloors = new HashSet<String>();
		for (int i = 0; i < mpois.size(); i++) {
			NavigatePoint poi = (NavigatePoint) mpois.get(i);
			navFloors.add(poi.getFloor());

		}
		commAcrossFloorMark(navFloors);
	}

	/**
	 * Shows the mark of each floor in the set that exists in the current building. Floors the
	 * building lacks are ignored.
	 */
	private void commAcrossFloorMark(Set<String> floors) {
		if (PVG_T1_BUILD_ID.equals(curBuildId)) {
			if (floors.contains("F3")) {
				pvgT1Floor.findViewById(R.id.map_f3_mark).setVisibility(View.VISIBLE);
			}
			if (floors.contains("F2")) {
				pvgT1Floor.findViewById(R.id.map_f2_mark).setVisibility(View.VISIBLE);
			}
			if (floors.contains("F1")) {
				pvgT1Floor.findViewById(R.id.map_f1_mark).setVisibility(View.VISIBLE);
			}
		} else if (PVG_T2_BUILD_ID.equals(curBuildId)) {
			if (floors.contains("F4")) {
				pvgT2Floor.findViewById(R.id.map_f4_mark).setVisibility(View.VISIBLE);
			}
			if (floors.contains("F3")) {
				pvgT2Floor.findViewById(R.id.map_f3_mark).setVisibility(View.VISIBLE);
			}
			if (floors.contains("F2.5")) {
				pvgT2Floor.findViewById(R.id.map_f2_half_mark).setVisibility(View.VISIBLE);
			}
			if (floors.contains("F2")) {
				pvgT2Floor.findViewById(R.id.map_f2_mark).setVisibility(View.VISIBLE);
			}
			if (floors.contains("F1")) {
				pvgT2Floor.findViewById(R.id.map_f1_mark).setVisibility(View.VISIBLE);
			}
		} else if (SHA_T1_BUILD_ID.equals(curBuildId)) {
			if (floors.contains("F2")) {
				shaT1Floor.findViewById(R.id.map_f2_mark).setVisibility(View.VISIBLE);
			}
			if (floors.contains("F1")) {
				shaT1Floor.findViewById(R.id.map_f1_mark).setVisibility(View.VISIBLE);
			}
		} else if (SHA_T2_BUILD_ID.equals(curBuildId)) {
			if (floors.contains("F3")) {
				shaT2Floor.findViewById(R.id.map_f3_mark).setVisibility(View.VISIBLE);
			}
			if (floors.contains("F2.5")) {
				shaT2Floor.findViewById(R.id.map_f2_half_mark).setVisibility(View.VISIBLE);
			}
			if (floors.contains("F2")) {
				shaT2Floor.findViewById(R.id.map_f2_mark).setVisibility(View.VISIBLE);
			}
			if (floors.contains("F1")) {
				shaT2Floor.findViewById(R.id.map_f1_mark).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 0 clears search marks; any other value clears route marks. Floors also listed in the other
	 * set keep their marks. For example, with a search on {F1, F2} and a route on {F2, F3},
	 * clearing the search hides only F1. The cleared set then becomes null.
	 */
	private void clearFloorMark(int searchOrNav) {
		Set<String> floors = new HashSet<String>();
		
		if (searchOrNav == 0) {
			if (null != searchFloors) {
				Iterator<String> iter = searchFloors.iterator();
				while (iter.hasNext()) {
					String floor = iter.next();
					if (null != navFloors && navFloors.contains(floor)) {
						continue;
					}
					floors.add(floor);
				}
				searchFloors = null;
			}
		} else {
			if (null != navFloors) {
				Iterator<String> iter = navFloors.iterator();
				while (iter.hasNext()) {
					String floor = iter.next();
					if (null != searchFloors && searchFloors.contains(floor)) {
						continue;
					}
					floors.add(floor);
				}
				navFloors = null;
			}
		}
		doClearFloorMark(floors);
	}
	
	/**
	 * Hides the marks of the given floors on the current building's selector, then redraws the
	 * map.
	 */
	private void doClearFloorMark(Set<String> floors) {
		if (floors != null) {
			 if (PVG_T1_BUILD_ID.equals(curBuildId)) {
				if (floors.contains("F3")) {
					pvgT1Floor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
				}
				if (floors.contains("F2")) {
					pvgT1Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
				}
				if (floors.contains("F1")) {
					pvgT1Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
				}
			} else if (PVG_T2_BUILD_ID.equals(curBuildId)) {
				if (floors.contains("F4")) {
					pvgT2Floor.findViewById(R.id.map_f4_mark).setVisibility(View.INVISIBLE);
				}
				if (floors.contains("F3")) {
					pvgT2Floor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
				}
				if (floors.contains("F2.5")) {
					pvgT2Floor.findViewById(R.id.map_f2_half_mark).setVisibility(View.INVISIBLE);
				}
				if (floors.contains("F2")) {
					pvgT2Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
				}
				if (floors.contains("F1")) {
					pvgT2Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
				}
			} else if (SHA_T1_BUILD_ID.equals(curBuildId)) {
				if (floors.contains("F2")) {
					shaT1Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
				}
				if (floors.contains("F1")) {
					shaT1Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
				}
			} else if (SHA_T2_BUILD_ID.equals(curBuildId)) {
				if (floors.contains("F3")) {
					shaT2Floor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
				}
				if (floors.contains("F2.5")) {
					shaT2Floor.findViewById(R.id.map_f2_half_mark).setVisibility(View.INVISIBLE);
				}
				if (floors.contains("F2")) {
					shaT2Floor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
				}
				if (floors.contains("F1")) {
					shaT2Floor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
				}
			}
			mMapView.refreshMap();
		}
	}

	/**
	 * Set in prepareUrlVariables and read in onTaskEnd, so the request must have been prepared
	 * before its result is handled.
	 */
	private int searchType = 0;

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// A missing type extra gives 0. A missing flightId puts a null value into the map.
		searchType = getIntent().getIntExtra(SEARCH_TYPE_EXTRA, 0); // 获取查询类型
		urlVariables.put("airportSpot", searchType + "");
		urlVariables.put("flightId", getIntent().getStringExtra(FLIGHTID_EXTRA));
	}

	@Override
	public void onTaskBegin() {
		showProgressBar(true);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskEnd(MapDto result) {
		showProgressBar(false);

		// A result with a non-empty error, or a null list, shows nothing.
		if (null != result && TextUtils.isEmpty(result.error)) {
			if (null != result.myFocusFlightMapList) {
				try {
					// Type 0 needs at least a start and an end, so two entries; other types need
					// one. For example, a single entry with type 0 is ignored.
					if ((result.myFocusFlightMapList.length > 1 && searchType == 0)
							|| (searchType > 0 && result.myFocusFlightMapList.length > 0)) {
						// The first entry chooses the building and floor. Without an idBuild or a
						// floor, nothing is drawn.
						com.obdelia.aps.map.dto.MapDto.POI poi = result.myFocusFlightMapList[0];
						if (null != poi.idBuild && null != poi.floor) {

							AbstractPOI mPOIStart = null;
							AbstractPOI mPOIEnd = null;
							ArrayList<AbstractPOI> mPois = new ArrayList<AbstractPOI>();
							// Entries without both coordinates are skipped. Index 0 becomes the
							// start, index 1 the end, and the rest become waypoints that use their
							// index as id. A parse failure ends the whole handler through the
							// catch below.
							for (int i = 0; i < result.myFocusFlightMapList.length; i++) {
								if (null != result.myFocusFlightMapList[i].xcoord
										&& null != result.myFocusFlightMapList[i].ycoord) {
									if (i == 0) {
										mPOIStart = new POI(i,
												Float.parseFloat(result.myFocusFlightMapList[i].xcoord),
												Float.parseFloat(result.myFocusFlightMapList[i].ycoord),
												result.myFocusFlightMapList[i].nameChinese,
												result.myFocusFlightMapList[i].floor);
									} else if (i == 1) {
										mPOIEnd = new POI(i,
												Float.parseFloat(result.myFocusFlightMapList[i].xcoord),
												Float.parseFloat(result.myFocusFlightMapList[i].ycoord),
												result.myFocusFlightMapList[i].nameChinese,
												result.myFocusFlightMapList[i].floor);
									} else {
										mPois.add(new POI(i,
												Float.parseFloat(result.myFocusFlightMapList[i].xcoord),
												Float.parseFloat(result.myFocusFlightMapList[i].ycoord),
												result.myFocusFlightMapList[i].nameChinese,
												result.myFocusFlightMapList[i].floor));
									}
								}
							}

							// An idBuild that matches none of the four constants leaves the popup
							// fields unset.
							PopupWindowItem popup = new PopupWindowItem();
							if (PVG_T1_BUILD_ID.equals(poi.idBuild)) {
								popup.airport = "PVG";
								popup.terminal = "T1";
								popup.content = getString(R.string.comm_pvg_t1);
							} else if (PVG_T2_BUILD_ID.equals(poi.idBuild)) {
								popup.airport = "PVG";
								popup.terminal = "T2";
								popup.content = getString(R.string.comm_pvg_t2);
							} else if (SHA_T1_BUILD_ID.equals(poi.idBuild)) {
								popup.airport = "SHA";
								popup.terminal = "T1";
								popup.content = getString(R.string.comm_sha_t1);
							} else if (SHA_T2_BUILD_ID.equals(poi.idBuild)) {
								popup.airport = "SHA";
								popup.terminal = "T2";
								popup.content = getString(R.string.comm_sha_t2);
							}
							// Points title at the top bar, so onItemClickEnd writes the terminal
							// name there.
							title = mTextTitle;
							onItemClickEnd(popup);

							// A throwaway view carries the entry's floor id into onFloorSelected,
							// overriding the default floor chosen by onItemClickEnd.
							View v = new TextView(this);

							if ("F1".equals(poi.floor)) {
								v.setId(R.id.map_f1);
							} else if ("F2".equals(poi.floor)) {
								v.setId(R.id.map_f2);
							} else if ("F2.5".equals(poi.floor)) {
								v.setId(R.id.map_f2_half);
							} else if ("F3".equals(poi.floor)) {
								v.setId(R.id.map_f3);
							} else if ("F4".equals(poi.floor)) {
								v.setId(R.id.map_f4);
							}
							onFloorSelected(v);
							// A missing open flag counts as open.
							if (!getIntent().getBooleanExtra(ISOPEN_EXTRA, true)) {
								this.showMessage(R.string.map_not_open);
							} else {
								// SEARCH_TYPE_VALUEMACHINE - 1 equals 0, so only type 0 routes
								// between the points; other types draw just the start, or the end
								// if there is no start.
								if (searchType == (SEARCH_TYPE_VALUEMACHINE - 1)) {
									routeNavigate(mPOIStart, mPOIEnd, mPois);
								} else {
									drawPoi(mPOIStart, mPOIEnd);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses start when it is non-null, otherwise end. The point is added to mMyPois, the whole list
	 * is drawn, and the map is centred on the point. With both null nothing happens.
	 */
	public void drawPoi(AbstractPOI start, AbstractPOI end) {
		
		System.out.println("打了一个点");
		
		if (null != start) {
			mMyPois.add(start);
			mPoiLayer.setPOIs(mMyPois, 0);
			mMapView.setCenter(start.getX(), start.getY());
			mMapView.refreshMap();
		} else if (null != end) {
			mMyPois.add(end);
			mPoiLayer.setPOIs(mMyPois, 0);
			mMapView.setCenter(end.getX(), end.getY());
			mMapView.refreshMap();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onResume() {

		super.onResume();
	
	
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent. Missing coordinates read as 0, and
		// doMapRefresh then ignores the call.
		setIntent(intent);
		System.out.println("MapActivity不是第一次启动");
		float x= getIntent().getFloatExtra("poiX", 0);
		float y= getIntent().getFloatExtra("poiY", 0);
		String name=getIntent().getStringExtra("poiName");
		String floor=getIntent().getStringExtra("poiFloor");
		System.out.println("传值之后--->"+x+"--->"+y+"--->"+name+"--->"+floor);
		doMapRefresh(x, y, name, floor);
	}

	/**
	 * @param x X坐标轴
	 * @param y Y坐标轴
	 * @param name 地点名称
	 * @param floor 所在楼层
	 */
	public void doMapRefresh(float x, float y, String name, String floor)
	{
		// A coordinate of exactly 0, or an empty name or floor, drops the call. Otherwise the
		// floor is loaded on the current building and the selector is moved to it.
		if (x!=0 && y!=0 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(floor)) {

			System.out.println("MapActivity接收传值");
			switchMap(this.curBuildId, floor);
			if (floor.equals("F1")) {
				switchFloor(R.id.map_f1);
			}else if(floor.equals("F2")){
				switchFloor(R.id.map_f2);
			}else if(floor.equals("F2.5")){
				switchFloor(R.id.map_f2_half);
			}else if(floor.equals("F3")){
				switchFloor(R.id.map_f3);
			}else if(floor.equals("F4")){
				switchFloor(R.id.map_f4);
			}
			// The point's role comes from startFlag, the same way the tap layer uses it. With no
			// role set it is just drawn.
			AbstractPOI poi = new POI(1, x, y, name, floor);

			if (startFlag == 0) {
						startPOI = poi;
						routeStart.setText(startPOI.getName());
						showRoutePanel();
						drawPoi(startPOI, null);
					} else if (startFlag == 1) {
						endPOI = poi;
						routeEnd.setText(endPOI.getName());
						showRoutePanel();
						drawPoi(null, endPOI);
					} else {
						drawPoi(poi, null);
					}
			// Clears any tap selection so only the new point remains highlighted.
			mTapPOILayer.setPOI(null);
		}
	}

}
