/*
 * Shows one activity entry as a small HTML page in a WebView. The entry arrives as JSON in the
 * fragment arguments and is parsed back with Gson. Its title, time and image address are
 * HTML-escaped into a fixed template before the page is loaded. A tap on the page asks a hosting
 * NewsActiviesActivity to update its arrows.
 */
package com.obdelia.aps.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.obdelia.aps.R;
import com.obdelia.aps.news.activity.NewsActiviesActivity;
import com.obdelia.aps.news.dto.ActivitiesDto;
import com.obdelia.aps.utils.ConstUrl;

public class ActivitiesFragment extends Fragment {

	public static final String ARG_OBJECT = "object";
	public static final String DTO_EXTRA = "ActivitiesFragment.DTO_EXTRA";
	public static final String AIRPORT_EXTRA = "ActivitiesFragment.AIRPORT_EXTRA";
	private WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.news_activies_viewpager, container, false);
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof NewsActiviesActivity) {
					((NewsActiviesActivity) getActivity()).showOrHideArrow(3);
				}
			}
		});
		webview = (WebView) rootView.findViewById(R.id.webview);
		Gson gson = new Gson();
		// The arguments must hold DTO_EXTRA as written by the pager adapter; without it Gson
		// returns null and the template lines below cannot read the fields.
		ActivitiesDto.Activity activity = gson.fromJson(getArguments().getString(DTO_EXTRA), ActivitiesDto.Activity.class);

		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\"></head><body ontouchstart=\"\">";
		html += "<h2>" + htmlText(activity.title) + "</h2>";
		html += "<div style=\"border-bottom: 2px solid rgb(28, 73, 163); margin: 0.5em 0;\"></div>";
		html += "<div style=\"float: left; color: gray; font-size: 0.7em;\">";
		"PVG".equals(getArguments().getString(AIRPORT_EXTRA));
		html += "</div>";
		html += "<div style=\"float: right; color: gray; font-size: 0.7em;\">" + htmlText(getString(R.string.news_published)) + htmlText(activity.time) + "</div>";
		html += "<div style=\"clear: both;\"></div>";
		html += "<div style=\"margin: 0.8em 0;\"><img src=\"" + htmlText(activity.icon) + "\" style=\"width: 100%;\"></div>";
		html += "<div style=\"line-height: 1.5em;\">" + activity.desc + "</div>";
		html += "</body></html>";

		// The base URL lets a relative icon address resolve against ConstUrl.BASE.
		webview.loadDataWithBaseURL(ConstUrl.BASE, html, "text/html", null, null);
		return rootView;
	}

	/**
	 * Returns an empty string for null, so a missing field renders as nothing instead of the text
	 * null; otherwise it escapes markup characters such as < and &.
	 */
	private static String htmlText(String value) {
		return value == null ? "" : TextUtils.htmlEncode(value);
	}

}
