/*
 * Shows a subtitle picker as a five-page ViewPager with a row of five tab labels above it and a
 * sliding indicator bar underneath. In onCreate the views are bound first, then the indicator is
 * sized, then the day or night colours are applied, because each step needs the one before it.
 * Tapping a tab moves the pager to that page. Every page change slides the bar from the old tab
 * slot to the new one, turns the new label blue and resets the old label's colour. The back button
 * clears the five shared subtitle texts in AppContext before closing.
 */
package com.synerix.intention.n2menu;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.ui.PlusActivity;
import com.synerix.intention.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 
 * @ClassName: PublishSubtitleActivity
 * @Description: 为段子填加字幕
 */
public class PublishSubtitleActivity extends BaseActivity {
	/**
	 * Holds five pages at positions 0 to 4, in the same order as the tab labels.
	 */
	private ViewPager vp_sub;

	/**
	 * Tab labels for pages 0 to 4; the selected label is blue and the others use the day or night
	 * text colour.
	 */
	private TextView sel_tucao, sel_dialogue, sel_three, sel_four, sel_five;
	/**
	 * Indicator one fifth of the screen wide; it is moved only by fill-after TranslateAnimations,
	 * so its layout position stays at slot 0 while it is drawn at an offset.
	 */
	private ImageView bottomLine;

	private RelativeLayout rl_btmline,rl_nav;
	private LinearLayout tab_sub_ll;
	private ImageButton ibtn_nav_left;
	private TextView tv_top_nav;
	/**
	 * Page selected last; onPageSelected uses it as the animation start and to reset the old
	 * label, and it starts at 0 to match setCurrentItem(0).
	 */
	private int currIndex = 0;
	private int screenW;
	/**
	 * X offsets of tab slots 1 to 4; for example, a 1080 px screen gives 216, 432, 648 and 864.
	 */
	private int position_one;
	private int position_two;
	private int position_three;
	private int position_four;
	/**
	 * Defaults used when the intent has no non-empty tag_id; tag is only read when tag_id is
	 * present.
	 */
	private String tag_id="0",tag ="";
	private Resources resources;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getLayoutInflater();
		// The inflated root is kept so its background can be set for night or day mode below.
		View mLinearLayout = inflater.inflate(R.layout.activity_publish_subtitle, null);
		setContentView(mLinearLayout);
		overridePendingTransition(R.anim.left_in, 0);
		// PlusActivity is finished 200 ms later, once this screen has begun to show.
		getWindow().getDecorView().postDelayed(new Runnable() {
			public void run() {
				AppManager.getAppManager().finishActivity(
						PlusActivity.class);
			}
		}, 200);
		try {
			appContext = (AppContext) getApplication();
			resources=getResources();
			if (!StringUtils.isEmpty(getIntent().getStringExtra("tag_id"))) {
				tag_id = getIntent().getStringExtra("tag_id");
				tag = getIntent().getStringExtra("tag");
			}
			// initView must run before InitWidth, which sizes bottomLine; an exception in either
			// step is printed and onCreate carries on.
			initView();
			InitWidth();
		} catch (Exception e) {
			 e.printStackTrace();
		}
		// The first tab label is not reset here because page 0 is the page selected at start.
		dayNightTextColor(sel_dialogue);
		dayNightTextColor(sel_three);
		dayNightTextColor(sel_four);
		dayNightTextColor(sel_five);
			//根据日夜间模式设置背景
			if (AppConfig.getAppConfig(appContext).isNight_mode_flag())
			{
				mLinearLayout.setBackgroundResource(R.color.night_bg);
				tab_sub_ll.setBackgroundResource(R.color.night_item_bg);
				rl_btmline.setBackgroundResource(R.color.night_line_deep);
				rl_nav.setBackgroundResource(R.color.bar_night);
				
			}else
			{
				mLinearLayout.setBackgroundResource(R.color.gray_bg);
				tab_sub_ll.setBackgroundResource(R.color.white);
				rl_btmline.setBackgroundResource(R.color.radio_line);
				rl_nav.setBackgroundResource(R.color.bar_light);
			}
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Exit slide animation applied when the screen pauses.
		overridePendingTransition(0, R.anim.right_out);
	}

	/**
	 * 
	 * @Title: InitWidth
	 * @Description: 根据屏幕宽度初始化底部指示条及位置
	 */
	private void InitWidth() {
		screenW = UIHelper.getDisplayManager(this).widthPixels; 
		// The indicator is one fifth of the width and 6 px high.
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(screenW / 5, 6);
		bottomLine.setLayoutParams(mParams);
		// 设置position信息

		position_one = (int) (screenW / 5.0);
		position_two = position_one * 2;
		position_three = position_one * 3;
		position_four = position_one * 4;
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: 初始化
	 */
	private void initView() {
		vp_sub = (ViewPager) findViewById(R.id.vp_sub);
		sel_tucao = (TextView) findViewById(R.id.tab_sub_tucao);
		sel_dialogue = (TextView) findViewById(R.id.tab_sub_dialogue);
		sel_three = (TextView) findViewById(R.id.tab_sub_three);
		sel_four = (TextView) findViewById(R.id.tab_sub_four);
		sel_five = (TextView) findViewById(R.id.tab_sub_five);
		bottomLine = (ImageView) findViewById(R.id.iv_sub_bottomLine);
		rl_btmline= (RelativeLayout)findViewById(R.id.rl_btmline);
		tab_sub_ll = (LinearLayout)findViewById(R.id.tab_sub_ll);
		rl_nav = (RelativeLayout)findViewById(R.id.rl_nav);
		ibtn_nav_left = (ImageButton) findViewById(R.id.ibtn_nav_left);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		tv_top_nav.setText(R.string.subtitle_select);
		ibtn_nav_left.setVisibility(View.VISIBLE);
		ibtn_nav_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 字幕置空
				AppContext.subtitleTexts.setText1("");
				AppContext.subtitleTexts.setText2("");
				AppContext.subtitleTexts.setText3("");
				AppContext.subtitleTexts.setText4("");
				AppContext.subtitleTexts.setText5("");
				// 关闭字幕选择页面
				PublishSubtitleActivity.this.finish();
			}
		});

		// Each listener's index equals its page position in the pager.
		sel_tucao.setOnClickListener(new MyOnClickListener(0));
		sel_dialogue.setOnClickListener(new MyOnClickListener(1));
		sel_three.setOnClickListener(new MyOnClickListener(2));
		sel_four.setOnClickListener(new MyOnClickListener(3));
		sel_five.setOnClickListener(new MyOnClickListener(4));

		// 初始化ViewPager,为ViewPager准备数据
		ArrayList<View> views = new ArrayList<View>();
		// All five pages get the same context, tag_id and tag and differ only in the type number,
		// 2 to 6; their order in the list must match the tab order.
		View mainView = new GetTumbsData(appContext, this, PublishSubtitleActivity.this, 2,tag_id, tag).getView();
		View newView = new GetTumbsData(appContext, this, PublishSubtitleActivity.this, 3,tag_id, tag).getView();
		View videoView = new GetTumbsData(appContext, this, PublishSubtitleActivity.this, 4,tag_id, tag).getView();
		View joyView = new GetTumbsData(appContext, this, PublishSubtitleActivity.this, 5,tag_id, tag).getView();
		View pictureView = new GetTumbsData(appContext, this, PublishSubtitleActivity.this, 6,tag_id, tag).getView();

		views.add(mainView);
		views.add(newView);
		views.add(videoView);
		views.add(joyView);
		views.add(pictureView);

		// A limit of 5 covers all other pages, so none of them is torn down and rebuilt while
		// swiping.
		vp_sub.setOffscreenPageLimit(5);

		SubPagerAdapter vpgAdapter = new SubPagerAdapter(views);
		vp_sub.setAdapter(vpgAdapter);
		vp_sub.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the initial selection does not run
		// the indicator animation.
		vp_sub.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	
	/**
	 * 
	 * @ClassName: MyOnClickListener
	 * @Description: 导航字幕标签点击事件
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index fixed when the listener is made.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			vp_sub.setCurrentItem(index);
		}
	}

	/**
	 * 
	 * @ClassName: MyOnPageChangeListener
	 * @Description: 字幕条滑动监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int i) {
			Animation animation = null;
			switch (i) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					dayNightTextColor(sel_dialogue);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					dayNightTextColor(sel_three);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, 0, 0, 0);
					dayNightTextColor(sel_four);
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(position_four, 0, 0, 0);
					dayNightTextColor(sel_five);
				}
				// The label of the new page turns blue after the old page's label has been reset
				// in the branch above.
				sel_tucao.setTextColor(resources.getColor(R.color.blue));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					dayNightTextColor(sel_tucao);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_one, 0, 0);
					dayNightTextColor(sel_three);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,
							position_one, 0, 0);
					dayNightTextColor(sel_four);
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(position_four,
							position_one, 0, 0);
					dayNightTextColor(sel_five);
				}
				sel_dialogue.setTextColor(resources.getColor(R.color.blue));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
					dayNightTextColor(sel_tucao);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,position_two, 0, 0);
					dayNightTextColor(sel_dialogue);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,position_two, 0, 0);
					dayNightTextColor(sel_four);
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(position_four,position_two, 0, 0);
					dayNightTextColor(sel_five);
				}
				sel_three.setTextColor(resources.getColor(R.color.blue));
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_three, 0, 0);
					dayNightTextColor(sel_tucao);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,position_three, 0, 0);
					dayNightTextColor(sel_dialogue);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,position_three, 0, 0);
					dayNightTextColor(sel_three);
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(position_four,position_three, 0, 0);
					dayNightTextColor(sel_five);
				}
				sel_four.setTextColor(resources.getColor(R.color.blue));
				break;
			case 4:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_four, 0, 0);
					dayNightTextColor(sel_tucao);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,position_four, 0, 0);
					dayNightTextColor(sel_dialogue);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,position_four, 0, 0);
					dayNightTextColor(sel_three);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,position_four, 0, 0);
					dayNightTextColor(sel_four);
				}
				sel_five.setTextColor(resources.getColor(R.color.blue));
				break;
			default:
				break;
			}
			// currIndex is updated only after the switch, so each case still sees the previous
			// page.
			currIndex = i;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// Lasts 200 ms, the same delay used for closing PlusActivity.
			animation.setDuration(200);
			bottomLine.startAnimation(animation);
		}

		/**
		 * Only the final page selection moves the indicator; drag progress is ignored.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	/**
	 * 
	 * @Title: dayNightTextColor
	 * @Description: 根据日夜间模式设置TextView字体颜色
	 * @param tv
	 */
	 private void dayNightTextColor(TextView tv) {
	// Night mode is read from AppConfig on every call, so the colour follows the current setting:
	// night_text_h at night, gray by day.
	if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
		tv.setTextColor(resources
				.getColor(R.color.night_text_h));
	} else {
		tv.setTextColor(resources
				.getColor(R.color.gray));
	}
	}
}
