/*
 * Lets the user pick a start point and an end point inside an airport terminal, then opens
 * MapActivity to show the route between them. Each of the two select rows sets the
 * application-wide isState flag and opens AllFacilitiesActivity. The facility chosen there comes
 * back through onNewIntent as poiName, poiFloor, poiX and poiY extras. getInfo then writes that
 * facility into the start or end fields, depending on isState. The switch button swaps the two
 * points. The search button packs both points into extras for MapActivity. The terminal tab (T1 or
 * T2) lives in the shared preferences rather than in this activity.
 */
package com.obdelia.aps.map.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;

import roboguice.inject.InjectView;

public class SelectMapActivityNew extends BaseActivity {
    public static final String AIRPORT_EXTRA = "SelectMapActivity.AIRPORT_EXTRA";
    @InjectView(R.id.text_airport_1)
    private TextView text_airport_1;
    @InjectView(R.id.switch_btn1)
    private ImageButton switch_btn1;
    @InjectView(R.id.text_airport_2)
    private TextView text_airport_2;
    @InjectView(R.id.search_btn1)
    private Button search_btn1;
    @InjectView(R.id.airport_img_1)
    private ImageView airport_img_1;
    @InjectView(R.id.airport_img_11)
    private ImageView airport_img_11;
    @InjectView(R.id.airport_img_2)
    private ImageView airport_img_2;
    @InjectView(R.id.airport_img_22)
    private ImageView airport_img_22;
    /**
     * Start point coordinates and floor. getInfo fills them from the intent extras, the switch
     * button exchanges them with the end fields, and search sends them as startX, startY and
     * startF. Until a start is picked, the floats are 0 and startF is null.
     */
    public float startX;
    public float startY;
    public String startF;
    /**
     * End point counterparts of the start fields. getInfo sets them when isState is false.
     */
    public float endX;
    public float endY;
    public String endF;
    private MyPreferences mMyPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoader.getInstance().clearMemoryCache();
        showTracker(true);// 页面统计代码
        setContentView(R.layout.map_select_new);
        mMyPrefs = MyApplication.getInstance().getMyPrefs();
        // A freshly created screen always starts on terminal T1. The tab highlight, the top-right
        // button and onNewIntent all read the stored value, and onDestroy sets it back to T1.
        mMyPrefs.setTerminal("T1");

        mTextTitle.setText(getString(R.string.select_map_name));
        mBtnTopLeft.setVisibility(View.VISIBLE);

        mBtnTopRight.setVisibility(View.VISIBLE);
        mBtnTopRight.setBackgroundDrawable(null);
        mBtnTopRight.setText(getString(R.string.select_map_right_title));
        mBtnTopRight.setPadding(0, 0, 40, 0);
        mBtnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the map without a route, passing the stored airport and the terminal. Any
                // stored terminal other than "T1" is sent as "T2".
                startActivity(new Intent(getApplicationContext(), MapActivity.class).putExtra("MapActivity.AIRPORT_EXTRA", mMyPrefs.getAirport()).putExtra("T", "T1".equals(mMyPrefs.getTerminal()) ? "T1" : "T2"));
            }
        });

        // 添加监听
        findViewById(R.id.airport_select_1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isState belongs to the application object, so it outlives this screen. True
                // marks the next picked facility as the start point and false as the end point,
                // and getInfo reads it when the facility arrives.
                MyApplication.getInstance().isState = true;
                startActivity(new Intent(SelectMapActivityNew.this, AllFacilitiesActivity.class));
            }
        });
        findViewById(R.id.airport_select_2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyApplication.getInstance().isState = false;
                startActivity(new Intent(SelectMapActivityNew.this, AllFacilitiesActivity.class));
            }
        });

        initBut();
        initSearch();

        findViewById(R.id.llone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing terminal blanks both labels and restores the plain icons. The
                // coordinate and floor fields keep their old values, but search will not run while
                // either label is empty.
                mMyPrefs.setTerminal("T1");
                // Right after setting T1, this check always takes the first branch.
                if ("T1".equals(mMyPrefs.getTerminal())) {
                    findViewById(R.id.tab_btn_select1).setVisibility(View.VISIBLE);
                    findViewById(R.id.tab_btn_select2).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.tab_btn_select2).setVisibility(View.VISIBLE);
                    findViewById(R.id.tab_btn_select1).setVisibility(View.INVISIBLE);
                }
                airport_img_11.setVisibility(View.GONE);
                airport_img_1.setVisibility(View.VISIBLE);
                airport_img_22.setVisibility(View.GONE);
                airport_img_2.setVisibility(View.VISIBLE);
                text_airport_1.setText("");
                text_airport_2.setText("");
            }
        });

        findViewById(R.id.lltwo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right after setting T2, this check always takes the else branch, highlighting
                // tab_btn_select2.
                mMyPrefs.setTerminal("T2");
                if ("T1".equals(mMyPrefs.getTerminal())) {
                    findViewById(R.id.tab_btn_select1).setVisibility(View.VISIBLE);
                    findViewById(R.id.tab_btn_select2).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.tab_btn_select2).setVisibility(View.VISIBLE);
                    findViewById(R.id.tab_btn_select1).setVisibility(View.INVISIBLE);
                }
                airport_img_11.setVisibility(View.GONE);
                airport_img_1.setVisibility(View.VISIBLE);
                airport_img_22.setVisibility(View.GONE);
                airport_img_2.setVisibility(View.VISIBLE);
                text_airport_1.setText("");
                text_airport_2.setText("");
            }
        });
        // Initial tab highlight. Because the terminal was just set to T1, this shows
        // tab_btn_select1.
        if ("T1".equals(mMyPrefs.getTerminal())) {
            findViewById(R.id.tab_btn_select1).setVisibility(View.VISIBLE);
            findViewById(R.id.tab_btn_select2).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.tab_btn_select2).setVisibility(View.VISIBLE);
            findViewById(R.id.tab_btn_select1).setVisibility(View.INVISIBLE);
        }
    }

    private void initSearch() {
        search_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both labels must be non-blank after trimming. A label holding only spaces counts
                // as empty and shows the message instead.
                if (TextUtils.isEmpty(text_airport_1.getText().toString().trim()) || TextUtils.isEmpty(text_airport_2.getText().toString().trim())) {
                    SelectMapActivityNew.this.showMessage("请选全路径搜索地址");
                } else {
                    // The route travels as extras keyed startX/startY/startF/startName and
                    // endX/endY/endF/endName, plus selectmap=true. The airport is added as its own
                    // extra on the intent.
                    Intent intent = new Intent(SelectMapActivityNew.this, MapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putFloat("startX", startX);
                    bundle.putFloat("startY", startY);
                    bundle.putString("startF", startF);
                    bundle.putString("startName", text_airport_1.getText().toString().trim());

                    bundle.putFloat("endX", endX);
                    bundle.putFloat("endY", endY);
                    bundle.putString("endF", endF);
                    bundle.putString("endName", text_airport_2.getText().toString().trim());
                    bundle.putBoolean("selectmap", true);
                    intent.putExtras(bundle);
                    startActivity(intent.putExtra("MapActivity.AIRPORT_EXTRA", mMyPrefs.getAirport()));
                }
            }
        });
    }

    private void initBut() {
        switch_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exchanges the start and end fields through locals, and the two labels through
                // temp. For example, start (10, 20, floor a) labelled A and end (30, 40, floor b)
                // labelled B become start (30, 40, b) labelled B and end (10, 20, a) labelled A.
                String temp = text_airport_1.getText().toString();
                //地点1
                float tempstartX = startX;
                float tempstartY = startY;
                String tempstartF = startF;
                //地点2
                float tempendX = endX;
                float tempendY = endY;
                String tempendF = endF;

                //交换地点1
                startX = tempendX;
                startY = tempendY;
                startF = tempendF;
                //交换地点2
                endX = tempstartX;
                endY = tempstartY;
                endF = tempstartF;

                text_airport_1.setText(text_airport_2.getText());
                text_airport_2.setText(temp);
            }
        });
    }

    protected void getInfo() {
        // Applies the facility carried by the current intent. With no poiName extra, no point
        // changes, both extra icons stay hidden and isState resets so the next pick goes to the
        // start.
        airport_img_11.setVisibility(View.GONE);
        airport_img_22.setVisibility(View.GONE);
        if (getIntent().getStringExtra("poiName") == null) {
            MyApplication.getInstance().isState = true;
        } else {
            // Each side shows its second icon (airport_img_11 or airport_img_22) whenever its
            // floor field is not the empty string, null included. Otherwise it shows the plain
            // icon.
            if (!"".equals(startF)) {
                airport_img_11.setVisibility(View.VISIBLE);
                airport_img_1.setVisibility(View.GONE);
            } else {
                airport_img_11.setVisibility(View.GONE);
                airport_img_1.setVisibility(View.VISIBLE);
            }
            if (!"".equals(endF)) {
                airport_img_22.setVisibility(View.VISIBLE);
                airport_img_2.setVisibility(View.GONE);
            } else {
                airport_img_22.setVisibility(View.GONE);
                airport_img_2.setVisibility(View.VISIBLE);
            }
            // The side chosen by isState then takes the new name, floor and coordinates and
            // switches to its second icon. Coordinates that are missing from the extras become 0.
            if (MyApplication.getInstance().isState) {
                text_airport_1.setText(getIntent().getStringExtra("poiName"));
                airport_img_11.setVisibility(View.VISIBLE);
                airport_img_1.setVisibility(View.GONE);
                startF = getIntent().getStringExtra("poiFloor");
                startX = getIntent().getFloatExtra("poiX", 0f);
                startY = getIntent().getFloatExtra("poiY", 0f);
            } else {
                text_airport_2.setText(getIntent().getStringExtra("poiName"));
                airport_img_22.setVisibility(View.VISIBLE);
                airport_img_2.setVisibility(View.GONE);
                endF = getIntent().getStringExtra("poiFloor");
                endX = getIntent().getFloatExtra("poiX", 0f);
                endY = getIntent().getFloatExtra("poiY", 0f);
            }
            MyApplication.getInstance().finishAll();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tab highlight is refreshed from the stored terminal before the new extras are
        // handled.
        if ("T1".equals(mMyPrefs.getTerminal())) {
            findViewById(R.id.tab_btn_select1).setVisibility(View.VISIBLE);
            findViewById(R.id.tab_btn_select2).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.tab_btn_select2).setVisibility(View.VISIBLE);
            findViewById(R.id.tab_btn_select1).setVisibility(View.INVISIBLE);
        }
        // This must run before getInfo, because getInfo reads the extras through getIntent().
        // Without it, getInfo would see the intent that first created the screen.
        setIntent(intent);
        System.out.println("MapActivity不是第一次启动");

        // These locals are only printed; getInfo reads the same extras again itself.
        float poiX = getIntent().getFloatExtra("poiX", 0f);
        float poiY = getIntent().getFloatExtra("poiY", 0f);
        String poiName = getIntent().getStringExtra("poiName");
        String poiFloor = getIntent().getStringExtra("poiFloor");
        System.out.println("传值之后--->" + poiX + "--->" + poiY + "--->" + poiName + "--->" + poiFloor);

        getInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the stored terminal at T1 once this screen is destroyed.
        mMyPrefs.setTerminal("T1");
    }
}
