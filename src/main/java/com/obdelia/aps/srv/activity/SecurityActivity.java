/*
 * Shows a list of security-information items and opens the tapped item's page in WebViewActivity.
 * onCreate sets up the list and adapter, then starts a request that sends no URL variables.
 * onTaskEnd refills the adapter from the InformationSecurityDto result. The adapter is the shared
 * state between the two: onItemClick reads the item at the tapped position from it.
 */
package com.obdelia.aps.srv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.srv.adapter.InfomationSecurityAdapter;
import com.obdelia.aps.srv.dto.InformationSecurityDto;

import java.util.Map;

public class SecurityActivity extends ApiActivity<InformationSecurityDto>
        implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // ------------------------------------------------------------------
        // Finished Restoring Instance State
        // ------------------------------------------------------------------

        setContentView(R.layout.srv_comm_list);
        mListView = (ListView) findViewById(R.id.srv_list);

        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopRight.setVisibility(View.INVISIBLE);
        mTextTitle.setText(R.string.srv_security);

        // The adapter is created and attached before the request starts, so onTaskEnd always has
        // an adapter to fill.
        sAdapter = new InfomationSecurityAdapter(this);
        mListView.setAdapter(sAdapter);
        mListView.setOnItemClickListener(this);

        executeWithProgressDialog(R.string.comm_msg_waiting);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public SecurityActivity() {
        super(InformationSecurityDto.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position indexes the adapter's current contents, which onTaskEnd last filled.
        InformationSecurityDto.InformationSecurity is = sAdapter.getItem(position);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WebViewActivity.TITLE_EXTRA",
                getString(R.string.srv_security_detail));
        // Each item carries its own page URL in contentURL; the title is the same fixed string for
        // every item.
        intent.putExtra("WebViewActivity.URL_EXTRA", is.contentURL);
        startActivity(intent);
    }

    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {
    }

    @Override
    public void onTaskBegin() {
    }

    @Override
    public void onTaskEnd(InformationSecurityDto result) {
        // Clearing happens before the result check, so an error or empty result leaves an empty
        // list. notifyDataSetChanged then refreshes the view in every case.
        sAdapter.clear();
        if (result != null && TextUtils.isEmpty(result.error)) {
            if (result.list != null && result.list.length > 0) {
                for (InformationSecurityDto.InformationSecurity item : result.list)
                    sAdapter.add(item);
            }
        }
        sAdapter.notifyDataSetChanged();
    }

    // Variables
    ListView mListView;
    InfomationSecurityAdapter sAdapter;

}
