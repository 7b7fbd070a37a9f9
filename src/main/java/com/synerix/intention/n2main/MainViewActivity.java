/*
 * Runs the app's four-page main screen: a swipeable pager of feed fragments under a top bar of tab
 * labels, with an underline indicator that slides between fixed horizontal offsets. Page indices
 * are fixed by list order: 0 NewFragment, 1 ChoiceFragment, 2 HotFragment, 3 RandomFragment, and
 * the tab listeners use the same numbers. The shared field currIndex records the selected page,
 * and onPageSelected reads its old value to choose the animation before overwriting it. A Handler
 * registered with the application context slides the whole window up or down to hide or show the
 * bar, and a broadcast receiver lets other screens ask for scroll-to-top, bar reveal or the unread
 * badge. onCreate must compute the offsets and call initView before initViewPager, which uses
 * those views and offsets.
 */
package com.synerix.intention.n2main;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.ConfigActivity;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.ui.PlusActivity;
import com.synerix.intention.ui.base.BaseFragmentActivity;

import java.util.ArrayList;

public class MainViewActivity extends BaseFragmentActivity {
	private AppContext appContext;
	private static final String TAG = MainViewActivity.class.getName();
	private TextView badge_new;
	private TextView top_new, top_hot, top_random;
	private TextView top_index;
	private TextView ivBottomLine;
	/**
	 * Horizontal pixel offsets the underline indicator animates to for pages 1, 2 and 3. Each is
	 * the previous one plus top_text_weith plus position. At a density where dip2px gives 75 for
	 * 37.5dp and 40 for 20dp, they are 115, 230 and 345.
	 */
	private int position_one;
	private int position_two;
	private int position_three;
	private int top_text_weith;
	/**
	 * 20dp in pixels. It is the indicator's starting offset when leaving page 0 and the per-tab
	 * gap added into each position_* value.
	 */
	private int position;
	private View bg;
	private Resources resources;
	private RelativeLayout nav_bar;
	private LinearLayout ll_random_head;
	private LinearLayout ll_pre;
	private LinearLayout ll_curr;
	private LinearLayout ll_next;
	private TextView tv_pre;
	private TextView tv_curr;
	private TextView tv_next;
	private TextView tv_line_1;
	private TextView tv_line_2;
	private TextView tv_line_3;
	private ImageView iv_pre;
	private ImageView iv_next;
	
	/**
	 * Pager and adapter over fragmentsList. The broadcast receiver rebuilds them through
	 * initViewPager if mPagerAdapter is still null.
	 */
	private ViewPager mPager;
	private MyFragmentPagerAdapter mPagerAdapter;
	private ArrayList<Fragment> fragmentsList;

	private ImageView ibtn_rdm_show;
	private ImageView right_add_post;
	private NewFragment main_new;
	private ChoiceFragment main_core;
	private HotFragment main_hot;
	private RandomFragment main_random;
	/**
	 * Index of the selected page, 0 to 3. It is only written in onPageSelected, after that method
	 * has used the old value to pick the indicator's start offset.
	 */
	private int currIndex = 0;
	/**
	 * True while the bar is on screen. The handler checks it so a repeated hide or show message
	 * does nothing.
	 */
	boolean show_flag = true;// 是否显示menu

	/**
	 * what == 1 hides the bar and what == 2 shows it, by moving the window's decor view 48dp up or
	 * back to 0 over 200ms. Other code reaches this handler through appContext.setShowbarHandler,
	 * called in initViewPager.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Slide distance: 48dp converted to pixels for this screen.
			int h = UIHelper.dip2px(MainViewActivity.this, 48f);
			View decorView = getWindow().getDecorView();
			switch (msg.what) {
			case 1:
				if (show_flag) {
					// 隐藏

					decorView.clearAnimation();
					// On API 11 and up, ObjectAnimator changes translationY itself, so the moved
					// view really sits in its new place. Older APIs fall back to a view animation
					// with fillAfter, which only keeps the drawn end position.
					if (Build.VERSION.SDK_INT >= 11) {
						ObjectAnimator.ofFloat(decorView, "translationY", 0, -h).setDuration(200).start();
					} else {
						TranslateAnimation tlanim = new TranslateAnimation(0, 0, 0, -h);
						tlanim.setDuration(200);// 动画时间
						tlanim.setFillAfter(true);// 保持动画结束时状态
						decorView.startAnimation(tlanim);
					}
					show_flag = false;
					// Hiding the bar also slides the random-page header away, so it is not left
					// showing with no bar above it.
					if (ll_random_head.isShown()) {
						hideRdmOption(true);
					}
				}

				break;
			case 2:
				// 显示
				if (!show_flag) {
					// Clears any running view animation first, so an old-style translate left from
					// hiding cannot keep overriding the new position.
					decorView.clearAnimation();
					if (Build.VERSION.SDK_INT >= 11) {
						ObjectAnimator.ofFloat(decorView, "translationY", -h, 0).setDuration(200).start();
					} else {
						TranslateAnimation tlanim = new TranslateAnimation(0, 0, -h, 0);
						tlanim.setDuration(200);// 动画时间
						tlanim.setFillAfter(true);// 保持动画结束时状态
						decorView.startAnimation(tlanim);
					}

					show_flag = true;
				}
				break;
			}
		}
	};

	/**
	 * Handles three app-wide actions. Any exception is caught and printed, so a bad intent or a
	 * fragment that is not ready does not crash the screen.
	 */
	BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				String action = intent.getAction();
				DeLog.d(TAG, "action=" + action);
				if ("gotop.main.click".equals(action)) {
					DeLog.d(TAG, "onReceive ...goTop...currIndex=" + currIndex + ",mPagerAdapter=" + mPagerAdapter);
					// Refreshes the pager if it exists, or builds it if it was never set up,
					// before the current page is used below.
					if (mPagerAdapter != null) {
						mPagerAdapter.notifyDataSetChanged();
					} else {
						initViewPager();
					}

					// Only the fragment of the selected page is told to reload and scroll to its
					// top.
					switch (currIndex) {
					case 0:
						main_new.setRefresh(true);
						main_new.setGoTop();
						break;
					case 1:
						main_core.setRefresh(true);
						main_core.setGoTop();
						break;
					case 2:
						DeLog.d(TAG, "111hot,main_hot=" + main_hot);
						main_hot.setRefresh(true);
						main_hot.setGoTop();
						break;
					case 3:
						main_random.setRefresh(true);
						main_random.setGoTop();
						break;
					}

				} else if ("back.show.bar".equals(action)) {
					handler.sendEmptyMessage(2);
				}else if ("main.have.msg".equals(action)) {
					boolean hasMsg = intent.getBooleanExtra("hasMsg", false);
					// A missing hasMsg extra defaults to false, which hides the badge.
					badge_new.setVisibility(hasMsg?View.VISIBLE:View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView; the window feature cannot be requested after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainview);
		 overridePendingTransition(R.anim.fade_in, 0);
		 appContext = (AppContext) getApplicationContext();

		resources = getResources();
		// Tab label width and gap in pixels. From these the three indicator offsets are derived,
		// as in the field example.
		top_text_weith = UIHelper.dip2px(this, 37.5f);
		position = UIHelper.dip2px(this, 20f);
		position_one = top_text_weith + position;
		position_two = top_text_weith * 2 + position * 2;
		position_three = top_text_weith * 3 + position * 3;

		// regist broadcast to listen click event
		IntentFilter ifilter = new IntentFilter("gotop.main.click");
		ifilter.addAction("back.show.bar");
		ifilter.addAction("main.have.msg");//提醒消息
		registerReceiver(br, ifilter);
		// initView must run first: initViewPager uses right_add_post, mPager, top_index and the
		// other labels found there.
		initView();
		initViewPager();
	}

	/**
	 * Stores references to all four fragments under their class names, so onRestoreInstanceState
	 * can fetch the same instances back from the fragment manager.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			getSupportFragmentManager().putFragment(outState, NewFragment.class.getName(), main_new);
			getSupportFragmentManager().putFragment(outState, HotFragment.class.getName(), main_hot);
			getSupportFragmentManager().putFragment(outState, RandomFragment.class.getName(), main_random);
			getSupportFragmentManager().putFragment(outState, ChoiceFragment.class.getName(), main_core);
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after onCreate and onStart. It replaces the four fragment fields that initViewPager
	 * just filled, using the same class-name keys as onSaveInstanceState. It does not change the
	 * list already handed to the adapter.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		DeLog.d(TAG, "onRestoreInstanceState=" + savedInstanceState);
		if (savedInstanceState != null) {
			main_new = (NewFragment) getSupportFragmentManager().getFragment(savedInstanceState, NewFragment.class.getName());
			main_hot = (HotFragment) getSupportFragmentManager().getFragment(savedInstanceState, HotFragment.class.getName());
			main_random = (RandomFragment) getSupportFragmentManager().getFragment(savedInstanceState, RandomFragment.class.getName());
			main_core = (ChoiceFragment) getSupportFragmentManager().getFragment(savedInstanceState, ChoiceFragment.class.getName());
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Looks up every view this activity uses. Each tab label gets a listener carrying its page
	 * index: new 0, index 1, hot 2, random 3, matching the fragment order in initViewPager.
	 */
	private void initView() {
		bg = findViewById(R.id.bg);
		right_add_post = (ImageView) findViewById(R.id.right_add_post);
		ibtn_rdm_show = (ImageView) findViewById(R.id.ibtn_rdm_show);
		top_new = (TextView) findViewById(R.id.top_new);
		badge_new = (TextView) findViewById(R.id.badge_new);
		top_hot = (TextView) findViewById(R.id.top_hot);
		top_random = (TextView) findViewById(R.id.top_random);
		top_index = (TextView) findViewById(R.id.top_index);

		ivBottomLine = (TextView) findViewById(R.id.bar_index);

		top_new.setOnClickListener(new MyOnClickListener(0));
		top_hot.setOnClickListener(new MyOnClickListener(2));
		top_random.setOnClickListener(new MyOnClickListener(3));
		top_index.setOnClickListener(new MyOnClickListener(1));

		mPager = (ViewPager) findViewById(R.id.vPager);

		nav_bar = (RelativeLayout) findViewById(R.id.nav_bar);
		// The bar does not take clicks itself; only its child views handle taps.
		nav_bar.setClickable(false);
		// opt component
		ll_random_head = (LinearLayout) findViewById(R.id.ll_random_head);
		ll_pre = (LinearLayout) findViewById(R.id.ll_pre);
		ll_curr = (LinearLayout) findViewById(R.id.ll_curr);
		ll_next = (LinearLayout) findViewById(R.id.ll_next);
		ll_pre.setOnClickListener(randomListener);
		ll_curr.setOnClickListener(randomListener);
		ll_next.setOnClickListener(randomListener);

		tv_line_1 = (TextView) findViewById(R.id.tv_line_1);
		tv_line_2 = (TextView) findViewById(R.id.tv_line_2);
		tv_line_3 = (TextView) findViewById(R.id.tv_line_3);
		tv_pre = (TextView) findViewById(R.id.tv_pre);
		tv_curr = (TextView) findViewById(R.id.tv_curr);
		tv_next = (TextView) findViewById(R.id.tv_next);
		iv_pre = (ImageView) findViewById(R.id.iv_pre);
		iv_next = (ImageView) findViewById(R.id.iv_next);

	}

	/**
	 * Reapplies day or night colors on every resume, so a theme change made on another screen
	 * shows when the user returns here. It then re-shows the bar and refreshes the current page's
	 * list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (AppConfig.getAppConfig(this).isNight_mode_flag()) {
            bg.setBackgroundResource(R.color.night_bg);
            ll_pre.setBackgroundResource(R.drawable.find_hd_item_night_1);
			ll_curr.setBackgroundResource(R.drawable.find_hd_item_night_1);
			ll_next.setBackgroundResource(R.drawable.find_hd_item_night_1);
			
			iv_pre.setImageResource(R.drawable.navigate_cy_z_icon_night);
	        iv_next.setImageResource(R.drawable.navigate_cy_y_icon_night);
			tv_pre.setTextColor(getResources().getColor(R.color.night_text_h));
			tv_curr.setTextColor(getResources().getColor(R.color.night_text_h));
			tv_next.setTextColor(getResources().getColor(R.color.night_text_h));
			
			tv_line_1.setBackgroundResource(R.color.night_line_deep_1);
			tv_line_2.setBackgroundResource(R.color.night_line);
			tv_line_3.setBackgroundResource(R.color.night_line);
			nav_bar.setBackgroundResource(R.color.bar_night);
			// In night mode the indicator turns blue and the badge uses a blue circle; in day mode
			// both are white.
			ivBottomLine.setBackgroundResource(R.color.blue);
			badge_new.setBackgroundResource(R.drawable.circle_blue);
		} else {
            bg.setBackgroundResource(R.color.gray_bg);
            ll_pre.setBackgroundResource(R.drawable.find_hd_item);
			ll_curr.setBackgroundResource(R.drawable.find_hd_item);
			ll_next.setBackgroundResource(R.drawable.find_hd_item);
			iv_pre.setImageResource(R.drawable.navigate_cy_z_icon);
	        iv_next.setImageResource(R.drawable.navigate_cy_y_icon);
			tv_pre.setTextColor(getResources().getColor(R.color.tini_black));
			tv_curr.setTextColor(getResources().getColor(R.color.tini_black));
			tv_next.setTextColor(getResources().getColor(R.color.tini_black));
			
			tv_line_1.setBackgroundResource(R.color.gray_line_in_gray);
			tv_line_2.setBackgroundResource(R.color.gray_line);
			tv_line_3.setBackgroundResource(R.color.gray_line);
			nav_bar.setBackgroundResource(R.color.bar_light);
			ivBottomLine.setBackgroundResource(R.color.white);
			badge_new.setBackgroundResource(R.drawable.circle_white);
		}
		DeLog.d(TAG, "onResume---currIndex:" + currIndex);
		// Always shows the bar on return, whatever state it was hidden in before leaving.
		handler.sendEmptyMessage(2);

		notifyAdapter();

	}
	
	/**
	 * Builds the four fragments and the pager, then sets the bar to match page 1 without visible
	 * motion. Each call creates new fragment instances and a new adapter.
	 */
	private void initViewPager(){
		appContext.setShowbarHandler(handler);
		fragmentsList = new ArrayList<Fragment>();
		
		main_new = new NewFragment();
		main_hot = new HotFragment();
		main_random = new RandomFragment();
		main_core = new ChoiceFragment();
		DeLog.d(TAG, "hot,main_hot=" + main_hot + ",main_random=" + main_random);
		right_add_post.setClickable(true);
		right_add_post.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainViewActivity.this, PlusActivity.class);
				startActivity(intent);
			}
		});
		
		// This add order defines the page indices that every switch on currIndex and every tab
		// listener relies on.
		fragmentsList.add(main_new);
		fragmentsList.add(main_core);
		fragmentsList.add(main_hot);
		fragmentsList.add(main_random);
		

		mPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
		mPager.setAdapter(mPagerAdapter);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 3 keeps the other three pages alive on either side, so all four fragments
		// stay created while switching tabs.
		mPager.setOffscreenPageLimit(3);
		
		// The screen opens on page 1, the ChoiceFragment.
		mPager.setCurrentItem(1);
		
		// Zero-duration animations with fillAfter place the enlarged top_index label and the
		// indicator at position_one at once, matching the starting page.
		Animation am1 =  AnimationUtils.loadAnimation(appContext, R.anim.scale_main_navi_textsize_in);
		am1.setFillAfter(true);
		am1.setDuration(0);
		top_index.startAnimation(am1);//做textview放大
		TranslateAnimation animation = new TranslateAnimation(position, position_one, 0, 0);

		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(0);
		ivBottomLine.startAnimation(animation);
		top_new.setTextColor(resources.getColor(R.color.bar_text_nor));
		top_index.setTextColor(Color.WHITE);
		top_hot.setTextColor(resources.getColor(R.color.bar_text_nor));
		top_random.setTextColor(resources.getColor(R.color.bar_text_nor));
	}

	/**
	 * Tab click handler bound to one page index. A tap selects that page, and a tap on an already
	 * selected tab scrolls its list to the top.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;
		/**
		 * Counts repeat taps on the new tab for this listener instance only. Each label has its
		 * own listener object, so the count is not shared.
		 */
		int indexClickCount = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(final View v) {

			// The work runs 50ms after the tap, posted on the tapped view.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Captured before setCurrentItem, because page selection can update currIndex.
					int lastindex = currIndex;
					mPager.setCurrentItem(index);
					// Passes when currIndex equals the tapped index after the page change, as when
					// the tapped tab was already selected.
					if (index == currIndex) {
						switch (currIndex) {
						case 0:
							main_new.setGoTop();
							indexClickCount++;
							// Opens the config screen on the 3rd, 7th, 11th and later counted
							// taps: counts 1 and 2 give remainders 1 and 2, and count 3 gives 3.
							if (indexClickCount % 4 == 3) {
								startActivity(new Intent(MainViewActivity.this, ConfigActivity.class));
							}
							break;
						case 1:
							main_core.setGoTop();
							break;
						case 2:
							main_hot.setGoTop();
							break;
						case 3:
							main_random.setGoTop();
							// Only a tap on the random tab while it was already current toggles
							// its header. It hides the header if shown and shows it if hidden.
							if (lastindex == index) {

								hideRdmOption(ll_random_head.isShown());
							}
							break;
						}
					}
				}
			}, 50);

		}
	}

	/**
	 * Refreshes only the selected page's list adapter. It skips a fragment whose adapter is still
	 * null, for example before its view is created.
	 */
	public void notifyAdapter() {
		switch (currIndex) {
		case 0:
			if (main_new.getAdapter() != null) {
				main_new.getAdapter().notifyDataSetChanged();
			}
			break;
		case 1:
			if (main_core.getAdapter() != null) {
				main_core.getAdapter().notifyDataSetChanged();
			}
			break;
		case 2:
			if (main_hot.getAdapter() != null) {
				main_hot.getAdapter().notifyDataSetChanged();
			}
			break;
		case 3:
			if (main_random.getAdapter() != null) {
				main_random.getAdapter().notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Keeps the top bar in step with the pager. Only onPageSelected does work; the scroll
	 * callbacks are left empty.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * For the new page, picks an indicator slide that starts at the old page's offset, taken
		 * from currIndex, and ends at the new page's offset. It sets the old label to the normal
		 * color at once. When the slide starts, the old label shrinks with am2 and the new one
		 * grows with am1. When it ends, the new label turns white.
		 */
		@Override
		public void onPageSelected(int pageIndex) {
			Animation animation = null;
			// fillAfter keeps each label at its scaled size after the animation, so the selected
			// tab stays enlarged.
			final Animation am1 = AnimationUtils.loadAnimation(appContext, R.anim.scale_main_navi_textsize_in);
			final Animation am2 = AnimationUtils.loadAnimation(appContext, R.anim.scale_main_navi_textsize_out);
			am1.setFillAfter(true);
			am2.setFillAfter(true);
			
			// Any page change brings the bar back into view.
			handler.sendEmptyMessage(2);
			DeLog.d(TAG, "arg0=" + pageIndex + ",currIndex=" + currIndex);
			switch (pageIndex) {
			case 0:
				Animation slideAnim = AnimationUtils.loadAnimation(MainViewActivity.this, R.anim.slide_out_to_top);
				slideAnim.setDuration(200);
				if (currIndex == 1) {
					// Moving to page 0 slides the indicator to offset 0.
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					 top_index.setTextColor(resources.getColor(R.color.bar_text_nor));
				 	animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_index.startAnimation(am2);
	                         top_new.startAnimation(am1);
	                     }

	                     public void onAnimationRepeat(Animation animation) {
	                     }

	                     public void onAnimationEnd(Animation animation) {
	                         top_new.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					top_hot.setTextColor(resources.getColor(R.color.bar_text_nor));
					animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_hot.startAnimation(am2);
	                         top_new.startAnimation(am1);
	                     }

	                     public void onAnimationRepeat(Animation animation) {
	                     }

	                     public void onAnimationEnd(Animation animation) {
	                         top_new.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				} else if (currIndex == 3) {
					// Leaving page 3 with its header open turns the header icon back to 0 degrees.
					// The header itself is hidden below with setVisibility(GONE).
					if (ll_random_head.isShown()) {
						rotateRdm(true);
					}
					animation = new TranslateAnimation(position_three, 0, 0, 0);
					top_random.setTextColor(resources.getColor(R.color.bar_text_nor));
					animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_random.startAnimation(am2);
	                         top_new.startAnimation(am1);
	                     }

	                     public void onAnimationRepeat(Animation animation) {
	                     }

	                     public void onAnimationEnd(Animation animation) {
	                         top_new.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				}
				// Updated only after the branch above has used the old value.
				currIndex = pageIndex;
				// An empty cached list for this page triggers a reload and scroll to the top.
				if (IntentionData.freshPostV2.size() <= 0) {
					main_new.setRefresh(true);
					main_new.setGoTop();
				}
				// Dims the random-page icon to 76 of 255, about 30% opacity, on pages 0 to 2.
				// setImageAlpha is the API 16 method; older versions use setAlpha.
				if(Build.VERSION.SDK_INT>=16){
					ibtn_rdm_show.setImageAlpha(76);
				}else{
					ibtn_rdm_show.setAlpha(76);
				}
				// The random-page header is hidden on every page except 3.
				ll_random_head.setVisibility(View.GONE);
				break;

			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(position, position_one, 0, 0);
					top_new.setTextColor(resources.getColor(R.color.bar_text_nor));
					animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_new.startAnimation(am2);
	                         top_index.startAnimation(am1);
	                     }

	                     public void onAnimationRepeat(Animation animation) {
	                     }

	                     public void onAnimationEnd(Animation animation) {
	                         top_index.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
					top_hot.setTextColor(resources.getColor(R.color.bar_text_nor));
					animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_hot.startAnimation(am2);
	                         top_index.startAnimation(am1);
	                     }

	                     public void onAnimationRepeat(Animation animation) {
	                     }

	                     public void onAnimationEnd(Animation animation) {
	                         top_index.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				} else if (currIndex == 3) {
					if (ll_random_head.isShown()) {
						rotateRdm(true);
					}
					animation = new TranslateAnimation(position_three, position_one, 0, 0);
					top_random.setTextColor(resources.getColor(R.color.bar_text_nor));
					animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_random.startAnimation(am2);
	                         top_index.startAnimation(am1);
	                     }

	                     public void onAnimationRepeat(Animation animation) {
	                     }

	                     public void onAnimationEnd(Animation animation) {
	                         top_index.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				}
				currIndex = pageIndex;
				if (IntentionData.choicePostV2.size() <= 0) {
					main_core.setRefresh(true);
					main_core.setGoTop();
				}
				if(Build.VERSION.SDK_INT>=16){
					ibtn_rdm_show.setImageAlpha(76);
				}else{
					ibtn_rdm_show.setAlpha(76);
				}
				ll_random_head.setVisibility(View.GONE);
				break;

			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(position, position_two, 0, 0);
					top_new.setTextColor(resources.getColor(R.color.bar_text_nor));
					animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_new.startAnimation(am2);
	                         top_hot.startAnimation(am1);
	                     }

	                     public void onAnimationRepeat(Animation animation) {
	                     }

	                     public void onAnimationEnd(Animation animation) {
	                         top_hot.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_two, 0, 0);
					top_index.setTextColor(resources.getColor(R.color.bar_text_nor));
					animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_index.startAnimation(am2);
	                         top_hot.startAnimation(am1);
	                     }

	                     public void onAnimationRepeat(Animation animation) {
	                     }

	                     public void onAnimationEnd(Animation animation) {
	                         top_hot.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				} else if (currIndex == 3) {
					if (ll_random_head.isShown()) {
						rotateRdm(true);
					}
					animation = new TranslateAnimation(position_three, position_two, 0, 0);
					top_random.setTextColor(resources.getColor(R.color.bar_text_nor));
					animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_random.startAnimation(am2);
	                         top_hot.startAnimation(am1);
	                     }
	                     public void onAnimationRepeat(Animation animation) {
	                     }
	                     public void onAnimationEnd(Animation animation) {
	                         top_hot.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				}
				currIndex = pageIndex;
				if (IntentionData.hotPostV2.size() <= 0) {
					main_hot.setRefresh(true);
					main_hot.setGoTop();
				}
				if(Build.VERSION.SDK_INT>=16){
					ibtn_rdm_show.setImageAlpha(76);
				}else{
					ibtn_rdm_show.setAlpha(76);
				}
				ll_random_head.setVisibility(View.GONE);
				break;

			case 3:
				// On page 3 the icon returns to full opacity, 0xFF, and the header slides in.
				if(Build.VERSION.SDK_INT>=16){
					ibtn_rdm_show.setImageAlpha(0xFF);
				}else{
					ibtn_rdm_show.setAlpha(0xFF);
				}
				
				hideRdmOption(false);
				if (currIndex == 0) {
					animation = new TranslateAnimation(position, position_three, 0, 0);
					top_new.setTextColor(resources.getColor(R.color.bar_text_nor));
					animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_new.startAnimation(am2);
	                         top_random.startAnimation(am1);
	                     }

	                     public void onAnimationRepeat(Animation animation) {
	                     }

	                     public void onAnimationEnd(Animation animation) {
	                         top_random.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_three, 0, 0);
					top_index.setTextColor(resources.getColor(R.color.bar_text_nor));
					animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_index.startAnimation(am2);
	                         top_random.startAnimation(am1);
	                     }

	                     public void onAnimationRepeat(Animation animation) {
	                     }

	                     public void onAnimationEnd(Animation animation) {
	                         top_random.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_three, 0, 0);
					top_hot.setTextColor(resources.getColor(R.color.bar_text_nor));
					animation.setAnimationListener(new Animation.AnimationListener() {
	                     public void onAnimationStart(Animation animation) {
	                         top_hot.startAnimation(am2);
	                         top_random.startAnimation(am1);
	                     }

	                     public void onAnimationRepeat(Animation animation) {
	                     }

	                     public void onAnimationEnd(Animation animation) {
	                         top_random.setTextColor(resources.getColor(R.color.white));
	                     }
	                 });
				}
				currIndex = pageIndex;
				if (IntentionData.randomPostV2.size() <= 0) {
					main_random.setRefresh(true);
					main_random.setGoTop();
				}
				
				break;

			}
			// Every branch ends with a 200ms slide. fillAfter keeps the indicator at the new
			// page's offset, since a view animation does not move the view itself.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			ivBottomLine.startAnimation(animation);

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(br);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	

	/**
	 * Header items forward a fixed index to main_random: pre gives 1, curr gives 0, next gives 2.
	 */
	View.OnClickListener randomListener = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ll_pre:
				main_random.setIndex(1);
				break;

			case R.id.ll_curr:
				main_random.setIndex(0);
				break;

			case R.id.ll_next:
				main_random.setIndex(2);
				break;

			}

		}
	};

	/**
	 * Rotates the header icon about its center over 200ms, with fillAfter keeping the final angle.
	 * true turns it from -180 to 0 degrees, as when the header closes; false turns it from 0 to
	 * -180, as when it opens. clearAnimation first stops any rotation still running.
	 */
	public void rotateRdm(boolean exp) {
		if (exp) {
			ibtn_rdm_show.clearAnimation();
			RotateAnimation rotate = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(200);
			rotate.setFillAfter(true);
			ibtn_rdm_show.startAnimation(rotate);
		} else {
			ibtn_rdm_show.clearAnimation();
			RotateAnimation rotate = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(200);
			rotate.setFillAfter(true);
			ibtn_rdm_show.startAnimation(rotate);
		}

	}

	/**
	 * Slides the random-page header out when ishide is true, or in when it is false, then rotates
	 * the icon to match. The nav bar is first brought to the front so the header moves behind it.
	 */
	public void hideRdmOption(boolean ishide) {
		nav_bar.bringToFront();
		if (ishide) {
			final Animation slideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
			slideAnim.setDuration(200);
			slideAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// random fragment hide opt
					ll_random_head.setVisibility(View.GONE);
				}

			});
			// setAnimation runs the slide when the view next draws. On hide, the view is set GONE
			// only when the slide ends, so it stays visible while moving out.
			ll_random_head.setAnimation(slideAnim);
		} else {
			//random fragment show opt
			ll_random_head.setVisibility(View.VISIBLE);
			// On show, the header is made VISIBLE before the animation is set so the slide-in is
			// drawn.
			final Animation slideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
			slideAnim.setDuration(200);
			ll_random_head.setAnimation(slideAnim);
		}

		rotateRdm(ishide);
	}

}
