/*
 * Static client for the app's HTTP API, built on Apache Commons HttpClient with fastjson for
 * parsing. Each endpoint method below the API divider reaches _post, either directly or through
 * http_get. _post sends all parameters and files as one multipart POST, saves any cookies the
 * server set, and parses the JSON body into the requested response class. It then passes that
 * result to reFreshTip, which updates login state and message counters. http_get is the same POST
 * with an empty parameter map, guarded first by avoidRepeatRequest so one URL is not sent twice
 * within 600 ms. The cookie cache and the repeat-detection fields are static and shared by every
 * caller, and having no network shows up as a broadcast and a null result rather than an
 * exception.
 */
package com.synerix.intention.http;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.AppManager;
import com.synerix.intention.IntentionData;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.URLs;
import com.synerix.intention.dto.ActivesResponse;
import com.synerix.intention.dto.AddCmtRequest;
import com.synerix.intention.dto.AddCmtResponse;
import com.synerix.intention.dto.AddPostRequest;
import com.synerix.intention.dto.AddPostResponse;
import com.synerix.intention.dto.BaseRequest;
import com.synerix.intention.dto.BaseResponse;
import com.synerix.intention.dto.CheckPostRequest;
import com.synerix.intention.dto.CheckPostResponse;
import com.synerix.intention.dto.ColumnsResponse;
import com.synerix.intention.dto.CommentResponse;
import com.synerix.intention.dto.DiscoverResponse;
import com.synerix.intention.dto.GroupListResponse;
import com.synerix.intention.dto.ListResponse;
import com.synerix.intention.dto.LoginRequest;
import com.synerix.intention.dto.LoginResponse;
import com.synerix.intention.dto.LoginSNSRequest;
import com.synerix.intention.dto.MergeResponse;
import com.synerix.intention.dto.MinePageListResponse;
import com.synerix.intention.dto.MsgResponse;
import com.synerix.intention.dto.MyListResponse;
import com.synerix.intention.dto.PreviewResponse;
import com.synerix.intention.dto.RadioInfoResponse;
import com.synerix.intention.dto.RandomResponse;
import com.synerix.intention.dto.RankResponse;
import com.synerix.intention.dto.ShenyijuDemoResponse;
import com.synerix.intention.dto.ShenyijuListResponse;
import com.synerix.intention.dto.ShenyijuPreviewRequest;
import com.synerix.intention.dto.SignResponse;
import com.synerix.intention.dto.SignupRequest;
import com.synerix.intention.dto.SignupResponse;
import com.synerix.intention.dto.SignupSNSRequest;
import com.synerix.intention.dto.SubtitleRequest;
import com.synerix.intention.dto.SubtitleResponse;
import com.synerix.intention.dto.SubtitleimgRequest;
import com.synerix.intention.dto.SubtitleimgResponse;
import com.synerix.intention.dto.SubtitletumbimgResponse;
import com.synerix.intention.dto.SuggestRequest;
import com.synerix.intention.dto.SuggestResponse;
import com.synerix.intention.dto.TopicDetailResponse;
import com.synerix.intention.dto.TucaoPreviewResponse;
import com.synerix.intention.dto.TucaoSendPicResponse;
import com.synerix.intention.dto.UpPicResponse;
import com.synerix.intention.dto.UpdateAvatarResponse;
import com.synerix.intention.dto.UpdateOAuthRequest;
import com.synerix.intention.dto.UpdateOAuthResponse;
import com.synerix.intention.dto.UserCmtResponse;
import com.synerix.intention.dto.UserInfoResponse;
import com.synerix.intention.dto.UsersResponse;
import com.synerix.intention.dto.VersionResponse;
import com.synerix.intention.dto.VideoDetailResponse;
import com.synerix.intention.dto.VoteResponse;
import com.synerix.intention.entity.Merge;
import com.synerix.intention.entity.Post;
import com.synerix.intention.entity.User;
import com.synerix.intention.n2mine.LoginActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * All members are static, so the class keeps no per-instance state; the annotation silences
 * warnings from the raw Class parameters and the deprecated commons client.
 */
@SuppressWarnings({"deprecation", "rawtypes"})
public class ApiClient {
	
	public static final String UTF_8 = "UTF-8";
	// Attempt count used by getNetBitmap; with 1, the first failure rethrows at once, with no
	// second attempt and no sleep.
	private static final int RETRY_TIME = 1;	//重连次数
	// Pause in milliseconds between getNetBitmap attempts.
	private static final int RETRY_INTERVAL = 500;	//重连停留时间  
	// 5000 * 60 = 300000 ms, so opening a connection may wait up to five minutes.
	private static final int TIMEOUT_CONNECTION = 5000 * 60;	//连接超时时间
	// Also 300000 ms; applied both to the connection manager and to each GET or POST method.
	private static final int TIMEOUT_SOCKET = 5000 * 60;	//读取网络数据超时时间
	public static final String TAG = ApiClient.class.getName();
	// Cached cookie string, filled lazily from the "cookie" property by getCookie and overwritten
	// by _post whenever a response carries cookies.
	private static String appCookie;
	
	public static void cleanCookie() {
		// Empties only the in-memory cache; the next getCookie call reloads it from the stored
		// "cookie" property.
		appCookie = "";
	}
	
	private static String getCookie(AppContext appContext) {
		// A null or empty cache falls back to the persisted property, so a new process picks up
		// cookies saved by an earlier run.
		if(appCookie == null || appCookie == "") {
			appCookie = appContext.getProperty("cookie");
		}
		return appCookie;
	}
	
	public static String getUserAgent(AppContext appContext) {
		// Builds a slash-separated agent string: prefix, versionName_versionCode, "Android", OS
		// release, device model, then app id; version 2.1 with code 21 gives
		// ".../2.1_21/Android/...".
		StringBuilder ua = new StringBuilder("SyneRix.cn");
		ua.append('/'+appContext.getPackageInfo().versionName+'_'+appContext.getPackageInfo().versionCode);//App版本
		ua.append("/Android");//手机系统平台
		ua.append("/"+Build.VERSION.RELEASE);//手机系统版本
		ua.append("/"+Build.MODEL); //手机型号
		ua.append("/"+appContext.getAppId());//客户端唯一标识			
			
		// When logged in, the user name, uid, password and token are appended, each wrapped in
		// matching bracket tags such as "/[uid]42[uid]".
		if(appContext.isLogin()){
			User user = appContext.getUserInfo();
			ua.append("/[user]"+user.getUser()+"[user]");//用户名
			ua.append("/[uid]"+user.getUid()+"[uid]");//用户id
			ua.append("/[pass]"+user.getPass()+"[pass]");      //密码
			ua.append("/[token]"+user.getToken()+"[token]");//           用户唯一标识符
		}		
		
		return ua.toString();
	}
	
	private static HttpClient getHttpClient() {
		// A new client is built for every request, so no connection or cookie state carries over
		// between calls.
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		String proxy = SPUtil.getLocalInfo(AppContext.getInstance(), "setting", "config_proxy");
		// An empty setting, or one without a colon, leaves the client connecting directly.
		if (!StringUtils.isEmpty(proxy) && proxy.contains(":")) {
			httpClient.getHostConfiguration().setProxy(proxy.split(":")[0].trim(), Integer.parseInt(proxy.split(":")[1].trim()));
		}
		// The default retry handler lets the client itself re-send a request after recoverable I/O
		// failures, separately from the loop in getNetBitmap.
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);        
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpClient.getParams().setContentCharset(UTF_8);
		
		return httpClient;
	}
	
	private static GetMethod getHttpGet(String url) {
		// The Host header is forced to API3_HOST whatever host the URL names, and Keep-Alive asks
		// the server to hold the socket open.
		GetMethod httpGet = new GetMethod(url);
		httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpGet.setRequestHeader("Host", URLs.API3_HOST);
		httpGet.setRequestHeader("Connection", "Keep-Alive");
        
		return httpGet;
	}
	
	private static PostMethod getHttpPost(String url, String cookie, String userAgent) {
		// Only the socket timeout and Host header are set here; the caller attaches the request
		// entity.
		PostMethod httpPost = new PostMethod(url);
		httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpPost.setRequestHeader("Host", URLs.API3_HOST);
		return httpPost;
	}
	
	private static PostMethod getHttpMultipartPost(String url, String cookie, String userAgent) {
		// Same setup as getHttpPost; _post attaches the MultipartRequestEntity after this returns.
		PostMethod httpPost = new PostMethod(url);
		httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET); 
		httpPost.setRequestHeader("Host", URLs.API3_HOST); 
		return httpPost;
	}
	
	private static String _MakeURL(String p_url, Map<String, Object> params, String enc) throws UnsupportedEncodingException {
		StringBuilder url = new StringBuilder(p_url);
		if(params.size() > 0) {
			if(url.indexOf("?")<0)
				url.append('?');
			
	        for(String name : params.keySet()){
	            url.append('&');
	            url.append(name);
	            url.append('=');
	            url.append(URLEncoder.encode(String.valueOf(params.get(name)), enc));
	        }
	        String chgurl=url.toString();
	        chgurl=chgurl.replace("?&", "?");
	        return chgurl;
		}
		return url.toString();
	}
	
	private static Map<String, Object> convertObject2Map(BaseRequest request) {
        // fastjson turns the request bean into a JSONObject, which is a Map keyed by the bean's
        // serialized property names; those names become the multipart field names in _post.
        Map<String, Object> result = (Map<String, Object>)JSON.toJSON(request);

        return result;
	}
	
	// Time in ms of the last call seen by avoidRepeatRequest; every call updates it, so the 600 ms
	// window slides with each request.
	static long interval_time = 0;
	// URL of the previous request in the current burst.
	static String last_url = "";
	// Number of requests dropped as repeats; http_get uses it to throttle the repeat broadcast.
	static int same_request = 0;
	
	//利用时间间隔来避免在同一时刻重复请求
	private static boolean avoidRepeatRequest(String url) {
		boolean repeat = false;
		// A gap over 600 ms starts a new burst and resets the count. Inside the window the same
		// URL counts as a repeat. URL A at 0 ms passes, A at 300 ms is dropped, and A at 800 ms is
		// dropped too because the gap is measured from 300. A at 1500 ms passes. A different URL
		// inside the window passes but does not reset same_request.
		if(System.currentTimeMillis()-interval_time > 600) {
			interval_time = System.currentTimeMillis();
			last_url = url;
			same_request = 0;
		} else {
			interval_time = System.currentTimeMillis();
			if(last_url.equals(url)) {
				DeLog.d(TAG, "last_url = "+last_url);
				repeat = true;
			} else {
				last_url = url;
			}
		}
		return repeat;
	}
	
	public static void reFreshTip(final BaseResponse basePostResponse, AppContext appContext) {
		// Every exception is caught and printed, so a malformed response never breaks the caller's
		// flow.
		try{
			if(basePostResponse != null){
				DeLog.d(TAG, "response.getError()="+basePostResponse.getError());
				// A server error equal to the login-required text clears the saved login, closes
				// any open LoginActivity and starts a new one. NEW_TASK lets that start work from
				// a context that is not an Activity. Processing then goes on to the common data
				// below.
				if("请登陆".equals(basePostResponse.getError())) {
					
					//登录信息失效
					appContext.cleanLoginInfo();
					AppManager.getAppManager().finishActivity(LoginActivity.class);
	            	Intent intent = new Intent(appContext, LoginActivity.class);
	            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	appContext.startActivity(intent);
				}
				
				BaseResponse.Commondata commdata = basePostResponse.getCommondata();
				if(commdata != null) {
					BaseResponse.Commondata.Msg msg = commdata.getMsg();
					if(msg != null) {
						appContext.setMsg(msg);
					}
					
					// The server's message count is stored, and "com.have.msg" is broadcast when
					// it plus the chat SDK's unread count is above zero; 0 and 0 send nothing.
					int msgNum = commdata.getMsgnum();
					appContext.setNewmsgnum(msgNum);
					
					int unread = EMChatManager.getInstance().getUnreadMsgsCount();
					if(msgNum+unread>0){
						Intent i = new Intent("com.have.msg");
						appContext.sendBroadcast(i);
					}
					
					// 第一个latestid来自服务端
					int latestid = basePostResponse.getCommondata().getLatestartid();
					if(IntentionData.freshPostV2.size()>0 && latestid != IntentionData.freshPostV2.get(0).getId()) {
						// 第二个latestid来自本地
						int localLastId = appContext.getLatestartId();
						if(localLastId != latestid) {
							appContext.setLatestartId(latestid);
							DeLog.d(TAG, "latestartid="+latestid+",localLastId="+IntentionData.freshPostV2.get(0).getId());
							int num = appContext.getLatestart_num() + 1;
							appContext.setLatestart_num(num);
						}
					}
					// At 10 counted ids the counter resets and "main.have.msg" is broadcast with
					// hasMsg true; a counter at 9 plus one new id reaches 10 and fires on that
					// same response.
					if(appContext.getLatestart_num()>=10) {
						appContext.setLatestart_num(0);
						
						Intent i = new Intent("main.have.msg");
						i.putExtra("hasMsg", true);
						appContext.sendBroadcast(i);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static BaseResponse http_get(AppContext appContext, String url, Class resultClass) throws AppException {
		BaseResponse response = null;
		// On a repeat nothing is sent and null is returned. The counter goes 0 to 1 to 2 on the
		// first two repeats, and the third resets it and broadcasts before it climbs again.
		// Broadcasts therefore come on the 3rd, 5th and 7th repeats of a burst.
		if(avoidRepeatRequest(url)) {
			DeLog.d(TAG, "_post,url="+url+",current url is running...A minute a drink...");
			
			if(same_request>=2) {
				same_request = 0;
				Intent i = new Intent("repeat.request.tip");
				appContext.sendBroadcast(i);
				DeLog.d(TAG, "_post,url="+url+",repeat.request.tip");
			}
			same_request++;
		} else {
			// The request goes out as a multipart POST with an empty map, which _post still fills
			// with getmsgsuid when a user is set.
			response = _post(appContext, url, new HashMap<String, Object>(), null, resultClass);
		}
		return response;
	}
	
	private static BaseResponse _post(AppContext appContext, String url, Map<String, Object> params, Map<String, File> files, Class resultClass) throws AppException {
		BaseResponse basePostResponse = null;
		// When offline, it broadcasts "manual.check.network" and returns null without throwing, so
		// callers must handle a null response.
		if(!appContext.isNetworkConnected()) {
			Intent i = new Intent("manual.check.network");
			appContext.sendBroadcast(i);
			return basePostResponse;
		}
		
		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);
		User user = appContext.getUserInfo();
		// getmsgsuid is put into the caller's own map, so a map reused across calls keeps it.
		// Calls with null params, such as file-only uploads, send no uid.
		if(user != null && params != null) {
			params.put("getmsgsuid", user.getUid());
		}
		
		PostMethod httppost = null;
		// The array has one slot per parameter and file. Every parameter value is sent as a UTF-8
		// string part via String.valueOf, so a null value travels as "null".
		int length = (params == null ? 0 : params.size())+(files == null ? 0 : files.size());
		Part[] parts = new Part[length];
		int index = 0;
		if(params != null){
			for(String name : params.keySet()){
				parts[index++] = new StringPart(name, String.valueOf(params.get(name)), UTF_8);
				DeLog.d(TAG, "key="+name);
	        }
        }
        if(files != null){
            // Each map key becomes the form field name for its file; a FileNotFoundException is
            // only printed and the loop goes on.
            for(String file : files.keySet()){
            	try {
            		parts[index++] = new FilePart(file, files.get(file));
            		DeLog.d(TAG, "file key="+file);
            		DeLog.d(TAG, "file length="+files.get(file).length());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
            }
        }
        
		int statusCode = 0;
		InputStream inStream = null;
		BufferedReader reader = null;
		DeLog.d("http_post", "Request URL:"+url);
		
		// 发送请求
		try {
			HttpClient httpClient = getHttpClient();
			httppost = getHttpMultipartPost(url, cookie, userAgent);
			httppost.setRequestEntity(new MultipartRequestEntity(parts, httppost.getParams()));
			// 执行请求
            statusCode = httpClient.executeMethod(httppost);
            DeLog.d("http_post", "statusCode="+statusCode+",parts="+parts.toString());
            
            // 判断访问的状态码
            if(statusCode != HttpStatus.SC_OK) {
            	throw AppException.http(statusCode);
            }
            
            // 获取返回的数据
			if(statusCode == HttpStatus.SC_OK) {
				// Each cookie's string form is joined with a trailing ";", so two cookies give
				// "a=1;b=2;".
				Cookie[] cookies = httpClient.getState().getCookies();
				String tmpcookies = "";
				for (Cookie ck : cookies) {
					tmpcookies += ck.toString()+";";
				}
				
				//保存cookie
				if(appContext != null && tmpcookies != "") {
					appContext.setProperty("cookie", tmpcookies);
					appCookie = tmpcookies;
				}
			}
			
			inStream = httppost.getResponseBodyAsStream();
			StringBuffer strBuf = new StringBuffer();
			// The body is decoded as UTF-8 and read line by line; line breaks are dropped, which
			// JSON parsing tolerates.
			reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
			// 获取返回的字符串
			String line = null;
			//循环读取
			while ((line = reader.readLine()) != null) {
				strBuf.append(line);
			}
			
			String jsonString = strBuf.toString();
			DeLog.d("http_post", "ResponseJson==>"+jsonString);
			
			// Parses into the caller's class and casts the result to BaseResponse, so every result
			// class, including the Post and Merge entities, must extend BaseResponse for a
			// non-null return.
			basePostResponse = (BaseResponse) JSON.parseObject(strBuf.toString(), resultClass);
			reFreshTip(basePostResponse, appContext);
		} catch (HttpException e) {
			e.printStackTrace();
			throw AppException.http(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.network(e);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			//释放连接
			httppost.releaseConnection();
            // After the connection is released, the reader and its stream are closed on every
            // path; a failure while closing is only printed.
            if (reader != null) {
                try {
                	reader.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }
		return basePostResponse;
	}
	
	public static Bitmap getNetBitmap(AppContext appContext, String url) throws AppException {
		// Same offline handling as _post: a broadcast and a null result.
		if(!appContext.isNetworkConnected()) {
			Intent i = new Intent("manual.check.network");
			appContext.sendBroadcast(i);
			return null;
		}
		
		Bitmap netBitmap = null;
		GetMethod httpget = null;
		
		// 发送请求
		int times = 0;
		// The loop ends on success via break or when times reaches RETRY_TIME; the finally
		// releases the connection after every attempt.
		do {
			try {
				HttpClient httpClient = getHttpClient();
				httpget = getHttpGet(url);
				int statusCode = httpClient.executeMethod(httpget);
				
				// 判断访问的状态码
				if(statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				} else if(statusCode == HttpStatus.SC_OK) {
					// The whole body is read into memory before decoding; decodeStream returns
					// null for bytes that are not a decodable image, and that null is returned.
					InputStream inStream = new ByteArrayInputStream(httpget.getResponseBody());
					netBitmap = BitmapFactory.decodeStream(inStream);
					break;
				}
	
			} catch (HttpException e) {
				times++;
				if(times >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.http(e);
				}
				
				// 重试前等待
				try {
					Thread.sleep(RETRY_INTERVAL);
				} catch (InterruptedException e1) {
				}
			} catch (IOException e) {
				times++;
				if(times >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.network(e);
				}
				// 重试前等待
				try {
					Thread.sleep(RETRY_INTERVAL);
				} catch (InterruptedException e1) {}
			} finally {
				httpget.releaseConnection();
	        }
		} while(times < RETRY_TIME);
		
        return netBitmap;
	}
	
	public static void downloadFile(String url, String fileName, DownLoadCallBack dcb) {
		// Hands the work to the shared thread pool, so this returns before the download runs; dcb
		// is passed to the task unchanged.
		DownLoadToolUtil util = new DownLoadToolUtil(fileName, url, true, dcb);
		ThreadPoolUtils.execute(util);
	}
	
	public static long getFileLength(String url) {
		// Sends a GET and reads the entity's declared Content-Length. A response without that
		// header gives -1, and any failure, including a malformed URI, leaves 0.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet head = new HttpGet();
		long length = 0;
		try {
			head.setURI(new URI(url));
			HttpResponse res;
			res = client.execute(head);
			HttpEntity entity = res.getEntity();
			length = entity.getContentLength();
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}
	
	// ============================================API=================================================================\\
	//普通登陆
	public static LoginResponse login(AppContext appContext, LoginRequest request) throws AppException {
		// Both login methods post to the same URL; only the fields of the request bean differ.
		String url = URLs.LOGIN_REQUEST;
		LoginResponse loginPostResponse = (LoginResponse) _post(appContext, url, convertObject2Map(request),null, LoginResponse.class);
		return loginPostResponse;
	}
	
	//第三方登陆
	public static LoginResponse loginSNS(AppContext appContext, LoginSNSRequest request) throws AppException {
		String url = URLs.LOGIN_REQUEST;
		LoginResponse loginPostResponse = (LoginResponse) _post(appContext, url, convertObject2Map(request),null, LoginResponse.class);
		return loginPostResponse;
	}
	
	//普通注册
	public static SignupResponse signup(AppContext appContext, SignupRequest request) throws AppException {
		// Both signup methods share SIGNUP_REQUEST and differ only in the bean posted.
		String url = URLs.SIGNUP_REQUEST;
		SignupResponse signupPostResponse = (SignupResponse) _post(appContext, url, convertObject2Map(request), null, SignupResponse.class);
		return signupPostResponse;
	}
	
	//第三方注册
	public static SignupResponse signupSNS(AppContext appContext, SignupSNSRequest request) throws AppException {
		String url = URLs.SIGNUP_REQUEST;
		SignupResponse signupPostResponse = (SignupResponse) _post(appContext, url, convertObject2Map(request), null, SignupResponse.class);
		return signupPostResponse;
	}
	
	//绑定第三方账号
	public static UpdateOAuthResponse updateOAuthRequest(AppContext appContext, UpdateOAuthRequest request) throws AppException {
		String url = URLs.UPDATE_OAUTH_REQUEST;
		// The request type goes out under the field name "class"; the other fields use their own
		// getter names.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("class", request.getType());
		params.put("uid", request.getUid());
		params.put("token", request.getToken());
		params.put("user", request.getUser());
		params.put("pass", request.getPass());
		params.put("sns_type", request.getSns_type());
		params.put("sns_uid", request.getSns_uid());
		params.put("sns_token", request.getSns_token());
         
		UpdateOAuthResponse updateOAuthResponse = (UpdateOAuthResponse) _post(appContext, url, params, null, UpdateOAuthResponse.class);
		return updateOAuthResponse;
	}
	
	//解绑第三方账号
	public static UpdateOAuthResponse updatedisOAuthRequest(AppContext appContext, UpdateOAuthRequest request) throws AppException {
		String url = URLs.UPDATE_DIS_OAUTH_REQUEST;
		// Sends the same eight fields as updateOAuthRequest; only the URL differs.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("class", request.getType());
		params.put("uid", request.getUid());
		params.put("token", request.getToken());
		params.put("user", request.getUser());
		params.put("pass", request.getPass());
		params.put("sns_type", request.getSns_type());
		params.put("sns_uid", request.getSns_uid());
		params.put("sns_token", request.getSns_token());
         
		UpdateOAuthResponse updateOAuthResponse = (UpdateOAuthResponse) _post(appContext, url, params, null, UpdateOAuthResponse.class);
		return updateOAuthResponse;
	}
	
	//文章列表
	public static ListResponse listRequest(AppContext appContext, String cls) throws AppException {
		// cls is appended to the base path, and the empty map means only getmsgsuid is sent when a
		// user is set.
		String url = URLs.LIST_REQUEST3 + cls;
		Map<String, Object> params = new HashMap<String, Object>();
         
		ListResponse listPostResponse = (ListResponse) _post(appContext, url, params, null, ListResponse.class);
		return listPostResponse;
	}
	
	//吐槽发布（图片）
	public static TucaoSendPicResponse tucaoSendPicRequest(AppContext appContext, Map<String, File> file) throws AppException {
		String url = URLs.TUCAO_SEND_PIC_REQUEST;
		// params is null, so no getmsgsuid is added and the body holds only file parts.
		TucaoSendPicResponse response = (TucaoSendPicResponse) _post(appContext, url, null, file, TucaoSendPicResponse.class);
		return response;
	}
	
	//吐槽发布（图片）
	public static TucaoSendPicResponse tucaoSendPic2Request(AppContext appContext, Map<String, Object> params) throws AppException {
		String url = URLs.TUCAO_SEND_PIC_REQUEST;
		TucaoSendPicResponse response = (TucaoSendPicResponse) _post(appContext, url, params, null, TucaoSendPicResponse.class);
		return response;
	}
	
	//吐槽预览
	public static TucaoPreviewResponse shenTucaoPreviewRequest(AppContext appContext, Map<String, Object> param, Map<String, File> file) throws AppException {
		String url = URLs.TUCAO_PREVIEW_REQUEST;
		TucaoPreviewResponse response = (TucaoPreviewResponse) _post(appContext, url, param, file, TucaoPreviewResponse.class);
		return response;
	}
	
	//深一句列表
	public static ShenyijuListResponse shenyijuListRequest(AppContext appContext, String url) throws AppException {
		// The url argument is a suffix added to the base path, and a repeat within 600 ms returns
		// null.
		ShenyijuListResponse response = (ShenyijuListResponse) http_get(appContext, URLs.SHENYIJU_TINI_REQUEST + url, ShenyijuListResponse.class);
		return response;
	}
	
	//深一句demo列表
	public static ShenyijuDemoResponse shenyijuDemoRequest(AppContext appContext, String url) throws AppException {
		ShenyijuDemoResponse response = (ShenyijuDemoResponse) http_get(appContext, URLs.SHENYIJU_DEMO_REQUEST + url, ShenyijuDemoResponse.class);
		return response;
	}
	
	//深一句package预览
	public static PreviewResponse shenyijuPreviewRequest(AppContext appContext, ShenyijuPreviewRequest request) throws AppException {
		// The bean is flattened to form fields by convertObject2Map before posting.
		PreviewResponse response = (PreviewResponse) _post(appContext, URLs.SHENYIJU_PREVIEW_REQUEST, convertObject2Map(request), null, PreviewResponse.class);
		return response;
	}
	
	//字幕预览
	public static PreviewResponse subtitlePreviewRequest(AppContext appContext, Map<String, Object> map) throws AppException {
		String url = URLs.SUBTITLE_PREVIEW_REQUEST;
		PreviewResponse response = (PreviewResponse) _post(appContext, url, map, null, PreviewResponse.class);
		return response;
	}
	
	//字幕新缩略图
	public static SubtitletumbimgResponse subtitlenewtumbimgRequest(AppContext appContext, String md5) throws AppException {
		// md5 is appended to the path as is, without URL encoding.
		SubtitletumbimgResponse response = (SubtitletumbimgResponse) http_get(appContext, URLs.SUBTITLE_NEW_TUMB_IMG_REQUEST + md5, SubtitletumbimgResponse.class);
		return response;
	}
	
	//字幕缩略图
	public static SubtitletumbimgResponse subtitletumbimgRequest(AppContext appContext, String md5) throws AppException {
		SubtitletumbimgResponse response = (SubtitletumbimgResponse) http_get(appContext, URLs.SUBTITLE_TUMB_IMG_REQUEST + md5, SubtitletumbimgResponse.class);
		return response;
	}
	
	//字幕图片
	public static SubtitleimgResponse subtitleimgRequest(AppContext appContext, String md5) throws AppException {
		SubtitleimgResponse response = (SubtitleimgResponse) http_get(appContext, URLs.SUBTITLE_IMG_REQUEST + md5, SubtitleimgResponse.class);
		return response;
	}
	
	//随机抽
	public static RandomResponse randomRequest(AppContext appContext, String cls) throws AppException {
		// This overload appends cls and goes through http_get; the one below posts a parameter map
		// to NEW_RANDOM_REQUEST3.
		RandomResponse response = (RandomResponse) http_get(appContext, URLs.RANDOM_REQUEST3 + cls, RandomResponse.class);
		return response;
	}
	
	//随机抽(新接口)
	public static RandomResponse randomRequest(AppContext appContext, Map<String, Object> params) throws AppException {
		String url = URLs.NEW_RANDOM_REQUEST3;
		RandomResponse response = (RandomResponse) _post(appContext, url, params, null, RandomResponse.class);
		return response;
	}
	
	//帖子详情
	public static Post getArtRequest(AppContext appContext, String url, Map<String, Object> param) throws AppException {
		url = URLs.GET_ART_REQUEST + url;
		Post response = (Post) http_get(appContext, url, Post.class);
		return response;
	}
	
	//评论分页请求
	public static CommentResponse commentRequest(AppContext appContext, String url) throws AppException {
		url = URLs.COMMENT_REQUEST + url;
		CommentResponse response = (CommentResponse) http_get(appContext, url, CommentResponse.class);
		return response;
	}
	
	//投票
	public static VoteResponse voteRequest(AppContext appContext, String url, Map<String, Object> params) throws AppException {
		// The path is joined straight onto API3_HOST, so the caller supplies everything after the
		// host.
		url = URLs.API3_HOST + url;
		VoteResponse response = (VoteResponse) http_get(appContext, url, VoteResponse.class);
		return response;
	}
	
	//帖子支持,反对
	public static BaseResponse postUpRequest(AppContext appContext, Map<String, Object> params) throws AppException {
		String url = URLs.POST_UP_REQUEST;
		BaseResponse response = _post(appContext, url, params, null, BaseResponse.class);
		return response;
	}
	
	//得到用户帖子列表
	public static MyListResponse userArtRequest(AppContext appContext, String url) throws AppException {
		url = URLs.MY_ART_REQUEST + url;
		MyListResponse response = (MyListResponse) http_get(appContext, url, MyListResponse.class);
		return response;
	}
	
	//得到用户评论列表
	public static UserCmtResponse userCmtRequest(AppContext appContext, String url) throws AppException {
		url = URLs.MY_CMT_REQUEST + url;
		UserCmtResponse response = (UserCmtResponse) http_get(appContext, url, UserCmtResponse.class);
		return response;
	}
	
	//得到用户信息
	public static UserInfoResponse getUserInfoRequest(AppContext appContext, Map<String, Object> param) throws AppException {
		String url = URLs.USER_INFO_REQUEST;
		UserInfoResponse response = (UserInfoResponse) _post(appContext, url, param, null, UserInfoResponse.class);
		return response;
	}
	
	//文字发表
	public static AddPostResponse addTextPostRequest(AppContext appContext, Map<String, Object> param) throws AppException {
		String url = URLs.ADDPOST_WZ_REQUEST;
		AddPostResponse response = (AddPostResponse) _post(appContext, url, param, null, AddPostResponse.class);
		return response;
	}
	
	//图片发表
	public static AddPostResponse addPicPostRequest(AppContext appContext, AddPostRequest request, Map<String, File> file) throws AppException {
		String url = URLs.ADDPOST_TP_REQUEST;
		// The request bean's fields and the image files travel in the same multipart body.
		AddPostResponse response = (AddPostResponse) _post(appContext, url, convertObject2Map(request), file, AddPostResponse.class);
		return response;
	}
	
	//字幕发表
	public static AddPostResponse addSubtitlePostRequest(AppContext appContext, Map<String, Object> map) throws AppException {
		String url = URLs.ADDPOST_ZM_REQUEST;
		AddPostResponse response = (AddPostResponse) _post(appContext, url, map, null, AddPostResponse.class);
		return response;
	}
	
	//拍照发表
	public static AddPostResponse addCameraPostRequest(AppContext appContext, AddPostRequest request, Map<String, File> file) throws AppException {
		String url = URLs.ADDPOST_PZ_REQUEST;
		AddPostResponse response = (AddPostResponse) _post(appContext, url, convertObject2Map(request), file, AddPostResponse.class);
		return response;
	}
	
	//吐槽
	public static AddPostResponse addTucaoPostRequest(AppContext appContext, Map<String, Object> post_parms, Map<String, File> post_file) throws AppException {
		String url = URLs.ADDPOST_TC_REQUEST;
		AddPostResponse response = (AddPostResponse) _post(appContext, url, post_parms, post_file, AddPostResponse.class);
		return response;
	}
	
	//吐槽
	public static AddPostResponse addTucaoPost2Request(AppContext appContext, Map<String, Object> param) throws AppException {
		String url = URLs.ADDPOST_TC_REQUEST;
		AddPostResponse response = (AddPostResponse) _post(appContext, url, param, null, AddPostResponse.class);
		return response;
	}
	
	//深一句
	public static AddPostResponse addShenyijuPostRequest(AppContext appContext, Map<String, Object> map) throws AppException {
		String url = URLs.ADDPOST_YJH_REQUEST;
		AddPostResponse response = (AddPostResponse) _post(appContext, url, map, null, AddPostResponse.class);
		return response;
	}
	
	//评论支持反对
	public static BaseResponse commentUpRequest(AppContext appContext, Map<String, Object> param) throws AppException {
		String url = URLs.COMMENT_UP_REQUEST;
		BaseResponse response = _post(appContext, url, param, null, BaseResponse.class);
		return response;
	}
	
	//签到
	public static SignResponse signInRequest(AppContext appContext, Map<String, Object> param) throws AppException {
		String url = URLs.SIGN_IN_REQUEST;
		SignResponse response = (SignResponse) _post(appContext, url, param, null, SignResponse.class);
		return response;
	}
	
	//字幕上传
	public static SubtitleResponse subtitleRequest(AppContext appContext, SubtitleRequest request) throws AppException {
		// Shares ADDPOST_ZM_REQUEST with addSubtitlePostRequest but sends a typed bean instead of
		// a raw map.
		String url = URLs.ADDPOST_ZM_REQUEST;
		SubtitleResponse response = (SubtitleResponse) _post(appContext, url, convertObject2Map(request), null, SubtitleResponse.class);
		return response;
	}
	
	//添加评论
	public static AddCmtResponse addCmtRequest(AppContext appContext, String url, AddCmtRequest request) throws AppException {
		// Bean variant; the Map overload below posts to the same host-relative path.
		url = URLs.API3_HOST + url;
		AddCmtResponse response = (AddCmtResponse) _post(appContext, url, convertObject2Map(request), null, AddCmtResponse.class);
		return response;
	}
	
	//添加评论(评论是图片和表情的)
	public static AddCmtResponse addCmtRequest(AppContext appContext, String url, Map<String, Object> params) throws AppException {
		url = URLs.API3_HOST + url;
		AddCmtResponse response = (AddCmtResponse) _post(appContext, url, params, null, AddCmtResponse.class);
		return response;
	}
	
	//发表前检测
	public static CheckPostResponse checkPostRequest(AppContext appContext, CheckPostRequest request) throws AppException{
		String url = URLs.CHECKPOST_REQUEST;
		CheckPostResponse response = (CheckPostResponse) _post(appContext, url, convertObject2Map(request), null, CheckPostResponse.class);
		return response;
	}
	
	//收藏
	public static BaseResponse collectionRequest(AppContext appContext, Map<String, Object> param) throws AppException {
		String url = URLs.COLLECTION_POST;
		BaseResponse response = _post(appContext, url, param, null, BaseResponse.class);
		return response;
	}
	
	//获取收藏列表
	public static ListResponse collectionListRequest(AppContext appContext, String uid, Map<String, Object> param) throws AppException{
		// uid is appended to the path, and the params go in the POST body.
		String url = URLs.GET_COLLECTION_POSTS + uid;
		ListResponse response = (ListResponse) _post(appContext, url, param, null, ListResponse.class);
		return response;
	}
	
	//取消收藏
	public static BaseResponse cancelCollectionRequest(AppContext appContext, Map<String, Object> param) throws AppException {
		String url = URLs.CANCEL_COLLECTION_POST;
		BaseResponse response = _post(appContext, url, param, null, BaseResponse.class);
		return response;
	}
	
	//删除我投递的帖子
	public static BaseResponse deleteMyWtgRequest(AppContext appContext, Map<String, Object> param) throws AppException{
		String url = URLs.DELETE_WTG_ART_REQUEST;
		BaseResponse response = _post(appContext, url, param, null, BaseResponse.class);
		return response;
	}
	
	//分享
	public static BaseResponse shareInfoRequest(AppContext appContext, String aid) throws AppException {
		String url = URLs.SHARE_REQUEST;
		// aid is appended to the path, and the call goes through the repeat-guarded http_get.
		url += aid;
		BaseResponse response = (BaseResponse) http_get(appContext, url, BaseResponse.class);
		return response;
	}
	
	//字幕图片
	public static SubtitleimgResponse subtitleimgRequest(AppContext appContext, SubtitleimgRequest request) throws AppException {
		// Unlike the GET overload that takes an md5 suffix, this one posts a bean to the bare
		// SUBTITLE_IMG_REQUEST URL.
		String url = URLs.SUBTITLE_IMG_REQUEST;
		SubtitleimgResponse response = (SubtitleimgResponse) _post(appContext, url, convertObject2Map(request), null, SubtitleimgResponse.class);
		return response;
	}
	
	// 反馈建议
	public static SuggestResponse suggestRequest(AppContext appContext, SuggestRequest request) throws AppException {
		String url = URLs.SUGGEST_REQUEST;
		SuggestResponse response = (SuggestResponse) _post(appContext, url, convertObject2Map(request), null, SuggestResponse.class);
		return response;
	}
	
	//版本更新
	public static VersionResponse versionRequest(AppContext appContext) throws AppException {
		String url = URLs.VERSION_REQUEST;

		// Goes through http_get, so two version checks within 600 ms send only one request.
		VersionResponse response = (VersionResponse) http_get(appContext, url, VersionResponse.class);
		return response;
	}
	
	//修改头像
	public static UpdateAvatarResponse updateAvatar(AppContext appContext, Map<String, Object> params, Map<String, File> fileMaps) throws AppException{
		String url = URLs.UPDATE_AVATAR;

		UpdateAvatarResponse response = (UpdateAvatarResponse) _post(appContext, url, params, fileMaps, UpdateAvatarResponse.class);
		return response;
	}
	
	//修改密码
	public static BaseResponse modifyPass(AppContext appContext, Map<String, Object> params) throws AppException{
		String url = URLs.MODIFY_PASS;

		BaseResponse response = _post(appContext, url, params, null, BaseResponse.class);
		return response;
	}
	
	//排行榜请求
	public static RankResponse rankRequest(AppContext appContext, int page) throws AppException{
		// page is appended as decimal text, so page 3 gives RANK_REQUEST + "3".
		String url = URLs.RANK_REQUEST + page;

		RankResponse response = (RankResponse) http_get(appContext, url, RankResponse.class);
		return response;
	}
	
	//发现请求
	public static DiscoverResponse findRequest(AppContext appContext) throws AppException{
		String url = URLs.DISCOVERY_REQUEST;

		DiscoverResponse response = (DiscoverResponse) http_get(appContext, url, DiscoverResponse.class);
		return response;
	}
	
	//活动请求
	public static ActivesResponse activesListRequest(AppContext appContext, String index) throws AppException{
		String url = URLs.ACTIVES_REQUEST + index;
		ActivesResponse response = (ActivesResponse) http_get(appContext, url, ActivesResponse.class);
		return response;
	}
	
	//活动详情
	public static TopicDetailResponse activeDetailListRequest(AppContext appContext, Map<String, Object> params, String cls) throws AppException{
		String url = URLs.ACTIVE_LIST_REQUEST + cls;
		TopicDetailResponse response = (TopicDetailResponse) _post(appContext, url, params, null, TopicDetailResponse.class);
		return response;
	}
	
	//栏目请求
	public static ColumnsResponse radiosListRequest(AppContext appContext, String url) throws AppException{
		// url is used as given, with no base path added in front.
		ColumnsResponse response = (ColumnsResponse) http_get(appContext, url, ColumnsResponse.class);
		return response;
	}
	
	//找回请求
	public static BaseResponse backPwRequest(AppContext appContext, Map<String, Object> params) throws AppException {
		String url = URLs.BACKPW_REQUEST;
		
		BaseResponse response = _post(appContext, url, params, null, BaseResponse.class);
		return response;
	}
	
	//获取新消息
	public static MsgResponse msgsRequest(AppContext appCxt, Map<String, Object> params, String page) throws AppException {
		// page is joined with a "/" separator, so "2" gives MSGLIST_REQUEST + "/2".
		String url = URLs.MSGLIST_REQUEST + "/" + page;
		MsgResponse response = (MsgResponse) _post(appCxt, url, params, null, MsgResponse.class);
		return response;
	}
	
	//改变消息状态
	public static BaseResponse setMsgStatuRequest(AppContext appCxt, Map<String, Object> params) throws AppException {
		String url = URLs.SET_MSGS_REQUEST;
		BaseResponse response = _post(appCxt, url, params, null, BaseResponse.class);
		return response;
	}
	
	//删除消息	
	public static BaseResponse delMsgRequest(AppContext appCxt, Map<String, Object> params) throws AppException{
		String url = URLs.DEL_MSGS_REQUEST;
		BaseResponse response = _post(appCxt, url, params, null, BaseResponse.class);
		return response;
	}	
	
	//字幕添加评论
	public static AddCmtResponse colcmtRequest(AppContext appCxt, Map<String, Object> params) throws AppException {
		String url = URLs.COL_CMT_REQUEST;
		AddCmtResponse response = (AddCmtResponse) _post(appCxt, url, params, null, AddCmtResponse.class);
		return response;
	}
	
	//视频添加评论
	public static AddCmtResponse col_bobao_cmtRequest(AppContext appCxt, Map<String, Object> params) throws AppException  {
		String url = URLs.COL_BOBAO_CMT_REQUEST;
		AddCmtResponse response = (AddCmtResponse) _post(appCxt, url, params, null, AddCmtResponse.class);
		return response;
	}

	//举报
	public static BaseResponse postRePortRequest(AppContext appCxt, Map<String, Object> params) throws AppException{
		String url = URLs.POST_REPORT;
		BaseResponse response = _post(appCxt, url, params, null, BaseResponse.class);
		return response;
	}
	
	//发帖/评论:字幕、吐槽
	public static BaseResponse publishRequest(AppContext appCxt, Map<String, Object> params, Map<String, File> fs, int type) throws AppException {
		String url = "";
		// type 1 selects POST_NEWZM and type 2 selects POST_NEWTC; any other value leaves url as
		// an empty string.
		if(type == 1){
			url = URLs.POST_NEWZM;
		}else if(type == 2){
			url = URLs.POST_NEWTC;
		}
		BaseResponse response = _post(appCxt, url, params, fs, BaseResponse.class);
		return response;
	}
	
	//语音详情
	public static RadioInfoResponse radioDetailRequest(AppContext appCxt, String aid, Map<String, Object> params) throws AppException {
		// aid is appended to RADIO_INFO, and the params go in the body.
		String url = URLs.RADIO_INFO + aid;
		RadioInfoResponse response = (RadioInfoResponse) _post(appCxt, url, params, null, RadioInfoResponse.class);
		return response;
	}
	
	
	//语音评论
	public static CommentResponse radioCommentRequest(AppContext appCxt, Map<String, Object> params) throws AppException {
		String url = URLs.RADIO_COMMENT;
		CommentResponse response = (CommentResponse) _post(appCxt, url, params, null, CommentResponse.class);
		return response;
	}
	
	//分享收藏
	public static BaseResponse shareColRequest(AppContext appContext, Map<String, Object> params) throws AppException{
		String url = URLs.COL_SHARE;
		BaseResponse response = _post(appContext, url, params, null, BaseResponse.class);
		return response;
	}
	
	//视频评论
	public static CommentResponse videoCommentRequest(AppContext appCxt, Map<String, Object> params) throws AppException {
		// Uses the same RADIO_COMMENT URL as radioCommentRequest.
		String url = URLs.RADIO_COMMENT;
		CommentResponse response = (CommentResponse) _post(appCxt, url, params, null, CommentResponse.class);
		return response;
	}
	
	//播报详情
	public static VideoDetailResponse boBaoDetailRequest(AppContext appCxt, Map<String, Object> params) throws AppException {
		String url = URLs.BOBAO_INFO;
		VideoDetailResponse response = (VideoDetailResponse) _post(appCxt, url, params, null, VideoDetailResponse.class);
		return response;
	}
	
	//app开关请求
	public static BaseResponse applistRequest(AppContext appCxt, Map<String, Object> params) throws AppException {
		String url = URLs.USER_APP_LIST;
		BaseResponse response = _post(appCxt, url, params, null, BaseResponse.class);
		return response;
	}
	
	//合集列表
	public static MergeResponse mergeRequest(AppContext appContext, String index) throws AppException{
		String url = URLs.MERGE_REQUEST + index;
		MergeResponse response = (MergeResponse) http_get(appContext, url, MergeResponse.class);
		return response;
	}
	
	//合集:详情
	public static Merge mergeDetailRequest(AppContext appCxt, String url) throws AppException {
		String urllist = URLs.MERGE_DETAIL + url;
		// The result is parsed straight into the Merge entity, which the cast in _post requires to
		// be a BaseResponse.
		Merge response = (Merge) http_get(appCxt, urllist, Merge.class);
		return response;
	}
	
	//合集:评论
	public static CommentResponse mergeDetailCmtRequest(AppContext appContext, String url) throws AppException{
		url = URLs.MERGE_DETAIL_CMT + url;
		CommentResponse response = (CommentResponse) http_get(appContext, url, CommentResponse.class);
		return response;
	}
	
	//合集:评论支持反对
	public static BaseResponse mergeCmtUpRequest(AppContext appContext, Map<String, Object> params) throws AppException{
		String url = URLs.MERGE_DETAIL_COLCMTUP;
		BaseResponse response = _post(appContext, url, params, null, BaseResponse.class);
		return response;
	}

	//合集:添加评论
	public static AddCmtResponse mergeAddCmtRequest(AppContext appCxt, Map<String, Object> params) throws AppException{
		String url = URLs.MERGE_DETAIL_ADD_CMT;
		AddCmtResponse response = (AddCmtResponse) _post(appCxt, url, params, null, AddCmtResponse.class);
		return response;
	}
	
	//合集:帖子支持反对	
	public static BaseResponse mergeUpRequest(AppContext appContext, Map<String, Object> params) throws AppException{
		String url = URLs.MERGE_COLCMTUP;
		BaseResponse response = _post(appContext, url, params, null, BaseResponse.class);
		return response;
	}
	
	//归邻小区列表
	public static GroupListResponse groupListRequest(AppContext appContext, String index) throws AppException{
		String url = URLs.GROUP_LIST + index;
		GroupListResponse response = (GroupListResponse) http_get(appContext, url, GroupListResponse.class);
		return response;
	}
	
	//归邻:上传图片
	public static UpPicResponse groupUpPicRequest(AppContext appContext, Map<String, Object> params, Map<String, File> fileMaps) throws AppException{
		String url = URLs.GROUP_UP_PIC;

		// params and image files share one multipart body.
		UpPicResponse response = (UpPicResponse) _post(appContext, url, params, fileMaps, UpPicResponse.class);
		return response;
	}
	
	//归邻:发帖
	public static BaseResponse groupPostRequest(AppContext appContext, Map<String, Object> params) throws AppException{
		String url = URLs.GROUP_ART;
		BaseResponse response = _post(appContext, url, params, null, BaseResponse.class);
		return response;
	}
	
	//我的页面列表
	public static MinePageListResponse minePageRequest(AppContext appContext, String index) throws AppException{
		String url = URLs.MINE_PAGE + index;
		MinePageListResponse response = (MinePageListResponse) http_get(appContext, url, MinePageListResponse.class);
		return response;
	}

	//根据环信的uid得本地的uid
	public static UsersResponse getUsersRequest(AppContext appContext, Map<String, Object> map) throws AppException{
		String url = URLs.GET_USER_BY_UID;
		UsersResponse response = (UsersResponse) _post(appContext, url, map, null, UsersResponse.class);
		return response;
	}
}
