/*
 * A two-tab flight-flow lookup screen (outbound and transit): the user types flight numbers, taps
 * search, and the image whose URL comes back is shown in a zoomable GestureImageView. The shared
 * field tabValue ties the flow together. onTabChange sets it, onSearch reads it to decide which
 * fields must be filled before starting the request, and prepareUrlVariables reads it to decide
 * which field becomes flightFromNo. onTaskEnd then loads result.returnUrl into imageView and swaps
 * the search button for the delete view. onDelete reverses that, clearing every field on both
 * tabs.
 */
package com.obdelia.aps.srv.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.srv.dto.TransferDto;

import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Typed by TransferDto, so onTaskEnd receives a TransferDto carrying error and returnUrl.
 */
public class FlowShowActivity extends ApiActivity<TransferDto> {
    /**
     * The outbound tab's flight number; the outbound branches of onTabChange, onSearch and
     * prepareUrlVariables read only this field.
     */
    @InjectView(R.id.srv_outset_flight_no)
    private TextView goOutTextView;
    /**
     * The transit tab's first flight number, which onSearch checks first. It reuses the outbound
     * hint message when empty.
     */
    @InjectView(R.id.srv_transit_flight_no)
    private TextView  flightNO;
    /**
     * The transit tab's second flight number. It is required only on the transit tab, but
     * prepareUrlVariables sends it on both tabs.
     */
    @InjectView(R.id.srv_transit_flight_no2)
    private TextView  transitFlightNO;

    public FlowShowActivity() {
        super(TransferDto.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so it comes ahead of
        // super.onCreate and setContentView; otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // ------------------------------------------------------------------
        // Finished Restoring Instance State
        // ------------------------------------------------------------------
        
        setContentView(R.layout.srv_flow);
        // imageView is not an @InjectView field, so it is looked up by hand once the layout is
        // set.
        imageView = (GestureImageView) findViewById(R.id.srv_flow_img);

        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopRight.setVisibility(View.INVISIBLE);
        mTextTitle.setText(getString(R.string.srv_flow));
        
        
        outsetView = findViewById (R.id.srv_outset_div);
        transitView = findViewById (R.id.srv_transit_div);
        //默认是去查询出港流向
        transitView.setVisibility(View.INVISIBLE);
        // Matches the initial tabValue of "ORIORDES", so the first search behaves as the outbound
        // tab.
        goOut.setSelected(true);
        
        // No result exists yet, so only the search button is offered.
        delView.setVisibility(View.INVISIBLE);
        
        // Switching to outbound keeps the typed text on both tabs and only drops the shown image.
        goOut.setOnClickListener(new View.OnClickListener () {

            @Override
            public void onClick(View v) {
                onTabChange (goOut);
                imageView.setImageBitmap (null);
            }
            
        });
        
        
        // Switching to transit clears everything. Because onDelete runs after onTabChange, it
        // overrides onTabChange's choice: the delete view always ends hidden and search visible.
        transit.setOnClickListener(new View.OnClickListener () {

            @Override
            public void onClick(View v) {
                onTabChange (transit);
                onDelete (findViewById (R.id.srv_flow_del));
            }
            
        });
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Switches on the clicked view's id; any other id leaves the state unchanged. Each tab shows
     * search when its first field is empty and the delete view otherwise. For example, if
     * goOutTextView holds "MU123", search is hidden and delete is shown.
     */
    public void onTabChange (View v) {
        switch (v.getId ()) {
            case R.id.srv_go_out:
                tabValue = "ORIORDES";
                
                goOut.setSelected(true);
                transit.setSelected(false);
                
                outsetView.setVisibility(View.VISIBLE);
                transitView.setVisibility(View.INVISIBLE);
                
                
                if (TextUtils.isEmpty (goOutTextView.getText ())) {
                    search.setVisibility(View.VISIBLE);
                    delView.setVisibility(View.INVISIBLE);
                    
                } else {
                    search.setVisibility(View.INVISIBLE);
                    delView.setVisibility(View.VISIBLE);
                }
                
                break;
            case R.id.srv_transit:
                tabValue = "TRANSIT";
                goOut.setSelected(false);
                transit.setSelected(true);
                outsetView.setVisibility(View.INVISIBLE);
                transitView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty (flightNO.getText ())) {
                    search.setVisibility(View.VISIBLE);
                    delView.setVisibility(View.INVISIBLE);
                    
                } else {
                    search.setVisibility(View.INVISIBLE);
                    delView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        
    }
    /**
     * 删除
     * @param v
     */
    public void onDelete (View v) {
       
        // All three fields are cleared whichever tab is active. The passed view v is hidden, and
        // the transit listener passes the delete view here.
        flightNO.setText("");
        transitFlightNO.setText("");
        goOutTextView.setText("");
        v.setVisibility(View.INVISIBLE);
        search.setVisibility(View.VISIBLE);
        imageView.setImageBitmap (null);
        
    }
    /**
     * 查询
     * @param v
     */
    public void onSearch (View v) {
        // Any tabValue other than "TRANSIT" is treated as outbound. The transit tab needs both
        // numbers and stops at the first empty one with its own hint.
        if (tabValue.equals("TRANSIT")) {
            //判断出港航班号
            if (TextUtils.isEmpty (flightNO.getText ())) {
                showMessage (R.string.srv_flow_outset_hint);
            } else {
                if (TextUtils.isEmpty (transitFlightNO.getText ())) {
                    showMessage (R.string.srv_flow_transit_hint);
                } else {
                    executeWithProgressDialog(R.string.comm_msg_waiting);
                    closeSoftKeypad ();
                }
            }
            
        } else {
            if (TextUtils.isEmpty (goOutTextView.getText ())) {
                showMessage (R.string.srv_flow_outset_hint);
            } else {
                executeWithProgressDialog(R.string.comm_msg_waiting);
                closeSoftKeypad ();
            }
        }
    }
    
    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {
        // flightType carries tabValue as is, either "ORIORDES" or "TRANSIT".
        urlVariables.put("flightType", tabValue);
        if (tabValue.equals("TRANSIT")) {
            urlVariables.put("flightFromNo", flightNO.getText().toString());
        } else {
            urlVariables.put("flightFromNo",  goOutTextView.getText().toString());
        }
        
        // This is sent on the outbound tab too, carrying whatever the transit field holds.
        // Returning to the outbound tab does not clear it.
        urlVariables.put("flightTransNo", transitFlightNO.getText().toString());
    }

    @Override
    public void onTaskBegin() {
    }

    @Override
    public void onTaskEnd(TransferDto result) {
        // A non-null result with an empty error counts as success. Search is set GONE here,
        // whereas other paths use INVISIBLE. ImageLoader fetches returnUrl into imageView
        // asynchronously.
        if (result != null && TextUtils.isEmpty(result.error)) {
            search.setVisibility(View.GONE);
            delView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance ().displayImage (result.returnUrl, imageView);
        } else {
            showMessage (R.string.comm_no_search_result);
        }
    }

    // Variables
    
    @InjectView(R.id.srv_flow_search)
    private Button search;
    @InjectView(R.id.srv_flow_del)
    private View delView;
    @InjectView(R.id.srv_go_out)
    private TextView goOut;
    @InjectView(R.id.srv_transit)
    private TextView transit;
    /**
     * Holds only "ORIORDES" or "TRANSIT", and only onTabChange writes it after start.
     */
    private String tabValue = "ORIORDES";
    
    private View outsetView;
    private View transitView;
    
    private GestureImageView imageView;
    
}
