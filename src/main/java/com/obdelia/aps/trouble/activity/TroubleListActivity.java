/*
 * Shows a paged, pull-to-refresh list of feedback entries for one airport, loaded through the base
 * API activity. Each request takes its page, list type and airport from prepareUrlVariables.
 * onTaskEnd then replaces or extends the rows according to refreshOrMore, which onRefresh sets to
 * 0 and onLoadMore sets to 1, and it updates the list's paging from the server's counters.
 * Choosing an airport in the header popup reloads from page 1.
 */
package com.obdelia.aps.trouble.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiBottomTabActivity;
import com.obdelia.aps.comm.data.PopupWindowItem;
import com.obdelia.aps.trouble.adapter.TroubleListAdapter;
import com.obdelia.aps.trouble.entity.TroubleListDto;
import com.obdelia.aps.user.activity.MyPhotographActivity;
import com.obdelia.aps.user.activity.UserLoginActivity;
import com.obdelia.aps.utils.PopupWindowUtils;

import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

public class TroubleListActivity extends ApiBottomTabActivity<TroubleListDto>
		implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener,
		PopupWindowUtils.OnPopupWindowItemClickListener {

	private TroubleListAdapter mAdapter;
	@InjectView(R.id.list)
	private XListView mListView;
	@InjectView(R.id.courses_title)
	private TextView mTextViewNote;
	@InjectView(R.id.bt_bao)
	private Button mButton;
	List<Map<String, String>> moreList;
	/**
	 * Airport code sent with each request and mirrored in the header label; it starts at PVG and
	 * changes only through the popup.
	 */
	String curAirport = "PVG";
	TextView title;
	/**
	 * Page counters start at 1. startIndex is the page to request and, after a successful load,
	 * the page the server says it returned.
	 */
	int pageCount = 1;
	int startIndex = 1;
	private String type = "self";

	public TroubleListActivity() {
		super(TroubleListDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.truble_list_activity);
		// The TYPE extra is optional. A launch without extras throws here and is caught, and an
		// empty value also keeps the default "self".
		try {
			String truble_type = this.getIntent().getExtras()
					.getString("TYPE");
			if(truble_type!=null&&!truble_type.equals("")){
				type = truble_type;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTextTitle.setText("我的问题反馈");
		findViewById(R.id.bt_bao).setVisibility(View.GONE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		init2();
		mAdapter = new TroubleListAdapter(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		mAdapter.setImageLoader(imageLoader);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true);
		mListView.setOnScrollListener(listener);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// This is the first load. refreshOrMore is still -1, so onTaskEnd clears the adapter as it
		// would on a refresh.
		executeWithProgressDialog(R.string.comm_msg_waiting);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-in users go straight to the photo screen; everyone else goes to login
				// with GOTO_MY_PHOTOGRAPH_EXTRA set.
				if (!TextUtils.isEmpty(MyApplication.getInstance().getMyPrefs()
						.getUserId())) {
					startActivity(new Intent(TroubleListActivity.this,
							MyPhotographActivity.class));
				} else {
					TroubleListActivity.this.startActivity(new Intent(
							TroubleListActivity.this.getApplicationContext(),
							UserLoginActivity.class)
							.putExtra(
									UserLoginActivity.GOTO_MY_PHOTOGRAPH_EXTRA,
									true));
				}
			}
		});

	}
	/**
	 * Builds the header's airport label with a trailing arrow icon, binds the airport popup to
	 * that label and adds it to the right-hand title frame.
	 */
	private void init2() {
		LinearLayout headview = new LinearLayout(this);
		headview.setGravity(Gravity.CENTER_VERTICAL);
		title = new TextView(this);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		int padding = Float.valueOf(
				getResources().getDimension(R.dimen.comm_padding_xl)).intValue();
		title.setPadding(padding - 2, 0, padding, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setTextColor(Color.WHITE);
		title.setLayoutParams(params);

		Drawable drawableF = getResources().getDrawable(
				R.drawable.flight_arrow01);
		drawableF.setBounds(title.getLeft() + title.getWidth() / 2,
				title.getBottom(), title.getLeft() + title.getWidth() / 2
						+ drawableF.getIntrinsicWidth(), title.getBottom()
						+ drawableF.getIntrinsicHeight());
		if (!TextUtils.isEmpty(curAirport) && "PVG".equals(curAirport)) {
			title.setText("浦东机场");
		} else if (!TextUtils.isEmpty(curAirport) && "SHA".equals(curAirport)) {
			title.setText("虹桥机场");
		}
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableF,
				null);
		title.setCompoundDrawablePadding(0);
		new PopupWindowUtils(curAirport, "", title, this).doPopupWindow(this,
				9, 0, 1);
		headview.addView(title);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		linearParams.gravity = Gravity.CENTER_VERTICAL;
		mFrameRight.addView(headview);
		mFrameRight.setLayoutParams(linearParams);
		mFrameRight.setVisibility(View.VISIBLE);

	}

	/**
	 * Builds the same header as init2, except that the popup is bound to the whole right frame
	 * instead of the label.
	 */
	private void init() {
		LinearLayout headview = new LinearLayout(this);
		headview.setGravity(Gravity.CENTER_VERTICAL);
		title = new TextView(this);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		int padding = Float.valueOf(
				getResources().getDimension(R.dimen.comm_padding_xl)).intValue();
		title.setPadding(padding - 2, 0, padding, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setTextColor(Color.WHITE);
		title.setLayoutParams(params);

		if ("PVG".equals(curAirport)) {
			title.setText("浦东机场");
		} else if ("SHA".equals(curAirport)) {
			title.setText("虹桥机场");
		}
		Drawable drawableF = getResources().getDrawable(
				R.drawable.flight_arrow01);
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableF,
				null);
		title.setCompoundDrawablePadding(0);

		headview.addView(title);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		linearParams.gravity = Gravity.CENTER_VERTICAL;
		mFrameRight.addView(headview);
		mFrameRight.setLayoutParams(linearParams);
		mFrameRight.setVisibility(View.VISIBLE);
		new PopupWindowUtils(curAirport, "", mFrameRight, this).doPopupWindow(
				this, 9, 0, 1);

	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("startIndex", startIndex + "");
		urlVariables.put("type", type);
		urlVariables.put("airport", curAirport);
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(TroubleListDto result) {
		// A load succeeds when the result's error is empty. In that case pageCount and startIndex
		// must be numeric strings, since parseInt throws on anything else.
		if (result != null && TextUtils.isEmpty(result.error)) {
			mTextViewNote.setText(result.note);
			pageCount = Integer.parseInt(result.pageCount);
			startIndex = Integer.parseInt(result.startIndex);
			// The initial load (-1) and a refresh (0) replace the rows; a load-more (1) appends to
			// them.
			if(refreshOrMore<=0){
				mAdapter.clear();
			}
			if (result.list != null) {
				for (TroubleListDto.List flight : result.list) {
					mAdapter.add(flight);
				}
			}
			// Example: pageCount 3 with startIndex 2 sets the next page to 3 and keeps pull-load
			// on; startIndex 3 turns pull-load off.
			mListView.setPageCount(Integer.parseInt(result.pageCount));
			mListView.setNextPage(Integer.parseInt(result.startIndex)+1);
			if(startIndex<pageCount){
				mListView.setPullLoadEnable(true);
			}else{
				mListView.setPullLoadEnable(false);
			}
			mAdapter.notifyDataSetChanged();
		} else if (result != null && !TextUtils.isEmpty(result.error)) {
			showMessage(result.error);
		}
		// A failed load-more undoes its increment so the retry asks for the same page: 2 becomes
		// 3, the request fails, and it goes back to 2.
		if ((result == null || !TextUtils.isEmpty(result.error)) && refreshOrMore > 0) {
			startIndex--;
		}
		// Both indicators are stopped, since either a refresh or a load-more may have started this
		// task.
		onLoad();
	}

	/**
	 * Holds -1 before any pull gesture, 0 after onRefresh and 1 after onLoadMore; onTaskEnd reads
	 * it to decide between replacing and appending rows.
	 */
	private int refreshOrMore = -1;

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The detail screen receives the whole entry as JSON under TroubleDetailed.ID, not just an
		// identifier.
		Intent intent = new Intent(this, TroubleDetailed.class);
		Gson gson = new Gson();
		// position is offset by one for the list header
		intent.putExtra(TroubleDetailed.ID,
				gson.toJson(mAdapter.getItem(position - 1)));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		startIndex = 1;
		refreshOrMore = 0;
		execute();
	}

	@Override
	public void onLoadMore() {
		// The load is skipped while a request is running, so one gesture cannot advance startIndex
		// twice.
		if (!isExecuting()) {
			startIndex++;
			refreshOrMore = 1;
			execute();
		}
	}
	
	@Override
	public void onItemClickEnd(PopupWindowItem popup) {
		String[] lost_and_found = getResources().getStringArray(R.array.lost_and_found);
		// Only the first two entries of the lost_and_found array map to airports: index 0 to PVG
		// and index 1 to SHA. Any other choice keeps the current airport but still reloads.
		if (popup.content.equals(lost_and_found[0])) {
			curAirport = "PVG";
			title.setText("浦东机场");
		} else if (popup.content.equals(lost_and_found[1])) {
			curAirport = "SHA";
			title.setText("虹桥机场");
		}
		pageCount = 1;
		startIndex = 1;
		// The rows are cleared here because refreshOrMore keeps its last value, so onTaskEnd might
		// append instead of replacing them.
		mAdapter.clear();
		executeWithProgressDialog(R.string.comm_msg_waiting);
	}
}
