/*
 * Holds the app's network addresses as static strings: three fixed base addresses for avatars,
 * images and downloads, plus a long set of API endpoints, each built by appending a path to
 * API3_HOST. Every derived constant is computed once, when the class is initialized, from the
 * value API3_HOST has at that moment. API3_HOST is not final, so it can be reassigned later, but
 * the derived constants keep the earlier value. Constants ending in a slash can take a further
 * path segment appended directly. LIST_REQUEST3, RANDOM_REQUEST3, GET_ART_REQUEST and
 * COMMENT_REQUEST equal the bare host and carry no path of their own.
 */
package com.synerix.intention.common;

import java.io.Serializable;

/**
 * Only static fields are declared, so an instance carries no state; being Serializable affects
 * only instances, which have nothing of their own to write.
 */
public class URLs implements Serializable{
	
	/**
	 * Fixed version id for Java serialization; static fields are not serialized, so none of the
	 * addresses below are written with an instance.
	 */
	private static final long serialVersionUID = 5961672799905549919L;

	/**
	 * Avatar base on its own host, not derived from API3_HOST; the trailing slash lets an avatar
	 * path be appended directly.
	 */
	public final static String AVATAR = "http://avatar.humorapp.example/avatar/";

	/**
	 * Image base on a separate host, also independent of API3_HOST, so changing the API host does
	 * not affect it.
	 */
	public final static String IMAGE = "http://app.qpic.cn/mblogpic/";

	/**
	 * 下载请求地址
	 */
	public final static String DOWNLOAD_REQUEST = "http://download.humorapp.example/android";

	/**
	 * 接口根地址
	 */
	public  static String API3_HOST = "https://api.humorapp.example/v2/android/270";

	/**
	 * 登陆接口
	 */
	public final static String LOGIN_REQUEST = API3_HOST + "/login";

	/**
	 * 注册接口
	 */
	public final static String SIGNUP_REQUEST = API3_HOST + "/signup";

	/**
	 * 更新第三方信息接口
	 */
	public final static String UPDATE_OAUTH_REQUEST = API3_HOST
			+ "/updateuserinfo/oauth";

	/**
	 * 解除第三方绑定
	 */
	public final static String UPDATE_DIS_OAUTH_REQUEST = API3_HOST
			+ "/updateuserinfo/canceloauth";

	/**
	 * 列表-请求
	 */
	public final static String LIST_REQUEST3 = API3_HOST;

	/**
	 * 随机-请求
	 */
	public final static String RANDOM_REQUEST3 = API3_HOST;

	/**
	 * 首页-请求
	 */
	public final static String NEW_RANDOM_REQUEST3 = API3_HOST + "/newrandom";

	/**
	 * 帖子-请求
	 */
	public final static String GET_ART_REQUEST = API3_HOST;


	/** 评论-请求 */
	public final static String COMMENT_REQUEST = API3_HOST;
	
	
	/** 帖子-顶-请求 */
	public final static String POST_UP_REQUEST = API3_HOST + "/vote";
	
	/**用户信息-请求*/
	public final static String USER_INFO_REQUEST = API3_HOST + "/userinfo/";
	
	/**我的发布*/
	public final static String MY_ART_REQUEST = API3_HOST + "/user_art/";
	
	/**删除未审核帖子*/
	public final static String DELETE_WTG_ART_REQUEST = API3_HOST + "/delnotpassart/";

	/** 用户的评论 */
	public final static String MY_CMT_REQUEST = API3_HOST + "/user_cmt/";

	 /** 发糗之前的检测 */
	public final static String CHECKPOST_REQUEST = API3_HOST + "/checkpost";

	/** 吐槽-上传-请求 */
	public final static String TUCAO_SEND_PIC_REQUEST = API3_HOST + "/uptucaopic";
	
	/** 吐槽-预览-请求 */
	public final static String TUCAO_PREVIEW_REQUEST = API3_HOST + "/pretucaopic";
	
	/** 神一句-获取标题-请求 */
	public final static String SHENYIJU_TINI_REQUEST = API3_HOST + "/getyijulist";
	
	/** 神一句-列表-请求 */
	public final static String SHENYIJU_DEMO_REQUEST = API3_HOST + "/getyiju/";
	
	/** 喜庆版文字-生成图-请求 */
	public final static String SHENYIJU_PREVIEW_REQUEST = API3_HOST + "/getpreyiju/";
	
	/** 正常版文字-生成图-请求 */
	public final static String SUBTITLE_PREVIEW_REQUEST = API3_HOST + "/getpretemp/";
	
	/** 提交文字 */
	public final static String ADDPOST_WZ_REQUEST = API3_HOST + "/addart/wz";
	
	/** 提交图片附带文字 */
	public final static String ADDPOST_TP_REQUEST = API3_HOST + "/addart/tp";
	
	/** 提交字幕 */
	public final static String ADDPOST_ZM_REQUEST = API3_HOST + "/addart/zm";
	
	/** 提交配字 */
	public final static String ADDPOST_PZ_REQUEST = API3_HOST + "/addart/pz";
	
	/** 提交吐槽 */
	public final static String ADDPOST_TC_REQUEST = API3_HOST + "/addart/tc";
	
	/** 提交搞笑 */
	public final static String ADDPOST_YJH_REQUEST = API3_HOST + "/addart/yjh";
	
	/** 评论-顶-踩-请求 */
	public final static String COMMENT_UP_REQUEST = API3_HOST + "/cmtup";
	
	/** 签到接口 */
	public final static String SIGN_IN_REQUEST = API3_HOST + "/put_sign";
	
	/** 分享接口 */
	public final static String SHARE_REQUEST = API3_HOST + "/share";

	/** 我的收藏-请求 */
	public final static String COLLECTION_POST = API3_HOST + "/setfavart/";

	/** 获取已收藏的帖子 */
	public final static String GET_COLLECTION_POSTS = API3_HOST + "/getfavlist";

	/** 取消收藏 */
	public final static String CANCEL_COLLECTION_POST = API3_HOST + "/delfavart/";
	
	/** 字幕-缩略图列表-请求 */
	public final static String SUBTITLE_TUMB_IMG_REQUEST = API3_HOST + "/gettemplist/";
	
	/** 字幕-新缩略图列表-请求 */
	public final static String SUBTITLE_NEW_TUMB_IMG_REQUEST = API3_HOST + "/getnewtemplist/";
	
	/** 字幕-图-请求 */
	public final static String SUBTITLE_IMG_REQUEST = API3_HOST + "/gettemplate/";
	
	/** 字幕-发-请求 */
	public final static String SUBTITLE_REQUEST = API3_HOST + "/postgenerator";
	
	/** 建议-反馈-请求 */
	public final static String SUGGEST_REQUEST = API3_HOST + "/suggest";
	
	/** 版本检测-请求 */
	public final static String VERSION_REQUEST = API3_HOST + "/version/android"; 
	
	/** 更新用户头像-请求 */
	public final static String UPDATE_AVATAR = API3_HOST + "/updateuserinfo/avatar/";
	
	/** 更新用户密码-请求 */
	public final static String MODIFY_PASS = API3_HOST + "/updateuserinfo/pwd";
	
	/** 排行榜-请求 */
	public final static String RANK_REQUEST = API3_HOST + "/rank/";
	
	/**攒一波*/
	public final static String MERGE_REQUEST = API3_HOST + "/art_merge_list";
	
	/**发现*/
	public final static String DISCOVERY_REQUEST = API3_HOST + "/discovery";
	
	/**活动列表*/
	public final static String ACTIVES_REQUEST = API3_HOST + "/allact/";
	
	/**
	 * Prefix for a single topic's list, formed as API3_HOST followed by "/topic/"; like the other
	 * slash-terminated constants, a further path segment is appended directly after it.
	 */
	public final static String ACTIVE_LIST_REQUEST = API3_HOST + "/topic/";
	
	/**专栏列表*/
	public final static String COLUMNS_REQUEST = API3_HOST + "/allcolart/";
	
	/**找回密码*/
	public final static String BACKPW_REQUEST = API3_HOST + "/getpwd";
	
	/** 消息列表 */
	public final static String MSGLIST_REQUEST = API3_HOST + "/msgs";
	
	/**设置消息已读 */
	public final static String SET_MSGS_REQUEST = API3_HOST + "/setmsgstatus/";
	
	/**删除消息 */
	public final static String DEL_MSGS_REQUEST = API3_HOST + "/delmsgs/";
	
	/** 资讯评论 */
	public final static String COL_CMT_REQUEST = API3_HOST + "/colcmt";
	
	/** 波段评论 */
	public final static String COL_BOBAO_CMT_REQUEST = API3_HOST + "/addvideocmt";
	
	/** 举报帖子列表 */
	public final static String POST_REPORT = API3_HOST + "/postreport";
	
	/** 发糗悬浮图片上传 */
	public final static String POST_NEWZM = API3_HOST + "/addart/newzm";
	
	/** 新吐槽提交 */
	public final static String POST_NEWTC = API3_HOST + "/addart/newtc";
	
	/** 电台详情-请求 */
	public final static String RADIO_INFO = API3_HOST + "/";
	
	/** 电台评论列表-请求 */
	public final static String RADIO_COMMENT = API3_HOST + "/getdtcmtlist";
	
	/**资讯分享*/
	public final static String COL_SHARE = API3_HOST + "/colshare";
	
	/**波段资讯详情*/
	public final static String BOBAO_INFO = API3_HOST + "/getcolarticle";
	
	/**分类列表*/
	public final static String USER_APP_LIST = API3_HOST + "/userapplist";
	
	/** 攒一波详情-列表-请求 */
	public final static String MERGE_DETAIL = API3_HOST + "/art_merge_info/";
	
	/** 攒一波详情-评论列表-请求 */
	public final static String MERGE_DETAIL_CMT = API3_HOST + "/art_merge_cmt/";
	
	/**攒一波详情-顶踩*/
	public final static String MERGE_DETAIL_COLCMTUP = API3_HOST + "/colcmtup/";
	
	/**攒一波-挨个顶*/
	public final static String MERGE_COLCMTUP = API3_HOST + "/votecolart/";
	
	/** 攒一波详情-添加评论 */
	public final static String MERGE_DETAIL_ADD_CMT = API3_HOST + "/addcolcmt/";
	
	/** 拼贴-帖子列表 */
	public final static String GROUP_LIST = API3_HOST + "/group_art_list/";
	
	/** 拼贴-图片上传 */
	public final static String GROUP_UP_PIC = API3_HOST + "/addart/uppic";
	
	/** 拼贴-提交 */
	public final static String GROUP_ART = API3_HOST + "/addart/group_art";
	
	/**我的主页*/
	public final static String MINE_PAGE = API3_HOST + "/homepage";
	
	/**根据用户ID获取用户*/
	public final static String GET_USER_BY_UID = API3_HOST + "/getusers";
}
