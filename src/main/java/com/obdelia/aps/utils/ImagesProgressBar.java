package com.obdelia.aps.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of the flight detail screen's progress through a flight's stages.
 */
public class ImagesProgressBar extends ProgressBar {

	public ImagesProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
