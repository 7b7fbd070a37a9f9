/*
 * Shows three ranking lists as swipeable pages under a tab bar, with a sliding underline marking
 * the current tab. Each page is a RankFragment that fetches its list on a background task, caches
 * the response in the application context, and then refreshes its adapter. The activity and its
 * fragments share the loading dialog, the refresh button, the fragment list and currIndex. A
 * fragment task dismisses the dialog and stops the refresh icon's rotation when it finishes,
 * whichever page started it.
 */
package com.synerix.intention.n2mine;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.R;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.RankResponse;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.ui.base.BaseFragment;
import com.synerix.intention.ui.base.BaseFragmentActivity;
import com.synerix.intention.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseFragmentActivity {
	private final static String TAG = RankActivity.class.getName();
	
	/**
	 * Shown in onCreate and on refresh, and dismissed by whichever fragment task finishes first,
	 * which reaches it through the activity.
	 */
	private LoadingDialog mDialog;
	private AppContext appContext;
	
	private TextView tv_top_nav; // 顶部导航文本
	private ImageButton left_back; // 顶部左侧返回
	private ImageButton right_refresh; // 顶部右侧刷新
	
	private TextView tv1, tv2, tv3; // 导航“大神榜、土豪榜、签到榜”
	private RelativeLayout rl_line_1;
	private RelativeLayout rl_nav; // 顶部导航栏
	
	private LinearLayout linearLayout1; // “大神榜、土豪榜、签到榜”所在栏
	/**
	 * One third of the screen width in pixels, used both as the underline's width and as the step
	 * of its translationX; with 1080 px it is 360, so tab 2 sits at 720.
	 */
	private int position; // “大神榜、土豪榜、签到榜”底部滑动条实现所需常量
	
	private ViewPager vPager;   //切换视图层
	/**
	 * Index of the last selected page; onPageSelected uses it as the underline's start, and
	 * refresh uses it to pick which fragment reloads.
	 */
	private int currIndex=0;
	
	/**
	 * Holds the three fragments in tab order; instantiateItem overwrites each entry with the
	 * instance the FragmentManager actually attached.
	 */
	private ArrayList<RankFragment> fragmentsLists = new ArrayList<RankFragment>();
	private ImageView ivBottomLine; // 导航“大神榜、土豪榜、签到榜”的底部滑动线条
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown before the layout is set so it covers the first loads until some fragment's task
		// ends.
		mDialog = new LoadingDialog(this, R.style.dialog);
		mDialog.show();
		appContext = (AppContext) getApplicationContext();
		
		View v = this.getLayoutInflater().inflate(R.layout.activity_mine_rank_layout, null);
		setContentView(v);
		setSlideLeft(true);
		
		// Exceptions here are only printed and onCreate goes on, but the night-mode block below
		// needs linearLayout1, rl_line_1, tv2, tv3 and rl_nav that initView binds.
		try {
			initView();
			initViewPager();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only tv2 and tv3 get the unselected color; tv1 keeps its layout color because page 0
		// starts selected.
		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			v.setBackgroundResource(R.color.night_bg);
			linearLayout1.setBackgroundResource(R.color.night_item_bg);
			rl_line_1.setBackgroundResource(R.color.night_line_deep);
			tv2.setTextColor(getResources().getColor(R.color.night_text_h));
			tv3.setTextColor(getResources().getColor(R.color.night_text_h));
			rl_nav.setBackgroundResource(R.color.bar_night);
		} else {
			v.setBackgroundResource(R.color.gray_bg);
			linearLayout1.setBackgroundResource(R.color.white);
			rl_line_1.setBackgroundResource(R.color.gray_line_in_gray);
			tv2.setTextColor(getResources().getColor(R.color.gray));
			tv3.setTextColor(getResources().getColor(R.color.gray));
			rl_nav.setBackgroundResource(R.color.bar_light);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume so returning to the activity also slides in.
		overridePendingTransition(R.anim.left_in, 0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.right_out);
	}
	
	/**
	 * Binds the views, sizes the underline to one tab, and wires all click listeners to
	 * MyOnClickListener.
	 */
	void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		position = screenW / 3;
		
		rl_line_1 = (RelativeLayout) findViewById(R.id.rl_line_1);
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// Width is one tab and height is 5 pixels, so translating by 0, position or 2 * position
		// places the underline under tab 0, 1 or 2.
		ivBottomLine.setLayoutParams(new RelativeLayout.LayoutParams(position, 5));
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		tv1 = (TextView) findViewById(R.id.tv_tab_11);
		tv2 = (TextView) findViewById(R.id.tv_tab_12);
		tv3 = (TextView) findViewById(R.id.tv_tab_13);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		
		left_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
		right_refresh = (ImageButton) findViewById(R.id.ibtn_nav_right);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		tv_top_nav.setText(R.string.rank);
		left_back.setVisibility(View.VISIBLE);
		right_refresh.setVisibility(View.VISIBLE);
		right_refresh.setImageResource(R.drawable.index_sx_icon);
		
		// Tabs pass their page index; both nav buttons pass -1, so onClick tells them apart by
		// view id.
		tv1.setOnClickListener(new MyOnClickListener(0));
		tv2.setOnClickListener(new MyOnClickListener(1));
		tv3.setOnClickListener(new MyOnClickListener(2));
		left_back.setOnClickListener(new MyOnClickListener(-1));
		right_refresh.setOnClickListener(new MyOnClickListener(-1));
	}
	
	void initViewPager() {
		vPager = (ViewPager) findViewById(R.id.rank_vPager);
		// The constants 1 to 3 are passed on as the kind argument of the rank request.
		RankFragment r1 = new RankFragment(RankFragment.DASHEN);
		RankFragment r2 = new RankFragment(RankFragment.TUHAO);
		RankFragment r3 = new RankFragment(RankFragment.QIANDAO);
		fragmentsLists.add(r1);
		fragmentsLists.add(r2);
		fragmentsLists.add(r3);
		vPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		vPager.setCurrentItem(0);
		// A limit of 2 keeps all three pages alive, so all three fragments are created and start
		// loading at once instead of on swipe.
		vPager.setOffscreenPageLimit(2);
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			// Moves the underline from currIndex * position to arg0 * position, greys the old
			// tab's label in the current mode and turns the new one blue; from page 2 to 0 with
			// position 360 it animates 720 to 0.
			@Override
			public void onPageSelected(int arg0) {
				Log.d(TAG, "currIndex = " + currIndex + "position=" + position + ",arg0=" + arg0);
				ObjectAnimator oa_botline = null;
				switch (arg0) {
				case 0:
					if (currIndex == 1) {
						oa_botline = ObjectAnimator.ofFloat(ivBottomLine,
								"translationX", position, 0);
						if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
							tv2.setTextColor(getResources().getColor(R.color.night_text_h));
						} else {
							tv2.setTextColor(getResources().getColor(R.color.gray));
						}
					} else if (currIndex == 2) {
						oa_botline = ObjectAnimator.ofFloat(ivBottomLine,
								"translationX", 2 * position, 0);
						if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
							tv3.setTextColor(getResources().getColor(R.color.night_text_h));
						} else {
							tv3.setTextColor(getResources().getColor(R.color.gray));
						}
					}
					tv1.setTextColor(getResources().getColor(R.color.blue));
					break;
				case 1:
					if (currIndex == 0) {
						oa_botline = ObjectAnimator.ofFloat(ivBottomLine,
								"translationX", 0, position);
						if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
							tv1.setTextColor(getResources().getColor(R.color.night_text_h));
						} else {
							tv1.setTextColor(getResources().getColor(R.color.gray));
						}
					} else if (currIndex == 2) {
						oa_botline = ObjectAnimator.ofFloat(ivBottomLine,
								"translationX", 2 * position, position);
						if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
							tv3.setTextColor(getResources().getColor(R.color.night_text_h));
						} else {
							tv3.setTextColor(getResources().getColor(R.color.gray));
						}
					}
					tv2.setTextColor(getResources().getColor(R.color.blue));
					break;
				case 2:
					if (currIndex == 0) {
						oa_botline = ObjectAnimator.ofFloat(ivBottomLine,
								"translationX", 0, 2 * position);
						if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
							tv1.setTextColor(getResources().getColor(R.color.night_text_h));
						} else {
							tv1.setTextColor(getResources().getColor(R.color.gray));
						}
					} else if (currIndex == 1) {
						oa_botline = ObjectAnimator.ofFloat(ivBottomLine,
								"translationX", position, 2 * position);
						if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
							tv2.setTextColor(getResources().getColor(R.color.night_text_h));
						} else {
							tv2.setTextColor(getResources().getColor(R.color.gray));
						}
					}
					tv3.setTextColor(getResources().getColor(R.color.blue));
					break;
				}
				// Updated before the animation starts so the next selection and the refresh button
				// see the new page.
				currIndex = arg0;
				oa_botline.setDuration(200).start();
			}
			
		});
	}
	
	/**
	 * Serves fragments from fragmentsLists, so the page count is that list's size.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsLists.get(position);
		}

		@Override
		public int getCount() {
			return fragmentsLists.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may hand back a fragment the FragmentManager already holds rather
			// than the list's own, so the list is updated to keep refresh aimed at the shown
			// instance.
			RankFragment fragment = (RankFragment) super.instantiateItem(container, position);
			fragmentsLists.set(position, fragment);
			return fragment;
		}
	}
	
	/**
	 * Static, with a no-argument constructor, so the framework can recreate it; the kind travels
	 * in the arguments bundle and survives that recreation.
	 */
	public static class RankFragment extends BaseFragment {
		public final static int DASHEN = 1;
		public final static int TUHAO = 2;
		public final static int QIANDAO = 3;
		
		private int opt;
		public RankFragment() {}
		public RankFragment(int opt) {
			Bundle args = new Bundle();
			args.putInt("opt", opt);
			setArguments(args);
		}

		private Activity act;
		private AppContext appcxt;

		private ListView lv1;
		/**
		 * Last response, written on the background thread by RankListAsyncTask.
		 */
		RankResponse rResponse;
		/**
		 * Replaced as a whole by onPostExecute after a successful load and read by mAdapter at
		 * every call.
		 */
		private List<RankResponse.RankUser> ranks1 = new ArrayList<RankResponse.RankUser>();
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			act = this.getActivity();
			// opt is read here rather than in the constructor, so it is also set on instances the
			// framework recreated.
			opt = getArguments().getInt("opt");
			appcxt = (AppContext) act.getApplicationContext();
			
			lv1 = new ListView(act);
			lv1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			lv1.setDivider(null);
			lv1.setSelector(R.color.transparent);
			
			// Two header rows precede the ranks: an empty 83dp spacer and a 0.5dp divider colored
			// by mode; ListView offsets headers, so the adapter's positions still start at 0.
			TextView textView =new TextView(act);
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UIHelper.dip2px(act, 83)));
			lv1.addHeaderView(textView);
			TextView textView1 = new TextView(act);
			textView1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UIHelper.dip2px(act , 0.5f)));
			if (AppConfig.getAppConfig(appcxt).isNight_mode_flag()) {
				textView1.setBackgroundResource(R.color.night_line_deep);
			} else {
				textView1.setBackgroundResource(R.color.gray_line_in_gray);
			}
			lv1.addHeaderView(textView1);
			lv1.setAdapter(mAdapter);
			
			// Runs each time the view is created, so a recreated page fetches again.
			loadData();
			
			return lv1;
		}
		
		/**
		 * Reads ranks1 at call time, so swapping the list and calling notifyDataSetChanged is
		 * enough to show new data.
		 */
		private BaseAdapter mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return ranks1.size();
			}
			@Override
			public Object getItem(int position) {
				return ranks1.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder = null;
				// Inflates a row only when none is recycled and keeps its child views in a Holder
				// tag to skip repeated lookups.
				if (convertView == null) {
					holder = new Holder();
					LayoutInflater mInflater = LayoutInflater.from(act);
					convertView = mInflater.inflate(R.layout.activity_mine_rank_item, null);
					holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
					holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
					holder.tv_post_num = (TextView) convertView.findViewById(R.id.tv_post_num);
					holder.tv_line_1 = (TextView) convertView.findViewById(R.id.tv_line_1);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				
				// Colors are set on every bind from the current config, so recycled rows always
				// match the current mode.
				if (AppConfig.getAppConfig(appcxt).isNight_mode_flag()) {
					convertView.setBackgroundResource(R.color.night_item_bg);
					holder.tv_username.setTextColor(appcxt.getResources().getColor(R.color.night_text_h));
					holder.tv_line_1.setBackgroundResource(R.color.night_line);
				} else {
					convertView.setBackgroundResource(R.color.white);
					holder.tv_username.setTextColor(appcxt.getResources().getColor(R.color.gray));
					holder.tv_line_1.setBackgroundResource(R.color.gray_line);
				}
				
				// Rank is position plus one, so position 0 shows 1; positions 0 to 9, ranks 1 to
				// 10, get top_bg and bold text, all others top_bg_2 and normal.
				holder.tv_rank.setText(position + 1 + "");
				if (position < 10) {
					holder.tv_rank.setBackgroundResource(R.drawable.top_bg);
					holder.tv_rank.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			        holder.tv_rank.getPaint().setFakeBoldText(true);
				} else {
					holder.tv_rank.setBackgroundResource(R.drawable.top_bg_2);
					holder.tv_rank.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			        holder.tv_rank.getPaint().setFakeBoldText(false);
				}
				
				holder.tv_username.setText(ranks1.get(position).getUser());
				// opt picks the label in front of the number; an opt outside the three constants
				// leaves tv_post_num with its inflated or recycled text.
				switch (opt) {
				case DASHEN:
					
					holder.tv_post_num.setText(getString(R.string.post_num)  + ranks1.get(position).getNum());
					break;
				case TUHAO:
					holder.tv_post_num.setText(getString(R.string.neihanbi_num) + ranks1.get(position).getNum());
					break;
				case QIANDAO:
					holder.tv_post_num.setText(getString(R.string.qiandao_num) + ranks1.get(position).getNum());
					break;
				}
				return convertView;
			}
		};
		
		class Holder {
			TextView tv_rank, tv_username, tv_post_num, tv_line_1;
		}
		
		/**
		 * Called when the view is created and by the refresh button; each call starts a new task
		 * for this fragment's kind.
		 */
		public void loadData() {
			new RankListAsyncTask().execute(opt);
		}
		
		private class RankListAsyncTask extends AsyncTask<Integer, Void, Void> {
			/**
			 * Set only when a response arrives; it stays null after an AppException or a null
			 * response, leaving the shown list unchanged.
			 */
			private List<RankResponse.RankUser> loaded;
			@Override
			protected Void doInBackground(Integer... params) {
				try {
					rResponse = ApiClient.rankRequest(appcxt, params[0]);
					if (rResponse != null) {
						loaded = rResponse.getItems();
						// Caches the response in the application context under its kind code.
						appcxt.putRanks(params[0], rResponse);
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (loaded != null) {
					ranks1 = loaded;
					mAdapter.notifyDataSetChanged();
				}
				// Assumes the host is RankActivity; the dialog is dismissed and the refresh
				// rotation cleared whether or not the load succeeded.
				RankActivity rank = (RankActivity) act;
				if (rank.mDialog != null && rank.mDialog.isShowing()) {
					rank.mDialog.dismiss();
				}
				rank.right_refresh.clearAnimation();
			}
		}

	}
	
	/**
	 * An index of -1 marks the nav buttons; any other index is the page to show.
	 */
	public class  MyOnClickListener  implements View.OnClickListener{
	    private int index=0;
	    public MyOnClickListener(int i){
	        index=i;
	    }
	    
		@Override
		public void onClick(View v) {
			if (index == -1) {
				if (v.getId() == R.id.ibtn_nav_left) {
					finish();
				} else if (v.getId() == R.id.ibtn_nav_right) {
					if (mDialog != null) {
						mDialog.show();
					}
					Animation am0 = AnimationUtils.loadAnimation(RankActivity.this, R.anim.rotate_cycle);
					right_refresh.startAnimation(am0);
					// Reloads only the current page; its task later hides the dialog and stops
					// this rotation.
					fragmentsLists.get(currIndex).loadData();
				}
			} else {
				if (vPager != null) {
					// Selecting a page fires onPageSelected, which moves the underline and
					// recolors the tabs.
					vPager.setCurrentItem(index);
				}
			}
		}
	}
}
