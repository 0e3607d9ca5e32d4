/*
 * Background task that downloads the map named in DownImap's static fields into
 * DownUtil.mapDirPath, then calls the registered finish listener.
 */
package com.jalbemex.frm.filedown;

/**
 *@Description:地图下载任务线程
 **/
class DownImapRunnable implements Runnable {

	public DownImapRunnable(){
		
	}
	@Override
	public void run() {
		DownUtil.downloadMap(DownImap.mapFilePath, DownUtil.mapDirPath);		
		// The listener fires whether or not the download worked; DownUtil.downloadSucceeded tells
		// which.
		if(DownImap.downloadFinishListener != null){
			DownImap.downloadFinishListener.OnMapDownLoadFinish();			
		}		
	}

}
