/*
 * Starts a map file download on a background thread, but only after checking external storage,
 * network and the map directory. Each failed check is reported through Handlerlist with code 104
 * and its own detail value (901, 902 or 903). The target path, code, suffix and finish listener
 * are kept in static fields that DownImapRunnable reads when it runs. A second call before the
 * first thread reads them overwrites them.
 */
package com.jalbemex.frm.filedown;

import android.content.Context;

import com.jalbemex.frm.utils.Handlerlist;

public class DownImap {
	
	static String mapFilePath;
	static String mapCode;
	static String mapSuffix;
	
	static int downloadState = 0;
	
	static OnMapDownLoadFinishListener downloadFinishListener;
	
	static Runnable downloadTask = new DownImapRunnable();

	public static void startDownload(Context context, String mapWorkPath, String code, String suffix) {
		
		mapCode = code;
		mapSuffix = suffix;
		// The path is joined with no separator added, so mapWorkPath must end with one: "w/", code
		// "12" and suffix "3" give "w/map_2/12_3.imap".
		mapFilePath = mapWorkPath + "map_2/" + mapCode + "_" + mapSuffix + ".imap";	
		if(DownUtil.isExternalStorageMounted()){
			if(DownUtil.isNetworkAvailable(context)){
				// Besides checking the directory, this sets DownUtil.mapDirPath, which the
				// runnable uses as the save directory, so it has to run before the thread starts.
				if(DownUtil.createMapDirectory(DownUtil.mapRootDir)){
					new Thread(downloadTask).start();
				}else{
					// 无法创建地图目录
					Handlerlist.getInstance().notifications(104, 1, 903);
				}				
			}else{
				// 网络不可用
				Handlerlist.getInstance().notifications(104, 1, 902);
			}
		}else{
			// 没有外部存储器
			Handlerlist.getInstance().notifications(104, 1, 901);
		}		
	}
	
	/**
	 * 设置地图下载完成事件监听器
	 * @param listener
	 */
	public static void setOnMapDownLoadFinishListener(OnMapDownLoadFinishListener listener){
		downloadFinishListener = listener;
	}

	/** 
	 * @ClassName: OnMapDownLoadFinishListener 
	 * @Description: 地图下载完成事件监听器
	 */
	public interface OnMapDownLoadFinishListener{
		
		public abstract void OnMapDownLoadFinish();
	}
}
