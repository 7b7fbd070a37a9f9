/*
 * Shows a paged list of Merge items fetched through ApiClient.mergeRequest, using a
 * pull-to-refresh list and a status footer. Pulling down, or receiving the "gotop.daily.click"
 * broadcast, reloads the first page "/1/1". Reaching the last item requests merge_nextPage.
 * getData decides whether to start a MergeListAsyncTask. The task writes mergeResponse on a
 * background thread, and onPostExecute reads it on the UI thread to update merges, the next-page
 * path and the footer through loadAnimStatus. merges is the same list handed to MergeAdapter, so
 * every change to it is followed by notifyDataSetChanged.
 */
package com.synerix.intention.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.MergeResponse;
import com.synerix.intention.entity.Merge;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * T is used only as the element type of merges; the Merge items from each response are added to it
 * through an unchecked cast.
 */
public class DailyListActivity<T> extends BaseActivity {
	public static final String TAG = DailyListActivity.class.getName();
	private AppContext appContext;

	private List<T> merges = new ArrayList<T>();

	/**
	 * The latest response, or null after a failed request. getData reads it to tell whether the
	 * previous page came back empty.
	 */
	private MergeResponse mergeResponse;

	private MergeAdapter mergeAdapter;

	private PullToRefreshListView listhd;

	private LinearLayout except;
	private TextView tvfoot;
	private ImageView iv_loading;
	private ImageView iv_empty;
	private TextView emptyText;
	private AnimationDrawable animationDrawable;

	/**
	 * Path suffix of the next page to request. It starts at "/1/1" and is replaced by the
	 * response's next_page after each error-free response. "/1/1" is treated as the first page
	 * throughout.
	 */
	private String merge_nextPage = "/1/1";

	private View n_find_bg;
	
	private RelativeLayout rl_nav;
	private TextView tv_top_nav;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);

		appContext = (AppContext) getApplicationContext();

		initView();
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter ifilter = new IntentFilter("gotop.daily.click");
		registerReceiver(br, ifilter);
	}
	
	// 回到顶部并刷新第一页
	BroadcastReceiver br = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("gotop.daily.click".equals(action)) {
				if(listhd!=null) {
					// Shows the refresh header, jumps to the first row, then fetches "/1/1", which
					// onPostExecute treats as a full reload that clears merges.
					listhd.setRefreshing();
					ListView listView = listhd.getRefreshableView();
					listView.setSelection(0);
					getData("/1/1");
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The theme is reapplied on every resume, so a night-mode change made elsewhere shows up
		// when the activity returns.
		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			n_find_bg.setBackgroundResource(R.color.night_bg);
			iv_empty.setImageResource(R.drawable.load_data_anim_night);
			emptyText
					.setTextColor(appContext.getResources().getColor(R.color.night_text));
			rl_nav.setBackgroundResource(R.color.bar_night);
		} else {
			n_find_bg.setBackgroundResource(R.color.gray_bg);
			iv_empty.setImageResource(R.drawable.load_data_anim);
			emptyText
					.setTextColor(appContext.getResources()
							.getColor(R.color.biaoqian));
			rl_nav.setBackgroundResource(R.color.bar_light);
		}
		// The empty-view image was just replaced, so its drawable is fetched again before being
		// started; this cast requires both loading drawables to be AnimationDrawable.
		animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
		animationDrawable.start();
		// A fetch is triggered only when nothing is loaded, so returning to the activity keeps the
		// existing rows.
		if(merges.size()<=0) {
			getData(merge_nextPage);
		}
		if(mergeAdapter!=null)
			mergeAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(br);
	}

	private void initView() {
		n_find_bg = findViewById(R.id.n_find_bg);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		tv_top_nav.setText(R.string.daily);
		listhd = (PullToRefreshListView) findViewById(R.id.listhd);
		mergeAdapter = new MergeAdapter(this, merges);
		listhd.setAdapter(mergeAdapter);
		listhd.setEmptyView(findViewById(R.id.empty));
		listhd.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData("/1/1");
			}
		});
		listhd.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				getData(merge_nextPage);
			}
		});
		iv_empty = (ImageView) findViewById(R.id.iv_empty);
		emptyText = (TextView) findViewById(R.id.emptyText);
		// The footer is hidden until loadAnimStatus first makes it visible. It is added as
		// non-selectable, so tapping it does nothing.
		except = (LinearLayout) getLayoutInflater().inflate(R.layout.except,
				null);
		tvfoot = (TextView) except.findViewById(R.id.tv_except);
		tvfoot.setTextSize(12F);
		iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
		except.setVisibility(View.GONE);
		listhd.getRefreshableView().addFooterView(except, null, false);

		// 添加底部tab的高度
		TextView tv_bottom = new TextView(this);
		// A blank 49dp footer, converted to pixels, keeps the last rows from sitting under the
		// bottom tab bar.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				(int) UIHelper.dip2px(DailyListActivity.this, 49F));
		tv_bottom.setLayoutParams(lp);
		listhd.getRefreshableView().addFooterView(tv_bottom, null, false);

	}

	/**
	 * Footer states: 0 spins the loading arrow, 1 shows the all-loaded icon, 2 follows a response
	 * that carried an error, and 3 follows a failed request. Any other flag only makes the footer
	 * visible with its previous content. Exceptions are printed and swallowed.
	 */
	public void loadAnimStatus(int flag) {
		try {
			if (flag == 0) {
				tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
				iv_loading.setImageResource(R.drawable.grayarrow);
				Animation anim_load = AnimationUtils.loadAnimation(this,
						R.anim.rotate_cycle);
				iv_loading.startAnimation(anim_load);
				iv_loading.setVisibility(View.VISIBLE);
			} else if (flag == 1) {
				tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
				iv_loading.setImageResource(R.drawable.loading_ok_icon);
				iv_loading.clearAnimation();
				iv_loading.setVisibility(View.VISIBLE);
			} else if (flag == 2) {
				iv_loading.clearAnimation();
				iv_loading.setVisibility(View.GONE);
				tvfoot.setText("暂无数据");
			}else if (flag == 3) {
				iv_loading.clearAnimation();
				iv_loading.setVisibility(View.GONE);
				tvfoot.setText("动(lu)手(guan)不要这么快，好哇");
			}
			except.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData(String page) {
		DeLog.d(TAG, "getData,page=" + page);
		// A non-first page is skipped when the last response held zero items. For example, if page
		// "/1/3" came back empty, scrolling to the end shows status 1 and ends the refresh without
		// a request. A null response or "/1/1" always fetches.
		if (!"/1/1".equals(page) && mergeResponse != null && mergeResponse.getItems().size() <= 0) {
			loadAnimStatus(1);
			listhd.onRefreshComplete();
		} else {
			loadAnimStatus(0);
			new MergeListAsyncTask().execute(page);
		}
	}

	private class MergeListAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				mergeResponse = ApiClient.mergeRequest(appContext, params[0]);
			} catch (Exception e) {
				mergeResponse = null;
				e.printStackTrace();
			}
			// The requested path is passed through so onPostExecute can tell whether this was the
			// first page.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The refresh indicator is ended before any checks, so it stops whether the request
			// succeeded or not.
			listhd.onRefreshComplete();

			try {
				if (mergeResponse != null) {
					if (animationDrawable != null) {
						animationDrawable.stop();
					}

					// An empty error string means success.
					if (StringUtils.isEmpty(mergeResponse.getError())) {
						if("/1/1".equals(result)){
							merges.clear();
							// A first-page result replaces the list and resets the adapter's ad
							// state.
							mergeAdapter.resetAd();
						}
						List<Merge> items = mergeResponse.getItems();
						if (items.size() <= 0) {
							loadAnimStatus(1);
						} else {
							// Any existing entries equal to the incoming ones, by Merge.equals,
							// are removed first, so re-fetched items move to the end instead of
							// appearing twice.
							merges.removeAll(items);
							merges.addAll((Collection<? extends T>) mergeResponse.getItems());
						}
						// Updated even when items is empty, so the next scroll uses the server's
						// latest next_page value.
						merge_nextPage = mergeResponse.getNext_page();
					}else {
						loadAnimStatus(2);
					}
				} else {
					// A null response, meaning the request threw an exception, shows status 3. The
					// adapter is still notified below.
					loadAnimStatus(3);
				}
				mergeAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
