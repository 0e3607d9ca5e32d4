/*
 * Lists three connectivity kinds: UNAVAIL, WIFI and MOBILE.
 */
package com.jalbemex.frm.network;

public enum  NetworkType{
		UNAVAIL,WIFI,MOBILE;
}
