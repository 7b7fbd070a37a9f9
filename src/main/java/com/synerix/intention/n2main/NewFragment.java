/*
 * Shows a pull-to-refresh list of posts backed by the shared IntentionData.freshPostV2 list and
 * loads pages on a background task. Pulling down requests the first page, and reaching the last
 * row requests the page named by nextPage. Each result comes back as a message to listPostHandler,
 * which merges the items into the shared data, stores the next page token and refreshes the
 * adapter. isLoading is set when a request starts and cleared in onPostExecute. Swipes, finished
 * loads and setGoTop send codes 1, 2 and 3 to a show-bar handler taken from the application
 * context.
 */
package com.synerix.intention.n2main;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.ListResponse;
import com.synerix.intention.ui.base.BaseFragment;

@SuppressLint("ValidFragment")
public class NewFragment extends BaseFragment {

    /**
     * List type 7 is passed both to the adapter and to IntentionData.handlePost, tying this screen
     * to one slot of the shared data.
     */
    private static int listType = 7;
    private static final String TAG = NewFragment.class.getName();
    private Handler showbarHandler;
    private PullToRefreshListView mPullRefreshListView;

    private MainViewAdapter adapter;// 分类的adapter

    private AppContext mAppContext;// 全局Context

    private TextView tvfoot;// 底部栏

    private int pageIndex = 1;
    /**
     * Token appended to "/list" for the next page, where "0" means no more pages. It starts empty,
     * so a load-more before any result requests plain "/list".
     */
    private String nextPage = "";
    private boolean isLoading = false;
    private AnimationDrawable animationDrawable;
    private ImageView iv_empty;
    private TextView emptyText;

    /**
     * Runs on the main thread and receives the task's codes: 0 before a request (no action), 2 for
     * success, 3 for a server error or no response, and 4 for an exception.
     */
    private Handler listPostHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        break;
                    case 2:
                        // msg.arg1 carries the location code, 1 for a pull-down refresh and 3 for
                        // a load-more, so handlePost can decide how to merge the items.
                        IntentionData.handlePost(((ListResponse) msg.obj).getItems(), listType, msg.arg1);
                        nextPage = ((ListResponse) msg.obj).getNext_page();
                        // 关闭下拉刷新提示
                        mPullRefreshListView.onRefreshComplete();
                        adapter.notifyDataSetChanged();

                        // 发送广播，刷新main头上的消息数字
                        Intent it2 = new Intent("main.have.msg");
                        it2.putExtra("hasMsg", false);
                        mAppContext.sendBroadcast(it2);

                        break;
                    case 3:
                        // 关闭下拉刷新提示
                        mPullRefreshListView.onRefreshComplete();
                        // msg.obj holds the server's error text, or null when that text was empty
                        // or no response came; only non-null text is shown.
                        if (msg.obj != null) {
                            UIHelper.ToastMessage(mAppContext, (String) msg.obj);
                        }
                        break;
                    case 4:
                        // 关闭下拉刷新提示
                        mPullRefreshListView.onRefreshComplete();
                        UIHelper.ToastMessage(mAppContext, "服务器请求失败");
                        break;
                    default:
                        mPullRefreshListView.onRefreshComplete();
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

    ViewGroup container;
    View view;
    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context is cached once and kept when the view is re-created.
        if (mAppContext == null) {
            mAppContext = (AppContext) getActivity().getApplicationContext();
        }
        // Must be non-null before any swipe or finished load, because those paths send to it
        // without checking.
        showbarHandler = mAppContext.getShowbarHandler();
        this.inflater = inflater;
        this.container = container;

        View view = inflater.inflate(R.layout.lay1, container, false);
        /* 初始化上下刷新Listview界面 */
        // 初始化PullToRefreshListView
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_n2post);
        mPullRefreshListView.setEmptyView(view.findViewById(R.id.empty));

        // Footer with a rotating arrow and refreshing text, added as a non-selectable row that
        // stays below the list.
        LinearLayout tvllfoot = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.except, null);
        tvfoot = (TextView) tvllfoot.findViewById(R.id.tv_except);
        tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
        tvfoot.setTextSize(12);
        iv_loading = (ImageView) tvllfoot.findViewById(R.id.iv_loading);
        iv_loading.setVisibility(View.VISIBLE);
        iv_loading.setImageResource(R.drawable.grayarrow);
        Animation anim_load = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_cycle);

        iv_loading.startAnimation(anim_load);

        mPullRefreshListView.getRefreshableView().addFooterView(tvllfoot, null, false);

        // 下拉刷新时
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy()
                        .setPullLabel(mAppContext.getString(R.string.pull_to_refresh_pull_label));
                refreshView.getLoadingLayoutProxy()
                        .setReleaseLabel(mAppContext.getString(R.string.pull_to_refresh_release_label));
                refreshView.getLoadingLayoutProxy()
                        .setRefreshingLabel(mAppContext.getString(R.string.pull_to_refresh_refreshing_label));
                // 加载数据
                getHotPost(1, 1, 1);

            }
        });

        mPullRefreshListView.getRefreshableView().setClickable(true);

        // 加载更多, 滑动到最低端，加载更多
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Skips while a request is running; isLoading is cleared only in onPostExecute.
                if (!isLoading) {
                    getHotPost(-1, 1, 3);
                }
            }

        });

        // 上下滑动栏的处理
        mPullRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up are used, so a swipe is measured from press to release; moves
                // of 5 pixels or less, or more sideways than vertical, send nothing.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        offsetX = event.getX() - startX;
                        offsetY = event.getY() - startY;

                        // Example: down at y=400 and up at y=380, with 3 pixels of sideways
                        // motion, gives offsetY -20, an upward vertical swipe, so code 1 is sent.
                        if (Math.abs(offsetX) < Math.abs(offsetY)) {

                            if (offsetY < -5) {
                                // 上滑
                                showbarHandler.sendEmptyMessage(1);
                            } else if (offsetY > 5) {
                                // 下滑
                                showbarHandler.sendEmptyMessage(2);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the list, so scrolling still works.
                return false;
            }
        });

        // The adapter reads the shared list directly, so notifyDataSetChanged after handlePost is
        // what shows new items.
        adapter = new MainViewAdapter(mAppContext, getActivity(), IntentionData.freshPostV2, listType);

        mPullRefreshListView.setAdapter(adapter);
        iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
        emptyText = (TextView) view.findViewById(R.id.emptyText);

        return view;
    }

    private ImageView iv_loading;

    private void getHotPost(int pageIndex, int cycle, int location) {
        // Page 1 always loads; other pages load only while nextPage is non-null and not "0". The
        // pageIndex field records only non-first requests, which is -1 for a load-more.
        if (pageIndex == 1 || (this.nextPage != null && !this.nextPage.equals("0"))) {
            if (pageIndex != 1) {
                this.pageIndex = pageIndex;
            }
            isLoading = true;
            // The parameters arrive in doInBackground in this order: type, page, cycle, location.
            new ListPostAsyncTask().execute(listType, pageIndex, cycle, location);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chooses the empty-list animation and text color by night mode on every resume; the
        // drawable must be an animation list, since it is cast to AnimationDrawable.
        if (AppConfig.getAppConfig(mAppContext).isNight_mode_flag()) {
            iv_empty.setImageResource(R.drawable.load_data_anim_night);
            emptyText.setTextColor(mAppContext.getResources().getColor(R.color.night_text));
        } else {
            iv_empty.setImageResource(R.drawable.load_data_anim);
            emptyText.setTextColor(mAppContext.getResources().getColor(R.color.biaoqian));
        }
        animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hands the refreshing state to the library and does nothing before the view exists.
     */
    public void setRefresh(boolean doScroll) {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.setRefreshing(doScroll);
        }
    }

    /**
     * Jumps to the first row and sends code 2, the same code a downward swipe sends.
     */
    public void setGoTop() {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.getRefreshableView().setSelection(0);
        }

        if (showbarHandler != null) {
            showbarHandler.sendEmptyMessage(2);
        }
    }

    public MainViewAdapter getAdapter() {
        return adapter;
    }

    private class ListPostAsyncTask extends AsyncTask<Integer, Void, Void> {
        ListResponse response = null;
        /**
         * Obtained when the task is constructed and filled in the background; each task sends its
         * one message once.
         */
        Message msg = listPostHandler.obtainMessage();
        int type;
        int page;
        int cycle;
        int location;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listPostHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            type = params[0];
            page = params[1];
            cycle = params[2];
            location = params[3];

            String url;
            // -1 marks a load-more and uses the stored page token; any other page requests
            // "/list/new/" plus cycle, so page 1 with cycle 1 gives "/list/new/1".
            if (page == -1) {
                url = "/list" + nextPage;
            } else {
                url = "/list/new/" + cycle;
            }

            try {
                response = mAppContext.listRequest(mAppContext, url);

                if (response != null) {
                    // Success requires the ok field to equal "1"; anything else, including null,
                    // is treated as a server error.
                    if (response.getOk() != null && "1".equals(response.getOk())) {
                        msg.what = 2;
                        msg.arg1 = location;
                        msg.obj = response;
                    } else {
                        msg.what = 3;// 服务端返回错误
                        msg.obj = StringUtils.isEmpty(response.getError()) ? null : response.getError();
                    }
                    // The empty-list animation stops only when some response arrived; a null
                    // response or an exception leaves it running.
                    if (animationDrawable != null)
                        animationDrawable.stop();
                } else {
                    msg.what = 3;// 没有返回结果
                    msg.obj = null;
                }

                listPostHandler.sendMessage(msg);
                // Code 3 goes to the show-bar handler after every finished request, whether it
                // succeeded or failed.
                showbarHandler.sendEmptyMessage(3);

            } catch (Exception e) {
                e.printStackTrace();
                msg.what = 4;// 请求异常
                msg.obj = e;
                listPostHandler.sendMessage(msg);
                showbarHandler.sendEmptyMessage(3);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground, so it clears isLoading and ends the
            // refresh indicator even when the request failed.
            isLoading = false;

            mPullRefreshListView.onRefreshComplete();
        }

        ;
    }
}
