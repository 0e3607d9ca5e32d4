/*
 * Posts the version-check XML and, if the reply names an updated map, downloads it silently into
 * UpdateImap.mapPath. The text between <response> and </response> is taken as the server path of
 * the map. Its MD5 is the local file name, which matches how UpdateImap names local files. If a
 * local file exists, it is compared with a copy ending in ".asset" after Utils.extractAssetMap
 * runs. If the local version is lower, both files are deleted, Utils.restoreAssetMap is called and
 * nothing is downloaded; otherwise the ".asset" copy is removed. Any exception ends the thread
 * quietly.
 */
package com.jalbemex.frm.filedown;

import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.MD5Util;
import com.jalbemex.frm.utils.Utils;
import com.jalbemex.frm.vmap.readmap;

import java.io.File;
import java.util.HashMap;

class UpdateImapThread extends Thread{
	private final String requestXml;
	private final String serverUrl;
	
	final UpdateImap updater;
	UpdateImapThread(UpdateImap updater, String requestXml,String serverUrl){
		this.updater = updater;
		this.requestXml = requestXml;
		this.serverUrl =serverUrl;
		
	}
	
	  private   String postRequest(String text,String url) {       	  
		 HashMap<String, String> paramsMap = new HashMap<String, String>();
	        paramsMap.put("para", text);
	       String result = Utils.a(url, paramsMap);
	       return result;
     }
	
    @Override
    public void run() {
    	try{
			//请求服务器
			String result =postRequest(requestXml,serverUrl);
			
				
				if(result == null||result.equals("")){				
			
					return;
				}
				//继续文本解析
				String tmp_result = result.substring(result.indexOf("<response>")+10, result.indexOf("</response>"));
		    	
		    	if(tmp_result == null||tmp_result.equals(""))
		    	{					
					return;
				}
		    	/*存在的地图文件名是asset文件名路径名进行MD5
		    	 * 
		    	 * 升级的地图文件名就是从服务器获取的文件路径名
		    	 * */
		    	//删除asset版本之前升级后的asset资源文件
		    	String asset_file_name = MD5Util.a(tmp_result);
		    	
		    	String asset_path = String.format("%s%s", Constants.MAP_PATH,asset_file_name);

				
				try {
					if (Utils.fileExists(asset_path)) {
						Utils.extractAssetMap(Constants.MAP_PATH, asset_file_name);
						String asset_old_name = asset_file_name + ".asset";
						String asset_old_path = String.format("%s%s", Constants.MAP_PATH,asset_old_name);
						if (Utils.fileExists(asset_old_path)) {
							// Local version 3 against asset version 4 restores the asset map and
							// skips the download. Equal or higher keeps the local file and goes on
							// to download.
							if(readmap.getFileVersion(asset_path) < readmap.getFileVersion(asset_old_path)){
								new File(asset_path).delete();
								new File(asset_old_path).delete();
								Utils.restoreAssetMap(Constants.MAP_PATH, asset_file_name);
								return;
							}else {
								new File(asset_old_path).delete();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	
		    	// Suppresses progress and error notifications for this download. downloadFile does
		    	// not reset it; only DownUtil.downloadMap does.
		    	DownUtil.silentMode = true;
		    	DownUtil.downloadFile(UpdateImap.mapBaseUrl+tmp_result, UpdateImap.mapPath);
		    	
			
    	}catch(Exception e){
    		
    	}
    	super.run();
    }
}
