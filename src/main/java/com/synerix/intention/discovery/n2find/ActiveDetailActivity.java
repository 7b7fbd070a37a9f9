/*
 * Shows one tagged topic: a paged list of posts with pull-to-refresh, a panel that drops down with
 * the topic's detail, a bottom join bar, and share buttons. onCreate reads tag_id and tag from the
 * intent extras, and initView binds the views and requests page 1. ActiveDetailAsyncTask fetches a
 * page through ApiClient and stores the response, detail and next page number on the activity. It
 * then merges the posts into the static IntentionData.actPosts list that backs the adapter, and
 * calls reFresh to update the title, footer and empty state. That shared list is cleared on a
 * page-1 load and in onDestroy.
 */
package com.synerix.intention.discovery.n2find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.TopicDetailResponse;
import com.synerix.intention.entity.Post;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2main.MainViewAdapter;
import com.synerix.intention.n2main.ShareUtils;
import com.synerix.intention.ui.PlusActivity;
import com.synerix.intention.ui.base.BaseFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener; onClick dispatches on the id of the tapped view.
 */
public class ActiveDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public static final String TAG = ActiveDetailActivity.class.getName();
	private PullToRefreshListView lv_active_detail;
	private MainViewAdapter mvPostAdapter;
	private TextView tv_active_title;
	private ImageButton ibtn_act_detail_back;
	private ImageButton ibtn_detail_show;
	private ImageButton ibtn_trans_bg;
	private RelativeLayout rl_act_detail;
	private RelativeLayout rl_join;
	private LinearLayout ll_detail_qq;
	private LinearLayout ll_detail_wechat;
	private LinearLayout ll_detail_pyq;
	private LinearLayout ll_detail_weibo;
	private ImageButton ibt_qq_share;
	private ImageButton ibt_weixin_share;
	private ImageButton ibt_winxin_pyq;
	private ImageButton ibt_weibo_share;
	private TextView act_tv_separator;
	private TextView tv_active_detail;
	private TextView tv_join_num;

	/**
	 * Last response from the task, or null until the first request returns. It guards paging in
	 * onLastItemVisible and drives reFresh.
	 */
	TopicDetailResponse listResponse;
	/**
	 * Page to request next; it starts at 1 and is overwritten with the server's next_page after
	 * each response. loadData treats 0 as "no more pages".
	 */
	int nextPage = 1;
	AppContext appContext;
	
	/**
	 * Sent as the request parameter and forwarded to PlusActivity when the join bar is tapped.
	 */
	private String tag_id;
	/**
	 * Used as the title; reFresh replaces it with detail.getTag() once a detail arrives.
	 */
	private String tag;
	
	/**
	 * Taken from each response; while it is null the share buttons do nothing and the detail panel
	 * cannot open.
	 */
	private TopicDetailResponse.Detail detail;
	
	private RelativeLayout act__ll_top;

	private ImageView iv_loading;
	private LinearLayout except;
	private TextView tvfoot;

	Bundle bd;
	private ImageView iv_empty;
	private AnimationDrawable animationDrawable;
	private TextView emptyText;
	
	/**
	 * Extra keys read in onCreate; PlusActivity receives the same two keys.
	 */
	public static final String ACTIVE_TAG = "tag";
	public static final String ACTIVE_ID = "tag_id";
	
	/**
	 * Handed to every ShareUtils call; a no-argument Handler binds to the looper of the thread
	 * that constructs the activity.
	 */
	Handler shareHd = new Handler();;
	
	/**
	 * onActivityResult redraws the list only for this request code with a result other than
	 * RESULT_CANCELED.
	 */
	public static final int REQUEST_CODE_ACTIVE = 705;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplicationContext();

		View v = this.getLayoutInflater().inflate(R.layout.active_detail_layout, null);
		setContentView(v);
		this.setSlideLeft(true);
		this.overridePendingTransition(R.anim.left_in, 0);

		// Both extras are read before initView, inside one try block. The theming below uses views
		// that initView binds, so it must run after it.
		bd = this.getIntent().getExtras();
		try {
			tag_id = bd.getString(ACTIVE_ID);
			tag = bd.getString(ACTIVE_TAG);
			DeLog.d(TAG, "tag_id="+tag_id+",tag="+tag);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		iv_empty = (ImageView) this.findViewById(R.id.iv_empty);
		emptyText = (TextView) this.findViewById(R.id.emptyText);
		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			v.setBackgroundResource(R.color.night_bg);
			iv_empty.setImageResource(R.drawable.load_data_anim_night); // 空数据页面 夜间模式
			emptyText.setTextColor(appContext.getResources().getColor(R.color.night_text));
			rl_act_detail.setBackgroundResource(R.color.night_item_bg);
			act_tv_separator.setBackgroundResource(R.color.night_line);
			tv_active_detail.setTextColor(this.getResources().getColor(R.color.night_text));
			act__ll_top.setBackgroundResource(R.color.bar_night);
		} else {
			v.setBackgroundResource(R.color.gray_bg);
			iv_empty.setImageResource(R.drawable.load_data_anim); // 空数据页面 日间模式
			emptyText.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
			rl_act_detail.setBackgroundResource(R.color.white);
			act_tv_separator.setBackgroundResource(R.color.gray_line);
			tv_active_detail.setTextColor(this.getResources().getColor(R.color.tini_black));
			act__ll_top.setBackgroundResource(R.color.bar_light);
		}
		// Both drawables set above are cast to AnimationDrawable here, so each must be an
		// animation drawable resource. The animation stops in reFresh once posts exist.
		animationDrawable = (AnimationDrawable) iv_empty.getDrawable();// 动画效果
		animationDrawable.start();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows from the shared static list, which code outside this activity can reach
		// through IntentionData.
		if (mvPostAdapter != null) {
			mvPostAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Replaces the exit transition with the right-out animation.
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		listResponse = null;
		// Empties the shared list, so the next time this screen opens it starts with no rows.
		IntentionData.actPosts.clear();
	}
	/**
	 * 数据状态修改
	 * 
	 * @param flag
	 *            正在加载/全部加载
	 */
	public void loadAnimStatus(int flag) {
		// Footer is made visible for any flag. 0 shows a spinning arrow with the refreshing label,
		// 1 shows the done icon with the all-loaded label, and other values change nothing else.
		iv_loading.setVisibility(View.VISIBLE);
		except.setVisibility(View.VISIBLE);
		if (flag == 0) {
			tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
			iv_loading.setImageResource(R.drawable.grayarrow);
			Animation anim_load = AnimationUtils.loadAnimation(this,
					R.anim.rotate_cycle);
			iv_loading.startAnimation(anim_load);
		} else if (flag == 1) {
			tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
			iv_loading.setImageResource(R.drawable.loading_ok_icon);
			iv_loading.clearAnimation();
		}
	}
	/**
	 * A page of 0 comes from the server's next_page and means the last page was already fetched.
	 * In that case only the footer changes and no request is sent.
	 */
	private void loadData(int nextPage) {
		DeLog.d(TAG, "nextpage="+nextPage);
		if (nextPage == 0) {
			loadAnimStatus(1);
		} else {
			loadAnimStatus(0);
			new ActiveDetailAsyncTask().execute(nextPage);
		}
	}

	private void initView() {
		tv_active_title = (TextView) findViewById(R.id.tv_active_title);
		tv_active_title.setText(tag);
		ibtn_act_detail_back = (ImageButton) findViewById(R.id.ibtn_act_detail_back);
		ibtn_detail_show = (ImageButton) findViewById(R.id.ibtn_active_detail_show);
		rl_act_detail = (RelativeLayout) findViewById(R.id.rl_act_detail);
		ibtn_trans_bg = (ImageButton) findViewById(R.id.ibtn_trans_bg);
		tv_join_num = (TextView) findViewById(R.id.tv_join_num);
		ll_detail_qq = (LinearLayout) findViewById(R.id.ll_detail_qq);
		ll_detail_wechat = (LinearLayout) findViewById(R.id.ll_detail_wechat);
		ll_detail_pyq = (LinearLayout) findViewById(R.id.ll_detail_pyq);
		ll_detail_weibo = (LinearLayout) findViewById(R.id.ll_detail_weibo);
		ibt_qq_share = (ImageButton) findViewById(R.id.ibt_qq_share);
		ibt_weixin_share = (ImageButton) findViewById(R.id.ibt_weixin_share);
		ibt_winxin_pyq = (ImageButton) findViewById(R.id.ibt_winxin_pyq);
		ibt_weibo_share = (ImageButton) findViewById(R.id.ibt_weibo_share);
		act_tv_separator = (TextView) findViewById(R.id.act_tv_separator);
		tv_active_detail = (TextView) findViewById(R.id.tv_active_detail);
		rl_join = (RelativeLayout) findViewById(R.id.rl_join);
		act__ll_top = (RelativeLayout) findViewById(R.id.act__ll_top);
		lv_active_detail = (PullToRefreshListView) findViewById(R.id.lv_active_detail);
		// Inflated with no parent, so layout params are set by hand: full width and 44 dp high.
		// The footer stays hidden until loadAnimStatus shows it.
		except = (LinearLayout) getLayoutInflater().inflate(
				R.layout.except, null);
		except.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, UIHelper
						.dip2px(this, 44)));
		except.setVisibility(View.GONE);
		tvfoot = (TextView) except.findViewById(R.id.tv_except);
		tvfoot.setTextSize(12);
		iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
		

		// Added as a non-selectable footer before setAdapter, which older ListView versions
		// require.
		lv_active_detail.getRefreshableView().addFooterView(except, null,
				false);
		// The adapter reads the static actPosts list directly, so changes to that list show after
		// notifyDataSetChanged; 32 is passed as it stands.
		mvPostAdapter = new MainViewAdapter<Post>(appContext, this,
				IntentionData.actPosts, 32);
		lv_active_detail.setAdapter(mvPostAdapter);
		lv_active_detail.setEmptyView(findViewById(R.id.empty));
		lv_active_detail
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshView
								.getLoadingLayoutProxy()
								.setPullLabel(
										appContext
												.getString(R.string.pull_to_refresh_pull_label));
						refreshView
								.getLoadingLayoutProxy()
								.setReleaseLabel(
										appContext
												.getString(R.string.pull_to_refresh_release_label));
						refreshView
								.getLoadingLayoutProxy()
								.setRefreshingLabel(
										appContext
												.getString(R.string.pull_to_refresh_refreshing_label));
						// Pull-to-refresh always asks for page 1, and onPostExecute clears the
						// list before merging when page is 1.
						loadData(1); // 刷新
					}
				});
		lv_active_detail.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Paging waits for the first response. Each time the bottom is reached, the page
				// in nextPage is requested and the join bar may be reshown.
				if (listResponse != null) {
					loadData(nextPage);// 加载下一页
					showJoinItem();
				}

			}
		});
		lv_active_detail.getRefreshableView().setClickable(true);
		// Compares each move with the ACTION_DOWN point, acting only on mostly vertical drags past
		// 5 px. For example, down at y=300 and a move to y=290 gives offsetY=-10, which hides the
		// join bar with a slide-out and sets GONE when it ends. A drag downward shows the bar
		// again. It returns false, so the list still scrolls normally.
		lv_active_detail.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			private float startX;
			private float startY;
			private float offsetX;
			private float offsetY;
			Animation a1,a2;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The two slide animations are loaded once on first touch and reused; each is
				// given a 200 ms duration.
				if (a1 == null) {
					a1 = AnimationUtils.loadAnimation(appContext,R.anim.slide_in_from_bottom);
					a1.setDuration(200);
				}
				if (a2 == null) {
					a2 = AnimationUtils.loadAnimation(appContext,R.anim.slide_out_to_bottom);
					a2.setDuration(200);
				}
				
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					startY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					offsetX = event.getX() - startX;
					offsetY = event.getY() - startY;
					if (Math.abs(offsetX) < Math.abs(offsetY)) {
						DeLog.d(TAG,"last item="+lv_active_detail.getRefreshableView().getLastVisiblePosition());
						DeLog.d(TAG,"last item count="+lv_active_detail.getRefreshableView().getCount());
						if (offsetY < -5) {
							if (rl_join.isShown()) {
								a2.setAnimationListener(new Animation.AnimationListener(){
									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										rl_join.setVisibility(View.GONE);

									}});
								rl_join.startAnimation(a2);// 关闭参加按钮
								// If the last row is already visible, showJoinItem makes the bar
								// visible again right after the hide starts.
								showJoinItem();
							}
						} else if (offsetY > 5) {
							if (!rl_join.isShown()) {
								rl_join.setVisibility(View.VISIBLE);
								rl_join.startAnimation(a1);// 打开参加按钮
							}
						}
					}
					break;
				}
				return false;
			}
		});
		// First load, for page 1, which refreshes the list and footer when the task finishes.
		loadData(1);
		tv_active_title.setOnClickListener(this);
		ibtn_detail_show.setOnClickListener(this);
		ibtn_trans_bg.setOnClickListener(this);
		ibtn_act_detail_back.setOnClickListener(this);
		rl_join.setOnClickListener(this);
		ll_detail_qq.setOnClickListener(this);
		ll_detail_wechat.setOnClickListener(this);
		ll_detail_pyq.setOnClickListener(this);
		ll_detail_weibo.setOnClickListener(this);
		ibt_qq_share.setOnClickListener(this);
		ibt_weixin_share.setOnClickListener(this);
		ibt_winxin_pyq.setOnClickListener(this);
		ibt_weibo_share.setOnClickListener(this);
		act__ll_top.setOnClickListener(this);//点击空白处的操作
	}
	
	/**
	 * Reshows the join bar when the last visible position equals the adapter count minus one. That
	 * count includes the footer row, so the check is true once the footer is on screen.
	 */
	private void showJoinItem(){
		if (lv_active_detail.getRefreshableView()
				.getLastVisiblePosition() ==  (lv_active_detail.getRefreshableView()
				.getCount() - 1)) {
			DeLog.d(TAG, "last item...");
			rl_join.setVisibility(View.VISIBLE);// 打开参加按钮
			if(!rl_join.isShown()){
				Animation a1 = AnimationUtils.loadAnimation(appContext,R.anim.slide_in_from_bottom);
				a1.setDuration(200);
				rl_join.startAnimation(a1);
			}
		}
	}
	/**
	 * slide the detail layout in or out
	 * @param flag
	 */
	@SuppressLint("NewApi")
	private void setVisibleDetail(boolean flag) {
		DeLog.d(TAG, "flag="+flag+",detail="+detail);
		try {
			if (flag && detail != null) {
				// The participant count is wrapped in a colored font tag and rendered through
				// Html.fromHtml, followed by the join label.
				String detailStr = "<font color='#47b0ed'>"+detail.getArt_num()+"</font>"+getString(R.string.join_label);
				tv_join_num.setText(Html.fromHtml(detailStr));
				if(detail.getIntro() != null ){
					tv_active_detail.setText(detail.getIntro());
				}
				Animation a1 = AnimationUtils.loadAnimation(this,
						R.anim.slide_in_from_top);
				a1.setDuration(200);
				rl_act_detail.setAnimation(a1);
				ibtn_trans_bg.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.fade_in));
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
					ibtn_detail_show.animate().rotation(0);
				}else{
					ibtn_detail_show.clearAnimation();
					RotateAnimation rotate = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(200);
					rotate.setFillAfter(true);
					ibtn_detail_show.startAnimation(rotate);
				}
				rl_act_detail.setVisibility(View.VISIBLE);
				ibtn_trans_bg.setVisibility(View.VISIBLE);
				// The join bar is brought in with the panel if it is not already shown.
				if(!rl_join.isShown()){
					rl_join.clearAnimation();
					rl_join.setVisibility(View.VISIBLE);// 打开参加按钮
					Animation anim = AnimationUtils.loadAnimation(appContext,R.anim.slide_in_from_bottom);
					anim.setDuration(200);
					rl_join.startAnimation(anim);
				}
				
			}else{
				Animation a2 = AnimationUtils.loadAnimation(this,R.anim.slide_out_to_top);
				a2.setDuration(200);
				rl_act_detail.setAnimation(a2);
				ibtn_trans_bg.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.fade_out));
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
					ibtn_detail_show.animate().rotation(180);
				}else{
					ibtn_detail_show.clearAnimation();
					RotateAnimation rotate = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(200);
					rotate.setFillAfter(true);
					ibtn_detail_show.startAnimation(rotate);
				}
				rl_act_detail.setVisibility(View.GONE);
				ibtn_trans_bg.setVisibility(View.GONE);
				// When closing, the bar stays visible while it slides out and is set to GONE only
				// when the animation ends.
				if(rl_join.isShown()){
					rl_join.clearAnimation();
					rl_join.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(appContext,R.anim.slide_out_to_bottom);
					anim.setDuration(200);
					anim.setAnimationListener(new Animation.AnimationListener(){
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							rl_join.setVisibility(View.GONE);
						}
					});
					rl_join.startAnimation(anim);// 关闭参加按钮
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * refresh completed
	 */
	public void reFresh() {
		// Always ends the pull-to-refresh indicator; the rest runs only once a response exists. On
		// the last page (next_page 0), the footer switches to all-loaded. An empty list then shows
		// a toast, while a non-empty list stops the empty-view animation. Any error text in the
		// response is shown as a toast.
		lv_active_detail.onRefreshComplete();
		if (listResponse != null) {
			if (listResponse != null) {
				if(detail != null){
					tag = detail.getTag();
					tv_active_title.setText(tag);
				}
				if (listResponse.getNext_page() == 0) {
					loadAnimStatus(1); // 状态
					int size = IntentionData.actPosts.size();
					if (size <= 0) {
						UIHelper.ToastMessage(appContext,
								R.string.post_tip_0); // 空数据提示
					}
					if (animationDrawable != null && size > 0) {
						animationDrawable.stop();
					}
				}

				if (!StringUtils.isEmpty(listResponse.getError())) {
					UIHelper.ToastMessage(this, listResponse.getError());
				}
			}
			// Redraws after every response, including one that added no posts.
			mvPostAdapter.notifyDataSetChanged();
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode != RESULT_CANCELED)) {
			switch (requestCode) {
			case REQUEST_CODE_ACTIVE:
				mvPostAdapter.notifyDataSetChanged(); break;
			}
		}
	}

	// 提交任务
	class ActiveDetailAsyncTask extends AsyncTask<Integer, Void, Void> {
		private int page;
		private List<Post> loaded;

		@Override
		protected Void doInBackground(Integer... params) {
			Map<String, Object> pa = new HashMap<String, Object>();
			page = params[0];
			try {
				pa.put("tag_id", tag_id);
				// The page number is sent as a string, with tag_id as the only parameter.
				listResponse = ApiClient.activeDetailListRequest(appContext,
						pa, params[0] + "" );
				// If the request throws or returns null, loaded stays null, so the list is
				// unchanged but reFresh still runs.
				if(listResponse != null){
					detail = listResponse.getDetails();
					List<Post> ls = listResponse.getItems();
					loaded = ls;
					nextPage = listResponse.getNext_page();
					DeLog.d(TAG, "ls.size="+ls.size()+",detail="+String.valueOf(detail));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty page leaves the list untouched, even on page 1. removeAll before addAll
			// moves posts that are already present to the end instead of duplicating them, using
			// Post.equals. For example, [A,B,C] merged with loaded [C,D] gives [A,B,C,D].
			if (loaded != null && loaded.size() > 0) {
				if(page == 1){
					IntentionData.actPosts.clear();
				}
				IntentionData.actPosts.removeAll(loaded); // 排除重复
				IntentionData.actPosts.addAll(loaded); // 添加新加载数据
			}
			reFresh();
		}
	}

	@Override
	public void onClick(View v) {
		// The tapped view and a 400 ms delay go to SPUtil.delayedClick before the id switch runs.
		SPUtil.delayedClick(v, 400L);
		switch (v.getId()) {
		case R.id.ibtn_trans_bg: // 空白处隐藏
		case R.id.tv_active_title: // 显示/隐藏话题详情
		case R.id.ibtn_active_detail_show: // 显示/隐藏话题详情
			// All three ids toggle the panel: a shown panel is closed, otherwise an open is
			// attempted.
			setVisibleDetail(rl_act_detail.isShown() ? false : true);
			break;
		case R.id.ll_detail_qq:
		// Each share case stores the loaded detail as the app context's share object, then calls
		// ShareUtils with the handler. Both the row and its inner button lead to the same case.
		case R.id.ibt_qq_share: {
			if(detail != null) {
				this.appContext.setShareObj(detail);
				ShareUtils.setQQShareInfo(appContext, 3,shareHd);
			}break;
		}
		case R.id.ll_detail_wechat:
		case R.id.ibt_weixin_share: {
			if(detail != null) {
				this.appContext.setShareObj(detail);
				ShareUtils.setWechatShareInfo(appContext, 1, 3, shareHd);
			}break;
		}
		case R.id.ll_detail_pyq:
		case R.id.ibt_winxin_pyq:
 {
			if(detail != null) {
				appContext.setShareObj(detail);
				ShareUtils.setWechatShareInfo(appContext, 2, 3,shareHd);
			}break;
		}
		case R.id.ll_detail_weibo:
		case R.id.ibt_weibo_share: {
			if(detail != null) {
				appContext.setShareObj(detail);
				ShareUtils.setWeiboShareInfo(appContext,3,shareHd);
			}break;
		}
			
		case R.id.ibtn_act_detail_back: // 返回
			finish();
			break;
		case R.id.rl_join: // 参加活动
			// Starts PlusActivity in a new task with the current tag_id and tag as extras.
			Intent it = new Intent(this,PlusActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("tag_id", tag_id);
			it.putExtra("tag", tag);
			startActivity(it);
			break;
		default:
			break;
		}
	}
}
