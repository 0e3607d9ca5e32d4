/*
 * Order codes that DisplayNextView switches on when an animation ends; only the two inverse codes
 * swap layouts.
 */
package com.obdelia.aps.tools;

public class Constants {

	public static final int KEY_FIRST_INVERSE = 1;
	public static final int KEY_FIRST_CLOCKWISE = 2;

	public static final int KEY_SECOND_INVERSE = 3;
	public static final int KEY_SECOND_CLOCKWISE = 4;

}
