/*
 * Names the integer result codes kept in a result bean's errcode field: 0 for success, -1 for a
 * busy system, and positive values read from a response's errcode. GroupApi sets SUCCES when a
 * reply carries its expected payload key. It compares the last errcode against ACCESS_TOKEN_ERROR
 * and ACCESS_TOKEN_TIMEOUT to decide when to request certification again. The -100 that GroupApi
 * stores after an I/O failure has no name here.
 */
package cn.com.torbelor.weixin.spi;

/**
 * 系统错误码
 */
public interface WeixinError {
	
	/**
	 * Interface fields are implicitly public, static and final, so the modifiers add nothing; a
	 * type implementing this interface can use the names unqualified.
	 */
	final static int SYSTEM_BUSY = -1;
	/**
	 * The only value that GroupApi's callers treat as success; every other code, -1 included,
	 * sends the public methods into their retry loop.
	 */
	final static int SUCCES = 0;
	final static int ACCESS_TOKEN_GET_ERROR = 30001;
	/**
	 * Together with ACCESS_TOKEN_TIMEOUT, this is one of the two codes that make GroupApi's retry
	 * loop call requestCertification before its later attempts.
	 */
	final static int ACCESS_TOKEN_ERROR = 40001;
	final static int INVALID_CERTIFICATION = 40002;
	final static int INVALID_OPENID = 40003;
	final static int INVALID_MEDIA_TYPE = 40004;
	final static int INVALID_FILE_TYPE = 40005;
	final static int INVALID_FILE_SIZE = 40006;
	final static int INVALID_MEDIA_ID = 40007;
	final static int INVALID_MESSAGE_TYPE = 40008;
	final static int INVALID_IMAGE_SIZE = 40009;
	final static int INVALID_VOICE_SIZE = 40010;
	final static int INVALID_VIDEO_SIZE = 40011;
	final static int INVALID_THUMB_SIZE = 40012;
	final static int INVALID_APPID = 40013;
	final static int INVALID_ACCESS_TOKEN = 40014;
	final static int INVALID_MENU_TYPE = 40015;
	final static int INVALID_BTN_NUMS1 = 40016;
	final static int INVALID_BTN_NUMS2 = 40017;
	final static int INVALID_BTN_NAME_LENGTH = 40018;
	final static int INVALID_BTN_KEY_LENGTH = 40019;
	final static int INVALID_BTN_URL_LENGTH = 40020;
	final static int INVALID_MENU_VERSION = 40021;
	final static int INVALID_SUBMENU_DEPTH = 40022;
	final static int INVALID_SUBMENU_NUMS = 40023;
	final static int INVALID_SUBMENU_TYPE = 40024;
	final static int INVALID_SUBMENU_NAME_LENGTH = 40025;
	final static int INVALID_SUBMENU_KEY_LENGTH = 40026;
	final static int INVALID_SUBMENU_URL_LENGTH = 40027;
	final static int INVALID_MENU_USER = 40028;
	final static int INVALID_OAUTH_CODE = 40029;
	final static int INVALID_REFRESH_TOKEN = 40030;
	final static int INVALID_OPENID_LIST = 40031;
	final static int INVALID_OPENID_LIST_SIZE = 40032;
	final static int INVALID_REQUEST_CHAR = 40033;
	/**
	 * The codes fall into blocks by thousands, matching their name prefixes, and the sequence has
	 * gaps; for example, 40034 and 40036 are not defined. A code read from a response need not
	 * match any name here.
	 */
	final static int INVALID_PARAM = 40035;
	final static int INVALID_REQUEST_FORMAT = 40038;
	final static int INVALID_URL_LENGTH = 40039;
	final static int INVALID_GROUP_ID = 40050;
	final static int INVALID_GROUP_NAME = 40051;
	final static int MISSING_ACCESS_TOKEN = 41001;
	final static int MISSING_APPID = 41002;
	final static int MISSING_REFRESH_TOKEN = 41003;
	final static int MISSING_SECRET = 41004;
	final static int MISSING_MEDIA_DATA = 41005;
	final static int MISSING_MEDIA_ID = 41006;
	final static int MISSING_SUBMENU_DATA = 41007;
	final static int MISSING_OAUTH_CODE = 41008;
	final static int MISSING_OPENID = 41009;
	final static int ACCESS_TOKEN_TIMEOUT = 42001;
	final static int REFRESH_TOKEN_TIMEOUT = 42002;
	final static int OAUTH_CODE_TIMEOUT = 42003;
	final static int REQUIRE_GET_REQUEST = 43001;
	final static int REQUIRE_POST_REQUEST = 43002;
	final static int REQUIRE_HTTPS_REQUEST = 43003;
	final static int REQUIRE_RECEIVER_SUBSCRIBE = 43004;
	final static int REQUIRE_FRIEND_RELATION = 43005;
	final static int EMPTY_MEDIA_FILE = 44001;
	final static int EMPTY_POST_DATA = 44002;
	final static int EMPTY_NEWS_MESSAGE = 44003;
	final static int EMPTY_TEXT_MESSAGE = 44004;
	final static int TOO_LONG_MEDIA_SIZE = 45001;
	final static int TOO_LONG_MESSAGE_CONTENT = 45002;
	final static int TOO_LONG_TITLE = 45003;
	final static int TOO_LONG_DESCRIPTION = 45004;
	final static int TOO_LONG_LINK = 45005;
	final static int TOO_LONG_IMAGE_LINK = 45006;
	final static int TOO_LONG_VOICE = 45007;
	final static int TOO_MANY_NEWS = 45008;
	final static int TOO_MANY_INVOKE = 45009;
	final static int TOO_MANY_MENUS = 45010;
	final static int RESPONSE_TIMEOUT = 45015;
	final static int DENIED_MODIFY_GROUP = 45016;
	final static int TOO_LONG_GROUP_NAME = 45017;
	final static int TOO_MANY_GROUPS = 45018;
	final static int MEDIA_DATA_NOT_EXISTS = 46001;
	final static int MENU_VERSION_NOT_EXISTS = 46002;
	final static int MENU_DATA_NOT_EXISTS = 46003;
	final static int USER_NOT_EXISTS = 46004;
	final static int PARSE_JSON_OR_XML_ERROR = 47001;
	final static int UNAUTH_API = 48001;
	final static int USER_UNAUTH_API = 50001;
}
