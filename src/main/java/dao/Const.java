/*
 * Holds constants shared across the app: preference file names and keys, codes that tell request
 * and result callers apart, third-party app ids, server addresses, the response separator and list
 * page sizes.
 */
package dao;

public class Const {
	public static final class SharePreferenceName {
		// 存储分享消息的文件名
		public static final String share = "share";
		// 存储时时位置的文件名
		public static final String location = "location";
		//存储历史记录的文件名
		public static final String history = "history";
		//存储缓存的cookie
		public static final String cookie = "cookie";
		//存储app自己的一些数据
		public static final String apps = "apps";
	}

	public static final class SharePreferenceKey {
		// 存储分享消息的键名
		public static final String shareMessage = "shareMessage";
		// 存储时时位置的键名
		public static final String latitude = "latitude";
		public static final String longitude = "longitude";
		//存储app的名字
		public static final String app_name = "app_name";
		//存储关键字的键名
		public static final String history_content = "history_content";
		//存储服务器的cookie
		public static final String cookie_session = "cookie_session";
		public static final String cookie_remember = "cookie_remember";
	}
	
	public static final class RequestCode {
		// 用来区别用的Code
		public static final int CarNum = 0;
		public static final int Person = 1;
		public static final int pay=2;
		public static final int Order = 3;
		public static final int now_phone = 4;
		/**
		 * now_name and Order both hold 3, so code that compares request codes by value sees them
		 * as the same.
		 */
		public static final int now_name = 3;
	}

	public static final class ResultCode {
		public static final int Navigation = 0;
		public static final int Score = 3;
		public static final int Relet = 1;
		public static final int changedata = 3;
	}

	public static final class AppId {
		//微信的id
		public static final String WEIXIN = "YOUR_WEIXIN_APP_ID";
		//微博的id
		public static final String WEIBO = "YOUR_WEIBO_APP_ID";
	}

	public static final class URL {
		// 默认的服务器地址
		public static final String HOST = "http://parking.example/pAppServlet";
		public static final String Insurance_Ad = "http://parking.example/wechat/policy/receivePolicy?mobile=";
		public static final String Insurance_List = "http://parking.example/wechat/policy/myPolicy?mobile=";
		//使用说明的网址
		public static final String Useguide_url = "http://parking.example/wechat/center/";
	}

	public static final class RESPONSE {
		/**
		 * WXPayEntryActivity treats a server reply containing this text as a maintenance notice
		 * instead of Base64 data.
		 */
		public static final String SEPARATOR = "fen-ge-fu";
	}
	
	/** 第一次加载数据的条数 **/
	public static final int numPerPage = 15;
	/** 上拉加载更多的条数 **/
	public static final int numPerPageMax = 25;
}
