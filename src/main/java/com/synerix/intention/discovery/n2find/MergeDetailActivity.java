/*
 * Shows one merged article: a ProWebView inside the ListView header renders the article page, and
 * the list below it pages through comments, with like, share, related-article and group links and
 * a comment box. onCreate takes the article id from the intent extra or, failing that, from the
 * app's push object. It then either renders the Merge already held by AppContext through
 * reFresh(0) or fetches it with MergeAsyncTask first. Once the page loads, getCmtData requests
 * comment page cmt_nextPage; MergeAsyncTask stores the reply in cmtResponse, and reFresh(1) merges
 * it into the shared IntentionData.comments list that PostDetailAdaptar displays. Like state is
 * kept in SPUtil under the user id and "merge_"+id, and read state of related articles under
 * "merge_list".
 */
package com.synerix.intention.discovery.n2find;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.discovery.ProWebView;
import com.synerix.intention.dto.AddCmtResponse;
import com.synerix.intention.dto.CommentResponse;
import com.synerix.intention.entity.ArtInfo;
import com.synerix.intention.entity.ArtInfo.RelatedArt;
import com.synerix.intention.entity.GroupOffice;
import com.synerix.intention.entity.Merge;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2detail.PostDetailAdaptar;
import com.synerix.intention.n2main.ShareActivity;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the page background, the group card, share, the related-article titles, and
 * the back and publish buttons; likes go through UpClick instead.
 */
public class MergeDetailActivity extends BaseActivity implements
		OnClickListener {
	public static final String TAG = MergeDetailActivity.class.getName();
	private AppContext mAppContext;
	private LoadingDialog mDialog;
	/**
	 * Article currently shown. It comes from AppContext or from MergeAsyncTask's detail request,
	 * and its up, share and comment counts are changed in place as the user acts.
	 */
	private Merge merge;
	private View view;
	private ListView lv_merge_cmt_list;
	private TextView tvfoot;
	private RelativeLayout pd_rl_bottom;
	private ProWebView webView;
	private InputMethodManager imm;
	private LinearLayout except;
	private RelativeLayout rl_share;
	private RelativeLayout rl_zan;
	private ImageView iv_zan;
	private TextView tv_zan_plus1_anim;
	private TextView tv_zan_num;
	private TextView tv_share_num;
	
	private EditText myComment;
	private ImageButton ibtn_btm_left;
	private ImageButton ibtn_btm_publish;

	boolean isAddCmt;
	/**
	 * Reply to the last comment post. CommentTask clears it before each request so that
	 * onPostExecute can tell a failed call (null) from a rejected one (error text).
	 */
	AddCmtResponse acresponse;

	private LinearLayout ll_cmt_list;
	private TextView comment_tv_head_name;
	private TextView comment_head_tv_line2, comment_head_tv_line3,
			comment_head_tv_line4,comment_head_tv_line5, comment_head_tv_line6;
	/**
	 * Article id used by the detail and comment requests, the like key and the comment post;
	 * resetMergeFromSkipLink overwrites it when the page links to another article.
	 */
	private String id;
	private ImageView iv_loading;
	private LinearLayout ll_head_1, ll_merge_mutual;
	private TextView tv_mutual_line_1;
	private TextView tv_group_line_1;
	private RelativeLayout rl_group_info;
	private TextView tv_group_title;
	private TextView tv_group_num;
	private TextView tv_group_zan_num;

	private ImageView iv_group_icon;
	private TextView tv_relate_art;
	private TextView tv_relate_art1;
	private TextView tv_relate_art2;
	private TextView tv_relate_art3;
	/**
	 * Related articles from the last comment reply; the three title views map to indexes 0, 1 and
	 * 2.
	 */
	List<RelatedArt> related_art;
	/**
	 * Set by CommentTask on its worker thread from AppContext's user; UpClick and onCreate use
	 * locals of the same name instead.
	 */
	User user = null;

	/**
	 * Statistics, related list and group taken from the latest comment reply; the group card click
	 * does nothing while it is null.
	 */
	ArtInfo art_info;
	
	private CommentResponse cmtResponse;
	private PostDetailAdaptar pdcmtAdapter;
	/**
	 * Next comment page to request, starting at 1. A value of 0 means the server reported no
	 * further page, and getCmtData then only shows the all-loaded footer.
	 */
	private int cmt_nextPage = 1;
	/**
	 * True while a comment page request runs, so the scroll listener does not start a second one;
	 * cleared in MergeAsyncTask.onPostExecute.
	 */
	private boolean isLoadingCmt;
	public static final int RESULTCODE = 10242;
	private RelativeLayout public_rl_bottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_merge_detail_layout);
		try {
			mAppContext = (AppContext) getApplicationContext();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mDialog = new LoadingDialog(this, R.style.dialog);
			setSlideLeft(true);
			// initView must run first, because it binds the like views styled below from the
			// inflated list header.
			initView();

			// A screen opened from a push may carry no id extra; the id of the pushed object is
			// used then.
			id = this.getIntent().getStringExtra("id");
			if (id == null && mAppContext.getPushObject() != null) {
				id = mAppContext.getPushObject().getObj_id();
			}
			// A Merge placed in AppContext by the caller lets the page render at once.
			// Related-article clicks clear it so that the new instance fetches its own.
			merge = mAppContext.getMerge();
			
			User user = mAppContext.getUserInfo();
			// Without a logged-in user, the like button keeps the look set in initView.
			if(user!=null){
				// Stored like flag for this user and article. "true" shows the liked look; any
				// other value, including unset, shows the unliked one.
				String up_flag = SPUtil.getLocalInfo(mAppContext,user.getUid(), "merge_"+id);
				if ("true".equals(up_flag)) {
					tv_zan_num.setTextColor(getResources().getColor(R.color.white));
					iv_zan.setImageResource(R.drawable.index_rbdz_icon_pressed);
					rl_zan.setBackgroundResource(R.drawable.rect4r_bluenobord_tograybg_click);
				}else{
					tv_zan_num.setTextColor(getResources().getColor(R.color.gray));
					iv_zan.setImageResource(R.drawable.index_dz_icon);
				}
			}
			// Either way reFresh(0) runs, directly here or after MergeAsyncTask has fetched the
			// detail.
			if (merge != null) {
				reFresh(0);
			} else {
				getDetailData();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The share click stores merge in AppContext as the share object, so when the screen
		// resumes, that object's share count is copied back into the counter.
		if(mAppContext.getShareObj()!=null && mAppContext.getShareObj() instanceof Merge){
			Merge cli = (Merge)mAppContext.getShareObj();
			tv_share_num.setText(cli.getShare());
		}
		overridePendingTransition(R.anim.left_in, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(0,R.anim.right_out);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Detaches the web view from its header parent before clearing its children; any
			// failure here, such as a missing parent, is only logged.
			ViewGroup vg=(ViewGroup) webView.getParent();
			vg.removeView(webView);
			webView.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds views and applies the day or night colour set chosen by AppConfig's night mode flag.
	 * Most styled views live in the list header built by initListView.
	 */
	private void initView() {
		view = findViewById(R.id.merge_detail);
		// The root is made clickable so that taps outside the inputs reach onClick, which hides
		// the keyboard.
		view.setClickable(true);
		view.setOnClickListener(this);

		ll_cmt_list  = (LinearLayout) findViewById(R.id.ll_cmt_list);
	
		// initListView binds ll_merge_mutual, rl_zan, the related-article views, the line views
		// and the bottom bar used in both branches below; without it they would be null here.
		initListView();
		
		TextView tv_line_sp1=(TextView)findViewById(R.id.tv_line_sp1);
		
		if(AppConfig.getAppConfig(mAppContext).isNight_mode_flag()){
			view.setBackgroundResource(R.color.night_bg);
			tv_line_sp1.setBackgroundResource(R.color.n_line1);
			ll_merge_mutual.setBackgroundResource(R.color.night_item_bg);
			rl_zan.setBackgroundResource(R.drawable.rect4r_2a2a2abord_333333bg_click);
			rl_share.setBackgroundResource(R.drawable.rect4r_2a2a2abord_333333bg_click);
			pd_rl_bottom.setBackgroundResource(R.color.n_bg_90);
			myComment.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
			myComment.setTextColor(getResources().getColor(
					R.color.night_text_h));
			myComment.setHintTextColor(getResources().getColor(
					R.color.night_text));
			ibtn_btm_left.setBackgroundResource(R.drawable.radio_bt_item_night);
			tv_relate_art.setTextColor(getResources().getColor(R.color.night_text_m));
			tv_relate_art1.setTextColor(getResources().getColor(R.color.biaoqian));
			tv_relate_art2.setTextColor(getResources().getColor(R.color.biaoqian));
			tv_relate_art3.setTextColor(getResources().getColor(R.color.biaoqian));
			tv_relate_art1.setBackgroundResource(R.drawable.find_hd_item_night_1);
			tv_relate_art2.setBackgroundResource(R.drawable.find_hd_item_night_1);
			tv_relate_art3.setBackgroundResource(R.drawable.find_hd_item_night_1);
			comment_tv_head_name.setTextColor(getResources()
					.getColor(R.color.night_text_m));
			comment_head_tv_line2.setBackgroundResource(R.color.night_line_deep);
			comment_head_tv_line3.setBackgroundResource(R.color.night_line_deep);
			comment_head_tv_line4.setBackgroundResource(R.color.night_line_deep);
			comment_head_tv_line5.setBackgroundResource(R.color.night_line_deep);
			comment_head_tv_line6.setBackgroundResource(R.color.night_line_deep);

			tv_mutual_line_1.setBackgroundResource(R.color.night_line_deep);
			tv_group_line_1.setBackgroundResource(R.color.night_line_deep);
			rl_group_info.setBackgroundResource(R.drawable.rect4r_2a2a2abord_333333bg_click);
			tv_group_title.setTextColor(getResources()
					.getColor(R.color.biaoqian));
			tv_group_num.setTextColor(getResources()
					.getColor(R.color.night_text));
			tv_group_zan_num.setTextColor(
					getResources().getColor(R.color.night_text));
		}else{
			view.setBackgroundResource(R.color.gray_bg);
			tv_line_sp1.setBackgroundResource(R.color.radio_line);
			ll_merge_mutual.setBackgroundResource(R.color.white);
			rl_zan.setBackgroundResource(R.drawable.rect4r_graybord_tograybg_click);
			rl_share.setBackgroundResource(R.drawable.rect4r_graybord_tograybg_click);
			pd_rl_bottom.setBackgroundResource(R.color.white);
			myComment.setBackgroundResource(R.drawable.rect4r0wh1stroke);
			myComment.setTextColor(getResources().getColor(R.color.tini_black));
			myComment.setHintTextColor(getResources().getColor(
					R.color.biaoqian));
			ibtn_btm_left.setBackgroundResource(R.drawable.radio_bt_item);
			tv_relate_art.setTextColor(getResources().getColor(R.color.gray));
			tv_relate_art1.setTextColor(getResources().getColor(R.color.tini_black));
			tv_relate_art2.setTextColor(getResources().getColor(R.color.tini_black));
			tv_relate_art3.setTextColor(getResources().getColor(R.color.tini_black));
			tv_relate_art1.setBackgroundResource(R.drawable.find_hd_item);
			tv_relate_art2.setBackgroundResource(R.drawable.find_hd_item);
			tv_relate_art3.setBackgroundResource(R.drawable.find_hd_item);
			comment_tv_head_name.setTextColor(getResources()
					.getColor(R.color.gray));
			comment_head_tv_line2.setBackgroundResource(R.color.gray_line_in_gray);
			comment_head_tv_line3.setBackgroundResource(R.color.gray_line_in_gray);
			comment_head_tv_line4.setBackgroundResource(R.color.gray_line_in_gray);
			comment_head_tv_line5.setBackgroundResource(R.color.gray_line_in_gray);
			comment_head_tv_line6.setBackgroundResource(R.color.gray_line_in_gray);

			tv_mutual_line_1.setBackgroundResource(R.color.gray_line_in_gray);
			tv_group_line_1.setBackgroundResource(R.color.gray_line_in_gray);
			rl_group_info.setBackgroundResource(R.drawable.rect4r_d8d8d8bord_f1f1f1bg_click);
			tv_group_title.setTextColor(getResources()
					.getColor(R.color.tini_black));
			tv_group_num.setTextColor(getResources().getColor(R.color.biaoqian));
			tv_group_zan_num.setTextColor(
					getResources().getColor(R.color.biaoqian));
		}

	}

	/**
	 * Builds the comment ListView. The article header (web view, likes, share, related articles,
	 * group card, comment title) is added as a non-selectable header, followed by a 45dp status
	 * footer and a 49dp empty footer. It then sets the adapter over the shared comment list and
	 * wires every listener.
	 */
	private void initListView() {
		lv_merge_cmt_list = (ListView) findViewById(R.id.lv_merge_cmt_list);
		View mergView = LayoutInflater.from(this).inflate(R.layout.merge_related_art, null);
		webView = (ProWebView) mergView.findViewById(R.id.webivew_merge);
		ll_head_1 = (LinearLayout)mergView.findViewById(R.id.ll_head_1);
		ll_merge_mutual=(LinearLayout)mergView.findViewById(R.id.ll_merge_mutual);
		rl_group_info=(RelativeLayout)mergView.findViewById(R.id.rl_group_info);
		tv_group_title=(TextView)mergView.findViewById(R.id.tv_group_title);
		tv_group_num=(TextView)mergView.findViewById(R.id.tv_group_num);
		tv_group_zan_num=(TextView)mergView.findViewById(R.id.tv_group_zan_num);
		
		iv_group_icon=(ImageView)mergView.findViewById(R.id.iv_group_icon);
		tv_mutual_line_1 =  (TextView) mergView.findViewById(R.id.tv_mutual_line_1);
		tv_group_line_1 = (TextView) mergView.findViewById(R.id.tv_line_1);
		
		rl_zan = (RelativeLayout) mergView.findViewById(R.id.rl_zan);
		iv_zan = (ImageView) mergView.findViewById(R.id.iv_zan);
		tv_zan_num = (TextView) mergView.findViewById(R.id.tv_zan_num);
		tv_zan_plus1_anim = (TextView) mergView.findViewById(R.id.tv_zan_plus1_anim);
		rl_share = (RelativeLayout)mergView.findViewById(R.id.rl_share);
		tv_share_num = (TextView) mergView.findViewById(R.id.tv_share_num);
		tv_relate_art = (TextView)mergView.findViewById(R.id.tv_relate_art);
		tv_relate_art1 = (TextView) mergView.findViewById(R.id.tv_relate_art1);
		tv_relate_art2 = (TextView) mergView.findViewById(R.id.tv_relate_art2);
		tv_relate_art3 = (TextView) mergView.findViewById(R.id.tv_relate_art3);
		
		comment_head_tv_line2 = (TextView) mergView.findViewById(R.id.tv_line_2);
		comment_head_tv_line3 = (TextView) mergView.findViewById(R.id.tv_line_3);
		comment_head_tv_line4 = (TextView) mergView.findViewById(R.id.tv_line_4);
		comment_head_tv_line5 = (TextView) mergView.findViewById(R.id.tv_line_5);
		comment_head_tv_line6 = (TextView) mergView.findViewById(R.id.tv_line_6);
		
		comment_tv_head_name = (TextView) mergView.findViewById(R.id.tv_head_name);
		comment_tv_head_name.setText("评论");
		// Added as a header so the whole article scrolls together with the comments.
		lv_merge_cmt_list.addHeaderView(mergView,null,false);

		except = (LinearLayout) getLayoutInflater().inflate(R.layout.except,
				null);
				except.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, UIHelper.dip2px(this,45)));
				except.setGravity(Gravity.CENTER);
				tvfoot = (TextView) except.findViewById(R.id.tv_except);
				tvfoot.setTextSize(12);
				iv_loading = (ImageView) except.findViewById(R.id.iv_loading);

				lv_merge_cmt_list.addFooterView(except, null, false);
				// The footer starts in the loading state (flag 0) until the first comment reply
				// arrives.
				loadAnimStatus(0);
				
				
		// Empty 49dp footer that adds space below the status footer at the end of the list.
		TextView division2=new TextView(this);
		division2.setLayoutParams(new android.widget.AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				UIHelper.dip2px(this, 49)));
		lv_merge_cmt_list.addFooterView(division2,null,false);
		
		public_rl_bottom = (RelativeLayout)findViewById(R.id.public_rl_bottom);
		pd_rl_bottom=(RelativeLayout)findViewById(R.id.pd_rl_bottom);
		// The public bottom bar stays hidden until setInfo finds a group in a comment reply.
		public_rl_bottom.setVisibility(View.GONE);

		// myComment部分
		myComment = (EditText) findViewById(R.id.pl_mycomment);

		ibtn_btm_left = (ImageButton) findViewById(R.id.ibtn_btm_left);
		ibtn_btm_publish = (ImageButton) findViewById(R.id.ibtn_btm_publish);
		// IntentionData.comments is a static list shared with the adapter. It is emptied here so
		// comments left from another article do not show, and reFresh(1) later refills this same
		// list.
		if(IntentionData.comments!=null && IntentionData.comments.size()>0){
			IntentionData.comments.clear();
		}
		pdcmtAdapter = new PostDetailAdaptar(mAppContext,this,IntentionData.comments,id,RESULTCODE);
		lv_merge_cmt_list.setAdapter(pdcmtAdapter);
		
		lv_merge_cmt_list.setOnScrollListener(new OnScrollListener() {
			boolean mLastItemVisible;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// The next page loads only when scrolling has stopped near the end and no
					// request is running; with cmt_nextPage at 0, getCmtData just shows the end
					// footer.
					if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
							&& (mLastItemVisible) && !isLoadingCmt) {
						getCmtData(cmt_nextPage);
						DeLog.d(TAG, "mLastItemVisible=" + mLastItemVisible
								+ ",lastNextPage=" + cmt_nextPage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Near the end means within five rows of the total, headers and footers included.
				// For example, with 30 items, 10 visible and the first at 15: 15+10 = 25 >= 25, so
				// it counts.
				mLastItemVisible = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 5);
			}
		});
		rl_group_info.setClickable(true);
		rl_group_info.setOnClickListener(this);
		tv_relate_art1.setSelected(true);
		tv_relate_art2.setSelected(true);
		tv_relate_art3.setSelected(true);
		tv_relate_art1.setOnClickListener(this);
		tv_relate_art2.setOnClickListener(this);
		tv_relate_art3.setOnClickListener(this);
		// Like clicks go to UpClick rather than to onClick.
		rl_zan.setOnClickListener(new UpClick());
		rl_share.setOnClickListener(this);

		ibtn_btm_left.setOnClickListener(this);
		ibtn_btm_publish.setOnClickListener(this);

		myComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The publish icon switches to the pressed image whenever the box holds non-empty
				// text.
				if (!StringUtils.isEmpty(myComment.getText().toString())) {
					ibtn_btm_publish
							.setImageResource(R.drawable.comment_publish_pressed);
				} else {
					ibtn_btm_publish.setImageResource(R.drawable.comment_publish);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		SPUtil.delayedClick(v, 400);
		Intent it;
		Bundle bd;
		switch (v.getId()) {
		case R.id.merge_detail:
			// Tapping the page background hides the soft keyboard.
			imm.hideSoftInputFromWindow(myComment.getWindowToken(), 0);
			break;
		case R.id.rl_group_info:
			// The group card needs the art_info of a comment reply; before one arrives, the tap
			// does nothing.
			if(art_info!=null){
				GroupOffice gOffice = art_info.getBelong_group();
				if(gOffice!=null){
					// Asks AppManager to finish any GroupListActivity before starting a new one
					// with this group's id and name.
					AppManager.getAppManager().finishActivity(GroupListActivity.class);
					Intent it2 = new Intent(this, GroupListActivity.class);
					bd = new Bundle();
					bd.putString("group_id", gOffice.getCid());
					bd.putString("group_name", gOffice.getColumn());
					it2.putExtras(bd);
					startActivity(it2);
				}
			}
			break;
		case R.id.rl_share:
			// ShareActivity receives the article through AppContext's share object and share type
			// 5 in its extras; onResume reads the object back.
			mAppContext.setShareObj(merge);
			AppManager.getAppManager().finishActivity(ShareActivity.class);
			it = new Intent(this, ShareActivity.class);
			bd = new Bundle();
			bd.putInt("share_type", 5);
			it.putExtras(bd);
			startActivity(it);
			break;

		case R.id.tv_relate_art1:
			// Each related title acts only if the list has its index, so a list with fewer than
			// three entries never triggers an out-of-range get.
			if (related_art != null && related_art.size() > 0) {
				// Clearing AppContext's merge makes the new MergeDetailActivity fetch detail for
				// the passed id instead of reusing this article. The entry is also marked read
				// under merge_list and its title recoloured at once.
				mAppContext.setMerge(null);
				SPUtil.setLocalInfo(mAppContext, "merge_list", related_art
						.get(0).getId(), "true");
				checkArticleIsRead(tv_relate_art1, related_art.get(0).getId());
				it = new Intent(this, MergeDetailActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("id", related_art.get(0).getId());
				startActivity(it);
			}
			break;
		case R.id.tv_relate_art2:
			if (related_art != null && related_art.size() > 1) {
				mAppContext.setMerge(null);
				SPUtil.setLocalInfo(mAppContext, "merge_list", related_art
						.get(1).getId(), "true");
				checkArticleIsRead(tv_relate_art2, related_art.get(1).getId());
				it = new Intent(this, MergeDetailActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("id", related_art.get(1).getId());
				startActivity(it);
			}
			break;
		case R.id.tv_relate_art3:
			if (related_art != null && related_art.size() > 2) {
				mAppContext.setMerge(null);
				SPUtil.setLocalInfo(mAppContext, "merge_list", related_art
						.get(2).getId(), "true");
				checkArticleIsRead(tv_relate_art3, related_art.get(2).getId());
				it = new Intent(this, MergeDetailActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("id", related_art.get(2).getId());
				startActivity(it);
			}
			break;
			
		case R.id.ibtn_btm_left:
			goBack();
			break;
		case R.id.ibtn_btm_publish:
			// Posting needs non-empty text and a logged-in user. Without a login, a toast shows,
			// LoginActivity opens, and the break skips the request.
			if (!StringUtils.isEmpty(myComment.getText().toString())) {
				if (!mAppContext.isLogin()) {
					UIHelper.ToastForNotLogin(this);
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					break;
				}
				if (mDialog != null && !mDialog.isShowing())
					mDialog.show();

				// The loading dialog stays up until CommentTask.onPostExecute dismisses it.
				new CommentTask()
						.execute(new String[] { myComment.getText().toString() });

			} else {
				UIHelper.ToastMessage(this, R.string.publish_empty);
			}
			break;
		default:
			break;
		}
	}
	
	//点击返回，跳转到站内页面
	private void goBack() {
		// Back first walks back through the web view's own history, so links followed inside the
		// page are undone one at a time; the activity finishes only when no history is left.
		DeLog.d(TAG, "goBack,webView.canGoBack()="+webView.getWebView().canGoBack());
		if(webView.getWebView().canGoBack()){
			webView.getWebView().goBack();
		}else{
			finish();
		}
	}
	
	/**
	 * Steps forward in the web view's history when there is an entry; otherwise it does nothing.
	 */
	private void goForward() {
		DeLog.d(TAG, "goForward,webView.canGoForward()="+webView.getWebView().canGoForward());
		if(webView.getWebView().canGoForward()){
			webView.getWebView().goForward();
		}
	}

	/**
	 * Applies a finished request to the UI. Result 0 follows article detail and 1 follows a
	 * comment page; these match the first MergeAsyncTask parameter that onPostExecute passes back.
	 */
	private void reFresh(int result) {
		if (result == 0) {
			// A null merge leaves the screen unchanged.
			if (merge != null) {
				String up_flag = null;
				User user = mAppContext.getUserInfo();
				// The like look is computed again because merge may have just arrived; unlike
				// onCreate, the unliked branch also resets the button background for the current
				// mode.
				if(user!=null){
					up_flag = SPUtil.getLocalInfo(mAppContext,user.getUid(), "merge_"+id);
				}
				if ("true".equals(up_flag)) {
					tv_zan_num.setTextColor(getResources().getColor(R.color.white));
					iv_zan.setImageResource(R.drawable.index_rbdz_icon_pressed);
					rl_zan.setBackgroundResource(R.drawable.rect4r_bluenobord_tograybg_click);
				}else{
					tv_zan_num.setTextColor(mAppContext.getResources().getColor(R.color.gray));
					iv_zan.setImageResource(R.drawable.index_dz_icon);
					if(AppConfig.getAppConfig(mAppContext).isNight_mode_flag()){
						rl_zan.setBackgroundResource(R.drawable.rect4r_2a2a2abord_333333bg_click);
					}else{
						rl_zan.setBackgroundResource(R.drawable.rect4r_graybord_tograybg_click);
					}
				}
				tv_zan_num.setText(merge.getUp());
				tv_share_num.setText(merge.getShare());
				
				boolean n_b = AppConfig.getAppConfig(mAppContext).isNight_mode_flag();
				// Night mode loads the article URL with "/n" appended, so .../456 becomes
				// .../456/n; resetMergeFromSkipLink depends on this shape to read the id back.
				String s1 = n_b?(merge.getUrl()+"/n"):merge.getUrl();
				webView.loadUrlWithPro(s1,
						new ProWebView.LoadUrlListener() {

							@Override
							public void onSuccess(String url) {
								// Comments are requested only after the page loads, so the list
								// fills below a rendered header; the ll_head_1 block is shown at
								// the same moment.
								getCmtData(cmt_nextPage);
								ll_head_1.setVisibility(View.VISIBLE);
								DeLog.d(TAG, "skip url = " + url);
								if (mDialog != null && mDialog.isShowing())
									mDialog.dismiss();
							}

							@Override
							public void onLink(String url) {
								// A link inside the page to another article reloads this same
								// screen for the new id.
								resetMergeFromSkipLink(url);
							}

						});

			}
		} else if (result == 1) {
			// cmtResponse is null when the request threw; a non-empty error text is treated as the
			// end of the comments.
			if (cmtResponse != null) {
				if (StringUtils.isEmpty(cmtResponse.getError())) {
					// Posted to the list view's queue so that the shared list changes and the
					// adapter is notified in the same UI-thread step.
					lv_merge_cmt_list.post(new Runnable() {
						@Override
						public void run() {
							// Page 1 replaces the list and later pages append. After a successful
							// comment post, for example, cmt_nextPage returns to 1 and the list is
							// rebuilt from the first page.
							if (cmt_nextPage == 1) {
								IntentionData.comments.clear();
							}
							// After the reply's comments are handed to IntentionData, the size of
							// the shared list decides the footer state below.
							IntentionData.handlerComments(cmtResponse, 3);
							art_info = cmtResponse.getArt_info();
							if(art_info!=null){
								setInfo();
							}
							// An empty list shows the no-comments footer (flag 2), the plain title
							// and the separator line.
							if(IntentionData.comments.size()<=0){
								loadAnimStatus(2);
								comment_tv_head_name.setText("评论");
								comment_head_tv_line2.setVisibility(View.VISIBLE);
							}else{
								// next_page 0 ends paging: cmt_nextPage becomes 0, so later scroll
								// loads only show the all-loaded footer (flag 1). Otherwise the
								// server's page number is kept, such as 2 after page 1.
								if(cmtResponse.getNext_page()==0){
									cmt_nextPage=0;
									loadAnimStatus(1);
								}else{
									cmt_nextPage=cmtResponse.getNext_page();
								}
								comment_head_tv_line2.setVisibility(View.GONE);
							}
							pdcmtAdapter.notifyDataSetChanged();
						}
					});
				} else {
					//没有更多的评论
					loadAnimStatus(1);
				}

			} else {
				// The request threw, so the error footer (flag 3) shows.
				loadAnimStatus(3);
			}
		}
	}
	
	/**
	 * Copies server statistics from art_info into merge and fills the header: the up and share
	 * counts, the comment count in the title, the related titles and the group card.
	 */
	private void setInfo() {
		// Counts are stored as strings. A server count is taken only when it is larger than the
		// local one, so a like added locally is not lowered. For example, local 11 after a tap and
		// server 10 keeps 11.
		int net_up_num = Integer.parseInt(art_info.getArt_up_num());
		int local_up_num = Integer.parseInt(merge.getUp());
		if (net_up_num > local_up_num) {
			merge.setUp(art_info.getArt_up_num());
		}
		int net_share_num = Integer.parseInt(art_info.getArt_share_num());
		int local_share_num = Integer.parseInt(merge.getShare());
		if (net_share_num > local_share_num) {
			merge.setShare(art_info.getArt_share_num());
		}
		tv_zan_num.setText(merge.getUp());
		tv_share_num.setText(merge.getShare());
		comment_tv_head_name.setText("评论("+art_info.getArt_cmt_num()+")");
		related_art = art_info.getRelated_art();
		// Only as many titles as there are related entries get text and a read colour; the other
		// title views are left as they are.
		if (related_art != null && related_art.size()>0) {
			tv_relate_art1.setText(related_art.get(0).getTitle());
			checkArticleIsRead(tv_relate_art1, related_art.get(0).getId());
			if (related_art.size() > 1) {
				tv_relate_art2.setText(related_art.get(1).getTitle());
				checkArticleIsRead(tv_relate_art2, related_art.get(1).getId());
			}
			if (related_art.size() > 2) {
				tv_relate_art3.setText(related_art.get(2).getTitle());
				checkArticleIsRead(tv_relate_art3, related_art.get(2).getId());
			}
		}
		
		GroupOffice gOffice = art_info.getBelong_group();
		DeLog.d(TAG, "gOffice="+gOffice);
		if(gOffice!=null){
			DeLog.d(TAG, "gOffice.getGroup_title()="+gOffice.getColumn());
			DeLog.d(TAG, "gOffice.getArt_num()="+gOffice.getArt());
			// Group id "0" hides the group card. Any other group shows the card, with its article
			// count and total likes set in an HTML font colour and its icon loaded through
			// ImageLoader.
			if("0".equals(gOffice.getCid())){
				rl_group_info.setVisibility(View.GONE);
			}else{
				rl_group_info.setVisibility(View.VISIBLE);
				tv_group_title.setText(gOffice.getColumn());
				tv_group_num.setText(
						Html.fromHtml(
								"<font color='#47b0ed'>"
										+gOffice.getArt()+"</font> 条内容")
						);
				tv_group_zan_num.setText(
						Html.fromHtml(
								"<font color='#47b0ed'>"
										+gOffice.getTotalup()+
						"</font> 人觉得很赞")
						);
				ImageLoader.getInstance().displayImage(
						gOffice.getPic(), iv_group_icon, 
						mAppContext.getAvatarOption());
			}
			
			// The public bottom bar appears whenever the reply names a group, including group "0".
			public_rl_bottom.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 查看相关文章是否已读，切换文字颜色
	 */
	private void checkArticleIsRead(TextView tv, String id) {
		// Any non-empty value stored under merge_list for the id counts as read. Read titles get
		// the muted colour of the current mode and unread titles the strong one.
		String status = SPUtil.getLocalInfo(mAppContext, "merge_list", id);
		if (StringUtils.isEmpty(status)) {
			if(AppConfig.getAppConfig(mAppContext).isNight_mode_flag()){
				tv.setTextColor(mAppContext.getResources().getColor(R.color.night_text_h));
			}else{
				tv.setTextColor(mAppContext.getResources().getColor(R.color.tini_black));
			}
		} else {
			if(AppConfig.getAppConfig(mAppContext).isNight_mode_flag()){
				tv.setTextColor(mAppContext.getResources().getColor(R.color.night_text));
			}else{
				tv.setTextColor(mAppContext.getResources().getColor(R.color.biaoqian));
			}
		}
	}

	// 动画
	public void loadAnimStatus(final int flag) {
		// Footer states are: 0 loading with a rotating arrow, 1 all loaded with a done icon, 2 no
		// comments, 3 load error. Other values only make the footer visible. The work is posted to
		// tvfoot so the view changes run on the UI thread.
		try {
			tvfoot.post(new Runnable() {
				@Override
				public void run() {

					if (flag == 0) {
						tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
						// 加载更多动画
						iv_loading.setImageResource(R.drawable.grayarrow);
						Animation anim_load = AnimationUtils
								.loadAnimation(MergeDetailActivity.this, R.anim.rotate_cycle);
						iv_loading.startAnimation(anim_load);
						iv_loading.setVisibility(View.VISIBLE);
					} else if (flag == 1) {
						tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
						// 已全部加载动画
						iv_loading.setImageResource(R.drawable.loading_ok_icon);
						iv_loading.clearAnimation();
						iv_loading.setVisibility(View.VISIBLE);
					} else if (flag == 2) {
						iv_loading.clearAnimation();
						iv_loading.setVisibility(View.GONE);
						tvfoot.setText("暂无评论");
					} else if (flag == 3) {
						iv_loading.clearAnimation();
						iv_loading.setVisibility(View.GONE);
						tvfoot.setText("加载出错了");
					}
					except.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDetailData() {//请求详情
		// Detail is fetched by MergeAsyncTask in mode 0, and its result comes back through
		// reFresh(0).
		new MergeAsyncTask().execute(0);
	}
	private void resetMergeFromSkipLink(String url) {
		
		// Drops the old article's comments and restarts paging at 1 before the id changes, so the
		// next comment load belongs to the new article.
		IntentionData.comments.clear();
		pdcmtAdapter.notifyDataSetChanged();
		cmt_nextPage = 1;
		
		boolean n_b = AppConfig.getAppConfig(mAppContext).isNight_mode_flag();
		// 夜间模式链接以 "/n" 结尾，id 为倒数第二段
		if (n_b && url.contains("/n")) {
			// For example, .../456/n splits into segments ending in 456 and n, giving 456. In day
			// mode, .../456 gives the text after the last slash, also 456.
			String[] strs = url.split("/");
			id = strs[strs.length - 2];
		} else {
			id = url.substring(url.lastIndexOf("/") + 1);
		}
		// merge is not cleared here; the fetched detail replaces it, and reFresh(0) then loads the
		// new page.
		getDetailData();
	}
	private void getCmtData(int nextPage) {//取更多评论数据
		// A page of 0 or less means there is nothing more to fetch, so only the all-loaded footer
		// shows. Otherwise the loading footer shows, and isLoadingCmt blocks scroll-triggered
		// repeats until the reply.
		if(nextPage<=0){
			loadAnimStatus(1);
		}else{
			loadAnimStatus(0);
			isLoadingCmt = true;
			new MergeAsyncTask().execute(1,nextPage);
		}
	}

	/**
	 * params[0] selects the request: 0 fetches article detail into merge, and 1 fetches comment
	 * page params[1] into cmtResponse. The mode is returned unchanged so onPostExecute can pass it
	 * to reFresh.
	 */
	private class MergeAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				if (params[0] == 0) {//请求详情
					merge = ApiClient.mergeDetailRequest(mAppContext,
							id);
				} else if (params[0] == 1) {//取更多评论数据
					// The comment path is the id and the page joined by a slash; id 456 and page 2
					// give 456/2.
					String url = id+"/"+params[1];
					cmtResponse = ApiClient.mergeDetailCmtRequest(
							mAppContext, url);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (params[0] == 1) {
					// A failed comment fetch sets cmtResponse to null, so reFresh(1) shows the
					// error footer instead of reusing the previous page's reply.
					cmtResponse = null;
				}
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				// Only comment requests clear the in-flight flag, since only getCmtData sets it.
				isLoadingCmt = false;
			}
			reFresh(result);
		}
	}

	// 评论
	class CommentTask extends AsyncTask<String, Void, Void> {
		/**
		 * Posts the comment text with the logged-in user's uid, pass, token and name and the
		 * article id. onClick starts this task only after its login check.
		 */
		@Override
		protected Void doInBackground(String... params) {
			Map<String, Object> mps = new HashMap<String, Object>();
			user = mAppContext.getUserInfo();
			mps.put("uid", user.getUid());
			mps.put("pass", user.getPass());
			mps.put("token", user.getToken());
			mps.put("user", user.getUser());
			mps.put("content", params[0]);
			mps.put("art_id", id);

			DeLog.d(TAG, "uid=" + user.getUid() + "&user="
					+ user.getUser() + "&content=" + params[0] + "&art_id="
					+ id);
			acresponse = null;
			try {
				acresponse = ApiClient.mergeAddCmtRequest(
						mAppContext, mps);
				// On an ok reply, paging restarts at page 1, so the list reloads from the top and
				// includes the new comment.
				if (acresponse != null
						&& !StringUtils.isEmpty(acresponse.getOk())) {
					isAddCmt = true;
					cmt_nextPage = 1;
					getCmtData(cmt_nextPage);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				// A null reply means the request threw or returned nothing, and a download-error
				// toast shows. A reply without ok text shows its own error text in the failure
				// toast.
				if (acresponse != null) {
					if (!StringUtils.isEmpty(acresponse.getOk())) {
						myComment.setText("");
						imm.hideSoftInputFromWindow(
										myComment.getWindowToken(), 0);
						// The comment count is kept as a string on merge and raised by one locally
						// after a successful post.
						int cmtnum = Integer.parseInt(merge.getCmt())+1;
                        merge.setCmt(cmtnum+"");
						UIHelper.MyToast(mAppContext,"评论成功！", "有内涵的评论可能超神哦");
					} else
						UIHelper.MyToast(mAppContext,R.drawable.img_menu_icon_qx, "评论失败！",
								acresponse.getError());
				} else {
					UIHelper.ToastMessage(
							mAppContext,
							getString(R.string.tip_download_err1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles the like. The first like by this user on this article is stored and also sent to the
	 * server; later toggles between "true" and "false" are only stored locally and animated.
	 */
	class UpClick implements OnClickListener {
		Animation a1;
		Animation a2;

		@Override
		public void onClick(final View v) {
			if (!mAppContext.isLogin()) {
				UIHelper.ToastForNotLogin(MergeDetailActivity.this);
				Intent intent = new Intent(MergeDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				// The button is disabled for 400 ms so that a double tap counts once.
				v.setClickable(false);
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setClickable(true);
					}
				}, 400);
				
				if (merge != null) {
					User user = mAppContext.getUserInfo();
					String up_flag = SPUtil.getLocalInfo(mAppContext,user.getUid(), "merge_"+id);
					DeLog.d(TAG, "up_flag="+up_flag);
					// The stored flag has three states. Empty means never liked, so the like is
					// also reported through mergeUpRequest on a background thread; "false"
					// re-likes without a request; "true" unlikes locally.
					if("".equals(up_flag)){
						SPUtil.setLocalInfo(mAppContext,user.getUid(), "merge_"+id, "true");
						zanUp();
						new Thread(){
							@Override
							public void run() {
								try {
									Map<String, Object> maps = new HashMap<String, Object>();
									maps.put("user", user.getUser());
									maps.put("pass", user.getPass());
									maps.put("uid", user.getUid());
									maps.put("token", user.getToken());
									maps.put("art_id", id);
									ApiClient.mergeUpRequest(
											mAppContext,maps);
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();

					}else if("false".equals(up_flag)){
						SPUtil.setLocalInfo(mAppContext,user.getUid(), "merge_"+id, "true");
						zanUp();
						
					}else if("true".equals(up_flag)){
						SPUtil.setLocalInfo(mAppContext,user.getUid(), "merge_"+id, "false");
						zanDown();
					}
				}
				
			}
		}
		
		/**
		 * Adds one to the up count, switches to the liked look and plays "+1". a1 slides the label
		 * in and bumps the icon, and its end starts a2, which slides the label out and hides it.
		 * Both animations are loaded once and reused, with their listeners set again on each call.
		 */
		public void zanUp() {
			DeLog.d(TAG, "zanUp ....");
			int up = Integer.parseInt(merge.getUp())+1;
			merge.setUp(""+up);
			tv_zan_num.setText(merge.getUp());
			tv_zan_num.setTextColor(getResources().getColor(R.color.white));
			iv_zan.setImageResource(R.drawable.index_rbdz_icon_pressed);
			rl_zan.setBackgroundResource(R.drawable.rect4r_bluenobord_tograybg_click);
			tv_zan_plus1_anim.setText("+1");
			tv_zan_plus1_anim.setTextColor(mAppContext.getResources().getColor(R.color.white));
			iv_zan.clearAnimation();
			tv_zan_plus1_anim.clearAnimation();
			if (a1 == null) {
				a1 = AnimationUtils.loadAnimation(mAppContext,
						R.anim.slide_in_from_bottom);
			}
			if (a2 == null) {
				a2 = AnimationUtils.loadAnimation(mAppContext,
						R.anim.slide_out_to_top);
			}
			
			a1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					tv_zan_plus1_anim.setVisibility(View.VISIBLE);
					iv_zan.startAnimation(AnimationUtils.loadAnimation(
							mAppContext, R.anim.scale_huitan));
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tv_zan_plus1_anim.startAnimation(a2);
				}
			});

			a2.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tv_zan_plus1_anim.setVisibility(View.INVISIBLE);
				}
			});

			tv_zan_plus1_anim.startAnimation(a1);
		}

		/**
		 * Mirrors zanUp with a "-1" label moving the opposite way. A count that would fall below 0
		 * leaves everything unchanged, so 0 stays 0 with no animation. The animations here are
		 * fresh locals on each call, shadowing the fields.
		 */
		public void zanDown() {
			DeLog.d(TAG, "zanDown ....");
			int up = Integer.parseInt(merge.getUp())-1;
			if(up>=0){
				merge.setUp(""+up);
				tv_zan_num.setText(String.valueOf(merge.getUp()));
				tv_zan_num.setTextColor(mAppContext.getResources().getColor(R.color.gray));
				iv_zan.setImageResource(R.drawable.index_dz_icon);
				if(AppConfig.getAppConfig(mAppContext).isNight_mode_flag()){
					rl_zan.setBackgroundResource(R.drawable.rect4r_2a2a2abord_333333bg_click);
				}else{
					rl_zan.setBackgroundResource(R.drawable.rect4r_graybord_tograybg_click);
				}
				tv_zan_plus1_anim.setText("-1");
				tv_zan_plus1_anim.setTextColor(mAppContext.getResources().getColor(R.color.gray));
				iv_zan.clearAnimation();
				tv_zan_plus1_anim.clearAnimation();
				Animation a1 = AnimationUtils.loadAnimation(mAppContext,
						R.anim.slide_in_from_top);
				Animation a2 = AnimationUtils.loadAnimation(mAppContext,
						R.anim.slide_out_to_bottom);
				
				a1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						tv_zan_plus1_anim.setVisibility(View.VISIBLE);
						iv_zan.startAnimation(AnimationUtils.loadAnimation(
								mAppContext, R.anim.scale_huitan));
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						tv_zan_plus1_anim.startAnimation(a2);
					}
				});

				a2.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						tv_zan_plus1_anim.setVisibility(View.INVISIBLE);
					}
				});

				tv_zan_plus1_anim.startAnimation(a1);
			}
           
		}
		
	}


}
