/*
 * Shows a pull-to-refresh list of tags and returns the tapped tag to the calling activity.
 * onCreate builds the list and starts a TagAsyncTask for page 1. Pulling down reloads page 1, and
 * reaching the last row loads next_page while it is non-zero. Each task fetches one page, merges
 * its items into the shared static list IntentionData.tags and notifies TagAdapter, which reads
 * that same list. Tapping a row sets the tag text and id as the result and finishes the activity.
 */
package com.synerix.intention.n2menu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.ActivesResponse;
import com.synerix.intention.entity.ActiveItem;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.ui.base.BaseActivity;

public class TagSelectActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Page number reported by the last successful response; 0 stops the load-more listener from
	 * fetching again.
	 */
	private int next_page;
	private TagAdapter adapter;
	private RelativeLayout rl_nav;
	private ImageButton ibtn_nav_left;
	private TextView tv_top_nav;
	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		View v = getLayoutInflater().inflate(R.layout.activity_tag, null);
		setContentView(v);
		appContext = (AppContext) getApplication();
		adapter = new TagAdapter();
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		ibtn_nav_left = (ImageButton) findViewById(R.id.ibtn_nav_left);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		tv_top_nav.setText("标签");
		ibtn_nav_left.setVisibility(View.VISIBLE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.tag_list);
		mPullRefreshListView.setEmptyView(findViewById(R.id.empty));
		// An empty row 47.5dp tall added as the list header, so the first tag starts that far
		// below the top of the list.
		TextView header = new TextView(this);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, UIHelper.dip2px(this, 47.5f)));
		header.setBackgroundColor(this.getResources().getColor(R.color.touming));
		mPullRefreshListView.getRefreshableView().addHeaderView(header);
		mPullRefreshListView.setAdapter(adapter);
		
		// Arguments are (page, location); 1 and 1 fetch the first page the same way a
		// pull-to-refresh does.
		new TagAsyncTask().execute(1, 1);
		setClick();
		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			v.setBackgroundResource(R.color.night_bg);
			rl_nav.setBackgroundResource(R.color.bar_night);
		} else {
			v.setBackgroundResource(R.color.gray_bg);
			rl_nav.setBackgroundResource(R.color.bar_light);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Slides the screen in from the left when it comes to the front.
		overridePendingTransition(R.anim.left_in, 0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Slides the screen out to the right when it leaves.
		overridePendingTransition(0, R.anim.right_out);
	}
	
	private void setClick() {
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (next_page != 0)
					new TagAsyncTask().execute(-1, 3);
			}
		});

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				DeLog.d(TagSelectActivity.class.getName(), "0823-PullToRefreshBase");
				refreshView.getLoadingLayoutProxy().setPullLabel(appContext.getString(R.string.pull_to_refresh_pull_label));
				refreshView.getLoadingLayoutProxy().setReleaseLabel(appContext.getString(R.string.pull_to_refresh_release_label));
				refreshView.getLoadingLayoutProxy().setRefreshingLabel(appContext.getString(R.string.pull_to_refresh_refreshing_label));
				new TagAsyncTask().execute(1, 1);
			}
	
		});
		
		ibtn_nav_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Fetches one page off the UI thread and merges it on the UI thread. params[0] is the page (-1
	 * means use next_page) and params[1] is the location handed to IntentionData.handleTag.
	 */
	class TagAsyncTask extends AsyncTask<Integer, Void, Void> {
		int location;
		int page;
		ActivesResponse response = null;
		@Override
		protected Void doInBackground(Integer... params) {
			page = params[0];
			location = params[1];
			try {
				if (page == -1) {
					response = ApiClient.activesListRequest(appContext, "" + next_page);
				} else {
					response = ApiClient.activesListRequest(appContext, "" + page);
				}
			} catch (AppException e) {
				// On failure response stays null, and onPostExecute then leaves the list
				// unchanged.
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				super.onPostExecute(result);
				// Called before the checks below so the refresh indicator stops even when the
				// request failed.
				mPullRefreshListView.onRefreshComplete();
				// Skips the update when there is no response, the response carries an error text,
				// or next_page converts to an empty string.
				if (response == null || !StringUtils.isEmpty(response.getError()) || StringUtils.isEmpty(response.getNext_page() + ""))
					return;
				next_page = response.getNext_page();
				IntentionData.handleTag(response.getItems(), location);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Has no list of its own; every method reads IntentionData.tags, so rows change only when a
	 * task updates that list and calls notifyDataSetChanged.
	 */
	private class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return IntentionData.tags.size();
		}

		@Override
		public ActiveItem getItem(int position) {
			return IntentionData.tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String tag = getItem(position).getTag().toString();
			final String tag_id = getItem(position).getTag_id().toString();
			View view = LayoutInflater.from(TagSelectActivity.this).inflate(R.layout.tag_item, null);
			RelativeLayout rl_tag = (RelativeLayout) view.findViewById(R.id.rl_tag);
			TextView textViewTag = (TextView) view.findViewById(R.id.tag);
			TextView tv_line_1 = (TextView) view.findViewById(R.id.tv_line_1);
			textViewTag.setText(tag);
			if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
				tv_line_1.setBackgroundResource(R.color.night_line_deep);
				rl_tag.setBackgroundResource(R.drawable.find_hd_item_night);
				textViewTag.setTextColor(appContext.getResources().getColor(R.color.night_text_h));
			} else {
				tv_line_1.setBackgroundResource(R.color.gray_line);
				rl_tag.setBackgroundResource(R.drawable.tag_item_click);
				textViewTag.setTextColor(appContext.getResources().getColor(R.color.tini_black));
			}
			rl_tag.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in = new Intent();
					Bundle b = new Bundle();
					b.putString("data", tag);
					b.putString("tag_id", tag_id);
					System.out.println("tag_id: " + tag_id);
					in.putExtras(b);
					// -1 equals Activity.RESULT_OK; the caller reads the tag text from "data" and
					// its id from "tag_id".
					setResult(-1, in);
					finish();
				}
			});
			return view;
		}

	}
}
