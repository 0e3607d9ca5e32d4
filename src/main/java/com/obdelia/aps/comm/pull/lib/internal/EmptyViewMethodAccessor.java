package com.obdelia.aps.comm.pull.lib.internal;

import android.view.View;

/**
 * Interface that allows PullToRefresh to gain more control over EmptyView
 * functionality.
 */
public interface EmptyViewMethodAccessor {
	
	/**
	 * Calls same method in AdapterView
	 * @see android.widget.AdapterView#setEmptyView(android.view.View)
	 */
	public void setEmptyView(View emptyView);
	
	/**
	 * Calls setEmptyView same method in AdapterView, but in PullToRefresh
	 * @see android.widget.AdapterView#setEmptyView(android.view.View)
	 */
	public void setEmptyViewInternal(View emptyView);

}
