/*
 * Records where the user parked at one of four terminals (PVG or SHA, T1 or T2): a floor and area
 * picked in a two-step cover-flow popup or a list screen, a note, and a camera photo. onCreate
 * makes the ParkEntity table hold one row per terminal and keeps those rows in four fields, while
 * a separate working parkEntity is filled from the current terminal's row by copy(). saveParkInfo
 * copies the working entity back into the matching row and updates it. The ParkDto request
 * supplies the popup's floors and areas plus tips cached in preferences. A second request fills
 * the guide list, and sharing renders mContainer to a bitmap.
 */
package com.obdelia.aps.park.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiBottomTabActivity;
import com.obdelia.aps.comm.activity.ShareImageActivity;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.comm.data.PopupWindowItem;
import com.obdelia.aps.park.dto.ParkDto;
import com.obdelia.aps.park.dto.ParkGuideDto;
import com.obdelia.aps.park.dto.ShaTrafficDto;
import com.obdelia.aps.park.entity.ParkEntity;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.BitmapUtils;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.PopupWindowUtils;
import com.obdelia.aps.utils.PopupWindowUtils.OnPopupWindowItemClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * The ParkDto type argument and the ParkDto.class handed to the base constructor match the result
 * type received by the onTaskEnd override. The activity itself listens for terminal choices from
 * the title popup (onItemClickEnd) and for taps on guide list rows (onClick).
 */
public class SaveSpacesActivity extends ApiBottomTabActivity<ParkDto> implements
        OnPopupWindowItemClickListener, OnClickListener {

    /**
     * Boolean extra read in onCreate; it defaults to false when the caller does not set it.
     */
    public final static String HAS_BACK_BTN_EXTRA = "SaveSpacesActivity.HAS_BACK_BTN_EXTRA";
    /**
     * Airport code extra read in onCreate into curAirport; the code compares it against "PVG" and
     * "SHA" only.
     */
    public final static String AIRPORT_EXTRA = "SaveSpacesActivity.AIRPORT_EXTRA";

    /**
     * Key under which onTaskEnd stores the last good ParkDto as Gson JSON in the activity's
     * private preferences; loadParkDto reads it back at start-up.
     */
    private final static String PREFS_PARK_DTO = "SaveSpacesActivity.PREFS_PARK_DTO";
    /**
     * Set to false in onTaskBegin and true in onTaskEnd, so it reflects whether the ParkDto
     * request is still running.
     */
    private boolean isLoadingFinish = false;
    /**
     * The current terminal selection. Both are sent as URL variables and decide which per-terminal
     * row the working entity mirrors; onCreate overwrites them from the intent and the literal
     * "T1", and onItemClickEnd changes them.
     */
    private String curAirport = "PVG";
    private String curTerminal = "T1";
    MyPreferences mMyPrefs;

    /**
     * ORMLite dao for ParkEntity rows keyed by Integer, obtained in onCreate.
     */
    Dao<ParkEntity, Integer> dao;
    /**
     * The four per-terminal objects hold the stored rows; parkEntity is a separate working object
     * that copy() fills from one of them, so editing parkEntity leaves the rows unchanged until
     * saveParkInfo copies it back and updates the database.
     */
    ParkEntity parkEntity, pvg_t1_parkEntity, pvg_t2_parkEntity,
            sha_t1_parkEntity, sha_t2_parkEntity;
    /**
     * Last successful ParkDto. onRemember builds the floor list from floorList and the area list
     * from floorList[position].areaList; onItemClickEnd clears floorList so a new terminal never
     * shows the old terminal's floors.
     */
    ParkDto parkDto;

    // -------------------------------------------------------
    // Intent extras
    // -------------------------------------------------------
    public static final String TITLE_EXTRA = "SaveSpacesActivity.TITLE_EXTRA";
    public static final String PARKENTITY_EXTRA = "SaveSpacesActivity.PARKENTITY_EXTRA";

    /**
     * Created on the first onRemember call and reused afterwards; every path that dismisses it
     * also resets curIndex to 1.
     */
    private PopupWindow locationPopupWindow;
    /**
     * These two are shown alternately: the remember button when no floor is stored, the location
     * block once one is.
     */
    View rememberMeView, locationView;
    private TextView floorText, areaText;
    private TextView title, time;
    private View deleteBtn;

    @InjectView(R.id.park_guide)
    private View guideView;

    @InjectView(R.id.share)
    private View shareView;

    @InjectView(R.id.park_parking_info)
    private EditText parkingInfo;

    @InjectView(R.id.park_parking_info_save)
    private Button saveParkingInfo;

    /**
     * Close button for the tips banner; adsView holds the banner and adsTextView the warmTips text
     * set by rend.
     */
    @InjectView(R.id.park_ads_del)
    private ImageView adsDelBtn;
    @InjectView(R.id.park_ads_text)
    private TextView adsTextView;
    @InjectView(R.id.park_ads)
    private View adsView;

    // Now create a helper that creates the gallery view and ties it to the
    // data.
    GalleryAdapter gallyAdapter;
    /**
     * Cover-flow gallery inside locationPopupWindow, fed by gallyAdapter; both are null until
     * onRemember first runs, which onItemClickEnd checks before use.
     */
    FancyCoverFlow mGallery;

    /**
     * Step of the two-step choice in the popup: 1 means the floor list is showing and a tap picks
     * a floor, 2 means the area list is showing and a tap picks an area.
     */
    int curIndex = 1;
    /**
     * For SHA T2 only, maps area labels of the current floor (P6 or P7) to drawable ids. initData
     * and the floor tap fill it; the area tap and getCoverFlowItem look labels up in it, so keys
     * must equal the area text exactly, such as "BM1" on P6.
     */
    Map<String, Integer> parkingIcos = new HashMap<String, Integer>();

    @InjectView(R.id.park_container)
    private LinearLayout mContainer;

    /**
     * Title block that doPrepareShare shows just before capture and doShare hides right after, so
     * it appears only in the shared image.
     */
    @InjectView(R.id.park_title_container)
    private LinearLayout mTitleContainer;
    @InjectView(R.id.park_share_time)
    private TextView mShareTime;

    /**
     * Created in onCreate on the main thread; doPrepareShare posts the capture to it so it runs
     * after the pending layout.
     */
    private Handler mHandler;

    @InjectView(R.id.guide)
    private TextView mParkGuide;

    /**
     * Takes the tag and click listener of the first guide entry when showGuideList builds a
     * non-empty list.
     */
    @InjectView(R.id.daohang)
    private TextView mParkGuideDH;

    @InjectView(R.id.jiao_shi)
    private TextView mParkJS;

    /**
     * Container for the rows that showGuideList builds, one per guide entry.
     */
    @InjectView(R.id.park_guide_list_layout)
    private LinearLayout mParkGuideList;

    @InjectView(R.id.park_share)
    private TextView mParkShare;

    /**
     * 交通管制信息获取
     */
    private ApiAsyncTask<ShaTrafficDto> mDetailTask;
    private ApiAsyncTask<ParkGuideDto> mParkGuideTask; // 停车指南列表。
    /**
     * Replaced only by a response whose guideList is non-null, and handed to ParkGuideListActivity
     * through its static field on click.
     */
    private ParkGuideDto mParkListDto; // 停车指南列表数据。
    /**
     * Activity-private preferences holding the cached ParkDto JSON; assigned in onCreate before
     * loadParkDto and before the request whose onTaskEnd writes to it.
     */
    private SharedPreferences mPrefs;

    /**
     * Hands the response class to the base, matching the ParkDto type argument.
     */
    public SaveSpacesActivity() {
        super(ParkDto.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base must run first, as onCreate then uses the base views mBtnTopLeft and
        // mBtnTopRight.
        super.onCreate(savedInstanceState);
        // 隐藏返回按钮。
        if (!getIntent()
                .getBooleanExtra(HAS_BACK_BTN_EXTRA, false))
            mBtnTopLeft.setVisibility(View.INVISIBLE);
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopRight.setVisibility(View.INVISIBLE);

        // Sets the layout before any findViewById call and before the injected views are used.
        setContentView(R.layout.park_savespaces);

        mMyPrefs = MyApplication.getInstance().getMyPrefs();

        // Built on the main thread here, so posted Runnables run on the UI thread.
        mHandler = new Handler();

        // -------------------------------------------------------
        // Restore state
        // -------------------------------------------------------
        if (savedInstanceState != null) {
            // Restores the photo path and terminal selection saved by onSaveInstanceState.
            mPhotoPath = savedInstanceState
                    .getString("mPhotoPath");
            curAirport = savedInstanceState.getString("airport");
            curTerminal = savedInstanceState.getString("terminal");
        }

        // -------------------------------------------------------
        // Read intent extras
        // -------------------------------------------------------
        Intent intent = getIntent();
        // The airport comes from the intent and the terminal starts at T1. With no AIRPORT_EXTRA
        // curAirport is null: no terminal branch below matches, so initData is not called, and
        // initTitle treats it like an empty code.
        curAirport = intent.getStringExtra(AIRPORT_EXTRA);
        curTerminal = "T1";
        System.out.println(curAirport + "-->停车助手terminal--2-->" + curTerminal);
        // -------------------------------------------------------
        // Init views and events
        // -------------------------------------------------------
        findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);

        // Working entity for the current airport; its fields are overwritten below by copy() from
        // the matching stored row.
        parkEntity = new ParkEntity(curAirport, "T1");

        try {
            dao = MyApplication.getInstance().getMyDbHelper()
                    .getDao(ParkEntity.class);

            // Loads every row; the code expects exactly one per terminal.
            List<ParkEntity> parkEntities = dao.queryForAll();

            // 删除表中现有数据，并初始四个停车助手数据
            if (parkEntities == null || parkEntities.size() != 4) {
                // Any count other than four, such as the empty table on first launch, makes it
                // delete what exists and create four blank rows. These created objects become the
                // per-terminal fields that saveParkInfo later passes to update().
                dao.delete(parkEntities); // 先删除所有数据，之后再进来就从数据库中获取了

                pvg_t1_parkEntity = new ParkEntity("PVG", "T1");
                pvg_t2_parkEntity = new ParkEntity("PVG", "T2");
                sha_t1_parkEntity = new ParkEntity("SHA", "T1");
                sha_t2_parkEntity = new ParkEntity("SHA", "T2");

                dao.create(pvg_t1_parkEntity);
                dao.create(pvg_t2_parkEntity);
                dao.create(sha_t1_parkEntity);
                dao.create(sha_t2_parkEntity);

                // copy() carries the stored date into the working entity.
                parkEntity = copy(pvg_t1_parkEntity, parkEntity);
            } else {
                // 数据库中已存在四个航站楼的数据，直接获取
                for (int i = 0; i < 4; i++) {
                    // Each of the four rows is matched by airport and terminal; a row with any
                    // other pair leaves its field unassigned.
                    ParkEntity park = parkEntities.get(i);
                    if ("PVG".equals(park.airport) && "T1".equals(park.terminal)) {
                        pvg_t1_parkEntity = parkEntities.get(i);
                        parkEntity = copy(pvg_t1_parkEntity, parkEntity);
                    } else if ("PVG".equals(park.airport)
                            && "T2".equals(park.terminal)) {
                        pvg_t2_parkEntity = parkEntities.get(i);
                    } else if ("SHA".equals(park.airport)
                            && "T1".equals(park.terminal)) {
                        sha_t1_parkEntity = parkEntities.get(i);
                    } else if ("SHA".equals(park.airport)
                            && "T2".equals(park.terminal)) {
                        sha_t2_parkEntity = parkEntities.get(i);
                    }
                }

            }
        } catch (SQLException e) {
            // On a database error the stack trace is printed and start-up continues with whatever
            // per-terminal fields were already set.
            e.printStackTrace();
        }

        // Views looked up by id here are fields used by initData, onRemember, onDelete and
        // onActivityResult.
        floorText = (TextView) findViewById(R.id.park_floor);
        areaText = (TextView) findViewById(R.id.park_area);
        deleteBtn = findViewById(R.id.park_delete);
        time = (TextView) findViewById(R.id.park_remember_time);
        rememberMeView = findViewById(R.id.park_remember);
        locationView = findViewById(R.id.park_location_detail);
        // 停车助手 照片预览
        mImageView = (ImageView) findViewById(R.id.park_photo);

        // initTitle reads curAirport and curTerminal, so it runs after they are settled; it also
        // builds the terminal popup.
        initTitle();

        // Picks the current terminal's row: initData fills the views from it and copy() makes the
        // working entity mirror it. Example: AIRPORT_EXTRA "SHA" with terminal "T1" selects
        // sha_t1_parkEntity; since onCreate always sets T1, only T1 branches match here.
        if ("PVG".equals(curAirport) && "T1".equals(curTerminal)) {
            initData(pvg_t1_parkEntity);
            parkEntity = copy(pvg_t1_parkEntity, parkEntity);
        } else if ("PVG".equals(curAirport) && "T2".equals(curTerminal)) {
            initData(pvg_t2_parkEntity);
            parkEntity = copy(pvg_t2_parkEntity, parkEntity);
        } else if ("SHA".equals(curAirport) && "T1".equals(curTerminal)) {
            initData(sha_t1_parkEntity);
            parkEntity = copy(sha_t1_parkEntity, parkEntity);
        } else if ("SHA".equals(curAirport) && "T2".equals(curTerminal)) {
            initData(sha_t2_parkEntity);
            parkEntity = copy(sha_t2_parkEntity, parkEntity);
        }

        // Closing the tips banner only hides it; onTaskEnd shows it again when the next response
        // has tips.
        adsDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsView.setVisibility(View.GONE);
            }
        });

        System.out.println(curAirport + "-->停车助手terminal--3-->" + curTerminal);

        // getPreferences gives a file private to this activity, holding the cached ParkDto.
        mPrefs = getPreferences(MODE_PRIVATE);

        // The cached ParkDto only fills the tips text; parkDto itself stays null until a live
        // response arrives, so the floor popup relies on the network result.
        ParkDto sDto = loadParkDto();

        if (sDto != null)
            rend(sDto);

        // -------------------------------------------------------
        // Set event handlers
        // -------------------------------------------------------
        saveParkingInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 编辑框中有数据并且与数据库的停车信息一样时清除，否则保存
                String strCurInfo = parkingInfo.getText().toString();
                // Example: with "B2 12" stored, an edit box reading "B2 12" opens the clear
                // dialog, while "B2 13" saves "B2 13" as the new note. This mirrors how
                // afterTextChanged labels the button.
                if (strCurInfo.length() != 0
                        && strCurInfo.equals(parkEntity.parkingInfo)) {
                    // 清除数据
                    new AlertDialog.Builder(SaveSpacesActivity.this)
                            .setTitle(getString(R.string.park_tip))
                            .setMessage(getString(R.string.park_clean_tip))
                            .setCancelable(false)
                            .setPositiveButton(
                                    getString(R.string.comm_btn_delete),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            saveParkingInfo.setTag("save");
                                            saveParkingInfo
                                                    .setText(R.string.park_save);
                                            // The note is emptied in the working entity before
                                            // saving; the edit box is cleared only when the
                                            // database write succeeds.
                                            parkEntity.parkingInfo = "";
                                            if (saveParkInfo(parkEntity))
                                                parkingInfo.setText("");
                                        }
                                    })
                            .setNegativeButton(
                                    getString(R.string.comm_btn_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).show();
                } else {
                    // 保存数据
                    // 保存数据之前将软件盘隐藏
                    closeSoftKeypad();
                    // An empty box saves nothing and shows no message, yet the keyboard is still
                    // closed and focus cleared.
                    parkEntity.parkingInfo = parkingInfo.getText().toString();
                    if (!TextUtils.isEmpty(parkEntity.parkingInfo)) {
                        if (saveParkInfo(parkEntity)) {
                            showMessage(R.string.park_save_suc);
                            saveParkingInfo.setText(R.string.park_clean);
                            saveParkingInfo.setTag("clean");
                        } else {
                            showMessage(R.string.park_save_fail);
                        }
                    }
                    parkingInfo.clearFocus();
                }
            }
        });

        // 停车指南
        guideView.setOnClickListener(new OnClickListener() {
            // The guide tile and the mParkGuide text both open the parking-situation screen for
            // the current terminal.
            public void onClick(View v) {
                onParkingGuide();
            }
        });

        mParkGuide.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onParkingGuide();
            }
        });

        mParkJS.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Asks the server for the traffic page URL; the result opens a web view.
                onParkingGuideJS();
            }
        });

        shareView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Starts the two-phase share: show title and time, then capture on the next
                // main-thread turn.
                doPrepareShare();
            }
        });

        mParkShare.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Disabled until doShare's onPostExecute re-enables it, so a second tap cannot
                // start another capture meanwhile.
                mParkShare.setEnabled(false);
                doPrepareShare();
            }
        });

        parkingInfo.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            // The label reads clear only when the box holds exactly the stored note; an empty box
            // or any difference shows save.
            public void afterTextChanged(Editable s) {
                // 根据编辑框中内容显示按钮
                if (s.length() == 0
                        || !s.toString().equals(parkEntity.parkingInfo)) {
                    saveParkingInfo.setText(R.string.park_save);
                } else {
                    saveParkingInfo.setText(R.string.park_clean);
                }
            }
        });

        // -------------------------------------------------------
        // Init data
        // -------------------------------------------------------

        execute();

        // The ParkDto request (execute) and the guide-list request start only after mPrefs and all
        // views are ready, since their callbacks use them.
        loadGuideList();

    }

    /**
     * 交通管制信息。
     */
    private void doGetUrl() {
        // Cancels a pending traffic request before starting a new one, so only the latest result
        // can open the web view.
        cancelDetailTask();
        mDetailTask = new ApiAsyncTask<ShaTrafficDto>(this,
                new ApiAsyncTask.OnTaskEventListener<ShaTrafficDto>() {

                    @Override
                    public void prepareUrlVariables(Map<String, String> urlVariables) {
                    }

                    @Override
                    public void onTaskBegin() {
                    }

                    @Override
                    public void onTaskEnd(ShaTrafficDto result) {
                        // A null result or one with an error message is ignored without telling
                        // the user.
                        if (result == null || !TextUtils.isEmpty(result.error)) {
                            return;
                        }
                        // Only a non-empty URL opens the web view.
                        if (result.trafficUrl != null && !result.trafficUrl.equals("")) {
                            stateinit(result.trafficUrl);
                        }
                    }
                }, getString(R.string.flt_traffic_waiting));

        mDetailTask.execute(ShaTrafficDto.class);
    }

    private void cancelDetailTask() {
        if (mDetailTask != null) {
            mDetailTask.cancel();
            mDetailTask = null;
        }
    }

    private void onParkingGuideJS() {
        doGetUrl();
    }

    /**
     * External storage root, read once when the class loads; the camera writes aps_temp.jpg here
     * and onActivityResult reads it back.
     */
    private static final File photoSavePath = Environment.getExternalStorageDirectory();

    private void stateinit(String url) {
        // Opens WebViewActivity with a fixed title string and the URL under the extra keys that
        // activity is given here.
        Intent sIntent = new Intent(SaveSpacesActivity.this,
                WebViewActivity.class);
        sIntent.putExtra("WebViewActivity.TITLE_EXTRA",
                getString(R.string.main_home_menu_item_service1));
        sIntent.putExtra("WebViewActivity.URL_EXTRA", url);
        startActivity(sIntent);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Stores the values that onCreate reads back from savedInstanceState.
        super.onSaveInstanceState(outState);

        // -------------------------------------------------------
        // Save state data
        // -------------------------------------------------------
        outState.putString("mPhotoPath", mPhotoPath);
        outState.putString("airport", curAirport);
        outState.putString("terminal", curTerminal);
    }



    /**
     * Fills the views from one terminal's entity. A null floorStr means no spot is saved, so the
     * "remember" button shows instead of the location block. For SHA T2 floors P6/P7 the area gets
     * its matching icon. Other SHA T2 floors get no icon, but still get the time, photo and note
     * setup below.
     */
    private void initData(ParkEntity parkEntity) {
        // Formats the stored date for the time label as yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (parkEntity.floorStr == null) {
            locationView.setVisibility(View.INVISIBLE);
            rememberMeView.setVisibility(View.VISIBLE);
        } else {
            locationView.setVisibility(View.VISIBLE);
            rememberMeView.setVisibility(View.INVISIBLE);
            floorText.setVisibility(View.VISIBLE);
            floorText.setText(parkEntity.floorStr);
            if (TextUtils.isEmpty(parkEntity.areaStr)) {
                areaText.setVisibility(View.GONE);
            } else {
                areaText.setVisibility(View.VISIBLE);
                areaText.setText(parkEntity.areaStr);
                if ("SHA".equals(curAirport) && "T2".equals(curTerminal)) {
                    // The floor is read back from floorText, which was just set from
                    // parkEntity.floorStr, so it equals the stored floor.
                    if ("P7".equals(floorText.getText().toString())) {
                        parkingIcos.clear();
                        parkingIcos.put("2F/橘子", R.drawable.park_orange);
                        parkingIcos.put("M1/西瓜", R.drawable.park_watermelon);
                        parkingIcos.put("1F/香蕉", R.drawable.park_banan);
                        parkingIcos.put("BM1/葡萄", R.drawable.park_grapes);
                        parkingIcos.put("B1/菠萝", R.drawable.park_pineapple);
                    } else if ("P6".equals(floorText.getText().toString())) {
                        // On P6 the area label gets the red background; P7 keeps whatever
                        // background the label already has.
                        areaText.setBackgroundColor(getResources().getColor(
                                R.color.comm_red));
                        parkingIcos.clear();
                        parkingIcos.put("2F/长颈鹿", R.drawable.park_giraffe);
                        parkingIcos.put("M1/大象", R.drawable.park_elephant);
                        parkingIcos.put("1F/袋鼠", R.drawable.park_kangaroo);
                        parkingIcos.put("BM1", R.drawable.park_zebra);
                        parkingIcos.put("B1/骆驼", R.drawable.park_camel);
                    } else {
                        // An SHA T2 floor other than P6/P7 has no area icons.
                        parkingIcos.clear();
                    }

                    if (!parkingIcos.isEmpty()) {
                    // The icon is scaled to the label height times density. Example: height 40 px,
                    // density 2, bitmap 100 x 50 gives scale 0.8 by 1.6, an 80 x 80 px icon.
                    InputStream is = getResources()
                            .openRawResource(
                                    parkingIcos.get(areaText.getText()
                                            .toString()));
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    Float density = getResources().getDisplayMetrics().density;
                    int src_w = bitmap.getWidth();
                    int src_h = bitmap.getHeight();
                    if (src_w <= 0 || src_h <= 0) {
                        // Returning here also skips the time label, photo and note setup below.
                        return;
                    }
                    float scale_w = (areaText.getHeight() * density) / src_w;
                    float scale_h = (areaText.getHeight() * density) / src_h;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale_w, scale_h);
                    Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, src_w,
                            src_h, matrix, true);
                    BitmapDrawable dr = new BitmapDrawable(dstbmp);
                    areaText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            dr, null);
                    }
                }
            }
            // Shows the time the spot was stored, not the current time.
            time.setText(getString(R.string.park_remember_time)
                    + formater.format(parkEntity.date));
        }

        if (!TextUtils.isEmpty(parkEntity.photoUrl)) {
            // mPhotoPath points at the stored photo so deletePhoto removes this file; the file is
            // decoded at full size.
            mPhotoPath = parkEntity.photoUrl;
            Bitmap bitmap = BitmapFactory.decodeFile(parkEntity.photoUrl, null);
            mImageView.setImageBitmap(bitmap);
            findViewById(R.id.imageView1).setVisibility(View.GONE);
        } else {
            // imageView1 is the placeholder, shown only when no photo is stored.
            findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
            mImageView.setImageBitmap(null);
        }

        // Setting the text fires afterTextChanged, which relabels the button; a non-empty note
        // then forces the clear label and tag.
        parkingInfo.setText(parkEntity.parkingInfo);
        if (!TextUtils.isEmpty(parkEntity.parkingInfo)) {
            saveParkingInfo.setTag("clean");
            saveParkingInfo.setText(R.string.park_clean);
        }
    }

    private void initTitle() {
        // Builds a title label with a drop-down arrow in mFrameRight; it is the anchor
        // PopupWindowUtils uses for the terminal chooser.
        mTextTitle.setVisibility(View.VISIBLE);
        mTextTitle.setText(R.string.main_home_menu_item_park1);
        LinearLayout linear = new LinearLayout(this);

        linear.setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(this); // 标题

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The dimension is truncated to whole pixels; the left padding is two pixels smaller than
        // the right.
        int padding = Float
                .valueOf(getResources().getDimension(R.dimen.comm_padding_xl))
                .intValue();
        title.setPadding(padding - 2, 0, padding, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Opaque white as ARGB.
        title.setTextColor(0xffffffff);
        title.setLayoutParams(titleParams);
        // Any PVG code shows the PVG T1 label and SHA T1 shows its label; other pairs leave the
        // title empty until onItemClickEnd sets it.
        if ("PVG".equals(curAirport)) {
            title.setText(getString(R.string.comm_pvg_t1));
        } else if ("SHA".equals(curAirport) && "T1".equals(curTerminal)) {
            title.setText(getString(R.string.comm_sha_t1));
        }

        Drawable drawable = getResources().getDrawable(
                R.drawable.flight_arrow01);
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
                null);
        title.setCompoundDrawablePadding(0);
        linear.addView(title);

        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsRight.gravity = Gravity.CENTER_VERTICAL;
        mFrameRight.addView(linear);
        mFrameRight.setLayoutParams(paramsRight);
        mFrameRight.setVisibility(View.VISIBLE);

        // The activity is passed as listener, so a choice in this popup arrives in onItemClickEnd.
        PopupWindowUtils popUpWindow = new PopupWindowUtils(curAirport,
                curTerminal, title, this);
        // The first numeric argument depends on the airport: a null or empty code, PVG and SHA
        // each pass their own value, and any other code sets up no popup.
        if (TextUtils.isEmpty(curAirport)) {
            popUpWindow.doPopupWindow(this, 3, 0, 1);
        } else if ("PVG".equals(curAirport)) {
            popUpWindow.doPopupWindow(this, 8, 0, 1);
        } else if ("SHA".equals(curAirport)) {
            popUpWindow.doPopupWindow(this, 7, 0, 1);
        }

    }

    /**
     * 停车指南
     */
    public void onParkingGuide() {
        // Passes the current airport and terminal under the extra keys the parking-situation
        // screen reads here.
        Intent sIntent = new Intent(SaveSpacesActivity.this, ParkingSituationActivity.class);
        sIntent.putExtra("ParkingSituationActivity.AIRPORT_EXTRA", curAirport);
        sIntent.putExtra("ParkingSituationActivity.TERMINAL_EXTRA", curTerminal);
        startActivity(sIntent);
    }
    /**
     * 将停车位信息保存到数据库
     *
     * @return 是否保存成功
     */
    public boolean saveParkInfo(ParkEntity parkEntity) {
        try {
            // Copies the working entity into the row object for its airport and terminal and
            // updates that row; a pair matching no row writes nothing yet still returns true. Only
            // an SQLException yields false.
            Dao<ParkEntity, Integer> parkDao = MyApplication.getInstance().getMyDbHelper().getDao(ParkEntity.class);
            if ("PVG".equals(parkEntity.airport)
                    && "T1".equals(parkEntity.terminal)) {
                pvg_t1_parkEntity = copy(parkEntity, pvg_t1_parkEntity);
                parkDao.update(pvg_t1_parkEntity);
            } else if ("PVG".equals(parkEntity.airport)
                    && "T2".equals(parkEntity.terminal)) {
                pvg_t2_parkEntity = copy(parkEntity, pvg_t2_parkEntity);
                parkDao.update(pvg_t2_parkEntity);
            } else if ("SHA".equals(parkEntity.airport)
                    && "T1".equals(parkEntity.terminal)) {
                sha_t1_parkEntity = copy(parkEntity, sha_t1_parkEntity);
                parkDao.update(sha_t1_parkEntity);
            } else if ("SHA".equals(parkEntity.airport)
                    && "T2".equals(parkEntity.terminal)) {
                sha_t2_parkEntity = copy(parkEntity, sha_t2_parkEntity);
                parkDao.update(sha_t2_parkEntity);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onRememberList(View view) {
        // Opens the floor/area list screen; onActivityResult handles its answer under REQUESTCODE
        // with result code 2000.
        Intent mIntent = new Intent(getApplicationContext(), ExpandableList.class);
        mIntent.putExtra("curAirport", curAirport);
        mIntent.putExtra("curTerminal", curTerminal);
        startActivityForResult(mIntent, REQUESTCODE);
    }

    /**
     * 记住停车位
     */
    public void onRemember(View view) {
        if (locationPopupWindow == null) {
            // The first call builds the popup, its gallery and item listener once; later calls
            // take the else branch and only reload the floor list.
            View myLocationView = LayoutInflater.from(this)
                    .inflate(R.layout.park_location_layer, null);
            locationPopupWindow = new PopupWindow(myLocationView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            gallyAdapter = new GalleryAdapter();
            new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            mGallery = (FancyCoverFlow) myLocationView
                    .findViewById(R.id.gallery_park_flow);
            // Semi-transparent black behind the gallery cells.
            mGallery.setBackgroundColor(Color.parseColor("#b0000000"));
            mGallery.setSpacing(40);
            mGallery.setFadingEdgeLength(0);
            mGallery.setGravity(Gravity.CENTER_VERTICAL);

            // Without a live ParkDto the adapter keeps whatever children it had, possibly none
            // after a terminal switch, so the popup can open empty.
            if (parkDto != null && parkDto.floorList != null) {
                String[] floors = new String[parkDto.floorList.length];
                for (int i = 0; i < parkDto.floorList.length; i++) {
                    floors[i] = parkDto.floorList[i].floor;
                }
                gallyAdapter.setChilds(floors);
            }
            gallyAdapter.setBackGround(R.drawable.parking_blueblocks);
            mGallery.setAdapter(gallyAdapter);
            mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Scrolls back to the first cell so the next list starts from the beginning.
                    mGallery.setSelection(0);
                    String floorTextStr = ((TextView) view
                            .findViewById(R.id.text1)).getText().toString();
                    // Floor step. SHA T1, and SHA T2 floors P5 or P8, have no area step: the popup
                    // closes and curIndex returns to 1. Other floors load the tapped floor's areas
                    // and move to step 2.
                    if (curIndex == 1) {
                        curIndex = 2;
                        if (curAirport.equals("SHA") && curTerminal.equals("T1")) {
                            locationPopupWindow.dismiss();
                            curIndex = 1;
                        } else if (

                                curAirport
                                        .equals("SHA")
                                && curTerminal
                                .equals("T2")
                                && ("P5".equals(floorTextStr) || "P8"
                                .equals(floorTextStr))) {
                            locationPopupWindow.dismiss();
                            curIndex = 1;
                        } else {
                            // position indexes floorList directly, because the adapter was given
                            // the floors in floorList order.
                            ParkDto.Area[] areaList = parkDto.floorList[position].areaList;
                            if (areaList != null) {
                                String[] areas = new String[areaList.length];
                                for (int i = 0; i < areaList.length; i++) {
                                    areas[i] = areaList[i].area;
                                }
                                gallyAdapter.setChilds(areas);
                            }
                        }
                        // Runs for every floor tap, including those that already closed the popup:
                        // the floor is stored with a fresh date right away, before any area is
                        // chosen.
                        gallyAdapter.setBackGround(R.drawable.parking_greenblocks);
                        gallyAdapter.notifyDataSetChanged();
                        floorText.setText(((TextView) view
                                .findViewById(R.id.text1)).getText());
                        floorText.setVisibility(View.VISIBLE);
                        parkEntity.floorStr = floorText.getText().toString();
                        parkEntity.date = new Date();
                        saveParkInfo(parkEntity);
                        // For SHA T2 the floor decides the area icon map, which the area step and
                        // the gallery cells read.
                        if ("SHA".equals(curAirport)
                                && "T2".equals(curTerminal)) {
                            if ("P7".equals(floorText.getText().toString())) {
                                parkingIcos.clear();
                                parkingIcos.put("2F/橘子", R.drawable.park_orange);
                                parkingIcos.put("M1/西瓜",
                                        R.drawable.park_watermelon);
                                parkingIcos.put("1F/香蕉", R.drawable.park_banan);
                                parkingIcos.put("BM1/葡萄",
                                        R.drawable.park_grapes);
                                parkingIcos.put("B1/菠萝",
                                        R.drawable.park_pineapple);
                            } else if ("P6".equals(floorText.getText()
                                    .toString())) {
                                // P6 areas use blue cells instead of the green set above for the
                                // area step.
                                gallyAdapter
                                        .setBackGround(R.drawable.parking_blueblocks);
                                parkingIcos.clear();
                                parkingIcos.put("2F/长颈鹿",
                                        R.drawable.park_giraffe);
                                parkingIcos.put("M1/大象",
                                        R.drawable.park_elephant);
                                parkingIcos.put("1F/袋鼠",
                                        R.drawable.park_kangaroo);
                                parkingIcos.put("BM1", R.drawable.park_zebra);
                                parkingIcos.put("B1/骆驼", R.drawable.park_camel);
                            }
                        }
                    } else if (curIndex == 2) {
                        try {
                            // Clears any icon from a previous choice before a new one may be
                            // added.
                            areaText.setCompoundDrawablesWithIntrinsicBounds(
                                    null, null, null, null);
                            curIndex = 1;
                            areaText.setText(((TextView) view
                                    .findViewById(R.id.text1)).getText());
                            // Orange is the default; P6 overrides it with red below.
                            areaText.setBackgroundColor(getResources().getColor(
                                    R.color.comm_orange));
                            if ("SHA".equals(curAirport)
                                    && "T2".equals(curTerminal)) {
                                String floor = floorText.getText().toString();
                                if ("P6".equals(floor) || "P7".equals(floor)) {
                                    if ("P6".equals(floor)) {
                                        areaText.setBackgroundColor(getResources()
                                                .getColor(R.color.comm_red));
                                    }
                                    // Same scaling as in initData: icon size equals label height
                                    // times density.
                                    InputStream is = getResources().openRawResource(
                                            parkingIcos.get(areaText.getText()
                                                    .toString()));
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    Float density = getResources()
                                            .getDisplayMetrics().density;
                                    int src_w = bitmap.getWidth();
                                    int src_h = bitmap.getHeight();
                                    if (src_w <= 0 || src_h <= 0) {
                                        // Returning here leaves the popup open and the area
                                        // unsaved, with curIndex already back at 1.
                                        return;
                                    }
                                    float scale_w = (areaText.getHeight() * density)
                                            / src_w;
                                    float scale_h = (areaText.getHeight() * density)
                                            / src_h;
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scale_w, scale_h);
                                    Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0,
                                            0, src_w, src_h, matrix, true);
                                    BitmapDrawable dr = new BitmapDrawable(dstbmp);
                                    areaText.setCompoundDrawablesWithIntrinsicBounds(
                                            null, null, dr, null);
                                }
                            }
                            areaText.setVisibility(View.VISIBLE);
                            parkEntity.areaStr = areaText.getText().toString();
                            saveParkInfo(parkEntity);
                            // Closing the popup ends the selection; curIndex was reset to 1 at the
                            // start of this step.
                            locationPopupWindow.dismiss();
                        } catch (Exception e) {
                            // 出错时清除已记录的停车位
                            e.printStackTrace();
                            // Any exception in the area step also erases the floor stored in the
                            // floor step and returns the screen to the remember state.
                            if (parkEntity != null) {
                                parkEntity.floorStr = null;
                                parkEntity.areaStr = null;
                                parkEntity.date = null;
                                saveParkInfo(parkEntity);
                            }
                            rememberMeView.setVisibility(View.VISIBLE);
                            locationView.setVisibility(View.INVISIBLE);
                            findViewById(R.id.park_delete).setVisibility(
                                    View.INVISIBLE);
                            findViewById(R.id.park_position_info)
                                    .setVisibility(View.VISIBLE);
                            if (locationPopupWindow != null) {
                                locationPopupWindow.dismiss();
                                curIndex = 1;
                            }
                        }
                    }
                }
            });
        } else {
            // Reused popup: the floor list is rebuilt from the current parkDto and shown with blue
            // cells; curIndex is not reset here.
            if (parkDto != null && parkDto.floorList != null) {
                String[] floors = new String[parkDto.floorList.length];
                for (int i = 0; i < parkDto.floorList.length; i++) {
                    floors[i] = parkDto.floorList[i].floor;
                }
                gallyAdapter.setChilds(floors);
            }
            gallyAdapter.setBackGround(R.drawable.parking_blueblocks);
            gallyAdapter.notifyDataSetChanged();
        }
        // The tapped view is hidden and the location block shown with floor and area blank until
        // chosen.
        view.setVisibility(View.INVISIBLE);
        floorText.setVisibility(View.GONE);
        areaText.setVisibility(View.GONE);
        locationView.setVisibility(View.VISIBLE);
        Date date = new Date();
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The time label shows the current time as soon as the popup opens, before anything is
        // stored.
        time.setText(getString(R.string.park_remember_time)
                + formater.format(date));
        // The popup opens below the location block.
        locationPopupWindow.showAsDropDown(locationView);
    }

    /**
     * 删除停车位
     */
    public void onDelete(View view) {
        // Four of the ids clear the stored spot (floor, area, date) and reset the screen;
        // park_delete_btn and park_delete_no only show or hide the confirmation block.
        switch (view.getId()) {
            case R.id.button2:
                // Clears the spot without asking for confirmation.
                if (parkEntity != null) {
                    parkEntity.floorStr = null;
                    parkEntity.areaStr = null;
                    parkEntity.date = null;
                    saveParkInfo(parkEntity);
                }
                rememberMeView.setVisibility(View.VISIBLE);
                locationView.setVisibility(View.INVISIBLE);
                findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);
                findViewById(R.id.park_position_info).setVisibility(
                        View.VISIBLE);
                if (locationPopupWindow != null) {
                    locationPopupWindow.dismiss();
                    curIndex = 1;
                }
                break;
            case R.id.button1:
                // 点击列表删除

                if (parkEntity != null) {
                    parkEntity.floorStr = null;
                    parkEntity.areaStr = null;
                    parkEntity.date = null;
                    saveParkInfo(parkEntity);
                }
                rememberMeView.setVisibility(View.VISIBLE);
                locationView.setVisibility(View.INVISIBLE);
                findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);
                findViewById(R.id.park_position_info).setVisibility(
                        View.VISIBLE);
                if (locationPopupWindow != null) {
                    locationPopupWindow.dismiss();
                    curIndex = 1;
                }
                Intent mIntent = new Intent(getApplicationContext(),
                        ExpandableList.class);
                mIntent.putExtra("curAirport", curAirport);
                mIntent.putExtra("curTerminal", curTerminal);
                startActivityForResult(mIntent, REQUESTCODE);
                break;
            case R.id.park_delete_btn:
                // Shows the confirmation block instead of the position info; park_delete_yes or
                // park_delete_no answer it.
                findViewById(R.id.park_delete).setVisibility(View.VISIBLE);
                findViewById(R.id.park_position_info)
                        .setVisibility(View.INVISIBLE);
                break;
            case R.id.park_delete_yes:
                if (parkEntity != null) {
                    parkEntity.floorStr = null;
                    parkEntity.areaStr = null;
                    parkEntity.date = null;
                    saveParkInfo(parkEntity);
                }
                rememberMeView.setVisibility(View.VISIBLE);
                locationView.setVisibility(View.INVISIBLE);
                findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);
                findViewById(R.id.park_position_info).setVisibility(
                        View.VISIBLE);
                if (locationPopupWindow != null) {
                    locationPopupWindow.dismiss();
                    curIndex = 1;
                }
                break;
            case R.id.park_delete_no:
                findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);
                findViewById(R.id.park_position_info)
                        .setVisibility(View.VISIBLE);
                break;
        }
    }

    public static final int TEXTVIEW1 = 1;
    public static final int TEXTVIEW2 = 2;
    /**
     * Request code for the camera intent; any request code other than REQUESTCODE is handled by
     * the camera branch of onActivityResult.
     */
    public static final int CAMERA_RESULT = 8888;
    /**
     * Request code for the ExpandableList screen.
     */
    int REQUESTCODE = 0xfffc;
    /**
     * Path of the stored photo, set by initData, the camera result and restored state; deletePhoto
     * deletes this file and blanks it.
     */
    private String mPhotoPath;

    private ImageView mImageView;

    private String getPhotoFileName() {
        // Builds a name of the form IMG_yyyyMMdd_HHmmss.jpg from the current time.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    public static int reckonThumbnail(int oldWidth, int oldHeight,
            int newWidth, int newHeight) {
        // Returns an integer shrink factor of at least 1, from width when the width is too large,
        // otherwise from height. Example: 4000 x 3000 into 400 x 200 gives 10; 300 x 3000 into 400
        // x 200 gives 15; 300 x 150 gives 1. Division truncates, so 4000 / 600 gives 6.
        int be = 1;
        if ((oldHeight > newHeight && oldWidth > newWidth)
                || (oldHeight <= newHeight && oldWidth > newWidth)) {
            be = (int) ((float) oldWidth / (float) newWidth);
            if (be <= 1)
                be = 1;
        } else if (oldHeight > newHeight && oldWidth <= newWidth) {
            be = (int) ((float) oldHeight / (float) newHeight);
            if (be <= 1)
                be = 1;
        }
        return be;
    }

    public static int readPictureDegree(String path) {
        // Maps the EXIF orientation to a clockwise rotation of 90, 180 or 270; every other value,
        // and a file that cannot be read, gives 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap PicZoom(Bitmap bmp, int width, int height, int rotate) {
        // Only rotates: the result keeps the source pixel size apart from the swap, so rotating a
        // 500 x 375 bitmap by 90 gives 375 x 500.
        int bmpWidth = bmp.getWidth();
        int bmpHeght = bmp.getHeight();
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        bitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeght, matrix,
                true);
        return bitmap;
    }

    public String savaPhotoToLocal(Bitmap btp) {
        FileOutputStream fileOut = null;
        // Writes a JPEG at quality 100 named by the current milliseconds into the app's external
        // files directory; returns the absolute path, or an empty string when opening or closing
        // the file fails.
        String saveBitmapName = System.currentTimeMillis() + ".jpg";
        File file = new File(getExternalFilesDir(null), saveBitmapName);
        String path = file.getAbsolutePath();
        try {
            fileOut = new FileOutputStream(path);
            btp.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            path = "";
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.flush();
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    path = "";
                }
            }
        }

        return path;
    }

    public void onPhotograph(View view) {
        // With no stored photo it starts the camera writing to aps_temp.jpg, otherwise it offers
        // to delete the photo. Deleting the old temp file first matters because onActivityResult
        // decides by whether that file exists, so a cancelled capture leaves nothing to read.
        if (TextUtils.isEmpty(parkEntity.photoUrl)) {
            String status = Environment.getExternalStorageState();
            // Without mounted external storage only a message is shown.
            if (!status.equals(Environment.MEDIA_MOUNTED))
                showMessage(R.string.park_sdcard);
            else {
                File fil = new File(photoSavePath
                        + "/aps_temp.jpg");
                if (fil.exists())
                    fil.delete();
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = Uri.fromFile(new File(photoSavePath,
                        "aps_temp.jpg")
                );
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraIntent, CAMERA_RESULT);
            }
        } else {
            openPhoneDelDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE) {
            // Only result code 2000 from the list screen is handled; it carries the chosen floor
            // and area as extras.
            if (resultCode == 2000) {
                Bundle bundle = data.getExtras();
                String floor = bundle.getString("floor");
                String area = bundle.getString("area");
                floorText.setVisibility(View.GONE);
                // A null or empty area hides the area label.
                if (area != null) {
                    if (area.equals("")) {
                        areaText.setVisibility(View.GONE);
                    } else {
                        areaText.setVisibility(View.VISIBLE);
                    }
                } else {
                    areaText.setVisibility(View.GONE);
                }
                locationView.setVisibility(View.VISIBLE);
                Date date = new Date();
                SimpleDateFormat formater = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                time.setText(getString(R.string.park_remember_time)
                        + formater.format(date));

                rememberMeView.setVisibility(View.INVISIBLE);
                floorText.setText(floor);
                floorText.setVisibility(View.VISIBLE);
                // The chosen floor and area are stored with the current time.
                parkEntity.floorStr = floorText.getText().toString();
                parkEntity.areaStr = area;
                parkEntity.date = new Date();
                saveParkInfo(parkEntity);
                areaText.setText(area);
            }
        } else {
            File fil = new File(photoSavePath
                    + "/aps_temp.jpg");
            // Only CAMERA_RESULT is acted on here, and the result code is not checked; the
            // presence of the temp file decides.
            if (requestCode == CAMERA_RESULT) {
                if (fil.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode reads the photo size without loading pixels, for the
                    // shrink factor.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoSavePath
                            + "/aps_temp.jpg", options);
                    int rotate = readPictureDegree(Environment
                            .getExternalStorageDirectory() + "/aps_temp.jpg");
                    Float density = getResources().getDisplayMetrics().density;
                    // The target is 200 x 100 dp in pixels. Example: density 3 gives 600 x 300,
                    // and a 4000 x 3000 photo gets a shrink factor of 4000 / 600, truncated to 6.
                    Float newWidth = 200 * density;
                    Float newHeight = 100 * density;
                    int scale = reckonThumbnail(options.outWidth, options.outHeight,newWidth.intValue(), newHeight.intValue());
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    Bitmap camorabitmap = BitmapFactory.decodeFile(photoSavePath+ "/aps_temp.jpg",options);
                    // The decoded, shrunk bitmap is rotated upright per EXIF, saved as its own
                    // file and shown; the temp file stays on storage.
                    Bitmap bitMap = PicZoom(camorabitmap, camorabitmap.getWidth() / scale, camorabitmap.getHeight() / scale, rotate);
                    mPhotoPath = savaPhotoToLocal(bitMap);
                    mImageView.setImageBitmap(bitMap);
                    // If saving failed the stored path is an empty string, so initData later shows
                    // the placeholder.
                    parkEntity.photoUrl = mPhotoPath;
                    saveParkInfo(parkEntity);
                    findViewById(R.id.imageView1).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemClickEnd(PopupWindowItem entity) {
        // The new airport and terminal must be set before execute() because prepareUrlVariables
        // reads them for the request.
        curAirport = entity.airport;
        curTerminal = entity.terminal;
        title.setText(entity.content);

        execute();
        // A popup built earlier is closed and the screen reset to the remember state before the
        // new terminal's data is shown.
        if (locationPopupWindow != null) {
            rememberMeView.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.INVISIBLE);
            findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);
            findViewById(R.id.park_position_info).setVisibility(View.VISIBLE);
            locationPopupWindow.dismiss();
            curIndex = 1;
        }
        if (mGallery != null)
            mGallery.setSelection(0);
        // empty() does not touch date. copy() then takes the stored date.
        parkEntity = empty(parkEntity);
        // The working entity gets the chosen pair only to pick its row; copy() then overwrites
        // every field from that row.
        parkEntity.airport = curAirport;
        parkEntity.terminal = curTerminal;

        if ("PVG".equals(parkEntity.airport)
                && "T1".equals(parkEntity.terminal)) {
            initData(pvg_t1_parkEntity);
            parkEntity = copy(pvg_t1_parkEntity, parkEntity);
        } else if ("PVG".equals(parkEntity.airport)
                && "T2".equals(parkEntity.terminal)) {
            initData(pvg_t2_parkEntity);
            parkEntity = copy(pvg_t2_parkEntity, parkEntity);
        } else if ("SHA".equals(parkEntity.airport)
                && "T1".equals(parkEntity.terminal)) {
            initData(sha_t1_parkEntity);
            parkEntity = copy(sha_t1_parkEntity, parkEntity);
        } else if ("SHA".equals(parkEntity.airport)
                && "T2".equals(parkEntity.terminal)) {
            initData(sha_t2_parkEntity);
            parkEntity = copy(sha_t2_parkEntity, parkEntity);
        }

        // Drops the old terminal's floors and empties the gallery, so the popup waits for the new
        // ParkDto.
        if (parkDto != null)
            parkDto.floorList = null;
        if (gallyAdapter != null) {
            gallyAdapter.setChilds(new String[] {});
            gallyAdapter.notifyDataSetChanged();
        }

        // Reloads the guide list for the new terminal.
        loadGuideList();
    }

    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {

        // Read when the request is built, so they reflect the latest terminal choice.
        urlVariables.put("airport", curAirport);
        urlVariables.put("terminal", curTerminal);

    }

    @Override
    public void onTaskBegin() {
        isLoadingFinish = false;
        // The remember button stays disabled while the request runs and is re-enabled in
        // onTaskEnd, even after an error.
        rememberMeView.setEnabled(false);
        showProgressBar(true);
    }

    @Override
    public void onTaskEnd(ParkDto result) {
        isLoadingFinish = true;
        rememberMeView.setEnabled(true);
        showProgressBar(false);

        // On failure the banner is hidden and parkDto keeps its previous value.
        if (result == null || !TextUtils.isEmpty(result.error)) {
            adsView.setVisibility(View.GONE);
            return;
        }
        rend(result);
        // parkDto is set only from a good response; the JSON is written with commit, which writes
        // before returning.
        parkDto = result;
        Gson gson = new Gson();
        mPrefs.edit().putString(PREFS_PARK_DTO, gson.toJson(result)).commit();
        // The banner is shown only when the response carries tips.
        if (TextUtils.isEmpty(result.warmTips)) {
            adsView.setVisibility(View.GONE);
        } else {
            adsView.setVisibility(View.VISIBLE);
        }

    }

    private void rend(ParkDto result) {
        // Sets only the tips text; showing or hiding the banner is left to the caller.
        adsTextView.setText(result.warmTips);
    }

    private ParkDto loadParkDto() {
        // Returns null when nothing is cached or the stored JSON cannot be parsed.
        ParkDto dto = null;
        String json = mPrefs.getString(PREFS_PARK_DTO, null);
        if (json != null) {
            try {
                Gson gson = new Gson();
                dto = gson.fromJson(json, ParkDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dto;
    }

    public void openPhoneDelDialog() {

        // Asks before deleting; only the delete button calls deletePhoto, and cancel closes the
        // dialog.
        new AlertDialog.Builder(SaveSpacesActivity.this)
                .setTitle(getString(R.string.park_tip))
                .setMessage(getString(R.string.park_tip_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.comm_btn_delete),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deletePhoto();
                            }
                        })
                .setNegativeButton(getString(R.string.comm_btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
    }

    public void deletePhoto() {
        // Deletes the file at mPhotoPath, blanks the path in memory and in the stored row, clears
        // the image and shows the placeholder again.
        File f = new File(mPhotoPath);
        f.delete();
        mPhotoPath = "";
        parkEntity.photoUrl = "";
        saveParkInfo(parkEntity);
        InputStream is = getResources().openRawResource(
                R.drawable.drive_icon02_default);
        BitmapFactory.decodeStream(is);
        mImageView.setImageBitmap(null);
        findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
    }

    /**
     * Supplies the gallery cells from a string array. getItem and getItemId return no data, so the
     * item listener works from the tapped view's text and its position.
     */
    private class GalleryAdapter extends FancyCoverFlowAdapter {

        private String[] childStrs;
        private String[] childDesc;
        private int backGround;

        public void setChilds(String[] childStrs) {
            // New labels drop any descriptions, so setChildDesc must follow setChilds to take
            // effect.
            this.childStrs = childStrs;
            childDesc = null;
        }

        public void setChildDesc(String[] childDesc) {
            this.childDesc = childDesc;
        }

        public void setBackGround(int backGround) {
            // Applied only to cells inflated afterwards, since getCoverFlowItem sets the
            // background only when it creates a view; reused cells keep theirs.
            this.backGround = backGround;
        }

        @Override
        public int getCount() {
            // A null label array counts as no cells.
            return childStrs == null ? 0 : childStrs.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView,
                ViewGroup viewGroup) {
            if (reuseableView == null) {
                // New cells are 120 dp square, for example 240 x 240 px at density 2.
                reuseableView = LayoutInflater.from(SaveSpacesActivity.this)
                        .inflate(R.layout.park_location_layer_item, null);

                Float floatValue = Float.valueOf(120 * getResources()
                        .getDisplayMetrics().density);
                FancyCoverFlow.LayoutParams params = new FancyCoverFlow.LayoutParams(
                        floatValue.intValue(), floatValue.intValue());
                reuseableView.setLayoutParams(params);
                reuseableView.setBackgroundResource(backGround);
            }
            TextView textView1 = (TextView) reuseableView
                    .findViewById(R.id.text1);
            textView1.setGravity(Gravity.CENTER);
            textView1.setText(childStrs[i]);
            // For SHA T2 a label found in parkingIcos gets its icon below the text.
            if ("SHA".equals(curAirport) && "T2".equals(curTerminal)) {
                if (parkingIcos.containsKey(textView1.getText().toString())) {
                    textView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, parkingIcos.get(textView1.getText().toString()));
                }
            }
            // The second text line is set only when descriptions were supplied.
            if (childDesc != null) {
                TextView textView2 = (TextView) reuseableView.findViewById(R.id.text2);
                textView2.setText(childDesc[i]);
            }
            return reuseableView;
        }
    }

    private ParkEntity empty(ParkEntity parkEntity) {
        // Blanks the string fields in place and returns the same object.
        parkEntity.airport = "";
        parkEntity.areaStr = "";
        parkEntity.floorStr = "";
        parkEntity.numberStr = "";
        parkEntity.photoUrl = "";
        parkEntity.terminal = "";
        parkEntity.parkingInfo = "";
        return parkEntity;
    }

    /**
     * Copies entity1's fields into entity2 and returns entity2, including the remembered date.
     */
    private ParkEntity copy(ParkEntity entity1, ParkEntity entity2) {
        entity2.airport = entity1.airport;
        entity2.areaStr = entity1.areaStr;
        entity2.floorStr = entity1.floorStr;
        entity2.numberStr = entity1.numberStr;
        entity2.photoUrl = entity1.photoUrl;
        entity2.terminal = entity1.terminal;
        entity2.parkingInfo = entity1.parkingInfo;
        entity2.date = entity1.date;
        return entity2;
    }

    /**
     * 准备分享图片。
     */
    private void doPrepareShare() {
        // 重设分享时间
        mShareTime.setText(getString(R.string.flt_share_time)
                + DateUtils.formatDateTime2(new Date()));
        // 显示文字标题。
        mTitleContainer.setVisibility(View.VISIBLE);
        // Waiting for the rend
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                doShare();
            }
        });
        showProgressBar(true);
        // Both share controls stay disabled until doShare's onPostExecute.
        shareView.setEnabled(false);
    }

    private void doShare() {
        AsyncTask<Bitmap, Void, File> asyncTask = new AsyncTask<Bitmap, Void, File>() {

            @Override
            protected File doInBackground(Bitmap... params) {
                // The file is written on a background thread; onPostExecute then runs on the main
                // thread.
                File filePath = BitmapUtils.saveBitmap(getApplicationContext(), params[0]);
                return filePath;
            }

            @Override
            protected void onPostExecute(File result) {
                showProgressBar(false);
                shareView.setEnabled(true);
                mParkShare.setEnabled(true);
                // With no file, or a missing one, no share screen opens, but the progress bar and
                // buttons are still reset.
                if (result != null && result.exists()) {
                    startActivity(new Intent(getApplicationContext(), ShareImageActivity.class)
                            .putExtra("ShareImageActivity.IMAGE_PATH_EXTRA", result.getPath()));
                }
            }
        };

        // The bitmap is taken on the main thread while the title is visible; the title is hidden
        // right after, so it appears only in the image.
        Bitmap bitmap = BitmapUtils.getViewBitmap(mContainer,
                getResources().getColor(R.color.white));
        // 隐藏文字标题。
        mTitleContainer.setVisibility(View.GONE);
        asyncTask.execute(bitmap);
    }

    /**
     * 处理停车指南列表。
     *
     */
    private void loadGuideList() {
        // Cancels a pending guide request before asking for the current terminal's list.
        cancelParkGuideTask();
        mParkGuideTask = new ApiAsyncTask<ParkGuideDto>(this,
                new ApiAsyncTask.OnTaskEventListener<ParkGuideDto>() {

                    @Override
                    public void prepareUrlVariables(Map<String, String> urlVariables) {
                        // Read when the request is built, so they match the latest curAirport and
                        // curTerminal.
                        urlVariables.put("airport", curAirport);
                        urlVariables.put("terminal", curTerminal);
                    }

                    @Override
                    public void onTaskBegin() {
                    }

                    @Override
                    public void onTaskEnd(ParkGuideDto result) {
                        if (result == null || !TextUtils.isEmpty(result.error)) {
                            return;
                        }
                        // 停车指南列表。
                        if (result.guideList != null) {
                            // Only a response with a list replaces the stored data and rebuilds
                            // the rows.
                            mParkListDto = result;
                            showGuideList();
                        }
                    }
                }, null);

        mParkGuideTask.execute(ParkGuideDto.class);
    }

    private void cancelParkGuideTask() {
        if (mParkGuideTask != null) {
            mParkGuideTask.cancel();
            mParkGuideTask = null;
        }
    }

    private void showGuideList() {
        // Clears old rows, then adds one row per entry tagged with index + 100. Example: three
        // entries give tags 100, 101 and 102, and mParkGuideDH also gets 100. The container is set
        // to GONE in each pass.
        mParkGuideList.removeAllViews();
        if (mParkListDto.guideList != null
                && mParkListDto.guideList.length > 0) {
            for (int i = 0; i < mParkListDto.guideList.length; i++) {
                LinearLayout listItem = (LinearLayout) LayoutInflater.from(
                        this).inflate(R.layout.park_guide_list_item, null);
                TextView txtName = (TextView) listItem
                        .findViewById(R.id.park_guide_list_item_name);
                TextView txtDesc = (TextView) listItem
                        .findViewById(R.id.park_guide_list_item_desc);
                txtName.setText(mParkListDto.guideList[i].parkName);
                txtDesc.setText(mParkListDto.guideList[i].parkDescript);
                listItem.setTag(i + 100);
                listItem.setOnClickListener(this);

                if (i == 0) {
                    mParkGuideDH.setTag(i + 100);
                    mParkGuideDH.setOnClickListener(this);
                }
                mParkGuideList.addView(listItem);
                mParkGuideList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the guide request before the base teardown.
        cancelParkGuideTask();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener, whether a guide row or mParkGuideDH, carries an Integer
        // tag set by showGuideList.
        int tag = (Integer) v.getTag();
        onGuideListClick(tag);
    }

    private void onGuideListClick(int tag) {
        // The screen opened takes the whole list through its static field, set before
        // startActivity, rather than an index from the tag.
        ParkGuideListActivity.mParkListDto = mParkListDto;
        startActivity(new Intent(this, ParkGuideListActivity.class));
    }

}
