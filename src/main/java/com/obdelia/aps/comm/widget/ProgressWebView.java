/*
 * WebView that installs its own WebChromeClient in init and mirrors page progress on whatever
 * ProgressBar setProgressBar was last given, hiding the bar once progress reaches 100.
 */
package com.obdelia.aps.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView that shows its page's loading progress on a given bar and hides the bar when done.
 */
public class ProgressWebView extends WebView {

    private ProgressBar mProgressBar;

    public ProgressWebView(Context context) {
        super(context);
        init();
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Installed from both constructors; calling setWebChromeClient later would replace it and
        // stop the progress updates.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is optional; without one, progress is passed to the base client only.
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                    // Shown for any value under 100, so a new load makes a bar hidden by an
                    // earlier one visible again.
                    mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }
}
