/*
 * RestTemplate set up with 15-second timeouts and Gson JSON parsing; its getForObject resolves
 * relative paths against BASE and returns null instead of throwing.
 */
package com.obdelia.aps.utils;

import android.util.Log;

import java.util.Map;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class ApiRestTemplate extends RestTemplate {
	private static final String TAG = ApiRestTemplate.class	.getName();
	private static final int TIMEOUT = 15000;

	public ApiRestTemplate() {
		// TIMEOUT is in milliseconds; which cast applies depends on the request factory the parent
		// chose, and any other factory keeps its own defaults.
		if (getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
			((SimpleClientHttpRequestFactory) getRequestFactory()).setConnectTimeout(TIMEOUT);
			((SimpleClientHttpRequestFactory) getRequestFactory()).setReadTimeout(TIMEOUT);
		} else if (getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
			((HttpComponentsClientHttpRequestFactory) getRequestFactory()).setReadTimeout(TIMEOUT);
			((HttpComponentsClientHttpRequestFactory) getRequestFactory()).setConnectTimeout(TIMEOUT);
		}
		getMessageConverters().add(new GsonHttpMessageConverter());
	}

	@Override
	public <T> T getForObject(String url, Class<T> responseType, Map<String, ?> urlVariables) {
		T result = null;
		if(!url.matches("^http[s]?://.*")) {
			url = ConstUrl.BASE + url;
		}
		// log the URL template only, the filled-in variables carry credentials
		Log.v(TAG, "GET " + url);
		// Any failure, such as an error status or an unparseable body, is caught here, so callers
		// can detect errors only by a null result.
		try {
			result = super.getForObject(UrlUtils.build(url, urlVariables), responseType);
		} catch (Exception e) {
			Log.d("devuser", e.getMessage());
		}

		Log.v(TAG, "result: " + (result != null ? responseType.getSimpleName() : "null"));
		return result;
	}

}
