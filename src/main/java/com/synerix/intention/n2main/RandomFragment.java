/*
 * Shows a pull-to-refresh list of posts that are fetched page by page from a random-post request
 * keyed by a server timestamp in seconds. initView builds the list, its footer and its listeners.
 * A pull-down resets nextPage to "1" and fetches, reaching the last item fetches the next page
 * with serverRetStamp, and setIndex fetches the day chosen by getCurrStamp. getHotPost starts
 * ListPostAsyncTask, which calls ApiClient off the UI thread and posts a result code to
 * listPostHandler; the handler merges the items into the shared IntentionData.randomPostV2 list
 * that the adapter reads and stores nextPage and serverRetStamp. onAttach must run before
 * initView, because initView reads activity.
 */
package com.synerix.intention.n2main;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.CustemToast;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.RandomResponse;
import com.synerix.intention.entity.Post;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.ui.base.BaseFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 笑话
 * 
 */
public class RandomFragment extends BaseFragment {

	private final static String TAG = RandomFragment.class.getName();

	private AppContext mAppContext;
	private Activity activity;

	private LinearLayout view; // 整体布局
	private PullToRefreshListView mPullRefreshListView; // 下拉刷新view
	private MainViewAdapter adapter; // 热门帖子显示adapter
	private TextView tvfoot; // 下拉刷新“更多”
	private ImageView iv_loading; // 下拉刷新小箭头或者loading
	private ImageView iv_empty;
	private TextView emptyText;
	private AnimationDrawable animationDrawable;

	/**
	 * Result codes posted to this handler: 0 scrolls to the top, 2 is a successful response, 3 is
	 * a server refusal with an optional message, 4 is a thrown exception, and any other code only
	 * closes the refresh header.
	 */
	private Handler listPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0: // list自动滚动到第一条
					((ListView) mPullRefreshListView.getRefreshableView())
							.setSelection(0);
					break;
				case 2:
					mPullRefreshListView.onRefreshComplete();
					RandomResponse resp = (RandomResponse) msg.obj;
					List<Post> rps = resp.getItems();

					// nextPage still holds the page that was just requested, so "1" means a first
					// page and the shared list is cleared. For later pages, removeAll drops
					// entries equal (by Post.equals) to incoming ones before addAll, so repeated
					// posts move to the end instead of appearing twice.
					if ("1".equals(nextPage)) {
						isFirstPage = true;
						IntentionData.randomPostV2.clear();
					} else {
						isFirstPage = false;
						IntentionData.randomPostV2.removeAll(rps);
					}

					IntentionData.randomPostV2.addAll(rps);
					// nextPage is assigned before the parse, so a non-numeric current value still
					// advances the page but leaves serverRetStamp at its previous value.
					try {
						nextPage = resp.getNext_page();
						serverRetStamp = Long.parseLong(resp
								.getCurrent());
					} catch (Exception e) {
						e.printStackTrace();
					}
					DeLog.d(TAG, "random size: " + IntentionData.randomPostV2.size() + ",nextpage=" + nextPage );
					adapter.notifyDataSetChanged();
					// Only a first page shows the toast with the response's date.
					if(isFirstPage){
						String d = ((RandomResponse) msg.obj).getDate();
						CustemToast.makeText(getActivity(),R.drawable.img_menu_icon_ok,getActivity().getString(R.string.toast_random_tip1),getActivity()
								.getString(R.string.toast_random_tip2)+d , 0).show();	
					}

					break;
				case 3:
					mPullRefreshListView.onRefreshComplete();
					if (msg.obj != null) {
						UIHelper.ToastMessage(mAppContext, (String) msg.obj);
					}
					break;
				case 4:
					mPullRefreshListView.onRefreshComplete();
					UIHelper.ToastMessage(mAppContext, "服务器请求失败");
					break;
				default:// 普通情况关闭刷新view
					mPullRefreshListView.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// iv_empty and emptyText are assigned in initView, so this needs onCreateView to have run
		// first. The empty-view animation started here is stopped by ListPostAsyncTask once a
		// response is accepted.
		if (AppConfig.getAppConfig(mAppContext).isNight_mode_flag()) {
			iv_empty.setImageResource(R.drawable.load_data_anim_night);
			emptyText.setTextColor(mAppContext.getResources().getColor(
					R.color.night_text));

		} else {
			iv_empty.setImageResource(R.drawable.load_data_anim);
			emptyText.setTextColor(mAppContext.getResources().getColor(
					R.color.biaoqian));
		}

		animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
		animationDrawable.start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		DeLog.d(TAG, "activity=" + activity);
	}

	private Handler showbarHandler;

	/**
	 * 初始化view
	 */
	private View initView() {
		// activity comes from onAttach. setIndex can also call initView before the fragment has a
		// view.
		if (mAppContext == null) {
			mAppContext = (AppContext) activity.getApplicationContext();
		}
		// showbarHandler receives 1 or 2 from vertical swipes and 3 after each request ends.
		showbarHandler = mAppContext.getShowbarHandler();

		view = (LinearLayout) LayoutInflater.from(mAppContext).inflate(
				R.layout.lay1, null);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list_n2post);
		mPullRefreshListView.setEmptyView(view.findViewById(R.id.empty));

		// 添加更多
		LinearLayout except = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.except, null);
		tvfoot = (TextView) except.findViewById(R.id.tv_except);
		tvfoot.setTextSize(12);
		iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
		iv_loading.setImageResource(R.drawable.grayarrow);
		iv_loading.setVisibility(View.VISIBLE);

		Animation anim_load = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_cycle);
		iv_loading.startAnimation(anim_load);
		tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
		// The footer is added as a non-selectable item and reads "refreshing" until getHotPost
		// finds nextPage is "0".
		mPullRefreshListView.getRefreshableView().addFooterView(except, null,
				false);

		// 设置适配器
		adapter = new MainViewAdapter<Post>(
				mAppContext, getActivity(), IntentionData.randomPostV2, 9);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The pull-event listener is replaced on every refresh; it resets the
						// header labels when a pull starts.
						mPullRefreshListView
								.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

									@Override
									public void onPullEvent(
											PullToRefreshBase<ListView> refreshView,
											com.handmark.pulltorefresh.library.PullToRefreshBase.State state,
											PullToRefreshBase.Mode direction) {
										if (state
												.equals(com.handmark.pulltorefresh.library.PullToRefreshBase.State.PULL_TO_REFRESH)) {
											refreshView
													.getLoadingLayoutProxy()
													.setPullLabel(
															mAppContext
																	.getString(R.string.pull_to_refresh_pull_label));
											refreshView
													.getLoadingLayoutProxy()
													.setReleaseLabel(
															mAppContext
																	.getString(R.string.pull_to_refresh_release_label));
											refreshView
													.getLoadingLayoutProxy()
													.setRefreshingLabel(
															mAppContext
																	.getString(R.string.pull_to_refresh_refreshing_label));
										}
									}
								});
						
						// setIndex clears dodata before calling setRefresh, because it calls
						// getHotPost itself. A refresh started that way skips the fetch here, and
						// dodata is set back to true so later pulls fetch normally.
						if(dodata){
							nextPage = "1";
							getHotPost(0);
						}
						dodata = true;
					}
				});

		mPullRefreshListView.getRefreshableView().setClickable(true);

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						DeLog.d(TAG, "onLastItemVisible....serverRetStamp="
								+ serverRetStamp);
						// Passes the current value from the last response, so paging continues
						// from the day that was last loaded.
						getHotPost(serverRetStamp);
					}
				});

		// 上下滑动时通知工具条显示或隐藏
		mPullRefreshListView.getRefreshableView().setOnTouchListener(
				new View.OnTouchListener() {
					float startX, startY;
					private float offsetX; // x轴的偏移量
					private float offsetY; // y轴的偏移量

					// A swipe counts only when vertical movement exceeds horizontal. For example,
					// going down at y=300 and up at y=200 gives offsetY=-100, so 1 is sent; a move
					// of 5 pixels or less sends nothing. Returning false lets the list still
					// scroll.
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						// 手指压下屏幕的事件
						case MotionEvent.ACTION_DOWN:
							startX = event.getX();
							startY = event.getY();
							break;
						// 手指在离开屏幕时
						case MotionEvent.ACTION_UP:
							// 计算偏移量
							offsetX = event.getX() - startX;
							offsetY = event.getY() - startY;
							if (Math.abs(offsetX) < Math.abs(offsetY)) {
								if (offsetY < -5.0f) {
									showbarHandler.sendEmptyMessage(1);
								} else if (offsetY > 5.0f) {
									showbarHandler.sendEmptyMessage(2);
								}
							}
						default:
							break;
						}

						return false;
					}
				});

		mPullRefreshListView.setAdapter(adapter);
		iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
		emptyText = (TextView) view.findViewById(R.id.emptyText);

		return view;
	}

	/**
	 * Server time in seconds, parsed from each successful response. It is 0 until then.
	 */
	long serverRetStamp = 0;
	
	/**
	 * 获取最近的热门帖子
	 */
	private void getHotPost(long current) {

		// null stops without a request. "0" means there are no more pages, so the footer switches
		// to "all loaded" and its spinner stops.
		if (nextPage == null) {
			mPullRefreshListView.onRefreshComplete();

		} else if ("0".equals(nextPage)) {
			mPullRefreshListView.onRefreshComplete();
			tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
			iv_loading.setImageResource(R.drawable.loading_ok_icon);
			iv_loading.clearAnimation();

		} else {
			// current is in seconds, so it is compared with the device clock divided by 1000. Zero
			// always passes this check.
			long curr_time = System.currentTimeMillis() / 1000;
			// 选择了未来时间
			if (current > curr_time) {
				DeLog.d(TAG, "current=" + current);
				DeLog.d(TAG, "curr_time=" + curr_time);
				UIHelper.ToastMessage(mAppContext, getString(R.string.tip_13));
				mPullRefreshListView.onRefreshComplete();

			} else {
				// The page and the timestamp are passed as strings, in that order, to become the
				// "page" and "current" parameters.
				new ListPostAsyncTask().execute(nextPage, current + "");
			}
		}
	}

	public void setRefresh(boolean doScroll) {

		DeLog.d(TAG, "setRefresh");

		if (mPullRefreshListView != null) {
			// doScroll is handed to the pull-to-refresh view's setRefreshing, which shows the
			// refreshing header.
			mPullRefreshListView.setRefreshing(doScroll);
		}
	}

	public void setGoTop() {

		if (mPullRefreshListView != null) {
			// Scrolls to the first row and sends showbarHandler the same code 2 that a downward
			// swipe sends.
			mPullRefreshListView.getRefreshableView().setSelection(0);
		}
		if (null != showbarHandler) {
			showbarHandler.sendEmptyMessage(2);
		}
	}

	public MainViewAdapter getAdapter() {
		return adapter;
	}

	boolean isFirstPage = true; // 当前是否是第一页
	/**
	 * Holds the page to request next: "1" restarts, "0" means the end and null blocks requests.
	 */
	String nextPage = "1";
	RandomResponse response = null;
	boolean dodata = true;
	int index = -1;

	/**
	 * index is consumed by getCurrStamp, which resets it to -1 so that each choice applies to one
	 * request only.
	 */
	public void setIndex(int idx) {
		if (mPullRefreshListView == null) {
			initView();
		}
		DeLog.d(TAG, "mPullRefreshListView=" + mPullRefreshListView);
		index = idx;
		nextPage = "1";
		dodata = false;
		setRefresh(true);
		getHotPost(getCurrStamp());
	}

	/**
	 * -1 gives 0. 0 gives today's midnight. 1 and 2 step a day back or forward from the last
	 * server time; for example, 1,000,086,400 with index 1 gives 1,000,000,000. A forward step
	 * past the device time is then rejected by getHotPost.
	 */
	public long getCurrStamp() {
		long currStamp = 0;
		switch (index) {
		case -1:
			currStamp = 0;
			break;
		case 0:
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			cal.set(Calendar.MILLISECOND, 0);
			// Divided by 1000 because the request takes seconds.
			currStamp = cal.getTimeInMillis() / 1000;
			break;
		case 1:
			currStamp = serverRetStamp - 24 * 3600;
			break;
		case 2:
			currStamp = serverRetStamp + 24 * 3600;
			break;
		}
		index = -1;
		return currStamp;
	}

	boolean isNoData = false;

	private class ListPostAsyncTask extends AsyncTask<String, Void, Void> {

		/**
		 * The message is obtained when the task is built and is sent exactly once by
		 * doInBackground.
		 */
		Message msg = listPostHandler.obtainMessage();

		@Override
		protected Void doInBackground(String... params) {
			try {
				Map<String, Object> mps = new HashMap<String, Object>();
				mps.put("page", params[0]);
				mps.put("current", params[1]);
				response = ApiClient.randomRequest(mAppContext, mps);

				if (response != null) {
					// Only an ok value of "1" is accepted. Otherwise code 3 carries the error
					// text, or null so that no toast is shown, and isNoData is set.
					if (response.getOk() == null
							|| !"1".equals(response.getOk())) {

						msg.what = 3;
						msg.obj = StringUtils.isEmpty(response.getError()) ? null
								: response.getError();
						isNoData = true;
					} else {
						msg.what = 2;

						msg.obj = response;

						// The empty-view animation is stopped from the background thread as soon
						// as data arrives.
						if (animationDrawable != null)
							animationDrawable.stop();
					}
				} else {
					// A null response is reported like a refusal with no message.
					msg.what = 3;
					msg.obj = null;
				}
				listPostHandler.sendMessage(msg);
				// Sent after every completed request, whether it was accepted or refused.
				showbarHandler.sendEmptyMessage(3);

			} catch (final Exception e) {
				e.printStackTrace();
				// The handler shows a fixed failure text for code 4 and ignores the exception
				// stored in obj.
				msg.what = 4;
				msg.obj = e;
				listPostHandler.sendMessage(msg);
				showbarHandler.sendEmptyMessage(3);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground has finished, closing the refresh header
			// even when the handler has already done so.
			mPullRefreshListView.onRefreshComplete();
		}
	}

}
