/*
 * Builds a version-check request for one map and sends it on a background UpdateImapThread. The
 * request carries the device id and "name|version" for the local copy, whose file is the MD5 of
 * "code_suffix.imap" under Constants.MAP_PATH. The thread later reads mapBaseUrl and mapPath when
 * downloading an update.
 */
package com.jalbemex.frm.filedown;

import com.jalbemex.frm.map.XunluMap;
import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.MD5Util;
import com.jalbemex.frm.vmap.readmap;

/** 
 * @ClassName: UpdateImap 
 * @Description: 地图更新处理类
 */
public class UpdateImap {
	
	/**地图服务器地址*/
	public static   String mapBaseUrl =Constants.URL_ROOT_RELEASE+"map_2/";
	
	/**地图文件保存路径*/
	static String mapPath;
	static{
			mapPath = Constants.MAP_PATH;
	}
	
	private void checkMapVersionAsync(String para,String url){
		new UpdateImapThread(this, para, url).start();
	};
	
	public void requestImapUpdate(String phone_id,String mapCode,String mapSuffix){
		
		String mapName = mapCode + "_" + mapSuffix + ".imap";
		String mapPath_temp = mapPath+MD5Util.a(mapName);
		// Version read from the local file by readmap.getFileVersion.
		int version= readmap.getFileVersion(mapPath_temp);
		
		
		String phone="<id_phone>"+phone_id+"</id_phone>";
		
		
		
		// Code "12", suffix "3" and local version 5 give "12_3.imap|5".
		String floor = mapName+"|"+ version;

		String floor_list="<floor_list>"+floor+"</floor_list>";
		
		XunluMap.getInstance();
		String request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>";
		request += phone+floor_list+"</request>";
		String req_url =Constants.URL_ROOT_RELEASE+"api_imap_version_2.php";
		
		checkMapVersionAsync(request,req_url);
	}
	
}
