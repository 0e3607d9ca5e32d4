/*
 * Fetches and lists phone entries for one airport. The airport code arrives as the AIRPORT_EXTRA
 * intent extra, is kept across recreation through the saved state, and is sent as the "airport"
 * URL variable. onCreate starts the request, and onTaskEnd passes a non-empty list to
 * dealPhoneDetailView. That method binds the entries to a ListView; tapping a row asks for
 * confirmation, then opens the dialer with the row's number.
 */
package com.obdelia.aps.srv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.srv.dto.PhoneDto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

public class PhoneListActivity extends ApiActivity<PhoneDto> {
    /**
     * The intent extra key under which callers pass the airport code read in onCreate.
     */
    public final static String AIRPORT_EXTRA = "PhoneListActivity.AIRPORT_EXTRA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ------------------------------------------------------------------
        // Finished Restoring Instance State
        // ------------------------------------------------------------------

        setContentView(R.layout.srv_phone);

        // If the extra is absent, curAirport stays null and "airport" is sent as null.
        curAirport = getIntent().getStringExtra(AIRPORT_EXTRA);

        // On recreation the saved value replaces the intent extra, even if the saved value is
        // null.
        if (savedInstanceState != null) {
            curAirport = savedInstanceState.getString("curAirport");
        }
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopRight.setVisibility(View.INVISIBLE);
        mTextTitle.setText(R.string.srv_phone_common);

        // The type selector is never shown on this screen.
        typeDiv.setVisibility(View.GONE);

        // The request runs on every onCreate, so a rotation refetches the list.
        executeWithProgressDialog(R.string.comm_msg_waiting);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("curAirport", curAirport);
    }

    public PhoneListActivity() {
        super(PhoneDto.class);
    }

    @InjectView(R.id.srv_phone_type_div)
    private View typeDiv;

    /**
     * Builds one map per entry: "name" holds the entry's address and "phone" its tel.
     * SimpleAdapter copies the values by key position into the two row TextViews. Each call
     * replaces the list's adapter and click listener. datas must be non-null, which onTaskEnd
     * guarantees.
     */
    public void dealPhoneDetailView(final PhoneDto.PhoneInfo[] datas) {
        // 生成动态数组，加入数据
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < datas.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", datas[i].address);
            map.put("phone", datas[i].tel);
            listItem.add(map);
        }
        // 生成适配器的Item和动态数组对应的元素
        SimpleAdapter listItemAdapter = new SimpleAdapter(
                this,
                listItem,// 数据源
                R.layout.srv_phone_listitem,// ListItem的XML布局实现
                new String[] { "name", "phone" }, new int[] {
                        R.id.srv_phone_detail_name, R.id.srv_phone_detail_phone });

        ListView list = (ListView) findViewById(R.id.srv_phone_detail_list);
        list.setAdapter(listItemAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The number comes from the tapped row's TextView rather than datas, so the dial
                // uses the displayed text. It is final because the dialog listener captures it.
                final TextView phone = (TextView) view
                        .findViewById(R.id.srv_phone_detail_phone);
                // setCancelable(false) means only the two buttons close the dialog.
                new AlertDialog.Builder(PhoneListActivity.this)
                        .setMessage(phone.getText())
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.srv_phone_call),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_DIAL);
                                        // For a row showing 12345, the data becomes "tel:12345".
                                        // ACTION_DIAL only fills in the dialer and does not place
                                        // the call.
                                        intent.setData(Uri.parse("tel:"
                                                + phone.getText()));
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(
                                getString(R.string.srv_phone_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
            }
        });

    }

    /**
     * 读取asset目录下文件。
     * 
     * @return content
     */
    public String getFromAssets(String fileName) {
        // Lines are joined with no separator, so the lines "a" and "b" become "ab". Any exception
        // is printed, and whatever was read so far (possibly "") is returned.
        String Result = "";
        try {
            InputStreamReader inputReader;
            inputReader = new InputStreamReader(getResources().getAssets()
                    .open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {
        // The only variable sent is the airport code chosen in onCreate.
        urlVariables.put("airport", curAirport);
    }

    @Override
    public void onTaskBegin() {
    }

    @Override
    public void onTaskEnd(PhoneDto result) {
        // On error, a null list or an empty list, nothing changes: no message appears and any
        // earlier list stays shown.
        if (result != null && TextUtils.isEmpty(result.error)) {
            if (result.list != null && result.list.length > 0)
                dealPhoneDetailView(result.list);
        }
    }

    // Variables
    private String curAirport = null;

}
