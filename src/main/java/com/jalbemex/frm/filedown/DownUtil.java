/*
 * Helpers for fetching a map file: environment checks, creating the map directory, downloading to
 * a temporary file, having the server check the file's MD5, and copying a verified file to its
 * final name. Progress goes out through Handlerlist code 103 as a percent, and failures through
 * code 104; both are suppressed while silentMode is set. Results are left in static fields
 * (fileHash, contentLength, mapDirPath, downloadSucceeded) for callers to read afterwards.
 * downloadMap and downloadFile are static synchronized, so they lock DownUtil.class and only one
 * of them runs at a time.
 */
package com.jalbemex.frm.filedown;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.jalbemex.frm.map.XunluMap;
import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.Handlerlist;
import com.jalbemex.frm.utils.MD5Util;
import com.jalbemex.frm.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/** 
 * @ClassName: DownUtil 
 * @Description: 地图下载助手类
 */
public class DownUtil {
	
	/**
	 * MD5 of the last path segment of the download URL. It is the saved file's name, with ".tmp"
	 * added while the download is in progress.
	 */
	public static String fileHash;
	/**
	 * Length reported by the server for the current download; it is passed as the argument of 904
	 * failure notifications.
	 */
	public static int contentLength;
	/** 地图保存绝对路径 */
	public static String mapDirPath;
	/** 地图保存相对路径 */
	public static String mapRootDir = "/rtmap/map";
	/** 是否在静默模式下 */
	public static boolean silentMode = false;
	/***地图是否下载成功*/
	public static boolean downloadSucceeded = false;
	
	/**
	 * 拷贝文件
	 * 
	 * @param srcName
	 * @param desName
	 */
	public static void copyFile(String srcName, String desName) {
		try {
			File srcFile = new File(srcName);
			if (srcFile.exists()) {
				InputStream inputStream = new FileInputStream(srcName);
				FileOutputStream fileOutputStream = new FileOutputStream(desName);
				int read = 0;
				// If the source file does not exist nothing is written and no error is reported.
				byte[] buffer = new byte[1444];
				while ((read = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, read);
				}
				inputStream.close();
				fileOutputStream.close();
			}
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
	}
	
	/**
	 * 检测设备是否连接外部存储器（外接SDCard或内置SDCard）
	 * @return
	 */
	public static boolean isExternalStorageMounted(){
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 检测网络是否已经连接
	 * @param context 上下文
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {  
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		// Only the WiFi and mobile network types are checked, and a network that is still
		// connecting already counts as available.
		NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo info1 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null){
			if(info.isConnectedOrConnecting()){
				return true;
			}
		}
		if(info1 != null){
			if(info1.isConnectedOrConnecting()){
				return true;
			}
		}
	    return false;  
	}
	
	/**
	 * 创建地图保存目录
	 * @return
	 */
	public static boolean createMapDirectory(String path){
		// The directory comes from Constants.MAP_PATH minus its last character; the path argument
		// is not read.
		File mapDirFile = new File(Constants.MAP_PATH.substring(0, Constants.MAP_PATH.length() - 1));
		boolean canCreate=true;//判断是否可以创建目录
		if(!mapDirFile.exists()){
		mapDirFile.mkdirs();
		if(mapDirFile.exists()){
			mapDirPath = mapDirFile.getAbsolutePath();
		} else {
			// False only when mkdirs left no directory behind; mapDirPath then keeps whatever
			// value it had before.
			canCreate=false;
		}
		} else {
		mapDirPath = mapDirFile.getAbsolutePath();
		}
		return canCreate;
	}
	
	/**
	 * 下载地图
	 * @param mapUrl
	 * @param mapPath
	 */
	public static synchronized void downloadMap(String mapUrl, String mapPath){
		downloadFile(mapUrl,mapPath);
		// Resets silentMode once the download ends, so progress and errors of later downloads are
		// reported again.
		silentMode = false;
	}
	/**
	 * 校验下载的地图
	 * @param path 地图名
	 * @return
	 */
	public static boolean checkImapValid(String path,String key)
	{
		// The device id and map name are sent as XML to api_imap_check.php. The text between
		// <check> and </check> in the reply is compared, ignoring case, with the given key (the
		// MD5 of the downloaded file).
		TelephonyManager tm = (TelephonyManager)XunluMap.getContext().getSystemService(Context.TELEPHONY_SERVICE);  
		String id = tm.getDeviceId(); 
		 
		boolean value =false;
    	
		String id_phone ="<id_phone>"+id+"</id_phone>";
		String imap="<imap>"+path+"</imap>";
		String request ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"<request>";
		request = request+id_phone+imap+"</request>";
		String req_url =Constants.URL_ROOT_RELEASE+"api_imap_check.php";
		String requestResult = postParam(request,req_url);
		if(requestResult == null ||requestResult.equals(""))
		{
		
			return false;
		}
		// 7 is the length of "<check>". If a tag is missing the bounds are wrong and substring can
		// throw; in downloadFile that exception reaches the catch and becomes a 904 notification.
		String imap_key = requestResult.substring(requestResult.indexOf("<check>")+7, requestResult.indexOf("</check>"));
		if(imap_key == null ||imap_key.equals(""))
		{
			return false;
		}
		value = key.equalsIgnoreCase(imap_key)?true:false;
		return value;
	}
	
	/**
	 * 下载文件
	 * @param downloadUrl
	 */
	public static synchronized void downloadFile(String downloadUrl, String savePath){
		Message msg = new Message();	
		// Cleared first so a failed or skipped download never leaves true from an earlier run.
		downloadSucceeded = false;
		// An empty URL does nothing at all, with no notification sent.
		if (!"".equals(downloadUrl)) {
			// For a URL ending in "/12_3.imap" the name is the MD5 of "12_3.imap".
			fileHash = MD5Util.a((downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1)));
			InputStream is = null;
			FileOutputStream fos = null;
			try {
					URL url = new URL(downloadUrl);
					URLConnection conn =  url.openConnection();
					// Progress 10 after the connection is opened and 20 after it connects; the
					// remaining 80 points track the bytes received.
					Handlerlist.getInstance().notifications(103, 0, 10);
					conn.setConnectTimeout(10*1000);
					conn.connect();
					Handlerlist.getInstance().notifications(103, 0, 20);
					is = conn.getInputStream();
					contentLength = conn.getContentLength();
					// An unknown or zero length (0 or -1) is treated as a failure, and no file is
					// written.
					if(contentLength<=0){							
						
						if(!silentMode){
							Handlerlist.getInstance().notifications(104, contentLength, 904);
						}
					}else{
							// A leftover temp file from an earlier attempt is removed before
							// writing starts.
							if (Utils.fileExists(savePath + "/" + fileHash + ".tmp")) {
								new File(savePath + "/" + fileHash + ".tmp").delete();
							}
							fos = new FileOutputStream(savePath + "/" +fileHash + ".tmp");
						
						int downloadedLengthTotal = 0;
						int downloadedLengthCount = 0;
						// The buffer holds whichever is larger: the bytes available right now or
						// 1024.
						byte[] buffer = new byte[Math.max(is.available(), 1024)];
						while((downloadedLengthCount = is.read(buffer)) != -1){
							fos.write(buffer, 0, downloadedLengthCount);
							downloadedLengthTotal += downloadedLengthCount;						
							if(!silentMode){
								// With contentLength 1000 and 500 bytes read, 500*80/1000+20 gives
								// 60, so values run from 20 to 100. The product is an int and
								// stays exact only while downloadedLengthTotal*80 fits, which
								// holds for totals up to about 26.8 million bytes.
								int percent = downloadedLengthTotal*80/contentLength + 20; // 0-20 为连接服务器阶段
								if(percent == 0){percent = 1;}
								Handlerlist.getInstance().notifications(103, 0, percent);
							}
						}
						//验证	
						File tmpFile = new File(savePath + "/" + fileHash + ".tmp");							
						String imap_path =downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
						// Hash of the file's contents, unlike fileHash, which hashes the name.
						String tmpFileHash =MD5Util.a(tmpFile); 
						
						// Only a file the server confirms replaces the final file. Any older final
						// file is deleted first, then the temp file is copied over.
						if(checkImapValid(imap_path,tmpFileHash))
						{
							if (Utils.fileExists(savePath + "/" + fileHash)) {
								new File(savePath + "/" + fileHash).delete();
							}
							//拷贝写入									
							copyFile(savePath + "/" + fileHash + ".tmp", savePath + "/" +fileHash);						
							downloadSucceeded = true;
						}												
						// The temp file is removed whether or not it was verified; an unverified
						// download leaves no file behind.
						if (Utils.fileExists(savePath + "/" + fileHash + ".tmp")) {
							new File(savePath + "/" + fileHash + ".tmp").delete();
						}							
					}					
			}  catch (Exception e) {  
	            msg.what = 2;
	            if(!silentMode){
	            	Handlerlist.getInstance().notifications(104, contentLength, 904);
	            }
			} finally {
				try{				
					if (Utils.fileExists(savePath + "/" + fileHash + ".tmp")) {
						new File(savePath + "/" + fileHash + ".tmp").delete();
					}
					if(fos != null){
						fos.close();
					}
					if(is != null){
						is.close();
					}
				}catch(Exception ex){
					
				}			
			}
		}
	}
	
	   /**
	    * Sends the XML as the "para" form field through Utils.a and returns its result unchanged;
	    * callers treat null or an empty string as failure.
	    */
	   private  static String postParam(String text,String url) {
	        
        	
	        HashMap<String, String> paramsMap = new HashMap<String, String>();
	        paramsMap.put("para", text);
	        String result = Utils.a(url, paramsMap);
	        
	        return result;
        }
}
