/*
 * Shows one user's profile page: a header with avatar, name, post count and registration date,
 * above a pull-to-refresh list of that user's posts fetched page by page. The uid and username
 * come in as intent extras. initView builds the footer, header and adapter, and onResume then
 * calls loadData for page one while the list is empty. loadData either stops at the end marker "0"
 * or starts ListPostAsyncTask. Its background step stores the response in a shared field that
 * onPostExecute reads on the UI thread to fill the header, update nextPage, merge posts and set
 * the footer through loadAnimStatus.
 */
package com.synerix.intention.n2mine.page;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.CustemToast;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.dto.MinePageListResponse;
import com.synerix.intention.entity.Post;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2main.MainViewAdapter;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.n2mine.msg.ChatActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：指定用户中心
 */
public class MinePageActivity extends BaseActivity {

    public static final String TAG = MinePageActivity.class.getName();
    /**
     * Handed to MainViewAdapter along with the post list; this class uses it nowhere else.
     */
    public static final int requestCode=15127;
    private View rootView;
    private PullToRefreshListView mPullRefreshListView;
    private AnimationDrawable animationDrawable;
    private TextView emptyText;
    private ImageView iv_empty;
    /**
     * Footer row that shows a spinner while a page loads or an "all loaded" mark; loadAnimStatus
     * drives it.
     */
    private LinearLayout except;// 加载更多
    private TextView tvfoot;
    private ImageView iv_loading;
    private AppContext appContext;// 全局Context
    /**
     * Page number the next scroll-to-end load requests, taken from the last response's next_page;
     * "0" means the server has no more pages.
     */
    private String nextPage = "1";
    private MainViewAdapter adapter;
    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to redraw.
     * After an empty result it holds a single null entry as an "empty" marker.
     */
    private List<Post> minePosts = new ArrayList<Post>();
    private RelativeLayout rl_nav;
    private ImageButton ibtn_back;
    private TextView tv_top_nav;
    private String username;
    private String uid;
    private RelativeLayout rl_mine_page_head;
    private RelativeLayout rl_mine_page_head_1;
    private ImageView iv_mine_avatar;
    private TextView tv_mine_username;
    private TextView tv_mine_head_post_num;
    private TextView tv_mine_regsiter_time;
    private TextView tv_mine_page_head_line1;
    private Button btn_pri_msg;

    /**
     * Written by doInBackground on a worker thread and read by onPostExecute on the UI thread; it
     * holds only the most recent response.
     */
    MinePageListResponse minePageListRespone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in a field so initView can later set its background for night
        // or day mode.
        rootView = getLayoutInflater().inflate(R.layout.activity_mine_collection, null);
        overridePendingTransition(R.anim.left_in,0);
        setContentView(rootView);
        setSlideLeft(true);
        appContext = (AppContext) getApplication();
        // Both extras are read before initView, because the title bar shows username and the
        // header's message button compares against uid.
        username = getIntent().getStringExtra("username");
        uid = getIntent().getStringExtra("uid");

        initView();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // 列表为空时加载第一页
        if (minePosts.size() <= 0) {
            loadData("1");
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Sets the exit animation, mirroring the enter animation set in onCreate.
        overridePendingTransition(0,R.anim.right_out);
    }
    private void initHeadView(){
        rl_mine_page_head=(RelativeLayout) getLayoutInflater().inflate(R.layout.activity_minepage_head,null);
        rl_mine_page_head_1=(RelativeLayout) rl_mine_page_head.findViewById(R.id.rl_mine_page_head_1);
        iv_mine_avatar=(ImageView) rl_mine_page_head.findViewById(R.id.iv_mine_avatar);
        tv_mine_username=(TextView) rl_mine_page_head.findViewById(R.id.tv_mine_username);
        tv_mine_head_post_num=(TextView) rl_mine_page_head.findViewById(R.id.tv_mine_head_post_num);
        tv_mine_regsiter_time=(TextView) rl_mine_page_head.findViewById(R.id.tv_mine_regsiter_time);
        tv_mine_page_head_line1=(TextView) rl_mine_page_head.findViewById(R.id.tv_mine_page_head_line1);

        btn_pri_msg=(Button) rl_mine_page_head.findViewById(R.id.btn_pri_msg);
        // Not logged in: any open LoginActivity is finished and a fresh one is started. Logged in:
        // messaging your own uid only shows a toast; otherwise a ChatActivity opens for this uid
        // and username. NEW_TASK is set because the intents are built on the application context.
        btn_pri_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!appContext.isLogin()) {
                    AppManager.getAppManager().finishActivity(LoginActivity.class);
                    Intent it = new Intent(appContext, LoginActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } else {
                    User user = appContext.getUserInfo();
                    if (uid.equals(user.getUid())) {
                        CustemToast.makeText(appContext, R.drawable.me_warn_red, "不能和自己私信", null, Toast.LENGTH_SHORT);
                    } else {
                        AppManager.getAppManager().finishActivity(ChatActivity.class);
                        Intent it = new Intent(appContext, ChatActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.putExtra("uid",uid);
                        it.putExtra("username",username);
                        startActivity(it);
                    }
                }
            }
        });

        // Added as a non-selectable header; initView calls this before setAdapter, which older
        // ListView versions require for header views.
        mPullRefreshListView.getRefreshableView().addHeaderView(rl_mine_page_head,null, false);
    }
    /**
     * @描述：控件初始化与事件注册
     */
    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_n2post);
        emptyText = (TextView) findViewById(R.id.emptyText);
        mPullRefreshListView.setEmptyView(findViewById(R.id.empty));
        // 加载更多
        except = (LinearLayout) getLayoutInflater().inflate(R.layout.except, null);
        tvfoot = (TextView) except.findViewById(R.id.tv_except);
        tvfoot.setTextSize(12F);
        iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
        // The footer is attached hidden and before the adapter; loadAnimStatus shows it when a
        // later page loads or the end is reached.
        mPullRefreshListView.getRefreshableView().addFooterView(except, null, false);
        except.setVisibility(View.GONE);
        // Must run before the night-mode block below, which colours the header views created here.
        initHeadView();
        // 设置内容适配器
        adapter = new MainViewAdapter<Post>(appContext, MinePageActivity.this, minePosts,requestCode);
        mPullRefreshListView.setAdapter(adapter);
        // 设置事件监听
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The pull, release and refreshing labels are set again on every refresh, and then
                // page one is reloaded, which clears the list in onPostExecute.
                refreshView
                        .getLoadingLayoutProxy()
                        .setPullLabel(
                                appContext
                                        .getString(R.string.pull_to_refresh_pull_label));
                refreshView
                        .getLoadingLayoutProxy()
                        .setReleaseLabel(
                                appContext
                                        .getString(R.string.pull_to_refresh_release_label));
                refreshView
                        .getLoadingLayoutProxy()
                        .setRefreshingLabel(
                                appContext
                                        .getString(R.string.pull_to_refresh_refreshing_label));

                loadData("1");
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Requests whatever nextPage holds; when it is "0", loadData only stops the
                // refresh and makes no request.
                loadData(nextPage);
            }
        });

        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
        ibtn_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
        tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
        tv_top_nav.setText(username);
        ibtn_back.setVisibility(View.VISIBLE);
        ibtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        emptyText = (TextView) findViewById(R.id.emptyText);
        if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
            rootView.setBackgroundResource(R.color.night_bg);
            iv_empty.setImageResource(R.drawable.load_data_anim_night);
            emptyText.setTextColor(appContext.getResources().getColor(R.color.night_text));
            rl_nav.setBackgroundResource(R.color.bar_night);

            rl_mine_page_head_1.setBackgroundResource(R.color.night_item_bg);
            tv_mine_username.setTextColor(getResources().getColor(R.color.biaoqian));
            tv_mine_head_post_num.setTextColor(getResources().getColor(R.color.night_text));
            tv_mine_regsiter_time.setTextColor(getResources().getColor(R.color.night_text));
            tv_mine_page_head_line1.setBackgroundResource(R.color.night_line_deep);

        } else {
            rootView.setBackgroundResource(R.color.gray_bg);
            iv_empty.setImageResource(R.drawable.load_data_anim);
            emptyText.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
            rl_nav.setBackgroundResource(R.color.bar_light);

            rl_mine_page_head_1.setBackgroundResource(R.color.white);
            tv_mine_username.setTextColor(getResources().getColor(R.color.tini_black));
            tv_mine_head_post_num.setTextColor(getResources().getColor(R.color.biaoqian));
            tv_mine_regsiter_time.setTextColor(getResources().getColor(R.color.biaoqian));
            tv_mine_page_head_line1.setBackgroundResource(R.color.gray_line_in_gray);
        }

        // The animation is fetched and started only after the mode-specific image has been chosen
        // above, so it plays the chosen one.
        animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
        animationDrawable.start();
    }

    /**
     * @描述：加载指定页，"0" 表示已无更多数据
     */
    public void loadData(String page) {
        // Page "0" is the end marker. The "all loaded" footer is shown unless the list is exactly
        // the single null marker: [null] means an empty user, so the footer stays hidden.
        if ("0".equals(page)) {
            if (minePosts.size() != 1 || minePosts.get(0) != null) {
                loadAnimStatus(1);
            }
            mPullRefreshListView.onRefreshComplete();
        } else {
            // Page one gets no footer spinner, since the pull-to-refresh header already shows
            // progress; later pages show the rotating footer.
            if (!"1".equals(page)) {
                loadAnimStatus(0);
            }
            new ListPostAsyncTask().execute(page);
        }
    }


    /**
     * @描述：加载更多状态
     */
    public void loadAnimStatus(int flag) {
        // Both views are made visible first. Then -1 hides the footer, 0 shows the rotating
        // refreshing state, and 1 shows the static "all loaded" icon. Any other flag leaves the
        // footer visible with its previous text.
        iv_loading.setVisibility(View.VISIBLE);
        except.setVisibility(View.VISIBLE);
        if (flag == -1) {
            iv_loading.clearAnimation();
            except.setVisibility(View.GONE);
        } else if (flag == 0) {
            tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
            iv_loading.setImageResource(R.drawable.grayarrow);
            Animation anim_load = AnimationUtils.loadAnimation(this,
                    R.anim.rotate_cycle);
            iv_loading.startAnimation(anim_load);
        } else if (flag == 1) {
            tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
            iv_loading.setImageResource(R.drawable.loading_ok_icon);
            iv_loading.clearAnimation();
        }
    }

    /**
     * 设置用户信息显示
     * @param mineInfo
     */
    public void setHeadInfo(MinePageListResponse.MineInfo mineInfo){
        ImageLoader.getInstance().displayImage(mineInfo.getAvatar(), iv_mine_avatar,appContext.getAvatarOption());
        tv_mine_username.setText(mineInfo.getUser());
        tv_mine_head_post_num.setText(Html.fromHtml("已发布<font color='#47b0ed'> "+mineInfo.getArtnum()+"</font> 条内容"));
        // regtime holds seconds, so it is multiplied by 1000 to get milliseconds before
        // formatting; for example "1500" becomes 1500000.
        String registerTime= SPUtil.parseToYYYY_MM_dd(Long.parseLong(mineInfo.getRegtime()) * 1000L);
        tv_mine_regsiter_time.setText(Html.fromHtml("<font color='#47b0ed'> "+registerTime+"</font> 注册"));
    }


    /**
     * @描述：异步请求用户post列表，内部类
     */
    class ListPostAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Builds the path from uid and page; uid "42" and page "3" give "/42/3". Any exception
            // leaves the shared response null, and onPostExecute treats that as a failed load.
            String url = "/"+uid+"/" + params[0];
            try {
                minePageListRespone = ApiClient.minePageRequest(appContext,url);
            } catch (Exception e) {
                minePageListRespone = null;
                e.printStackTrace();
            }
            // The page is returned so onPostExecute knows whether this was page one and the list
            // must be cleared.
            return params[0];
        }

        @Override
        protected void onPostExecute(String page) {
            super.onPostExecute(page);
            // The refresh is ended before any result is checked, so the pull header also closes on
            // errors.
            mPullRefreshListView.onRefreshComplete();
            if (minePageListRespone != null) {
                if (StringUtil.isEmpty(minePageListRespone.getError())) {
                    //设置个人信息显示
                    MinePageListResponse.MineInfo mineInfo=minePageListRespone.getInfo();
                    if(mineInfo!=null){
                        setHeadInfo(mineInfo);
                    }
                    // nextPage is replaced even when it comes back empty; the footer is updated
                    // only for a non-empty value, "0" giving the "all loaded" state and anything
                    // else the loading state.
                    nextPage = minePageListRespone.getNext_page();
                    if (!StringUtil.isEmpty(nextPage)) {
                        loadAnimStatus("0".equals(nextPage) ? 1 : 0);
                    } else {
                        DeLog.d(TAG,"我也是醉了，你在给我返回空的页脚试试！！！看我不打死你这艾斯比...");
                    }
                    List<Post> posts = minePageListRespone.getItems();
                    if (posts != null) {
                        if ("1".equals(page)) {
                            minePosts.clear();
                        }
                        // Entries equal to incoming posts are removed before appending, so a post
                        // that reappears across pages shows once, at its newest position; this
                        // depends on Post's equals.
                        minePosts.removeAll(posts);
                        minePosts.addAll(posts);
                        // An empty page adds the null marker that loadData and onResume check for,
                        // and hides the footer.
                        if (posts.size() <= 0) {
                            minePosts.add(null);
                            loadAnimStatus(-1);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-empty error string from the server is shown as a toast and the footer
                    // is hidden; the list and nextPage are left unchanged.
                    CustemToast.makeText(appContext,R.drawable.me_warn_red, minePageListRespone.getError(), null, Toast.LENGTH_LONG);
                    loadAnimStatus(-1);
                }
            } else {
                CustemToast.makeText(appContext,R.drawable.me_warn_red, "数据获取失败", null, Toast.LENGTH_LONG);
                loadAnimStatus(-1);
            }
        }
    }
}
