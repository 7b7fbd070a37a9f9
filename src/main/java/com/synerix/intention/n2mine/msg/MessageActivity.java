/*
 * Shows the signed-in user's inbox as a pull-to-refresh list that merges pages fetched from the
 * server with messages kept in a local content provider. The list msgLists is the shared source
 * for the adapter: MsgsAsyncTask fills it from the network, getMsgFromDB folds in stored rows for
 * the current uid that are not flagged deleted, and read or delete actions write through
 * saveMsgToDB, which re-reads the store afterward. Rows can be flung left to reveal a trash
 * button. A tap marks a message read on the server on a worker thread, then opens a radio, video
 * or post screen by message type. Network calls run off the main thread, while list and database
 * changes happen on it, with hd posting results back.
 */
package com.synerix.intention.n2mine.msg;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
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
import com.synerix.intention.R;
import com.synerix.intention.common.CustemToast;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.db.entity.DBMsg;
import com.synerix.intention.discovery.n2find.radio.RadioActivity;
import com.synerix.intention.discovery.n2find.video.VideoActivity;
import com.synerix.intention.dto.BaseResponse;
import com.synerix.intention.dto.MsgResponse;
import com.synerix.intention.dto.MsgResponse.MsgItem;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的->站内信.<br>
 * 消息对象分为两个部分：一部分是界面对象，另外一部分是数据持久化的对象.<br>
 * 消息对应于服务器消息发布者的属性为：type 3：电台、4：视频，其余跳往帖子
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = MessageActivity.class.getName();
    private ImageButton ibtn_back;
    private ImageButton ibtn_recycle;
    private TextView tv_top_nav;// principle navigation text

    /**
     * Server status values: a message whose status equals "0" is drawn as unread; any other value,
     * "1" included, is drawn as read.
     */
    public static final String STATUS_UNREAD_MSG = "0";
    public static final String STATUS_READ_MSG = "1";


    AppContext appCxt;
    /**
     * Holds the most recent query result from getMsgFromDB; each call replaces it with a new
     * cursor.
     */
    Cursor cursor;// 游标对象

    private PullToRefreshListView lv_msg;// 消息列表
    private TextView emptyText;

    /**
     * Last successful server page; getMsgFromDB also uses it as the enclosing instance needed to
     * create MsgItem objects, and creates an empty one if none exists yet.
     */
    private MsgResponse msgResponse;// 消息响应类

    /**
     * Backing list of the adapter; every add, remove or clear happens on the main thread and is
     * followed by notifyDataSetChanged so the ListView matches it.
     */
    private List<MsgItem> msgLists = new ArrayList<MsgItem>();// 消息类实例数组

    /**
     * Footer row holding the loading spinner and the all-loaded label; it is added below as a
     * non-selectable footer and shown by loadAnimStatus.
     */
    private LinearLayout except;
    private TextView tvfoot;
    private ImageView iv_loading;
    private ImageView iv_empty;
    private AnimationDrawable animationDrawable;

    private RelativeLayout rl_nav;

    /**
     * Cache of stored messages for the current uid without the delete flag, rebuilt from scratch
     * on each getMsgFromDB call and merged in after server items.
     */
    private List<MsgItem> MsgsMap = new ArrayList<MsgItem>();// 从数据库取出的跟表一致的消息列表

    /**
     * Modes for loadAnimStatus: AUTO_STATUS shows the spinning loading footer, SELECT_ALL shows
     * the all-loaded footer.
     */
    public static final int AUTO_STATUS = 0;// 加载状态
    public static final int SELECT_ALL = 1;
    int tip_del_all = 0;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it from
     * worker threads run on the UI thread.
     */
    Handler hd = new Handler();

    /**
     * 初始化应用程序上下文
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since a window feature can no longer be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        try {

            appCxt = (AppContext) getApplicationContext();
            View v = getLayoutInflater().inflate(R.layout.activity_mine_message, null);
            setContentView(v);
            // Plays the left_in slide as the entry transition; onPause sets the matching right_out
            // exit.
            overridePendingTransition(R.anim.left_in, 0);

            // Runs before any view lookup, so msgLists already holds stored messages when the
            // adapter is attached below; appCxt must be set first because the read filters by its
            // user.
            getMsgFromDB();

            // 主要的控件功能化
            rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
            ibtn_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
            ibtn_recycle = (ImageButton) findViewById(R.id.ibtn_nav_right);
            tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);

            tv_top_nav.setText(R.string.sys_msg);
            // 初始化顶部导航条
            ibtn_back.setVisibility(View.VISIBLE);
            ibtn_recycle.setVisibility(View.VISIBLE);
            ibtn_recycle.setImageResource(R.drawable.press_msg_delete);

            ibtn_back.setOnClickListener(this);
            ibtn_recycle.setOnClickListener(this);

            //底部加载动画相关
            lv_msg = (PullToRefreshListView) findViewById(R.id.lv_messages);

            // The footer is inflated once and hidden until loadAnimStatus shows it; passing false
            // to addFooterView keeps it from being selectable.
            except = (LinearLayout) getLayoutInflater().inflate(R.layout.except, null);
            tvfoot = (TextView) except.findViewById(R.id.tv_except);
            tvfoot.setTextSize(12);
            iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
            except.setVisibility(View.GONE);
            lv_msg.getRefreshableView().addFooterView(except,
                    null, false);
            // Pull-down always reloads page 1, which makes MsgsAsyncTask clear the list before
            // adding the fresh page.
            lv_msg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                    refreshView.getLoadingLayoutProxy().setPullLabel(
                            appCxt.getString(R.string.pull_to_refresh_pull_label));
                    refreshView.getLoadingLayoutProxy()
                            .setReleaseLabel(
                                    appCxt.getString(R.string.pull_to_refresh_release_label));
                    refreshView
                            .getLoadingLayoutProxy()
                            .setRefreshingLabel(
                                    appCxt.getString(R.string.pull_to_refresh_refreshing_label));

                    loadMsg(1);

                }
            });

            lv_msg.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                @Override
                public void onLastItemVisible() {
                    // nextPage starts at 1 and is replaced by the server's next_page after each
                    // load; when that value is 0, loadMsg shows the all-loaded footer instead of
                    // requesting.
                    loadMsg(nextPage);
                }
            });

            // The list shows the R.id.empty view whenever the adapter count is zero, which is
            // where the loading animation and later the no-message image appear.
            lv_msg.setEmptyView(findViewById(R.id.empty));
            lv_msg.setAdapter(msgAdapter);


            iv_empty = (ImageView) findViewById(R.id.iv_empty);

            emptyText = (TextView) findViewById(R.id.emptyText);

            // The theme is read once here for the screen; each list row reads the night flag again
            // in getView.
            if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
                // 夜间模式

                v.setBackgroundColor(getResources().getColor(R.color.night_bg));
                iv_empty.setImageResource(R.drawable.load_data_anim_night);
                emptyText.setTextColor(appCxt.getResources().getColor(R.color.night_text));
                rl_nav.setBackgroundResource(R.color.bar_night);
            } else {
                v.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                iv_empty.setImageResource(R.drawable.load_data_anim);
                emptyText.setTextColor(appCxt.getResources().getColor(R.color.biaoqian));
                rl_nav.setBackgroundResource(R.color.bar_light);
            }

            // The cast expects both theme drawables set above to be frame animations; any
            // exception in onCreate lands in the catch below and skips the remaining setup.
            animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
            animationDrawable.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so coming back from a detail screen reloads page 1;
        // without a login the user is sent to LoginActivity and nothing is loaded.
        if (!appCxt.isLogin()) {//登录后才能获取消息
            UIHelper.ToastForNotLogin(appCxt);
            Intent intent = new Intent(MessageActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            loadMsg(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the right_out slide as the transition when leaving this screen.
        overridePendingTransition(0, R.anim.right_out);
    }

    /**
     * 消息列表适配器.
     * <p/>
     * 区分已读/未读状态，左滑显示删除按钮.
     */
    private BaseAdapter msgAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // An empty list also hides the load footer, so no spinner or all-loaded label is left
            // under the empty view.
            if (msgLists.size() <= 0) {
                except.setVisibility(View.GONE);
            }
            return msgLists.size();
        }

        @Override
        public Object getItem(int position) {
            return msgLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position in msgLists.
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {

            final MsgItem mi = msgLists.get(position);

            ViewHolderItem vhi;
            try {

                // Holder pattern: a new row caches its child views in a ViewHolderItem stored as
                // the view's tag, and a recycled row reuses it.
                if (v == null) {
                    vhi = new ViewHolderItem();

                    v = getLayoutInflater().inflate(R.layout.activity_mine_message_item, null);
                    vhi.ibtn_trash = (ImageButton) v.findViewById(R.id.ibtn_trash);
                    vhi.rl_title = (RelativeLayout) v.findViewById(R.id.rl_title);
                    vhi.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
                    vhi.tv_sender = (TextView) v.findViewById(R.id.tv_sender);
                    vhi.tv_date = (TextView) v.findViewById(R.id.tv_date);
                    vhi.iv_mark_flag = (ImageView) v.findViewById(R.id.iv_mark_flag);
                    vhi.tv_content = (TextView) v.findViewById(R.id.tv_content);

                    vhi.tv_separator = (TextView) v.findViewById(R.id.tv_separator);
                    vhi.tv_separator_1 = (TextView) v.findViewById(R.id.tv_separator_1);
                    vhi.tv_separator_2 = (TextView) v.findViewById(R.id.tv_separator_2);
                    vhi.tv_separator_3 = (TextView) v.findViewById(R.id.tv_separator_3);

                    v.setTag(vhi);
                } else {

                    vhi = (ViewHolderItem) v.getTag();
                }


                // 分割线

                if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
                    vhi.tv_separator.setBackgroundResource(R.color.night_bg);
                    vhi.tv_separator_1.setBackgroundResource(R.color.night_bg);
                    vhi.tv_separator_2.setBackgroundResource(R.color.night_line_deep);
                    vhi.tv_separator_3.setBackgroundResource(R.color.night_line_deep);


                    vhi.rl_title.setBackgroundResource(R.color.night_item_bg);

                    vhi.tv_sender.setTextColor(getResources().getColor(R.color.night_text));
                    vhi.tv_date.setTextColor(getResources().getColor(R.color.night_text));
                } else {
                    vhi.tv_separator.setBackgroundResource(R.color.gray_bg);
                    vhi.tv_separator_1.setBackgroundResource(R.color.gray_bg);
                    vhi.tv_separator_2.setBackgroundResource(R.color.gray_line_in_gray);
                    vhi.tv_separator_3.setBackgroundResource(R.color.gray_line_in_gray);


                    vhi.rl_title.setBackgroundResource(R.color.white);
                    vhi.tv_sender.setTextColor(getResources().getColor(R.color.biaoqian));
                    vhi.tv_date.setTextColor(getResources().getColor(R.color.biaoqian));
                }

                // 设置头像
                ImageLoader.getInstance().displayImage(
                        "http://avatar.app.example/avatar/" + mi.getFrom() + ".jpg", vhi.iv_icon,
                        appCxt.getAvatarOption());

                vhi.tv_sender.setText(mi.getFromuser());

                // 复用的条目若处于左滑状态，则复位
                if (vhi.slide_left_flag) {
                    TranslateAnimation tlanim = new TranslateAnimation(0, 0, 0, 0);
                    tlanim.setFillAfter(true);
                    tlanim.setDuration(0);
                    vhi.rl_title.startAnimation(tlanim);
                    vhi.slide_left_flag = false;
                }

                // 设置时间
                try {
                    // The server time is in seconds; it is multiplied by 1000 for getInterValTime,
                    // so "120" becomes 120000 ms.
                    long time = Long.parseLong(mi.getTime());
                    String date = SPUtil.getInterValTime(time * 1000, "");
                    vhi.tv_date.setText(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A non-numeric or null time raises here and reaches the outer catch of
                    // getView, which logs it and returns the row with only the fields set so far.
                    throw new IllegalArgumentException("服务器抽筋了，返回的时间参数有问题...");
                }

                // 设置信息内容
                vhi.tv_content.setText(mi.getContent());
                // Only status "0" gets the unread color and mark; anything else, including null,
                // is shown as read.
                if (STATUS_UNREAD_MSG.equals(mi.getStatus())) {
                    if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
                        vhi.tv_content.setTextColor(getResources().getColor(R.color.night_text_h));
                    } else {
                        vhi.tv_content.setTextColor(Color.BLACK);
                    }
                    vhi.iv_mark_flag.setVisibility(View.VISIBLE);

                } else {
                    if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
                        vhi.tv_content.setTextColor(getResources().getColor(R.color.night_text));
                    } else {
                        vhi.tv_content.setTextColor(getResources().getColor(R.color.biaoqian));
                    }

                    // The mark is hidden again on read rows because a recycled view keeps its last
                    // visibility.
                    vhi.iv_mark_flag.setVisibility(View.GONE);
                }

                // A fresh listener and detector replace the adapter fields on each bind; every
                // row's touch handler uses whichever pair is current and first points the listener
                // at the touched row's holder and position.
                igl = new ItemGestureListener();
                gd = new GestureDetector(igl);

                v.setClickable(true);
                v.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        igl.setViewHolder((ViewHolderItem) v.getTag(), position);
                        // Returning the detector's result lets it consume the events it recognizes
                        // as a fling or a tap.
                        return gd.onTouchEvent(event);
                    }
                });

                // Tapping the revealed trash button plays a 400 ms slide right by the parent's
                // width with a fade to 0.1 alpha, while delMsgs runs at once rather than after the
                // animation ends.
                vhi.ibtn_trash.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {// 删除触发的动画

                        TranslateAnimation tlanim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT,
                                1.0f, Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);

                        AlphaAnimation aanim = new AlphaAnimation(1.0f, 0.1f);

                        AnimationSet as = new AnimationSet(false);
                        as.addAnimation(tlanim);
                        as.addAnimation(aanim);
                        as.setDuration(400);
                        view.startAnimation(as);
                        delMsgs(position);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }

        // Shared across rows through the touch handler in getView; last_vhi is the row most
        // recently flung, so a fling on another row can close it.
        ItemGestureListener igl;
        GestureDetector gd;
        ViewHolderItem last_vhi;

        // Per-row view cache kept as the row's tag; slide_left_flag travels with the recycled
        // view, which is why getView resets it.
        class ViewHolderItem {
            // 删除按钮
            ImageButton ibtn_trash;
            // entity
            RelativeLayout rl_title;
            ImageView iv_icon;
            TextView tv_sender;
            TextView tv_date;
            ImageView iv_mark_flag;
            TextView tv_content;

            // 分割线
            TextView tv_separator;
            TextView tv_separator_1;
            TextView tv_separator_2;
            TextView tv_separator_3;

            boolean slide_left_flag;// 是否向左拖动了控件flag
        }

        class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

            ViewHolderItem vhi;
            int position;

            /**
             * Horizontal slide distance in pixels for opening and closing a row, 44 dp converted
             * for the screen density.
             */
            int dist = UIHelper.dip2px(MessageActivity.this, 44);

            /**
             * Called on each touch before the detector sees the event, so onFling and
             * onSingleTapUp act on the row being touched; it also stores Boolean false as the
             * title's tag.
             */
            public void setViewHolder(ViewHolderItem vhi, int position) {
                this.vhi = vhi;
                this.position = position;
                vhi.rl_title.setTag(Boolean.valueOf(false));

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {

                // Negative means the finger moved left; for example a fling from x=300 to x=180
                // gives -120, which opens a closed row.
                float distanceX = e2.getX() - e1.getX();
                DeLog.d(TAG, "onFling,distanceX=" + distanceX);
                // 上一个左滑的条目复位
                if (last_vhi != null) {
                    if (vhi.rl_title != last_vhi.rl_title) {
                        if (last_vhi.slide_left_flag) {
                            DeLog.d(TAG, "last_rl_title slip right...");
                            TranslateAnimation tlanim1 = new TranslateAnimation(-dist, 0, 0, 0);
                            tlanim1.setFillAfter(true);
                            tlanim1.setDuration(200);
                            last_vhi.rl_title.startAnimation(tlanim1);
                            last_vhi.slide_left_flag = false;
                        }
                    }

                }

                // Opens only a closed row; a fling on a row that is already open, in either
                // direction, falls to the branch below and closes it.
                if (distanceX < 0 && !vhi.slide_left_flag) {// 向左移动后

                    vhi.ibtn_trash.setVisibility(View.VISIBLE);
                    TranslateAnimation tlanim = new TranslateAnimation(0, -dist, 0, 0);
                    tlanim.setFillAfter(true);
                    tlanim.setDuration(200);
                    vhi.rl_title.startAnimation(tlanim);
                    vhi.slide_left_flag = true;

                } else if (vhi.slide_left_flag) {// 向右移动一次后
                    TranslateAnimation tlanim = new TranslateAnimation(-dist, 0, 0, 0);
                    tlanim.setFillAfter(true);
                    tlanim.setDuration(200);
                    vhi.rl_title.startAnimation(tlanim);
                    // The trash button is hidden after 200 ms, the same length as the closing
                    // slide, so it stays visible until the title covers it.
                    vhi.ibtn_trash.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            vhi.ibtn_trash.setVisibility(View.GONE);
                        }
                    }, 200);

                    vhi.slide_left_flag = false;
                }

                last_vhi = vhi;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // The row is restyled as read at once, before the server confirms the status
                // change.
                final MsgItem mi = msgLists.get(position);
                DeLog.d(TAG, "onSingleTapUp,status = " + mi.getStatus() + ",tag_id=" + mi.getTag_id());

                if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
                    vhi.tv_content.setTextColor(getResources().getColor(R.color.night_text));
                } else {
                    vhi.tv_content.setTextColor(getResources().getColor(R.color.biaoqian));
                }

                vhi.iv_mark_flag.setVisibility(View.GONE);

                // The DBMsg copy carries delete flag "false" and is the object written back to the
                // store once the server accepts the read mark.
                final DBMsg msg = new DBMsg(mi, "false");
                    // An empty tag_id only shows a toast; no read request is sent and no screen
                    // opens.
                    if (StringUtils.isEmpty(msg.getTag_id())) {// 没数据
                        DeLog.d(TAG,
                                "zha zha,为毛出现‘’的字符串类型的tag_id（帖子id）,如果帖子被删，应该返回0，+q关进小黑屋吧...");
                        UIHelper.ToastMessage(appCxt, "该帖已被系统删除");
                    } else {

                        // tag_id is the id handed to the target screen below, as an int for posts
                        // and as a string extra for radio and video.
                        final int tag_id = Integer.parseInt(msg.getTag_id());

                        // The read mark is sent on a plain worker thread; only a response with a
                        // non-empty ok field marks the copy as read, and the save plus adapter
                        // refresh are posted to hd so they run on the main thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    User user = appCxt.getUserInfo();
                                    HashMap<String, Object> params = new HashMap<String, Object>();
                                    params.put("pass", user.getPass());
                                    params.put("user", user.getUser());
                                    params.put("uid", user.getUid());
                                    params.put("token", user.getToken());
                                    params.put("id", msg.getId());

                                    DeLog.d(TAG, "id=" + msg.getId());
                                    BaseResponse br = ApiClient.setMsgStatuRequest(appCxt, params);
                                    if (br != null && !StringUtils.isEmpty(br.getOk())) {
                                        msg.setStatus("1");// 设置已读
                                        hd.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                saveMsgToDB(msg, msg.getId());
                                                msgAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        DeLog.d(TAG, "save the msg is read...");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();

                        // Navigation does not wait for the read request; it depends only on tag_id
                        // being positive and on the type: "1" stays here, "3" opens RadioActivity,
                        // "4" opens VideoActivity, anything else opens the post detail. For
                        // example type "4" with tag_id 57 starts VideoActivity with extra id "57".
                        if (tag_id > 0) {
                            DeLog.d(TAG, "type=" + mi.getType());
                            if ("1".equals(mi.getType())) {// 不跳转

                            } else if ("3".equals(mi.getType())) {// 跳往电台
                                Intent it1 = new Intent(MessageActivity.this, RadioActivity.class);
                                it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                it1.putExtra("id", "" + tag_id);
                                startActivity(it1);
                            } else if ("4".equals(mi.getType())) {// 跳往视频
                                Intent it1 = new Intent(MessageActivity.this, VideoActivity.class);
                                it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                it1.putExtra("id", "" + tag_id);
                                startActivity(it1);
                            } else {
                                // 跳往帖子
                                UIHelper.showPostDetailActivityById(MessageActivity.this, appCxt, tag_id, 0);
                            }

                        }

                    }
                return true;

            }
        }
    };
    /**
     * Page to request when the list end becomes visible; set from each successful response.
     */
    private int nextPage = 1;

    /**
     * 异步加载消息列表.
     */
    class MsgsAsyncTask extends AsyncTask<Integer, Void, Void> {
        /**
         * loaded stays null when the request fails, and page keeps the page number sent so
         * onPostExecute knows whether to clear the list.
         */
        private MsgResponse loaded;
        private int page;

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                Map<String, Object> param = new HashMap<String, Object>();
                User u = appCxt.getUserInfo();
                param.put("token", u.getToken());
                param.put("pass", u.getPass());
                param.put("uid", u.getUid());
                param.put("user", u.getUser());
                DeLog.d(TAG, "uid=" + u.getUid() + "&user=" + u.getUser());
                page = params[0];
                // The page is sent as a string; any exception, such as a null user, leaves loaded
                // null.
                loaded = ApiClient.msgsRequest(appCxt, param, params[0] + "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Nothing from a failed request is applied, so msgLists, msgResponse and nextPage keep
            // their earlier values.
            if (loaded != null) {
                msgResponse = loaded;

                // Page 1 means a first load or pull refresh, so the old rows go; later pages
                // append.
                if (page == 1) {
                    msgLists.clear();
                }

                List<MsgItem> mis = msgResponse.getItems();
                if (mis != null && mis.size() > 0) {
                    // removeAll before addAll moves any items equal to the new ones, by MsgItem's
                    // equals, to the end instead of listing them twice.
                    msgLists.removeAll(mis);
                    msgLists.addAll(mis);
                }

                // Stored messages are merged the same way after the server items, so they end up
                // at the end of the list.
                msgLists.removeAll(MsgsMap);
                msgLists.addAll(MsgsMap);

                // A next_page of 0 tells loadMsg, on the next scroll to the end, that all pages
                // are loaded.
                nextPage = msgResponse.getNext_page();

                if (MessageActivity.this.animationDrawable != null) {
                    MessageActivity.this.animationDrawable.stop();
                }

            }

            DeLog.d(TAG, "msgResponse=" + msgResponse + ",size=" + msgLists.size());

            // With no rows, the loading animation in the empty view is replaced by the static
            // no-message image at full scale and the empty text is hidden.
            if (msgLists == null || msgLists.size() <= 0) {
                if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
                    iv_empty.setImageResource(R.drawable.no_message_bg_night);
                } else {
                    iv_empty.setImageResource(R.drawable.no_message_bg);
                }
                iv_empty.setScaleX(1.0f);
                iv_empty.setScaleY(1.0f);
                findViewById(R.id.emptyText).setVisibility(View.INVISIBLE);

            }

            // Runs whether or not the request succeeded, so the pull-to-refresh indicator always
            // stops.
            msgAdapter.notifyDataSetChanged();

            lv_msg.onRefreshComplete();

        }
    }

    /**
     * Sets the list footer to either the loading state or the all-loaded state and makes it
     * visible.
     */
    public void loadAnimStatus(int flag) {

        if (flag == AUTO_STATUS) {

            // With fewer than 9 rows the loading footer is skipped, so for example 5 messages show
            // no spinner; the all-loaded state has no such limit.
            if (msgLists.size() < 9) {
                return;
            }

            tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label)); // 状态设为正在加载
            iv_loading.setImageResource(R.drawable.grayarrow);
            Animation anim_load = AnimationUtils.loadAnimation(this, R.anim.rotate_cycle);
            iv_loading.startAnimation(anim_load);
        } else if (flag == SELECT_ALL) {
            tvfoot.setText(getString(R.string.pull_to_refresh_all_load)); // 状态设为全部加载完成
            iv_loading.setImageResource(R.drawable.loading_ok_icon);
            iv_loading.clearAnimation();
        }
        iv_loading.setVisibility(View.VISIBLE);
        except.setVisibility(View.VISIBLE);

    }

    /**
     * 消息加载的网络请求实现
     *
     * @param dig_refresh 要加载的页码,0表示已全部加载
     */
    private void loadMsg(int dig_refresh) {

        // Page 0 is the server's signal that no page follows, so only the footer changes and no
        // request is made; any other value, 1 from resume or pull refresh or nextPage from
        // scrolling, starts a new MsgsAsyncTask.
        if (dig_refresh == 0) {// 没有下一页即为全部加载完成

            loadAnimStatus(SELECT_ALL);

        } else {// 首次加载 or 分页加载 or 下拉刷新
            loadAnimStatus(AUTO_STATUS);

            new MsgsAsyncTask().execute(dig_refresh);
        }

    }

    /**
     * Asks before deleting everything; only the dialog_enter button calls delMsgs(-1), and any
     * click dismisses the dialog held in NoticeDialog.nd.
     */
    private void showDelDialog() {
        NoticeDialog.showNoticeDialog(this, R.style.NoticeDialog, R.layout.dialog_notice_choise, new NoticeDialog.NoticeDialogListener() {

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.dialog_enter) {
                    delMsgs(-1);
                }

                if (NoticeDialog.nd != null) {
                    NoticeDialog.nd.dismiss();
                }
            }
        });

        // The question text is set after the show call, on whatever dialog NoticeDialog.nd holds
        // at that point.
        TextView tvcontent = (TextView) NoticeDialog.nd.findViewById(R.id.tv_content);
        tvcontent.setText("是否删除全部消息？");

    }

    int lastpos = 0;

    /**
     * 删除消息,网络请求同步并更新页面消息列表
     *
     * @param position 要删除的消息位置,-1表示删除全部
     */
    private void delMsgs(final int position) {
        // Records the position passed, -1 for delete-all.
        lastpos = position;
        // Read before the thread starts because the entry is removed from msgLists further down;
        // the thread uses only this copy.
        final String delId = position != -1 ? msgLists.get(position).getId() : null;// 列表在后台请求前就会删掉这条
        // 网络请求
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The server delete runs on a worker thread and its result is ignored; in the -1
                // case no id is added, so the request carries only the user fields.
                try {
                    User user = appCxt.getUserInfo();
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("pass", user.getPass());
                    params.put("user", user.getUser());
                    params.put("uid", user.getUid());
                    params.put("token", user.getToken());
                    if (position != -1) {// 删除某条消息
                        params.put("id", delId);
                        DeLog.d(TAG, "id=" + delId);
                    }
                    DeLog.d(TAG, "user=" + user.getUser() + "&uid=" + user.getUid());
                    ApiClient.delMsgRequest(appCxt, params);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // The local update happens right away without waiting for the server: every stored row is
        // deleted, the list cleared, the empty image shown, the unread count set to 0 and a
        // com.have.msg broadcast sent.
        if (position == -1) {// 删除全部消息
            saveMsgToDB(null, "all");
            msgLists.clear();
            if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
                iv_empty.setImageResource(R.drawable.no_message_bg_night);
            } else {
                iv_empty.setImageResource(R.drawable.no_message_bg);
            }
            iv_empty.setScaleX(1.0f);
            iv_empty.setScaleY(1.0f);
            findViewById(R.id.emptyText).setVisibility(View.INVISIBLE);
            // 右上角的通知状态恢复默认
            appCxt.setNewmsgnum(0);
            Intent it1 = new Intent("com.have.msg");
            appCxt.sendBroadcast(it1);

        } else {// 删除选定该条消息
            // A single delete keeps the row in the store with delete flag "true", so getMsgFromDB
            // skips it on every later read instead of restoring it.
            final MsgItem mi = msgLists.get(position);
            // 设置delete Flag
            DBMsg msg = new DBMsg(mi, "true");
            saveMsgToDB(msg, mi.getId());
            // Removes the entry at position from the list; saveMsgToDB above has already rebuilt
            // the cached stored rows and merged them in.
            msgLists.remove(position);
            // The unread count is set to the number of rows left, and to 0 with a mine.have.msg
            // broadcast carrying hasMsg false once the list is empty.
            appCxt.setNewmsgnum(msgLists.size());
            DeLog.d(TAG, "size=" + msgLists.size());
            if (msgLists == null || msgLists.size() <= 0) {
                if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
                    iv_empty.setImageResource(R.drawable.no_message_bg_night);
                } else {
                    iv_empty.setImageResource(R.drawable.no_message_bg);
                }
                iv_empty.setScaleX(1.0f);
                iv_empty.setScaleY(1.0f);
                findViewById(R.id.emptyText).setVisibility(View.INVISIBLE);
                // 右上角的通知状态恢复默认
                appCxt.setNewmsgnum(0);
                Intent it1 = new Intent("mine.have.msg");
                it1.putExtra("hasMsg", false);
                appCxt.sendBroadcast(it1);
            }
        }

        // One refresh covers both branches.
        msgAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 导航栏按钮点击：返回或删除全部消息
     *
     */
    @Override
    public void onClick(View v) {
        // The right nav button asks for confirmation only when there is something to delete; on an
        // empty list it shows the tip_19 warning toast.
        switch (v.getId()) {
            case R.id.ibtn_nav_left:
                finish();
                break;
            case R.id.ibtn_nav_right:
                if (msgLists.size() <= 0) {
                    CustemToast.makeText(this, R.drawable.me_warn_red, getString(R.string.tip_19), null, Toast.LENGTH_LONG);
                } else {
                    showDelDialog();// 删除全部消息确定
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存消息到db.
     *
     * @param msg 要保存的消息,为null且id为"all"时删除全部
     * @param id  消息id
     */
    public void saveMsgToDB(DBMsg msg, String id) {

        ContentValues values = new ContentValues();

        // A null msg with id "all" deletes every row under DBMsg.CONTENT_URI.
        if (msg == null && "all".equals(id)) {
            values.put("delete_flag", "true");
            getContentResolver().delete(DBMsg.CONTENT_URI, null, null);
        } else {
            // Every column is overwritten from the DBMsg, including status and delete_flag, which
            // carry the read or deleted state.
            values.put("id", msg.getId());
            values.put("status", msg.getStatus());
            values.put("type", msg.getType());
            values.put("delete_flag", msg.getDelete_flag());
            values.put("tag_id", msg.getTag_id());
            values.put("_from", msg.getFrom());
            values.put("_fromuser", msg.getFromuser());
            values.put("_to", msg.getTo());
            values.put("content", msg.getContent());
            values.put("time", msg.getTime());

            // The row is matched on time, not on id, so time acts as the key for this update.
            getContentResolver().update(DBMsg.CONTENT_URI, values, "time=?", new String[]{msg.getTime()});
        }

        // Re-reading keeps MsgsMap and msgLists in step with what was just written.
        getMsgFromDB();
    }

    /**
     * 读取当前登录uid的消息数据.
     *
     */
    public void getMsgFromDB() {

        try {

            // Cleared first so MsgsMap holds only this query's rows.
            MsgsMap.clear();

            // 获取Cursor对象
            cursor = getContentResolver().query(DBMsg.CONTENT_URI,
                    new String[]{"id", "status", "type", "delete_flag", "tag_id", "_from", "_fromuser", "_to", "content", "time"}, null, null, "id");
            // Rows come ordered by id; a null cursor skips the loop and only the merge below runs.
            while (cursor != null && cursor.moveToNext()) {

                String id = cursor.getString(cursor.getColumnIndex("id"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String delete_flag = cursor.getString(cursor.getColumnIndex("delete_flag"));
                String content = cursor.getString(cursor.getColumnIndex("content"));

                String from = cursor.getString(cursor.getColumnIndex("_from"));
                String fromuser = cursor.getString(cursor.getColumnIndex("_fromuser"));
                String to = cursor.getString(cursor.getColumnIndex("_to"));
                String tag_id = cursor.getString(cursor.getColumnIndex("tag_id"));
                String time = cursor.getString(cursor.getColumnIndex("time"));

                // 获取uid
                User user = appCxt.getUserInfo();
                // 只获取该uid下的数据
                if (user != null && user.getUid().equals(to)) {
                    // Rows flagged as deleted by delMsgs are skipped, which keeps a single deleted
                    // message from coming back through the merge.
                    if (delete_flag.equals("true")) {// 已删除
                        DeLog.d(TAG, "this msg is deled...");
                    } else {// 未删除，还原实体

                        // MsgItem is an inner class, so it needs a MsgResponse instance to be
                        // created; an empty one is made if no server page has been loaded yet.
                        if (msgResponse == null) {
                            msgResponse = new MsgResponse();
                        }
                        MsgItem msg = msgResponse.new MsgItem();
                        msg.setId(id);
                        msg.setStatus(status);
                        msg.setType(type);
                        msg.setContent(content);

                        msg.setFrom(from);
                        msg.setFromuser(fromuser);
                        msg.setTo(to);
                        msg.setTag_id(tag_id);
                        msg.setTime(time);

                        // 存入数组
                        MsgsMap.add(msg);
                        DeLog.d(TAG, "query public msg id=" + id + ",status=" + status + ",type=" + type + ",delete_flag=" + delete_flag);
                    }
                } else {
                    DeLog.d(TAG, "user=" + user + "current_uid=" + user.getUid() + ",msg to uid = " + to);
                }

            }

            // Same merge as in MsgsAsyncTask: items equal to stored ones are moved to the end as
            // the stored copies, so a saved read status replaces the shown one when MsgItem's
            // equals matches.
            msgLists.removeAll(MsgsMap);
            msgLists.addAll(MsgsMap);
            DeLog.d(TAG, "quesry size=" + msgLists.size());
        } catch (Exception e) {
            // Any failure is only logged; MsgsMap keeps the rows read so far and the merge into
            // msgLists is skipped.
            e.printStackTrace();
        }

    }
}
