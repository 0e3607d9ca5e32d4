/*
 * Fills the pull container with a ProgressWebView, treats the page as ready for a pull when its
 * scroll offset is 0 and reloads the page on refresh.
 */
package com.obdelia.aps.comm.pull.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.obdelia.aps.comm.widget.ProgressWebView;

/**
 * A ProgressWebView that reloads its page when pulled down from its top.
 */
public class PullToRefreshWebView extends PullToRefreshBase<ProgressWebView> {

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ProgressWebView createRefreshableView(Context context, AttributeSet attrs) {
        // Built without attrs, so layout attributes given to this container don't reach the web
        // view.
        return new ProgressWebView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected void onRefresh() {
        getRefreshableView().reload();
    }
}
