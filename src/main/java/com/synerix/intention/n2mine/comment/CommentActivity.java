/*
 * Shows the logged-in user's own comments in a pull-to-refresh list and loads them page by page
 * from the server. Pages are fetched by MsgsAsyncTask. Its onPostExecute merges each page's items
 * into the shared static IntentionData.userCmt list, then posts a result code to
 * getMyCommentHandler, which ends the refresh, updates the footer and notifies the adapter. The
 * adapter reads rows straight from that shared list, so the list must be changed before
 * notifyDataSetChanged. Night mode, read from AppConfig, picks the backgrounds and colors both for
 * the screen and for every row.
 */
package com.synerix.intention.n2mine.comment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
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
import com.synerix.intention.discovery.n2find.radio.RadioActivity;
import com.synerix.intention.discovery.n2find.video.VideoActivity;
import com.synerix.intention.dto.UserCmtResponse;
import com.synerix.intention.entity.UserCmt;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;

/**
 * 我的评论信息
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {


	public static final String TAG = CommentActivity.class.getName();
	/**
	 * Passed when opening a post detail screen; onActivityResult refreshes the list when a result
	 * with this code comes back.
	 */
	private static final int REQUEST_CODE_COMMENT = 707;
	private LoadingDialog mDialog;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Updated from each successful response; a value of 0 switches the footer to the "all loaded"
	 * state.
	 */
	private Integer nextPage = 1;
	/**
	 * Footer view, inflated from R.layout.except and hidden until loadAnimStatus first shows it.
	 */
	private LinearLayout except;
	private TextView tvfoot;
	private ImageView iv_loading;
	private ImageView iv_empty;
	private TextView emptyText;
	private AppContext	appContext;
	private RelativeLayout rl_nav;

	/**
	 * Taken from iv_empty's drawable in onCreate and stopped once the first successful page
	 * arrives.
	 */
	private AnimationDrawable animationDrawable;
	/** 头标题上的信息 */
	private TextView tv_top_nav;

	private ImageButton comment_ibtn_back;

	/**
	 * Backed by the static IntentionData.userCmt rather than a copy, so the count reflects
	 * whatever the shared list holds at layout time.
	 */
	private BaseAdapter commAdapter = new BaseAdapter() {

		public int getCount() {

			return IntentionData.userCmt.size();
		}

		public UserCmt getItem(int position) {

			return IntentionData.userCmt.get(position);
		}

		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		/**
		 * 类中内部使用的ViewHolder
		 *
		 */
		class ViewHolderItem{
			TextView tv_comment;
			TextView tv_comment_time;
			TextView tv_comment_up;
			RelativeLayout rl_item1;
			TextView tv_line_2;
			ImageView iv_wonderful;

		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Fetched outside the try, so a bad position is not caught by the handler below.
			final UserCmt cmt = getItem(position);
			try {
				/*
				 * convertView为空时才加载模板，否则直接重用其中保存的ViewHolderItem，
				 * 以减少重复加载布局。
				 */
				ViewHolderItem viewHolderItem;
				if (convertView == null) {

					viewHolderItem = new ViewHolderItem();
					convertView = CommentActivity.this.getLayoutInflater().inflate(R.layout.activity_mine_comment_item,null);	// 获取模板layout资源
					// 初始化模板中ViewHolderItem对象的值
					viewHolderItem.tv_comment = (TextView)convertView.findViewById(R.id.tv_comment);
					viewHolderItem.tv_comment_time = (TextView)convertView.findViewById(R.id.tv_comment_time);
					viewHolderItem.tv_comment_up = (TextView)convertView.findViewById(R.id.tv_comment_zan);
					viewHolderItem.iv_wonderful = (ImageView)convertView.findViewById(R.id.iv_comment_mark);
					viewHolderItem.rl_item1 = (RelativeLayout)convertView.findViewById(R.id.rl_item1);
					viewHolderItem.tv_line_2 = (TextView)convertView.findViewById(R.id.tv_line_2);
					convertView.setTag(viewHolderItem);// 设置重用
				} else {
					viewHolderItem = (ViewHolderItem) convertView.getTag();			//直接重用ViewHolderItem
				}

				/** 判断是否为晚上模式 ***/
				boolean night=AppConfig.getAppConfig(appContext).isNight_mode_flag();
				if (night == true) {
					viewHolderItem.rl_item1.setBackgroundResource(R.drawable.mycomment_bg_night);
					viewHolderItem.tv_line_2.setBackgroundResource(R.color.night_line_deep);
					viewHolderItem.tv_comment.setTextColor(appContext.getResources().getColor(R.color.night_text_h));
					viewHolderItem.tv_comment_time.setTextColor(appContext.getResources().getColor(R.color.night_text));
					viewHolderItem.tv_comment_up.setTextColor(appContext.getResources().getColor(R.color.night_text));
				} else {
					viewHolderItem.rl_item1.setBackgroundResource(R.drawable.mycomment_bg);
					viewHolderItem.tv_line_2.setBackgroundResource(R.color.gray_line_in_gray);
					viewHolderItem.tv_comment.setTextColor(appContext.getResources().getColor(R.color.tini_black));
					viewHolderItem.tv_comment_time.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
					viewHolderItem.tv_comment_up.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
				}

				convertView.setClickable(true);
				// A new listener is set on every bind so it captures this row's cmt; a recycled
				// view drops the listener of its earlier row.
				convertView.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SPUtil.delayedClick(v, 400L);
						// Type "1" opens the post detail screen for a result, "2" a video and "3"
						// a radio item; any other type does nothing. The article id is sent as a
						// String by concatenating it with "".
						if ("1".equals(cmt.getType())) {
							UIHelper.showPostDetailActivityById(
									CommentActivity.this,
									appContext, cmt.getArt_id(),
									REQUEST_CODE_COMMENT);
						} else if ("2".equals(cmt.getType())) {
							Intent it2 = new Intent(appContext,
									VideoActivity.class);
							// Needed because the activity is started from the application context,
							// not from an Activity, and Android requires a new task there.
							it2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it2.putExtra("id", "" + cmt.getArt_id());
							appContext.startActivity(it2);
						} else if ("3".equals(cmt.getType())) {
							Intent radioIntent = new Intent(appContext,RadioActivity.class);
							radioIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							radioIntent.putExtra("id", "" + cmt.getArt_id());
							radioIntent.putExtra("getcoldetails", "getdtart");
							appContext.startActivity(radioIntent);
						}
					}
				});

				//对ViewHolderItem中的内容值填充
				 if(cmt.getUp() >= 50){
				viewHolderItem.iv_wonderful.setVisibility(View.VISIBLE);}
				 else {
				viewHolderItem.iv_wonderful.setVisibility(View.GONE);}
				viewHolderItem.tv_comment.setText(cmt.getContent().toString());
				// getTime() is scaled by 1000, so a value in seconds becomes the milliseconds that
				// SPUtil.getInterValTime receives.
				viewHolderItem.tv_comment_time.setText(SPUtil.getInterValTime(1000L * cmt.getTime(), "发布"));
		   		viewHolderItem.tv_comment_up.setText(cmt.getUp().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	/**
	 * Created as a field during construction on the main thread, so messages are handled on the UI
	 * thread. Code 2 carries a UserCmtResponse, code 3 a String message, and code 4 an exception.
	 */
	Handler getMyCommentHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// After a successful load that left the list empty, the loading animation image is
				// replaced by the static empty-state picture and the text is hidden.
				if (IntentionData.userCmt == null || IntentionData.userCmt.size()<=0) {
					if(AppConfig.getAppConfig(appContext).isNight_mode_flag()){
						iv_empty.setImageResource(R.drawable.me_wpld_bg_night);
					}else {
						iv_empty.setImageResource(R.drawable.me_wpld_bg);
					}
					iv_empty.setScaleX(1.0f);
					iv_empty.setScaleY(1.0f);
					emptyText.setVisibility(View.INVISIBLE);
				}
				UserCmtResponse response = (UserCmtResponse) msg.obj;
				nextPage = response.getNext_page();

				if (animationDrawable!=null) {
					animationDrawable.stop();
				}

				mPullRefreshListView.onRefreshComplete();
				// No further pages: the footer switches to "all loaded" instead of a spinner.
				if (nextPage == 0){
					loadAnimStatus(1);
				}
				commAdapter.notifyDataSetChanged();
				break;
			case 3:
				mPullRefreshListView.onRefreshComplete();
				UIHelper.ToastMessage(CommentActivity.this,(String) msg.obj);
				break;
			case 4:
				mPullRefreshListView.onRefreshComplete();
				// The exception in msg.obj is ignored; a fixed message is shown instead.
				UIHelper.ToastMessage(CommentActivity.this, "抱歉，加载失败o(╯□╰)o");
				break;

			default:
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is kept so its background can be set for night mode further down.
		View v = getLayoutInflater().inflate(R.layout.activity_mine_comment,null);
		setContentView(v);
		this.setSlideLeft(true);
		this.overridePendingTransition(R.anim.left_in, 0);
		appContext = (AppContext) getApplication();
		//清空IntentionData中已有的评论信息
		if( IntentionData.userCmt != null && IntentionData.userCmt.size() > 0) {
			IntentionData.userCmt.clear();
		}
		mDialog = new LoadingDialog(this, R.style.dialog);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_comment);
		iv_empty= (ImageView) this.findViewById(R.id.iv_empty);
		emptyText = (TextView)findViewById(R.id.emptyText);
		mPullRefreshListView.setEmptyView(findViewById(R.id.empty));

		rl_nav = (RelativeLayout)findViewById(R.id.rl_nav);
		/** 返回*/
		comment_ibtn_back =	(ImageButton)findViewById(R.id.ibtn_nav_left);

		/** 页头上文字*/
		tv_top_nav = (TextView)findViewById(R.id.tv_top_nav);
		tv_top_nav.setText(R.string.my_comment);
		/** 返回的点击监听事件 */
		comment_ibtn_back.setVisibility(View.VISIBLE);
		comment_ibtn_back.setOnClickListener(this);


		except = (LinearLayout) getLayoutInflater().inflate(R.layout.except,
				null);
		tvfoot = (TextView) except.findViewById(R.id.tv_except);
		tvfoot.setTextSize(12.0f);
		iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
		// The footer is added as non-selectable and before setAdapter, an order that older
		// ListView versions require.
		mPullRefreshListView.getRefreshableView().addFooterView(except, null,
				false);
		except.setVisibility(View.GONE);
		mPullRefreshListView.setAdapter(commAdapter);

		// After the clear above, this holds on each creation, so the refresh indicator is shown
		// and page 1 is requested with location 1.
		if (IntentionData.userCmt.size() <= 0) {
			mPullRefreshListView.setRefreshing();
			getData(1, 1);
		}

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy()
								.setPullLabel(appContext.getString(R.string.pull_to_refresh_pull_label));
						refreshView
								.getLoadingLayoutProxy()
								.setReleaseLabel(appContext.getString(R.string.pull_to_refresh_release_label));
						refreshView
								.getLoadingLayoutProxy()
								.setRefreshingLabel(
										appContext.getString(R.string.pull_to_refresh_refreshing_label));
						// Pulling down always reloads from page 1, passing location 1 to
						// handleUserCmt.
						getData(1, 1);
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Nothing is requested until a response exists. The next page comes from
						// the last response and uses location 3; a next page of 0 only updates the
						// footer in getData.
						if(response != null) {
							getData(response.getNext_page(), 3);
						}
					}

				});
		/**夜间模式*/
		boolean night=AppConfig.getAppConfig(appContext).isNight_mode_flag();
		if (night == true) {
			v.setBackgroundResource(R.color.night_bg);
			iv_empty.setImageResource(R.drawable.load_data_anim_night);
			emptyText.setTextColor(appContext.getResources().getColor(R.color.night_text));
			rl_nav.setBackgroundResource(R.color.bar_night);
		}else {
			v.setBackgroundResource(R.color.gray_bg);
			iv_empty.setImageResource(R.drawable.load_data_anim);
			emptyText.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
			rl_nav.setBackgroundResource(R.color.bar_light);
		}

		// The cast relies on both load_data_anim resources set above being animation drawables.
		animationDrawable = (AnimationDrawable)iv_empty.getDrawable();

		animationDrawable.start();


	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Plays the slide-out exit animation, matching the left_in entry in onCreate.
		this.overridePendingTransition(0, R.anim.right_out);
	}

	/**
	 * Flag 0 starts the rotating spinner only when at least 9 comments are loaded; flag 1 shows
	 * the "all loaded" icon and stops the spinner. The footer becomes visible for any flag.
	 */
	public void loadAnimStatus(int flag) {
		iv_loading.setVisibility(View.VISIBLE);
		except.setVisibility(View.VISIBLE);
		if (flag == 0) {
			//集合中内容少于9条时不显示加载提示
			if (IntentionData.userCmt.size() >= 9) {
				tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
				iv_loading.setImageResource(R.drawable.grayarrow);
				Animation anim_load = AnimationUtils.loadAnimation(this,R.anim.rotate_cycle);// 获取动画资源文件
				iv_loading.startAnimation(anim_load);
			}
		} else if (flag == 1) {
			tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
			iv_loading.setImageResource(R.drawable.loading_ok_icon);
			iv_loading.clearAnimation();// 清除动画
			}
		}




	/**
	 * A page of 0 only marks the footer as finished and sends no request. Otherwise the footer
	 * shows loading and a task fetches the page; location is passed through unchanged to
	 * IntentionData.handleUserCmt.
	 */
	private void getData(int nextPage, int localtion) {
		if (nextPage == 0) {// 如果后面没有内容了则显示footview
			loadAnimStatus(1);// footview显示全部加载完毕
		} else {
			loadAnimStatus(0);// footview显示正在加载
			new MsgsAsyncTask().execute(nextPage, localtion);
		}
	}
	/**
	 * Written by the background task and read both in onPostExecute and by the last-item listener,
	 * which takes the next page from it.
	 */
	UserCmtResponse response=null;
	class MsgsAsyncTask extends AsyncTask<Integer, Void, Void> {
		int page;
		int location;
		/**
		 * Obtained when the task is built; what stays 0 unless doInBackground fails and sets 4.
		 */
		Message msg = getMyCommentHandler.obtainMessage();

		@Override
		protected Void doInBackground(Integer... params) {
			page = params[0];
			location = params[1];
			// The request path is the user id, a slash and the page, e.g. uid 42 and page 2 give
			// "42/2".
			String url = appContext.getLoginUid()+"/"+page;
			try {

				// 页码为0表示没有更多数据
				if (page == 0) {
					response =new UserCmtResponse();
					response.setError(getResources().getString(R.string.pull_to_refresh_all_load));
				} else {
					response = appContext.userCmtRequest(appContext, url);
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
			// An exception during loading skips response handling and reports code 4.
			if (msg.what == 4) {
				getMyCommentHandler.sendMessage(msg);
				return;
			}

			if (response != null) {
				// Success needs ok equal to "1" and an empty error. The items are merged into the
				// shared list here, on the UI thread, before the handler notifies the adapter.
				if (response.getOk() != null && "1".equals(response.getOk())
						&& StringUtils.isEmpty(response.getError())) {
					msg.what = 2;


					DeLog.d(TAG, "list.size="+IntentionData.userCmt.size());
					IntentionData.handleUserCmt(response.getItems(),location);
					DeLog.d(TAG, "list.size111="+IntentionData.userCmt.size()+",items="+response.getItems().size());
					msg.obj = response;
				} else {
					msg.what = 3;
					// The server's error text is used when present, otherwise a generic failure
					// text.
					msg.obj = StringUtils.isEmpty(response.getError()) ? "加载失败！" : response.getError();
				}
			} else {
				msg.what = 3;
				msg.obj = "加载失败！";
			}
			getMyCommentHandler.sendMessage(msg);
		}
	}

//返回事件处理
	@Override
	public void onClick(View v) {
		// Only the header's back button is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.ibtn_nav_left:
			this.finish();
			break;
		default:
			break;
		}

	}
	
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancelled, coming back from the post detail request, redraws the
        // rows.
        if (resultCode != RESULT_CANCELED ) {

            switch (requestCode) {
            	case REQUEST_CODE_COMMENT:
            		commAdapter.notifyDataSetChanged();
                break;
            default:
            }
        }

    }

}
