/*
 * Builds request URLs on a configurable server base, sends them through AQuery and parses the JSON
 * replies with fastjson before passing the results to an IResponse. Each request method builds its
 * own AjaxCallback with a 5000 ms timeout. A null body is treated as a network failure and
 * reported as WHAT_NETWORK_ERROR. In the methods that catch exceptions, a parse failure becomes
 * WHAT_ERROR, and success sends RESULT_SUCCESS with a URL template as a tag plus the parsed
 * values. The game list also stores page one in app-private files through saveObject and reads it
 * back through readObject when the request fails.
 */
package com.briratec.itmonewyear.util;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.briratec.itmonewyear.BaseApplication;
import com.briratec.itmonewyear.interfaces.IResponse;
import com.briratec.itmonewyear.model.GameDetailModel;
import com.briratec.itmonewyear.model.GameModel;
import com.briratec.itmonewyear.model.PostModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 通信工具类：json数据返回处理
 * 
 */
public class CommandHelper {
	/**
	 * The base comes from the itmo.server system property, with a built-in default. It is read
	 * once when the class loads, so every URL constant built from it is fixed after that.
	 */
	private static String SERVERURL = System.getProperty("itmo.server", "http://server.example");
	/**
	 * aqueryAjax appends this suffix. It starts with &, so the URL it is added to must already
	 * have a query string. The first %s is the language and the second is the device id.
	 */
	public static final String URL_LANGUAGE = "&lang=%s&device_id=%s";
	/*静默记录下载app日志*/
	public static final String LOG_DOWNLOADAPP = SERVERURL+"/log/downloadApp_128";
	public static final String HUODONG_DETAILS_URL = SERVERURL+"/post2/view?id=";
	/**版本更新接口*/ 
	public static final String UPDATE_URL = SERVERURL+"/client/strategyUpdate" +
			"?channel="+PreferencesUtil.getChannel()+"&type=com.briratec.itmonewyear";
	/**游戏接口**/
	public static final String GAME_LIST_URL = SERVERURL+"/game/acgmomo?re_type=homehotgame" +
			"&page=%d&limit=%d";/**增加游戏详情**/
	/**
	 * The single %s is the game id. getGameDetails fills it in, and aqueryAjax then adds the
	 * language and device suffix.
	 */
	public static final String URL_GAME_DETAILS =  SERVERURL+"/game/detail_129?id=%s";
	/**获取点赞数**/
	public static final String LIKE_URL = SERVERURL+ "/api/post/zanlist?id=%s&device_id=%s";
	/**点赞**/
	public static final String LIKE_COMMIT_URL = SERVERURL+ "/api/post/zan?id=%s&device_id=%s&zan=%s";
	/**搜索**/
	public static final String SEARCH_LIST_URL = SERVERURL+ "/api/post/search?keyword=%s&limit=%d&page=%d";
	/**post list**/
	public static final String POST_LIST_URL = SERVERURL+"/api/post/list?limit=%d&page=%d";
	
	
	public static final String MSG = "msg"; // json 错误信息
		/****************************【参数】**********************************/	
	public static final String DATA = "data"; // json 数据主体
	public static final String DATA_LIST = "dataList";
	public static final String PAGE_SIZE = "pageSize"; // 每页条数
	public static final String PAGE_INDEX= "pageIndex";
	public static final String SHOW_LIST = "showList";
	/***********************************************************************/

	public static final String GAME_DATA_LIST = "game_data_list";
	public static final String SHOW_DATA_LIST = "show_data_ist";
	
	
	public static final String PAGE = "page";
	public static final String LIMIT = "limit";
	public static final int RESULT_ERROR = -1;
	/**
	 * These values are the first argument of IResponse.onBoardCast and let the receiver tell
	 * success (1) from a parse failure (WHAT_ERROR) and from no reply at all (WHAT_NETWORK_ERROR).
	 */
	public static final int RESULT_SUCCESS = 1;
	public static final int WHAT_ERROR = 0x02;
	public static final int WHAT_NETWORK_ERROR = 0x03;
	public static final int WHAT_NETWORK_TIP = 0x00;
	public static final int WHAT_REFRESH_DATA=0x01;//刷新数据
	public static final int WHAT_ONE_ENTER = 0x04;// 每日进入应用

	/**
	 * 增加URL语言参数
	 * 
	 * @param url
	 */
	public static void aqueryAjax(AQuery aq, String url, AjaxCallback<String> callback) {
		// For example, a path ending /detail_129?id=7, with language en and device id abc, becomes
		// /detail_129?id=7&lang=en&device_id=abc.
		url = url + String.format(URL_LANGUAGE, PreferencesUtil.getLanguage(),
				CommonUtil.getUUID());
		System.out.println("URL===" + url);
		aq.ajax(url, String.class, callback);
	}
	
	
	public static void sendDownloadLog(AQuery aq, String deviceId, String channel,String  gameId, String downloadUrl,String versionName ,String versionCode,String type) {

    	// The reply is ignored, so a failed log upload is never reported to the caller.
    	AjaxCallback<String> callback = new AjaxCallback<String>() {
    		public void callback(String url, String object, AjaxStatus status) {
    	
			}
    	};

    	callback.timeout(5000);	
    	 
    	// The fields travel as request parameters through AQuery's params overload, not in the
    	// query string, and no language or device suffix is added.
    	Map<String, Object> params=new  HashMap<String, Object>();
    	params.put("device_id", deviceId);
        params.put("channel", channel);
        params.put("res_subject_id",gameId);
        params.put("url", downloadUrl);
        params.put("app_version_name", versionName);
        params.put("momo_version_code",versionCode);
        params.put("type", type);
    	aq.ajax(LOG_DOWNLOADAPP, params, String.class, callback);
     
    }
	
	
	/**
	 * 获取游戏列表内容
	 * 
	 * @param aq
	 * @param response
	 */
	public static void getGameList(AQuery aq, final IResponse response, final int pageSize, final int pageIndex, String type) {
		 
		// The page number goes first and the limit second, so pageIndex 2 with pageSize 20 gives
		// page=2&limit=20.
		final String url = String.format(GAME_LIST_URL, pageIndex, pageSize);
		
    	AjaxCallback<String> callback = new AjaxCallback<String>() {
			public void callback(String url, String object, AjaxStatus status) {
				if (object != null) {
					try {
						 
						JSONObject root = JSON.parseObject(object);
						
						                                       
						// Expected reply shape: data.dataList.data holds the array of games, and
						// on page 1 data also holds the keys "0" and "1", each with one featured
						// game.
						JSONObject data =root.getJSONObject(DATA);
						JSONArray array=data.getJSONObject(DATA_LIST).getJSONArray(DATA);
				 
							
						List<GameModel> gameList = JSON.parseArray(array.toString(), GameModel.class);
						
						GameModel gameModel0 = null;
						GameModel gameModel1 = null;
						
						// Only page 1 carries the two featured games. If either key is missing,
						// getJSONObject returns null, the toString call throws, and the catch
						// reports WHAT_ERROR.
						if(pageIndex == 1){
							JSONObject firstGameJson =data.getJSONObject("0");
							JSONObject secondGameJson =data.getJSONObject("1");
							
							gameModel0 = JSON.parseObject(firstGameJson.toString(), GameModel.class);
							gameModel1 = JSON.parseObject(secondGameJson.toString(), GameModel.class);
							// The pair is cached only when both games parsed; otherwise the
							// previously stored pair stays on disk.
							if(gameModel0 != null && gameModel1 != null){
								saveObject(gameModel0, GAME_DATA_LIST + "0");
								saveObject(gameModel1, GAME_DATA_LIST + "1");
							} 
						}
						
						// Only a non-empty first page is cached, so an empty reply never
						// overwrites the offline copy.
						if(pageIndex == 1 && gameList.size() > 0){
							saveObject((Serializable) gameList, GAME_DATA_LIST);
						} 
						
 
						// Payload order: the URL template as a tag, the list, then the two
						// featured games, which are null on pages after the first.
						response.onBoardCast(RESULT_SUCCESS,GAME_LIST_URL, gameList,gameModel0,gameModel1);
					} catch (Exception e) {
				 
						// Any exception in parsing or caching lands here, and only the tag is
						// passed along.
						response.onBoardCast(WHAT_ERROR, GAME_LIST_URL);
				    
					}
				} else {
				 
					// 网络失败时使用本地缓存 (the cache holds page 1 only)
					List<GameModel> storeList = pageIndex == 1 ? (List<GameModel>)readObject(GAME_DATA_LIST) : null;
					// Only page 1 has an offline copy, so a failed request for page 3 goes
					// straight to WHAT_NETWORK_ERROR. An empty or unreadable cache does the same.
					if(storeList != null && storeList.size() > 0){
						// Either featured game can be null if its file was never written or failed
						// to deserialize.
						GameModel gameModel0 = (GameModel) readObject(GAME_DATA_LIST + "0");
						GameModel gameModel1 = (GameModel) readObject(GAME_DATA_LIST + "1");
					
						// Cached data is reported as RESULT_SUCCESS, so the receiver cannot tell
						// it apart from a live reply.
						response.onBoardCast(RESULT_SUCCESS,GAME_LIST_URL, storeList, gameModel0, gameModel1);
					}else{
				 
						response.onBoardCast(WHAT_NETWORK_ERROR);
						
					}

				}

			}
		};
		callback.timeout(5000);		
		aq.ajax(url, String.class, callback);
		
	}

	/**
	 * 获取游戏详情
	 * 
	 * @param aq
	 * @param response
	 */
	public static void getGameDetails(AQuery aq, final IResponse response, String gameId) {
		// The URL is built without the language and device suffix because aqueryAjax appends it
		// before sending.
		final String url = String.format(URL_GAME_DETAILS, gameId);		
		System.out.println("gameDetails:ha"+url);
    	AjaxCallback<String> callback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object != null) {
					try {
						System.out.println("getGameDetails 解析前："+object);
						// The data object of the reply is mapped onto GameDetailModel. If data is
						// missing, detailobject is null, toString throws, and the catch reports
						// WHAT_ERROR.
						JSONObject detailobject = JSONObject.parseObject(object).getJSONObject(DATA);
						GameDetailModel model = JSON.parseObject(detailobject.toString(), GameDetailModel.class);
						System.out.println("getGameDetails 解析后："+model.toString());
						// Here the model comes first and the URL tag second, the reverse of the
						// list methods' order.
						response.onBoardCast(RESULT_SUCCESS, model, URL_GAME_DETAILS);

					} catch (Exception e) {
						e.printStackTrace();
						// No tag is passed on failure, so receivers cannot use the first payload
						// value to tell which request failed.
						response.onBoardCast(WHAT_ERROR);
					}
				} else {
					response.onBoardCast(WHAT_NETWORK_ERROR);
				}
			}
		};
		callback.timeout(5000);
		aqueryAjax(aq,url,callback);
	}

	
	
	/**
	 * 获取搜索的列表
	 * 
	 * @param aq
	 * @param response
	 */
	public static void getSearchList(AQuery aq, final IResponse response, String name, int pageSize, int pageIndex) {
		// The keyword is URI-encoded so that spaces and non-ASCII text survive in the query. Here
		// the limit comes before the page, so pageSize 10 with pageIndex 1 gives limit=10&page=1.
		final String url = String.format(SEARCH_LIST_URL, Uri.encode(name),pageSize,pageIndex);
    	AjaxCallback<String> callback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object != null) {
					try {
						// In this reply the list sits directly at data.dataList, unlike the game
						// list, where it sits at data.dataList.data.
						String jsonString =JSONObject.parseObject(object).getJSONObject(DATA).getJSONArray(DATA_LIST).toString();
						List<PostModel> list = JSON.parseArray(jsonString, PostModel.class);
						response.onBoardCast(RESULT_SUCCESS, SEARCH_LIST_URL, list);

					} catch (Exception e) {
						response.onBoardCast(WHAT_ERROR);
					}
				} else {
					response.onBoardCast(WHAT_NETWORK_ERROR);
				}
			}
		};
		callback.timeout(5000);
		aq.ajax(url, String.class, callback);
	}
	
	
	/**
	 * 获取点赞数
	 * @param aq
	 * @param response
	 */
	public static void getLikeNum(AQuery aq, final IResponse response, String id) {
    	AjaxCallback<String> callback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object != null) {
						
						JSONObject root = JSON.parseObject(object);
	                   
						JSONObject data =root.getJSONObject(DATA);
						
						String goodCount = data.getString("good_count");
						String badCount = data.getString("bad_count");
	                  
						int type = data.getInteger("type");
						// Payload order: the tag, the good count, the bad count, then type. The
						// counts are passed as strings.
						response.onBoardCast(RESULT_SUCCESS, LIKE_URL,goodCount,badCount,type);
				} else {
					response.onBoardCast(WHAT_NETWORK_ERROR);
				}
			}
		};
		callback.timeout(5000);
		// The device id comes from PreferencesUtil.getUUID rather than CommonUtil, and no language
		// parameter is added.
		String url =  String.format(LIKE_URL, id,PreferencesUtil.getUUID());
		aq.ajax(url, String.class, callback);
		
	}
	/**
	 * 点赞
	 * @param aq
	 * @param response
	 */
	public static void getLike(AQuery aq, final IResponse response, String id, int type) {
    	AjaxCallback<String> callback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object != null) {
						
						JSONObject root = JSON.parseObject(object);
						
						JSONObject data =root.getJSONObject(DATA);
						String goodCount = data.getString("good_count");
						String badCount = data.getString("bad_count");
						// This type is read from the reply and shadows the method's type argument,
						// which is used only to build the URL.
						int type = data.getInteger("type");
						String msg = data.getString("msg");
						// The payload matches getLikeNum's, with the reply's msg string added at
						// the end.
						response.onBoardCast(RESULT_SUCCESS, LIKE_COMMIT_URL,goodCount,badCount,type,msg);
						
						
				} else {
					response.onBoardCast(WHAT_NETWORK_ERROR);
				}
			}
		};
		callback.timeout(5000);
		
		// The int type is formatted through %s, so id 42 with type 1 produces id=42, then the
		// device id, then zan=1.
		String url =  String.format(LIKE_COMMIT_URL, id,PreferencesUtil.getUUID(),type);
		aq.ajax(url, String.class, callback);
	}
	/**
	 * Writes one object with Java serialization to an app-private file of the given name,
	 * replacing any earlier contents. It returns true only when both writeObject and flush
	 * complete.
	 */
	public static boolean saveObject(Serializable ser, String file) {
		boolean saved = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos =BaseApplication.getInstance().openFileOutput(file, BaseApplication.getInstance().MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close is guarded separately so a failure in the first still lets the second
			// run. Exceptions are swallowed, including the one thrown when a stream was never
			// opened.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return saved;
	}

	/**
	 * Returns the deserialized object, or null when the file is absent or reading fails; callers
	 * cast the result to the type they expect.
	 */
	public static Serializable readObject(String file) {
		// The existence check comes first so that a missing cache returns null without opening a
		// stream.
		if (!isExistDataCache(file))
			return null;
		Serializable object = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = BaseApplication.getInstance().openFileInput(file);
			ois = new ObjectInputStream(fis);
			object = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = BaseApplication.getInstance().getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return object;
	}

	/**
	 * 判断缓存是否存在
	 * 
	 * @param cachefile
	 * 
	 * @return
	 */
	private static boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// getFileStreamPath resolves the name in the same private directory that openFileOutput
		// writes to and openFileInput reads from.
		File data = BaseApplication.getInstance().getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

}
