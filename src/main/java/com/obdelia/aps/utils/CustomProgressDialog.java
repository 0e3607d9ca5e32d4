package com.obdelia.aps.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Activity activity) {
		super(activity);
	}

	public static CustomProgressDialog createDialog(Activity activity) {
		CustomProgressDialog dialog = new CustomProgressDialog(activity);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void setMessage(String message) {
		super.setMessage(message);
	}
}
