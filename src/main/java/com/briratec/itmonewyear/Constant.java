/*
 * Shared string constants: page addresses for the home page and the game wiki sections, app key,
 * redirect address and permission scope for a third-party sign-in, the status values sent with
 * download logs, and key names for intent extras.
 */
package com.briratec.itmonewyear;

/**
 * @Description 常量类
 */
public class Constant {

	/**首页*/
	public static final String HOME_ITMO_URL = "http://m.example/";
	
	/** 新手WIKI地址 */
	public final static String WIKI_ITMO_URL = "http://we.example";
	/** 官方微博地址 */
	public final static String WEIBO_ITMO_URL = "http://weibo.com/u/1234567890";
	
	/**
	 * Shares the wiki address prefix with the entries below. The two *_DETAIL values end with a
	 * query parameter name and an equals sign, so callers append the nick or ids value directly.
	 */
	public static final String GWTZ_URL = "http://mobile.example/wiki/bmjh/gwtz";
	/**武器列表*/
	public static final String WEAPON_URL = "http://mobile.example/wiki/bmjh/kcwq";
	/**武器详情*/
	public static final String WEAPON_URL_DETAIL = "http://mobile.example/wiki/bmjh/getKcwq?nick=";
	/**角色列表*/
	public static final String ROLE_URL = "http://mobile.example/wiki/bmjh/role";
	/**角色详情*/
	public static final String ROLE_URL_DETAIL = "http://mobile.example/wiki/bmjh/getRole?ids=";
	/**角色成长*/
	public static final String PERSON_URL = "http://mobile.example/wiki/bmjh/rolecp";
	/**挖宝速查*/
	public static final String DODDER_SPEED_URL = "http://mobile.example/wiki/bmjh/ssfs";
	/**每日藏先*/
	public static final String EVERYDAY_DODDER_URL = "http://mobile.example/wiki/bmjh/daysc";
	
	//新浪微博用到的常量
	/**应用在新浪web应用中设置的APP KEY*/
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**应用在新浪web应用中设置的重定向地址*/
	public static final String REDIRECT_URL = "http://www.sina.com";
	/**授权请求的权限范围*/
	public static final String SCOPE ="email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	
	
	/** 点击量 */
	public static final String click = "click";
	/** 完成 */
	public static final String complete = "complete";
	public static final String URL = "url";
	public static final String TYPE = "type";
	
	/**
	 * Intent extra key that GameDetailActivity reads to get the game id it loads; a missing or
	 * empty extra makes that page show its error view instead of requesting anything.
	 */
	public static final String GAME_ID = "game_id";
	
}
