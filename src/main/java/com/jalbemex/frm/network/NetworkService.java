/*
 * Builds name/value parameter lists for a set of server endpoints and passes each list, with its
 * endpoint URL and the caller's two listeners, to one shared helper that creates and executes a
 * NetworkTask. Every public method is static and follows the same path: collect parameters, append
 * a relative script path to Constants.URL_ROOT_RELEASE, call createNetworkTask, and return the
 * task. Every request except the license post takes its device id from DeviceInfo; the license
 * post reads it from TelephonyManager instead. No state is kept between calls, so the methods may
 * be called in any order.
 */
package com.jalbemex.frm.network;

import android.app.Activity;
import android.telephony.TelephonyManager;

import com.jalbemex.frm.data.AbstractPOI;
import com.jalbemex.frm.data.Location;
import com.jalbemex.frm.map.XunluMap;
import com.jalbemex.frm.network.NetworkTask.OnNetworkTaskCompleteListener;
import com.jalbemex.frm.network.NetworkTask.OnNetworkTaskPrepareListener;
import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.DeviceInfo;
import com.jalbemex.frm.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetworkService {
	
	/**
	 * Form field names for indoor position and radius queries; the x/y pair here is sent by
	 * fetcharea, while the coordinate_x/coordinate_y pair below is used by the two commit methods.
	 */
	private static final String KEY_FLOOR = "floor";
	private static final String KEY_RADIUS = "radius";
	private static final String KEY_INDOORX = "x_indoor";
	private static final String KEY_INDOORY = "y_indoor";
	
	private static final String KEY_COORDINATE_X = "coordinate_x";
	private static final String KEY_COORDINATE_Y = "coordinate_y";
	private static final String KEY_LATITUDE = "lat";
	private static final String KEY_LONGITUDE = "long";
	private static final String KEY_X = "x";
	private static final String KEY_Y = "y";
	private static final String KEY_KEYWORDS = "placename";
	private static final String KEY_PAGE_SIZE = "page_size";
	private static final String KEY_PAGE_NO = "page_no";
	private static final String KEY_POI_ID = "id_poi";
	private static final String KEY_ROOT_CATALOG = "one_class";
	private static final String KEY_SUB_CATALOG = "two_class";
	
	private static final String KEY_BUILD_ID = "id_build";
	private static final String KEY_APP_ID = "id_apk";
	private static final String KEY_COUPON_ID = "id_bridge";
	private static final String KEY_SOURCE_SITE = "id_site";
	/**
	 * Holds the same field name as KEY_LICENSE_USERID, so device-id requests and the license post
	 * write the same form field.
	 */
	private static final String KEY_DEVICE_ID = "id_phone";
	
	private static final String KEY_RELEASE = "apk_release_no";
	private static final String KEY_VERSION = "version";
	
	
	/**
	 * Holds the same field name as KEY_LICENSE_PAKAGE, so both license requests send the package
	 * under one field.
	 */
	private static final String KEY_PACKAGE_NAME = "packages";
	
	private static final String KEY_FEEDBACK = "opinion";
	private static final String KEY_SELECTED_BUILD_ID = "id_build_selected";

	private static final String KEY_NAVIGATE_START_X = "start_x";
	private static final String KEY_NAVIGATE_START_Y = "start_y";
	private static final String KEY_NAVIGATE_START_FLOOR = "start_floor";
	private static final String KEY_NAVIGATE_END_X = "finish_x";
	private static final String KEY_NAVIGATE_END_Y = "finish_y";
	private static final String KEY_NAVIGATE_END_FLOOR = "finish_floor";
	private static final String KEY_NAVIGATE_POI_LIST = "list_poi";

	private static final String KEY_LICENSE_KEY = "key";
	private static final String KEY_LICENSE_USERID = "id_phone";
	private static final String KEY_LICENSE_PAKAGE = "packages";
	
	/**
	 * Reports an outdoor fix and, when available, an indoor position; latitude and longitude are
	 * always sent, while the indoor fields are added only for a usable location.
	 */
	public static NetworkTask commitLocation(Location location,double latitude,double longitude,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("la_lo_lat", String.valueOf(latitude)));
		params.add(new BasicNameValuePair("la_lo_long", String.valueOf(longitude)));
		//如果在室内，则传入室内坐标
		if(location != null&&location.getX()!=0&&location.getY()!=0){
			// Indoor coordinates are scaled by 1000 before sending, so an x of 1.25 is sent as the
			// string form of 1250.
			params.add(new BasicNameValuePair(KEY_COORDINATE_X, String.valueOf(location.getX()*1000)));
			params.add(new BasicNameValuePair(KEY_COORDINATE_Y, String.valueOf(location.getY()*1000)));
			params.add(new BasicNameValuePair(KEY_FLOOR, location.getFloor()));
		}
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "api_cir_q.php"),preparelistener,completelistener);
	}
	
	
	/**
	 * Unlike commitLocation, x and y are sent unscaled here and a building id is included, against
	 * a different endpoint.
	 */
	public static NetworkTask commitUserPosition(String buildID,String floor,float x,float y,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		params.add(new BasicNameValuePair(KEY_FLOOR, floor));
		params.add(new BasicNameValuePair(KEY_COORDINATE_X, String.valueOf(x)));
		params.add(new BasicNameValuePair(KEY_COORDINATE_Y, String.valueOf(y)));
		params.add(new BasicNameValuePair(KEY_BUILD_ID, buildID));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "api_cir_q_2.php"),preparelistener,completelistener);
	}
	
	/**
	 * Shared by every public method: the returned task already has both listeners attached and has
	 * been executed, and callers may keep it to refer to the request later.
	 */
	private static NetworkTask createNetworkTask(ArrayList<NameValuePair> params,String url,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		NetworkTask task = new NetworkTask(params, 2);
		task.setOnNetworkTaskPrepareListener(preparelistener);
		// Both listeners are attached before execute so they are in place when the task runs;
		// either may be null if NetworkTask allows it.
		task.setOnNetworkTaskCompleteListener(completelistener);
		// The full endpoint URL is the only execute argument; the parameters travel through the
		// constructor instead.
		task.execute(new String[] { url });
		return task;
	}
	
	/**
	 * Needs only the device id, so the server decides which buildings to return.
	 */
	public static NetworkTask fetchBuilds(OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "api_buildlist_all_3.php"),preparelistener,completelistener);
	}

	/**
	 * Requests the floors of one building, identified by buildId.
	 */
	public static NetworkTask fetchFloors(String buildId,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_BUILD_ID, buildId));
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "shopping/api_floor_list.php"),preparelistener,completelistener);
	}
	
	/**
	 * Sends the same three fields as searchKeyword but to a different endpoint, with the partial
	 * text under the placename field.
	 */
	public static NetworkTask fetchSuggest(String buildId,String placeName,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_BUILD_ID, buildId));
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		params.add(new BasicNameValuePair(KEY_KEYWORDS, placeName));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "shopping/api_search_con.php"),preparelistener,completelistener);
	}
	
	/**
	 * Takes no filter besides the device id.
	 */
	public static NetworkTask fetchRegions(OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "shopping/api_com_list_sub.php"),preparelistener,completelistener);
	}
	
	/**
	 * Keyword search within one building, using the same placename field as fetchSuggest.
	 */
	public static NetworkTask searchKeyword(String buildId,String keyword,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_BUILD_ID, buildId));
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		params.add(new BasicNameValuePair(KEY_KEYWORDS, keyword));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "api_poi_key_2.php"),preparelistener,completelistener);
	}
	
	/**
	 * Building id and device id are always sent; floor, root catalog and sub catalog are optional
	 * filters.
	 */
	public static NetworkTask searchCatalogAndFloor(String buildId,String floor,String rootCatalog,String subCatalog,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_BUILD_ID, buildId));
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		// Each filter is omitted entirely, rather than sent blank, when Utils.isEmpty reports it
		// empty, so the server receives only the filters the caller set.
		if(!Utils.isEmpty(floor)){
			params.add(new BasicNameValuePair(KEY_FLOOR, floor));
		}
		if(!Utils.isEmpty(rootCatalog)){
			params.add(new BasicNameValuePair(KEY_ROOT_CATALOG, rootCatalog));
		}
		if(!Utils.isEmpty(subCatalog)){
			params.add(new BasicNameValuePair(KEY_SUB_CATALOG, subCatalog));
		}
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "shopping/api_poi_list.php"),preparelistener,completelistener);
	}
	
	/**
	 * Sends free-text feedback together with the device id.
	 */
	public static NetworkTask commitFeed(String feedback,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_FEEDBACK, feedback));
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "shopping/api_response_opinion.php"),preparelistener,completelistener);
	}
	
	/**
	 * Start and end points are dereferenced without a null check, so both must be non-null; pois
	 * is optional.
	 */
	public static NetworkTask fetchRoute(String buildId,AbstractPOI startpoi,AbstractPOI endpoi,ArrayList<? extends AbstractPOI> pois,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_BUILD_ID, buildId));
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		params.add(new BasicNameValuePair(KEY_NAVIGATE_START_FLOOR, startpoi.getFloor()));
		params.add(new BasicNameValuePair(KEY_NAVIGATE_START_X, String.valueOf(startpoi.getX())));
		params.add(new BasicNameValuePair(KEY_NAVIGATE_START_Y, String.valueOf(startpoi.getY())));
		params.add(new BasicNameValuePair(KEY_NAVIGATE_END_FLOOR, endpoi.getFloor()));
		params.add(new BasicNameValuePair(KEY_NAVIGATE_END_X, String.valueOf(endpoi.getX())));
		params.add(new BasicNameValuePair(KEY_NAVIGATE_END_Y, String.valueOf(endpoi.getY())));
		// A null or empty waypoint list leaves out the list_poi field instead of sending an empty
		// string.
		if(pois!=null&&pois.size()>0){
			String poisString = "";
			for(int i = 0 ;i<pois.size();i++){
				AbstractPOI poi = pois.get(i);
				// Each waypoint becomes floor_x_y, so waypoints on floors F1 and F2 give
				// F1_x1_y1,F2_x2_y2.
				poisString += poi.getFloor()+"_"+poi.getX()+"_"+poi.getY();
				// The comma goes after every entry except the last, so the list has no trailing
				// separator and a single waypoint has none at all.
				if(i!=pois.size()-1){
					poisString += ",";
				}
			}
			params.add(new BasicNameValuePair(KEY_NAVIGATE_POI_LIST, poisString));
		}
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "navigation/api_dh.php"),preparelistener,completelistener);
	}
	
	/**
	 * 获取优惠券分类
	 */
	public static NetworkTask fetchCouponClass(OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		// Needs only the device id.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "shopping/api_class_tuan.php"),preparelistener,completelistener);
	}
	
	/**
	 * 获取优惠券详细信息
	 */
	public static NetworkTask fetchCouponDetail(String siteId,String couponId,String poiId,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		// The coupon is identified by the site id, coupon id and POI id together.
		params.add(new BasicNameValuePair(KEY_SOURCE_SITE, siteId));
		params.add(new BasicNameValuePair(KEY_COUPON_ID, couponId));
		params.add(new BasicNameValuePair(KEY_POI_ID, poiId));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "shopping/api_tuans_poi_list.php"),preparelistener,completelistener);
	}
	
	/**
	 * 获取主页热门店铺
	 */
	public static NetworkTask fetchHot(String buildID,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The building id selects whose popular shops are returned.
		params.add(new BasicNameValuePair(KEY_BUILD_ID, buildID));
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "shopping/api_poi_hot.php"),preparelistener,completelistener);
	}
	
	/**
	 * 按楼层获取优惠券
	 */
	public static NetworkTask fetchCouponsByFloor(String buildID,String floor,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Floor is sent as given, without the empty check searchCatalogAndFloor applies.
		params.add(new BasicNameValuePair(KEY_BUILD_ID, buildID));
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		params.add(new BasicNameValuePair(KEY_FLOOR, floor));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "shopping/api_poi_tuans_floor.php"),preparelistener,completelistener);
	}
	
	/**
	 * Posts a license key and package name; unlike the other requests it reads the device id
	 * straight from the system telephony service.
	 */
	public static NetworkTask postlicense(String key,String packageName,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// XunluMap.getContext() must return a usable context before this is called, since the
		// telephony service is looked up from it.
		TelephonyManager tm = (TelephonyManager) XunluMap.getContext().getSystemService(Activity.TELEPHONY_SERVICE);
		// Whatever getDeviceId returns is passed on unchanged, so a null value is sent as the
		// field value without a check.
		String deviceId = tm.getDeviceId();
		params.add(new BasicNameValuePair(KEY_LICENSE_USERID, deviceId));
		params.add(new BasicNameValuePair(KEY_LICENSE_PAKAGE, packageName));
		params.add(new BasicNameValuePair(KEY_LICENSE_KEY, key));
		// The endpoint is a directory path rather than a script name like the other requests.
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "license/"),preparelistener,completelistener);
	}
	
	/**
	 * 获取区域兴趣点
	 */
	public static NetworkTask fetcharea(String buildID,String floor,float x,float y,float radius,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Coordinates are sent unscaled under the x_indoor/y_indoor fields, and the radius is sent
		// as given.
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		params.add(new BasicNameValuePair(KEY_FLOOR, floor));
		params.add(new BasicNameValuePair(KEY_INDOORX, String.valueOf(x)));
		params.add(new BasicNameValuePair(KEY_INDOORY, String.valueOf(y)));
		params.add(new BasicNameValuePair(KEY_BUILD_ID, buildID));
		params.add(new BasicNameValuePair(KEY_RADIUS, String.valueOf(radius)));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "api_poi_list_p_2.php"),preparelistener,completelistener);
	}
	
	/**
	 * Looks up license data by package name alone, with no key, unlike postlicense.
	 */
	public static NetworkTask fetchLicenseByPackage(String packageName,OnNetworkTaskPrepareListener preparelistener,OnNetworkTaskCompleteListener completelistener){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_DEVICE_ID, DeviceInfo.getInstance().getDeviceId()));
		params.add(new BasicNameValuePair(KEY_PACKAGE_NAME, packageName));
		return createNetworkTask(params,String.format("%s%s",Constants.URL_ROOT_RELEASE, "api_key_license.php"),preparelistener,completelistener);
	}
}
