/*
 * Keeps the offsets of the "back to home" tracker button as mutable statics.
 */
package com.obdelia.aps.utils;

public class Utils {
	/** “回首页”跟踪按钮离屏幕右、下边的距离 */
	public static int TRACKER_X = 200;
	public static int TRACKER_Y = 400;
}
