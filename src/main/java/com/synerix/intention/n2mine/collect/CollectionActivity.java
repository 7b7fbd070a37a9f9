/*
 * Shows the user's collected posts in a pull-to-refresh list backed by the shared
 * IntentionData.myCollections list, which is cleared on create and filled by
 * IntentionData.handlePost. Each load goes through getHotPost, which either shows the all-loaded
 * footer or starts ListPostAsyncTask. That task posts the user's credentials to
 * collectionListRequest in the background, then on the UI thread hands the outcome to
 * listPostHandler as a coded Message. The handler stores next_page, stops the empty-state
 * animation and redraws the list. A next_page of "0" sets isEnd and blocks further requests until
 * a pull-to-refresh clears it.
 */
package com.synerix.intention.n2mine.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.ListResponse;
import com.synerix.intention.entity.Post;
import com.synerix.intention.entity.User;
import com.synerix.intention.n2main.MainViewAdapter;
import com.synerix.intention.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的收藏页面
 * 
 */
public class CollectionActivity extends BaseActivity{
	private static final String TAG = CollectionActivity.class.getName();
	/**
	 * Passed to MainViewAdapter together with handler; handler redraws the list when a message
	 * with this code arrives.
	 */
	public static final int COLLECTION = 0x92;
	//我的收藏页面的listType是单一的13.
	private static int listType = 13;
	/**
	 * Set by getHotPost for any page argument other than 1, including -1 for a next-page load.
	 */
	private static int pageIndex = 1;
	private ImageButton  ibtn_back;
	private RelativeLayout rl_nav;
	private ImageView iv_empty;	//加载图片动画
	private AnimationDrawable animationDrawable;
	private AppContext appContext;
	private Context context;
	private PullToRefreshListView mPullRefreshListView;
	private MainViewAdapter adapter;
	/**
	 * Request code whose non-cancelled result makes onActivityResult redraw the list.
	 */
	private static final int REQUEST_CODE_COLLECT = 0x2c2;
	private LinearLayout except;//正在加载
	private TextView tvfoot;
	private ImageView iv_loading;
	private TextView emptyText;
	/**
	 * Set once the server reports next_page "0"; while true the background task sends no request.
	 * Only a location-1 load clears it.
	 */
	private boolean isEnd = false;//列表数据是否结束	
	/**
	 * next_page from the last successful response; "0" means no more pages, any other value
	 * becomes the path of the next bottom-scroll load.
	 */
	private String nextPage;//判断下页请求 
	private TextView tv_top_nav;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView, so it precedes inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		View v = this.getLayoutInflater().inflate(R.layout.activity_mine_collection, null);
		setContentView(v);
		setSlideLeft(true);
		appContext = (AppContext) getApplication();
		context = CollectionActivity.this;
		// Clears the shared list so entries from an earlier visit are not shown before the first
		// page arrives.
		if (IntentionData.myCollections != null && IntentionData.myCollections.size() > 0)
			IntentionData.myCollections.clear();
		// init must run before the theme block below, because it assigns emptyText and rl_nav.
		init();
		
		iv_empty = (ImageView) findViewById(R.id.iv_empty);	
		//设置背景，加载动画图片
		if(AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			v.setBackgroundResource(R.color.night_bg);
			iv_empty.setImageResource(R.drawable.load_data_anim_night);
			emptyText.setTextColor(appContext.getResources().getColor(R.color.night_text));
			rl_nav.setBackgroundResource(R.color.bar_night);
		} else {
			v.setBackgroundResource(R.color.gray_bg);
			iv_empty.setImageResource(R.drawable.load_data_anim);
			emptyText.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
			rl_nav.setBackgroundResource(R.color.bar_light);
		}
		
		// The cast needs both theme drawables to be animation lists; the animation runs until the
		// first successful response stops it.
		animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
		animationDrawable.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DeLog.d(TAG, "IntentionData.myCollections大小：" + IntentionData.myCollections.size());
		// Redraws from the shared list each time the screen comes back to the front.
		adapter.notifyDataSetChanged();
		overridePendingTransition(R.anim.left_in, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.right_out);
	}
	
	/*** 初始化界面 ***/
	private void init() {		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_n2post);
		emptyText = (TextView) findViewById(R.id.emptyText);
		mPullRefreshListView.setEmptyView(findViewById(R.id.empty));
		
		// Footer is inflated once, added as non-selectable, and kept hidden until loadAnimStatus
		// shows it.
		except = (LinearLayout) this.getLayoutInflater().inflate(R.layout.except, null);
		tvfoot = (TextView) except.findViewById(R.id.tv_except);
		tvfoot.setTextSize(12);
		iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
		
		mPullRefreshListView.getRefreshableView().addFooterView(except,null,false);
		except.setVisibility(View.GONE);
		// The adapter reads IntentionData.myCollections directly, so items merged by handlePost
		// appear after notifyDataSetChanged; 13 matches listType.
		adapter = new MainViewAdapter<Post>(context, appContext, CollectionActivity.this, IntentionData.myCollections, 13, COLLECTION, handler);
		// The first load starts here; its result reaches the list through listPostHandler on the
		// UI thread, after setAdapter below has run.
		getHotPost(1, 1);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy()
						.setPullLabel(context.getString(R.string.pull_to_refresh_pull_label));
				refreshView.getLoadingLayoutProxy()
						.setReleaseLabel(context.getString(R.string.pull_to_refresh_release_label));
				refreshView
						.getLoadingLayoutProxy()
						.setRefreshingLabel(context.getString(R.string.pull_to_refresh_refreshing_label));
				// Pull-to-refresh reloads page 1 with location 1, which clears isEnd.
				getHotPost(1, 1);
			}
		});
		/*** listView滚动到底部时自动加载 ***/
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Page -1 tells the task to build its path from nextPage instead of a page number.
				getHotPost(-1, 3);
			}
		});
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		tv_top_nav.setText(R.string.my_collection);
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CollectionActivity.this.finish();
			}
		});
		// An empty listener makes the bar clickable, so taps on it are consumed by the bar itself.
		rl_nav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});	
	}
	
	/***
	 * 获取列表数据
	 * 
	 * @param pageIndex
	 * @param location：1首次加载，3滚动到底部加载更多数据
	 */
	private void getHotPost(int pageIndex, int location) {
		// Examples: (1, 1) clears isEnd and requests "/1"; (-1, 3) after next_page "0" skips the
		// request and shows the all-loaded footer.
		if (pageIndex != 1)
			CollectionActivity.pageIndex = pageIndex;
		if (location == 1)
			isEnd = false;
		
		// Before any response nextPage is null, so the first bottom-scroll still sends a request.
		if ( ("0".equals(this.nextPage)) && (location == 3)){ 
			loadAnimStatus(1);
		}else{	
			loadAnimStatus(0);
			// Parameters are (type, page, location), read by position in doInBackground.
			new ListPostAsyncTask().execute(listType, pageIndex, location);
		}
		
	}
	
	/**
	 * @see 设置列表尾部加载更多栏显示与否，以及图片动画、提示文字的状态
	 * @param flag 
	 * 		  0:请求网络前  ；1：请求网络后
	 */
	public void loadAnimStatus(int flag) {
		// Both states show the footer; a flag other than 0 or 1 only makes it visible, leaving
		// text and image unchanged.
		iv_loading.setVisibility(View.VISIBLE);		
		except.setVisibility(View.VISIBLE);			
		if(flag == 0){
			tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
			iv_loading.setImageResource(R.drawable.grayarrow);
			Animation anim_load = AnimationUtils.loadAnimation(this, R.anim.rotate_cycle);
    		iv_loading.startAnimation(anim_load);
			
		} else if(flag == 1){
			tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
			iv_loading.setImageResource(R.drawable.loading_ok_icon);
            iv_loading.clearAnimation();
		}
	}

	/** 用于处理activity返回的数据 **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave the list as it is.
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		switch (requestCode) {
		case REQUEST_CODE_COLLECT:
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == COLLECTION) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 收藏列表异步加载数据类
	 * 
	 */
	private class ListPostAsyncTask extends AsyncTask<Integer, Void, Void> {

		ListResponse response = null;
		/**
		 * One Message per task, filled in by doInBackground or onPostExecute and sent once at the
		 * end of onPostExecute.
		 */
		Message msg = listPostHandler.obtainMessage();
		int type;
		int page;
		int location;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Code 0 is ignored by listPostHandler.
			listPostHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			type = params[0];
			page = params[1];
			location = params[2];
			
			String url = null;
			// E.g. page 1 gives "/1"; page -1 with nextPage "2" gives "/2".
			if (page == -1)
				url = "/" + nextPage;
			else
				url = "/" + page;
			try {
				// Once isEnd is set, response stays null, so onPostExecute reports code 3 and the
				// handler shows the all-loaded footer instead of a toast.
				if (!isEnd) {
					User user = appContext.getUserInfo();
					Map<String,Object> mParams = new HashMap<String, Object>();
					mParams.put("pass", user.getPass());
					mParams.put("user", user.getUser());
					mParams.put("uid", user.getUid());
					mParams.put("token", user.getToken());
					DeLog.d(url+" --0717", "user.getUser():"+user.getUser()+"--user.getUid():"+user.getUid());
					response = appContext.collectionListRequest(url, mParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 4;
				msg.obj = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (response != null) {
					// Success needs ok equal to "1" and an empty error; items are merged by
					// handlePost according to type and location.
					if (response.getOk() != null && "1".equals(response.getOk())
							&& StringUtils.isEmpty(response.getError())) {
						msg.what = 2;
						IntentionData.handlePost(response.getItems(), type, location);

						// Stores "true" under each listed post's id in the store named "col_" plus
						// the uid, e.g. "col_7" for uid 7.
						for (Post post:IntentionData.myCollections) {
							SPUtil.setLocalInfo(appContext, "col_"+appContext.getUserInfo().getUid(), "" + post.getId(), "true");
						}
						msg.obj = response;
					}else {
						msg.what = 3;
						// Falls back to a fixed failure text when the server sends no error
						// message.
						msg.obj = StringUtils.isEmpty(response.getError()) ? "加载失败！" : response.getError();
					}
				}else {
					msg.what = 3;
					msg.obj = "加载失败！";
				}
				listPostHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler listPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					break;

				case 2:
					// Saved before the checks below so the next bottom-scroll load knows which
					// page to ask for.
					nextPage = ((ListResponse) msg.obj).getNext_page();		
					if (animationDrawable != null)
						animationDrawable.stop();
					// With no collected posts, the loading animation is replaced by a static
					// empty-state picture and the text is hidden.
					if (IntentionData.myCollections == null || IntentionData.myCollections.size() <= 0) {
						//无数据的页面
						if(AppConfig.getAppConfig(appContext).isNight_mode_flag())
							iv_empty.setImageResource(R.drawable.me_wscd_bg_night);
						else
							iv_empty.setImageResource(R.drawable.me_wscd_bg);
						iv_empty.setScaleX(1);
						iv_empty.setScaleY(1);
						emptyText.setVisibility(View.INVISIBLE);
					}
					// Last page reached: block further requests and show the all-loaded footer.
					if (nextPage.equals("0")) {
						isEnd = true;
						loadAnimStatus(1);
					}
					// Ends the pull-to-refresh indicator whether or not more pages remain.
					mPullRefreshListView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					break;
				case 3:
					mPullRefreshListView.onRefreshComplete();				
					// When isEnd is set, code 3 comes from a skipped request, so the footer is
					// shown instead of an error toast.
					if(isEnd){
						loadAnimStatus(1);
					} else {
						UIHelper.ToastMessage(CollectionActivity.this.context, (String) msg.obj);
					}
					break;
				case 4:
					mPullRefreshListView.onRefreshComplete();
					// Code 4 shows a fixed apology toast instead of a server message.
					UIHelper.ToastMessage(context,  "抱歉，加载失败o(╯□╰)o");
					break;
				default:
					mPullRefreshListView.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public void setGoTop() {
		// Scrolls the inner ListView back to its first row.
		mPullRefreshListView.getRefreshableView().setSelection(0);
	}
}
