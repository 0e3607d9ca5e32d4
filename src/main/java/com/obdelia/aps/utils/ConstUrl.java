package com.obdelia.aps.utils;

/**
 * Central table of server endpoints and web-page URLs. Most of them are built on HOST, which is
 * read once at class load from the aps.server system property, with a built-in default. Several
 * page constants end in an open query parameter such as airport=, and callers append its value.
 */
public class ConstUrl {
	/**
	 * url链接相关常量
	 */

	// 测试环境开关
	public static final boolean TEST = false;

	public static final boolean PUSG_USING_WS = true;

	// Common
	public static final String APS = "/airport_platform";
	/**
	 * HOST is not a compile-time constant, so BASE and the URLs built on it are computed at class
	 * initialization. APS and TEST are inlined into the classes that use them, such as the DTO
	 * PATH strings, so those classes must be recompiled when either changes.
	 */
	public static final String HOST = System.getProperty("aps.server", "203.0.113.10");
	/**
	 * Push over HTTP uses port 80 and push over WebSocket uses port 8080, both on the same host
	 * under the same /airport_platform path.
	 */
	public static final String PUSH_HTTP = "http://" + HOST + ":80/airport_platform/push";
	public static final String PUSH_WS = "ws://" + HOST + ":8080/airport_platform/push.ws";

	/**
	 * BASE has no trailing slash, so every path appended to it starts with one.
	 */
	public static final String BASE = "http://" + HOST;

	// 飞行动态
	public static final String AIRPORT_DYNAMIC = BASE
			+ "/airport_platform/html5/airportdynamic/airportdynamic.html?airport=";
	// 机场指南
	public static final String AIRPORT_GUIDE = BASE
			+ "/airport_platform/html5/airservice/airport_guide.html?airport=";
	// 机场指南服务
	public static final String AIRPORT_GUTDE_SERVICE = BASE
			+ "/airport_platform/html5/airservice/airport_guide_service.html?airport=";
	// 秒到VIP
	public final static String VIP = BASE + APS
			+ "/html5/airservice/airport_guide_sec.html?parentId=132";
	// 在线值机
	public static final String MOBILE_FLIGHT = BASE
			+ "/airport_platform/html5/onlinecheckin/online_checkin.html";
	// 天气信息
	public static final String WEATHER = BASE + APS
			+ "/html5/airportenvironsituation/airportenvironsituation.html";
	// 购物消费
	public static final String SHOPPING = BASE + APS
			+ "/html5/airportbusiness/airport_business.html?airport=";
	// 交通服务
	public final static String AIRPORT_TRAFFIC_SERVICE = BASE + APS
			+ "/html5/airtraffic/airport_traffic_service.html?airport=";
	// 机场攻略
	public static final String WINDOW_STRATEGY = BASE + APS
			+ "/html5/airportstrategy/airport_strategy.html";
	// 失物招领
	public final static String LOST_AND_FOUND = BASE + APS
			+ "/html5/lost/lost.html?airport=";
	// 常用电话
	public final static String COMMON_TELEPHONE = BASE + APS + "/html5/airportphone/air_phone.html";
	// 边检须知
	public final static String SRV_BORDER_NOTE = BASE
			+ APS
			+ "/aps/airserviceMobile/borderNote.html";
	// 海关申报
	public final static String SRV_CUSTOMS_NOTE = BASE + APS
			+ "/aps/airserviceMobile/customsNote.html";
	
	// WIFI登录
	public final static String WIFI_NOTICE = BASE + APS
			+ "/aps/airserviceMobile/wifi.html";

	// 法律声明
	public final static String SET_LEGAL_NOTICE = BASE
			+ "/system_aps/html/1381305469891.html";

	// 我要提问
	public final static String SET_FEEDBACK = BASE + APS
			+ "/aps/system/advice.html";

	// 界面
	public static final String WINDOW_WEBSITE = "http://chs.meet-in-shanghai.net/";

	// 空港官网界面
	public static final String OFFICIAL_WEBSITE = "http://www.airport-official.example/";

	// 微信公众号
	public static final String WEIXIN_ACCOUNT = "gh_000000000000";

	// 微博公众号
	public static final String WEIBO_ACCOUNT = "示例账号";

	// 下载页面
	public static final String DOWNLOAD_URL = "http://" + HOST + "/airport_platform/jsp/shareJsp.jsp";
}
