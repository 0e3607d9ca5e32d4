/*
 * Groups shared int constants as static finals, which the compiler inlines where they are used.
 */
package com.obdelia.aps.utils;

public class ConstID {
	/*
	 * 自定义常量
	 */
	// push
	public static final int PUSH_NOTIFICATION_ID = 1;

}
