/*
 * Shows a discovery screen: a pull-to-refresh list whose header is a rotating image banner and
 * whose rows come from one server request. FindListAsyncTask fetches the response off the main
 * thread and flattens columns and groups into cs behind header strings. reFresh then runs on the
 * main thread, rebuilds the banner pages and dots, and notifies the list adapter. The banner pages
 * in views and the rows in cs are the same list instances the adapters hold, so they are changed
 * in place. A Handler reposts task every four seconds to advance the pager, and onDestroy removes
 * it.
 */
package com.synerix.intention.discovery;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.discovery.n2find.ActiveDetailActivity;
import com.synerix.intention.discovery.n2find.radio.RadioActivity;
import com.synerix.intention.discovery.n2find.video.VideoActivity;
import com.synerix.intention.dto.DiscoverResponse;
import com.synerix.intention.entity.Banner;
import com.synerix.intention.entity.Column;
import com.synerix.intention.entity.GroupOffice;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2detail.PostDetailActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DiscoveryActivity<T> extends BaseActivity {

    public static final String TAG = DiscoveryActivity.class.getName();
    /**
     * Width and height of the banner's reference size; their ratio sets the banner header height
     * for any screen width.
     */
    public static final int NORM_W = 720;
    public static final int NORM_H = 285;
    /**
     * Delay in milliseconds between automatic banner page changes.
     */
    private static final int BANNER_SCROLL_TIME = 4000;

    private LinearLayout except;
    private TextView tvfoot;
    private ImageView iv_loading, iv_empty;
    private AnimationDrawable animationDrawable;
    private TextView emptyText;

    private ViewPager vp_banner;
    private LinearLayout ll_dot;

    private PullToRefreshListView listhd;
    private RelativeLayout rl_nav;
    private TextView tv_top_nav;
    private LayoutInflater inflater;

    private View view_banner, n_find_bg;
    ViewPageAdapter bannerAdapter;
    /**
     * Banner page views, shared with bannerAdapter; refilled in place by getBannerData.
     */
    LinkedList<View> views = new LinkedList<>();

    private AppContext appCxt;
    private DiscoverResponse discoverResponse;

    /**
     * Rows for hdListAdapter, mixing header strings with Column and GroupOffice items, hence the
     * generic element type; always cleared and refilled, never reassigned, so the adapter keeps
     * seeing it.
     */
    private List<T> cs = new ArrayList<>();

    Banner banner;
    DisCoveryAdapter<T> hdListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        appCxt = (AppContext) getApplicationContext();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Theme colours are set on every resume so a night mode switch made elsewhere shows when
        // the user returns.
        if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
            n_find_bg.setBackgroundResource(R.color.night_bg);
            iv_empty.setImageResource(R.drawable.load_data_anim_night);
            emptyText.setTextColor(appCxt.getResources().getColor(R.color.night_text));
            rl_nav.setBackgroundResource(R.color.bar_night);
        } else {
            n_find_bg.setBackgroundResource(R.color.gray_bg);
            iv_empty.setImageResource(R.drawable.load_data_anim);
            emptyText.setTextColor(appCxt.getResources().getColor(R.color.biaoqian));
            rl_nav.setBackgroundResource(R.color.bar_light);
        }

        // The cast needs the drawables set just above to be AnimationDrawable resources; the
        // animation runs until reFresh gets a non-null response.
        animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
        animationDrawable.start();

        // Fetches only while no rows are loaded, so returning to a filled screen does not start a
        // new request.
        if (cs == null || cs.size() <= 0) {
            getData();
        }
        if (hdListAdapter != null)
            hdListAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化
     */
    private void initView() {
        n_find_bg = findViewById(R.id.n_find_bg);
        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);

        tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
        tv_top_nav.setText(R.string.find);

        listhd = (PullToRefreshListView) findViewById(R.id.listhd);
        inflater = LayoutInflater.from(this);

        //初始化List上的banner栏
        view_banner = inflater.inflate(R.layout.find_banner, null);
        vp_banner = (ViewPager) view_banner.findViewById(R.id.find_banner_pager);
        vp_banner.setOnPageChangeListener(new MypageChangeListener());
        ll_dot = (LinearLayout) view_banner.findViewById(R.id.ll_dot);

        vp_banner.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        offsetX = event.getX() - startX;
                        offsetY = event.getY() - startY;
                        //如果左滑且+Y坐标移动超过30且图片序号为最后一个时再次启动轮转动画
                        if (offsetX < -50 && Math.abs(offsetY) > 30 && views.size() > 0 && indexCurr % views.size() == views.size() - 1) {
                            handler.postDelayed(task, BANNER_SCROLL_TIME);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        bannerAdapter = new ViewPageAdapter(views);
        vp_banner.setAdapter(bannerAdapter);

        // Keeps the 720:285 ratio; e.g. a 1080 px wide screen gives 1080 / 2.526 ≈ 427 px.
        int h = (int) (UIHelper.getDisplayManager(this).widthPixels / ((float) NORM_W / NORM_H));
        view_banner.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        //在上面加入Banner栏
        listhd.getRefreshableView().addHeaderView(view_banner);


        except = (LinearLayout) getLayoutInflater().inflate(R.layout.except, null);
        tvfoot = (TextView) except.findViewById(R.id.tv_except);
        tvfoot.setTextSize(12);
        iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
        except.setVisibility(View.GONE);
        // Passing false makes the footer unselectable; it stays hidden until loadAnimStatus shows
        // it.
        listhd.getRefreshableView().addFooterView(except, null, false);
        hdListAdapter = new DisCoveryAdapter<>(appCxt, (List<T>) cs);
        listhd.getRefreshableView().setSelector(R.color.transparent);

        listhd.setAdapter(hdListAdapter);
        listhd.setEmptyView(findViewById(R.id.empty));
        listhd.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always refetches, even when rows are already shown.
                getData();
            }
        });

        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        emptyText = (TextView) findViewById(R.id.emptyText);

        //底部空白图
        TextView tv_bottom = new TextView(this);
        // Blank 49 dp footer that keeps the last row from sitting at the very bottom edge.
        tv_bottom.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 49)));
        listhd.getRefreshableView().addFooterView(tv_bottom, null, false);
    }

    /**
     * 根据flag设置底部加载提示
     */
    public void loadAnimStatus(int flag) {
        try {
            if (flag == 0) {
                // loading字样
                tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
                // loading图标
                iv_loading.setImageResource(R.drawable.grayarrow);
                // loading图标加载动画
                Animation anim_load = AnimationUtils.loadAnimation(
                        appCxt, R.anim.rotate_cycle);
                iv_loading.startAnimation(anim_load);
            } else if (flag == 1) {
                tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
                iv_loading.setImageResource(R.drawable.loading_ok_icon);
                iv_loading.clearAnimation();
            }
            iv_loading.setVisibility(View.VISIBLE);
            except.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reFresh() {
        // Ends the pull-to-refresh spinner on every call, so a failed fetch still releases it.
        listhd.onRefreshComplete();

        // A null response leaves the empty-view animation running and the banner and footer
        // unchanged.
        if (discoverResponse != null) {
            if (animationDrawable != null)
                animationDrawable.stop();

            banner = discoverResponse.getBanner();
            if (banner != null) {
                getBannerData();
            }

            hdListAdapter.notifyDataSetChanged();
            loadAnimStatus(1);
        }
    }

    /**
     * Rebuilds one ImageView page and one indicator dot per banner item; the first dot starts as
     * current, matching the reset to page 0 below.
     */
    private void getBannerData() {
        if (banner != null) {
            List<Banner.BannerItems> bs = banner.getItems();
            DeLog.d(TAG, "banner is show,size=" + bs.size());
            // Old pages and dots are cleared first so a refresh does not append to the previous
            // set.
            views.clear();
            ll_dot.removeAllViews();
            for (int i = 0; i < bs.size(); i++) {
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setClickable(true);
                iv.setOnClickListener(new BannerClick(bs.get(i)));

                views.add(iv);
                try {
                    // A copy already saved under the app's image path is shown from disk;
                    // otherwise the URL is built from the banner's host part plus the item's file
                    // name.
                    String filename = AppContext.MY_IMAGE_SAVE_PATH + bs.get(i).getPic();
                    if (new File(filename).exists()) {
                        ImageLoader.getInstance().displayImage("file://" + filename, iv);
                    } else {
                        String url = "http://" + banner.getPicurl() + bs.get(i).getPic();
                        ImageLoader.getInstance().displayImage(url, iv);
                        DeLog.d(TAG, "url=" + url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ImageView iv_dot = new ImageView(this);
                iv_dot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                int space = UIHelper.dip2px(appCxt, 2.5f);
                iv_dot.setPadding(space, space, space, space);
                if (i == 0) {
                    iv_dot.setImageResource(R.drawable.page_now);
                } else {
                    iv_dot.setImageResource(R.drawable.page);
                }

                ll_dot.addView(iv_dot);
            }
            bannerAdapter.notifyDataSetChanged();
            // Keeps all pages alive; with one item this passes 0, which ViewPager raises to its
            // minimum of 1.
            vp_banner.setOffscreenPageLimit(bs.size() - 1);
            vp_banner.setCurrentItem(0);

            // Drops any pending tick before scheduling a new one, so refreshes never stack several
            // timers.
            handler.removeCallbacks(task);
            if (bs.size() > 0) {
                handler.postDelayed(task, BANNER_SCROLL_TIME);
            }
            DeLog.d(TAG, "banner is shown and update...");
        } else {
            view_banner.setVisibility(View.GONE);
            listhd.removeView(view_banner);
        }
    }

    private void getData() {
        // The argument only comes back as the task's result, which onPostExecute does not use.
        new FindListAsyncTask().execute(0);
    }

    @Override
    protected void onDestroy() {
        // Stops the rotation so task does not keep running and touching views after the activity
        // is gone.
        handler.removeCallbacks(task);
        super.onDestroy();
    }

    /**
     * Created on the thread that builds the activity, so task runs on that thread's looper.
     */
    Handler handler = new Handler();

    /**
     * Counter of automatic page changes, used modulo the dot count; the value is not reset when
     * the banner is rebuilt, and manual swipes do not change it.
     */
    int indexCurr = 0;
    private Runnable task = new Runnable() {

        public synchronized void run() {
            DeLog.d(TAG, "indexCurr=" + indexCurr);
            // Removes any other queued copy, e.g. one posted by the touch listener, then reposts
            // itself so exactly one tick stays pending.
            handler.removeCallbacks(task);
            handler.postDelayed(this, BANNER_SCROLL_TIME);
            // Shows the page for the current count, then increments; with three dots the ticks
            // show pages 0, 1, 2, 0 and so on.
            vp_banner.setCurrentItem((indexCurr++) % ll_dot.getChildCount());
        }
    };

    //banner翻页状态处理
    class MypageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int page) {
            try {
                for (int i = 0; i < ll_dot.getChildCount(); i++) {
                    ImageView dot = (ImageView) ll_dot.getChildAt(i);
                    if (i == page) {
                        dot.setImageResource(R.drawable.page_now);
                    } else {
                        dot.setImageResource(R.drawable.page);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class FindListAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        private List<T> newList;

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                discoverResponse = ApiClient.findRequest(appCxt);
                if (discoverResponse != null) {
                    List<Column> cols = discoverResponse.getColumn();
                    List<T> list = new ArrayList<>();
                    // A header string goes before the columns, and a second one goes before the
                    // groups only when there are groups, so the adapter receives one flat mixed
                    // list.
                    list.add((T) "官方栏目");
                    list.addAll((List<T>) cols);

                    List<GroupOffice> ls = discoverResponse.getGroup();
                    if (ls != null && ls.size() > 0) {
                        list.add((T) "分社");
                        list.addAll((List<T>) ls);
                    }
                    // Set only after the whole list is built; if the request fails or returns
                    // null, newList stays null and onPostExecute keeps the old rows.
                    newList = list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs on the main thread, so cs is changed where the adapter reads it; reFresh
            // follows even when nothing new arrived.
            if (newList != null) {
                cs.clear();
                cs.addAll(newList);
            }
            reFresh();
        }
    }

    /**
     * Opens the screen for one banner item; each case first calls AppManager.finishActivity with
     * the target class, then starts a new instance with FLAG_ACTIVITY_NEW_TASK.
     */
    class BannerClick implements View.OnClickListener {
        Banner.BannerItems bi;

        public BannerClick(Banner.BannerItems bs) {
            bi = bs;
        }

        @Override
        public void onClick(View v) {

            // Called with the tapped view and a 400 ms value before the item's type chooses the
            // target screen.
            SPUtil.delayedClick(v, 400);
            DeLog.d(TAG, "onSingleTouch,bi.getType()=" + bi.getType());
			/* 1.专题,2.帖子,3.外链,4.频道,5.视频 */
            switch (bi.getType()) {
                case 1:
                    AppManager.getAppManager().finishActivity(ActiveDetailActivity.class);
                    Intent it1 = new Intent(DiscoveryActivity.this, ActiveDetailActivity.class);
                    String tag_id = bi.getAttr();
                    String tag = bi.getName();
                    it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it1.putExtra("tag_id", tag_id);
                    it1.putExtra("tag", tag);
                    startActivity(it1);
                    break;
                case 2:
                    AppManager.getAppManager().finishActivity(PostDetailActivity.class);
                    Intent it2 = new Intent(DiscoveryActivity.this, PostDetailActivity.class);
                    // The item's attr must parse as an int here; otherwise parseInt throws
                    // NumberFormatException, which this method does not catch.
                    it2.putExtra("postId", Integer.parseInt(bi.getAttr()));
                    it2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it2);
                    break;
                case 3:
                    AppManager.getAppManager().finishActivity(WebActivity.class);
                    Intent it3 = new Intent(DiscoveryActivity.this, WebActivity.class);
                    it3.putExtra("url", bi.getAttr());
                    it3.putExtra("title", bi.getName());
                    it3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it3);
                    break;
                case 4:
                    AppManager.getAppManager().finishActivity(RadioActivity.class);
                    Intent it4 = new Intent(DiscoveryActivity.this, RadioActivity.class);
                    it4.putExtra("id", bi.getAttr());
                    it4.putExtra("title", bi.getName());
                    it4.putExtra("getcoldetails", "getdtart");
                    it4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it4);
                    break;
                case 5:
                    AppManager.getAppManager().finishActivity(VideoActivity.class);
                    Intent it5 = new Intent(DiscoveryActivity.this, VideoActivity.class);
                    String url = bi.getAttr();
                    it5.putExtra("url", url);
                    it5.putExtra("title", bi.getName());
                    // The id is the text after the last slash, e.g. "a/b/123" gives "123"; with no
                    // slash, lastIndexOf returns -1 and the whole string is used.
                    it5.putExtra("id", url.substring(url.lastIndexOf("/") + 1));
                    it5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it5);
                    break;
                // Unknown types do nothing on tap.
                default:
                    break;
            }
        }

    }
}
