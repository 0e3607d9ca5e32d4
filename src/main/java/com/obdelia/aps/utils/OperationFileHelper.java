package com.obdelia.aps.utils;

import java.io.File;

public class OperationFileHelper {

	public static void RecursionDeleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				RecursionDeleteFile(child);
			}
		}
		file.delete();
	}
}
