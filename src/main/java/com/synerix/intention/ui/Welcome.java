/*
 * First-run introduction, opened by the splash screen while the first_pref flag is unset. onCreate
 * builds the pager and at once stores isFirstIn as false, so leaving early still counts as seen.
 * The private no-argument findViewById builds five full-screen pages and hands them, with five
 * titles, to WelcomePagerAdapter. It also installs MyOnPageChangeListener, which swaps the five
 * indicator images as the selection changes. The last page's enter button opens BottomTabActivity
 * and finishes this screen.
 */
package com.synerix.intention.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.synerix.intention.R;

import java.util.ArrayList;

public class Welcome extends Activity {
    private ViewPager mViewPager;
    private ImageView mPage0;
    private ImageView mPage1;
    private ImageView mPage2;
    private ImageView mPage3;
    private ImageView mPage4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // This no-argument overload is the class's own setup method, distinct from the
        // Activity.findViewById(int) calls inside it. It must run after setContentView so those
        // ids resolve.
        findViewById();
        // 将是否写入sp文件
        SharedPreferences sp = getSharedPreferences("first_pref",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirstIn", false);
        // commit writes synchronously, so the flag is saved before the user can leave this screen.
        editor.commit();
    }

    private void findViewById() {
        /*
         * 显示新特性viewpage
		 */
        mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPage0 = (ImageView) findViewById(R.id.page0);
        mPage1 = (ImageView) findViewById(R.id.page1);
        mPage2 = (ImageView) findViewById(R.id.page2);
        mPage3 = (ImageView) findViewById(R.id.page3);
        mPage4 = (ImageView) findViewById(R.id.page4);
        ArrayList<View> views = new ArrayList<View>();
        View view1 = new View(this);
        view1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        View view2 = new View(this);
        view2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        View view3 = new View(this);
        view3.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        View view4 = new View(this);
        view1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        // The fifth page is inflated from its own layout because only it holds the enter button
        // with id into.
        final View view5 = LayoutInflater.from(this).inflate(
                R.layout.activity_welcome_gallery_five, null);
        view5.findViewById(R.id.into).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // 跳转首页
                        Intent intent = new Intent(Welcome.this,BottomTabActivity.class);
                        // NEW_TASK is set on the intent. Finishing right after leaves no
                        // introduction screen behind BottomTabActivity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Welcome.this.finish();
                        mViewPager = null;
                    }

                });
        view1.setBackgroundResource(R.drawable.welcome_1);
        view2.setBackgroundResource(R.drawable.welcome_2);
        view3.setBackgroundResource(R.drawable.welcome_3);
        view4.setBackgroundResource(R.drawable.welcome_4);
        view5.setBackgroundResource(R.drawable.welcome_5);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);
        // The five titles pair with the five pages one to one, in the same order.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("tab1");
        titles.add("tab2");
        titles.add("tab3");
        titles.add("tab4");
        titles.add("tab5");
        WelcomePagerAdapter mPagerAdapter = new WelcomePagerAdapter(views,
                titles);
        mViewPager.setAdapter(mPagerAdapter);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int page) {
            // The selected page's indicator gets welcome_d1, and only its direct neighbours are
            // reset to welcome_d2. For example, moving from page 1 to page 2 sets mPage2 to d1 and
            // mPage1 and mPage3 to d2, while mPage0 keeps the d2 it received when page 1 was
            // selected.
            switch (page) {
                case 0:
                    mPage0.setImageResource(R.drawable.welcome_d1);
                    mPage1.setImageResource(R.drawable.welcome_d2);
                    break;
                case 1:
                    mPage1.setImageResource(R.drawable.welcome_d1);
                    mPage0.setImageResource(R.drawable.welcome_d2);
                    mPage2.setImageResource(R.drawable.welcome_d2);
                    break;
                case 2:
                    mPage2.setImageResource(R.drawable.welcome_d1);
                    mPage1.setImageResource(R.drawable.welcome_d2);
                    mPage3.setImageResource(R.drawable.welcome_d2);
                    break;
                case 3:
                    mPage3.setImageResource(R.drawable.welcome_d1);
                    mPage4.setImageResource(R.drawable.welcome_d2);
                    mPage2.setImageResource(R.drawable.welcome_d2);
                    break;
                case 4:
                    mPage4.setImageResource(R.drawable.welcome_d1);
                    mPage3.setImageResource(R.drawable.welcome_d2);
                    break;
                // Positions outside 0 to 4 leave the indicators as they are; the views list holds
                // five pages.
                default:
                    break;

            }

        }

        /**
         * Scroll state and offsets are ignored; only the final selection updates the indicators.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are cleared after super.onDestroy so this instance's fields no longer hold
        // the destroyed views.
        mPage0 = null;
        mPage1 = null;
        mPage2 = null;
        mPage3 = null;
        mPage4 = null;
        mViewPager = null;
    }

}
