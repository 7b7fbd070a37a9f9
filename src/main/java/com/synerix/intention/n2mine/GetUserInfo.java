/*
 * Fetches a user's profile from the server and stores it as the logged-in user. Each of the three
 * constructors takes the user name, password, uid and token from a source: a login response, a
 * signup response, or the user already held by AppContext. Each builds the same request map from
 * them. saveUserInfo reports progress to the caller's Handler as SAVE_INFO_PRE, then
 * SAVE_INFO_SUCC or SAVE_INFO_FAIL, from a worker thread. getUserInfo returns the filled User only
 * once a successful response is stored.
 */
package com.synerix.intention.n2mine;

import android.os.Handler;

import com.synerix.intention.AppContext;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.dto.LoginResponse;
import com.synerix.intention.dto.SignupResponse;
import com.synerix.intention.dto.UserInfoResponse;
import com.synerix.intention.entity.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户信息
 */
public class GetUserInfo {
	private  User userInfo; //返回的用户信息
	private String user;
	private String pass;
	private String uid;
	private String token;
	private AppContext appContext;
	
	Handler hd;
	
	/**
	 * Message codes sent to hd, which decides how to react to each stage.
	 */
	public static final int SAVE_INFO_SUCC = -100;
	public static final int SAVE_INFO_FAIL= -101;
	public static final int SAVE_INFO_PRE= -99;
	
	/**
	 * Written by the worker thread in saveUserInfo and read by getUserInfo to decide whether
	 * userInfo is valid.
	 */
	private UserInfoResponse response = null; //接口返回的json解析
	Map<String, Object> params;
	
	/**
	 * 获取用户信息构造方法
	 * @param appContext
	 * @param loginResponse
	 * @param hd
	 */
	public GetUserInfo(AppContext appContext, LoginResponse loginResponse, Handler hd){
		this.appContext = appContext;
		this.userInfo = new User();
		this.user = loginResponse.getUser();
		this.pass = loginResponse.getPass();
		this.uid = loginResponse.getUid();
		this.token = loginResponse.getToken();
		this.params = new HashMap<String, Object>();
        params.put("user", user);
        params.put("pass", pass);
        params.put("uid", uid);
        params.put("token", token);
        // getmsgsuid carries the same uid as the uid key.
        params.put("getmsgsuid", uid);
        this.hd = hd;
	}
	
	/**
	 * 获取用户信息构造方法，SignupResponse传值
	 * @param appContext
	 * @param signupResponse 注册返回的SignupResponse
	 * @param hd
	 */
	public GetUserInfo(AppContext appContext, SignupResponse signupResponse, Handler hd){
		this.appContext = appContext;
		this.userInfo = new User();
		this.user = signupResponse.getUser();
		this.pass = signupResponse.getPass();
		this.uid = signupResponse.getUid();
		this.token = signupResponse.getToken();
		this.params = new HashMap<String, Object>();
        params.put("user", user);
        params.put("pass", pass);
        params.put("uid", uid);
        params.put("token", token);
        params.put("getmsgsuid", uid);
        this.hd = hd;
	}
	
	/**
	 * 当前登录的用户信息
	 * @param appContext
	 * @param hd
	 */
	public GetUserInfo(AppContext appContext, Handler hd){
		this.appContext = appContext;
		this.userInfo = new User();
		// Throws if AppContext holds no user, since the getters are called on it directly.
		User userInfoOld = appContext.getUserInfo();
		this.user = userInfoOld.getUser();
		this.pass = userInfoOld.getPass();
		this.uid = userInfoOld.getUid();
		this.token = userInfoOld.getToken();
		this.params = new HashMap<String, Object>();
        params.put("user", user);
        params.put("pass", pass);
        params.put("uid", uid);
        params.put("token", token);
        params.put("getmsgsuid", uid);
		this.hd = hd;
	}
	
	/**
	 * 保存用户信息
	 */
	public void saveUserInfo(){
		// Sent on the caller's thread before the worker starts, so PRE always arrives before SUCC
		// or FAIL.
		hd.sendEmptyMessage(SAVE_INFO_PRE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					  
		              //请求服务器获取json
				      response = appContext.getUserInfoRequest(params); //调用接口返回json 对象
				      
				      
				      // Only an ok value of exactly "1" counts as success; any other value or null
				      // sends SAVE_INFO_FAIL.
				      if(response != null && response.getOk() != null && "1".equals(response.getOk())){ //返回的信息ok为1.
				    	 
			 
				    	  //下面的赋值用的服务器返回的信息，而不是用用户输入的信息。
			    		  userInfo.setW_uid(response.getW_uid());
			    		  userInfo.setUser(response.getUser());//用户名
			    		  userInfo.setUid(response.getUid());//用户id
			    		  userInfo.setQ_uid(response.getQ_uid());
			    		  
			    		  // Password and token come from the constructor's source, not from the
			    		  // server response.
			    		  userInfo.setPass(pass);//密码
			    		  userInfo.setMsg(response.getMsg());
			    		  userInfo.setIssigned(response.getIssigned());
			    		  userInfo.setFav(response.getFav());
			    		  userInfo.setMail(response.getMail());
			    		  userInfo.setCmt(response.getCmt());
			    		  userInfo.setArt(response.getArt());
			    		  userInfo.setAvatar(response.getAvatar());
			    		  userInfo.setToken(token);
			    		  userInfo.setCoin(response.getCoin());
			    		  userInfo.setSign(response.getSign());
			    		  userInfo.setLevel(response.getLevel());

			    		  // A null issigned throws here; the catch then sends SAVE_INFO_FAIL even
			    		  // though the server said ok.
			    		  if(response.getIssigned().equals("1")){			    				
			    			  // yyyyMMdd gives an eight-digit year, month and day string with no
			    			  // separators.
			    			  userInfo.setSigntime(new SimpleDateFormat("yyyyMMdd").format(new Date()));
			    			  DeLog.d("GetUserInfo", "签到时间记录：" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
			    		  }
			    		  
				    	  // Saved through AppContext before SUCC is sent, so a handler reacting to
				    	  // SUCC sees the new user there.
				    	  appContext.userLogined(userInfo); //app的共同操作，保存信息。
				          hd.sendEmptyMessage(SAVE_INFO_SUCC);
				      }else{
				    	  hd.sendEmptyMessage(SAVE_INFO_FAIL);
				      }		      
				      
				}catch (Exception e) {
					hd.sendEmptyMessage(SAVE_INFO_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	
	}
	
	public User getUserInfo(){
		if(response != null && "1".equals(response.getOk())){
			return userInfo;
		}else{
			return null;
		}
		
	}
	
	 
}
