/*
 * Runs a one-to-one chat screen on the Easemob SDK: it opens the conversation for the peer uid
 * passed in the intent, shows its messages in a list, and sends typed text or tapped expression
 * images into that conversation. onCreate builds the views, the report popup and four priority-5
 * broadcast receivers, in that order, and applies the night or day colours last because they need
 * the fields set by initView. onResume rebuilds the paged expression grids from the locally stored
 * face map, which ends with an "[addMore]" entry. The expression panel and the report popup are
 * shown and hidden with short animations, and faceViewIsShowed tracks the panel state.
 */
package com.synerix.intention.n2mine.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.CustemToast;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.FileUtils;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.discovery.ViewPageAdapter;
import com.synerix.intention.discovery.WebActivity;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聊天页面（基于环信only）
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag, also the class name passed to DeLog calls.
     */
    public static final String TAG = ChatActivity.class.getName();
    private TextView tv_top_nav, tv_right, tv_pop_1, tv_pop_2, tv_pop_3,
            tv_pop_4, tv_pop_5, tv_pop_6;
    private RelativeLayout rl_nav, root_layout, rl_pop_view, rl_chat_content, public_rl_bottom, pd_rl_bottom;
    private TextView tv_pop_line1, tv_pop_line2, tv_pop_line3, tv_pop_line4;
    private InputMethodManager inputMethodManager;
    private ListView lv_chat;
    private ChatMsgAdapter chatAdapter;
    /**
     * Faces per expression page; with the 4 grid columns set in setFaceExpandGradView this gives
     * two rows per page.
     */
    public static final int EXPRESSION_PRE_PAGE_SIZE = 8;// 每页显示表情大小
    /**
     * Message code that makes the handler rebuild the expression pager; the handler is also passed
     * to ChatMsgAdapter.
     */
    public static final int NOTIFY_GRID_FACE_MSG = 0x001;
    /**
     * Easemob conversation with the peer uid, fetched once in initView and used by sendText and
     * loadMoreMsg.
     */
    private EMConversation conversation;
    private String username;
    private String uid;
    private EditText myComment;

    private RelativeLayout rl_bottom_face;
    private ViewPager vPager_face;
    private ImageButton ibtn_back, ibtn_btm_left, ibtn_btm_publish;
    private ViewPageAdapter vpAdapter;
    private LinearLayout ll_face_page_dot;
    /**
     * True while the expression panel is up; set only by showFaceView and cleared only by
     * hideFaceView, so those two must stay the only places that move the panel.
     */
    boolean faceViewIsShowed;
    private final int pagesize = 20;
    private PopupWindow popWindow;
    /**
     * Rebuilds the expression pager on the UI thread when a NOTIFY_GRID_FACE_MSG arrives;
     * returning false lets the Handler also run its own handleMessage.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_GRID_FACE_MSG:
                    // 表情初始化
                    initExpressionFaceViewPager();
                    break;
            }
            return false;
        }
    });
    /**
     * Number of expression pages, recomputed by getLocalFaceInfo before each rebuild of the pager.
     */
    public int facePage = 1;//表情页数
    /**
     * One grid view per expression page; cleared and refilled on every rebuild so the pager
     * adapter never holds stale pages.
     */
    private List<View> expandGrids = new ArrayList<>();
    /**
     * Face file paths in page order, always ending with the "[addMore]" marker after a rebuild.
     */
    private List<String> localFaces = new ArrayList<>();
    /**
     * Reports sent from this screen instance; it only picks which warning text a repeated report
     * shows and starts at 0 on each new activity.
     */
    int reportCount = 0;
    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        overridePendingTransition(R.anim.left_in, 0);
        appContext = (AppContext) getApplicationContext();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // 初始化
        username = getIntent().getStringExtra("username");
        uid = getIntent().getStringExtra("uid");
        // The uid and nickname from the intent are stored before initView, which uses both to
        // title the screen and open the conversation.
        checkUidNick(uid, username);

        initView();
        //弹窗
        initPopWindow();
        // 注册接收消息广播
        IntentFilter newMSgintentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        newMSgintentFilter.setPriority(5);
        registerReceiver(newMsgReceiver, newMSgintentFilter);

        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(5);
        registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

        IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
                .getDeliveryAckMessageBroadcastAction());
        deliveryAckMessageIntentFilter.setPriority(5);
        registerReceiver(deliveryAckMessageReceiver, deliveryAckMessageIntentFilter);
        // 多设备登录监听
        IntentFilter otherDevicesLoginFilter = new IntentFilter("com.login.conflict.action");
        otherDevicesLoginFilter.setPriority(5);
        registerReceiver(otherDeviceLoginReceiver, otherDevicesLoginFilter);
        // Runs after initView, because it recolours views that initView looks up.
        checkNightMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the expression pages on every resume, so faces stored while another screen was
        // open appear on return.
        initExpressionFaceViewPager();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The four receivers were registered in onCreate; any exception raised while unregistering
        // them or hiding the keyboard is ignored.
        try {
            unregisterReceiver(newMsgReceiver);
            unregisterReceiver(ackMessageReceiver);
            unregisterReceiver(deliveryAckMessageReceiver);
            unregisterReceiver(otherDeviceLoginReceiver);
            newMsgReceiver = null;
            ackMessageReceiver = null;
            deliveryAckMessageReceiver = null;
            hideSoftKeyboard();
        } catch (Exception e) {
        }
    }

    /**
     * Applies night or day colours to the root, chat area, nav bar, bottom bar, input box and face
     * button, following the AppConfig night-mode flag read at call time.
     */
    public void checkNightMode() {
        // tv_line_sp1 is looked up here rather than in initView because only this method uses it.
        TextView tv_line_sp1 = (TextView) findViewById(R.id.tv_line_sp1);
        if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
            root_layout.setBackgroundResource(R.color.night_bg);
            rl_chat_content.setBackgroundResource(R.color.night_bg);
            rl_nav.setBackgroundResource(R.color.bar_night);
            pd_rl_bottom.setBackgroundResource(R.color.n_bg_90);
            myComment.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
            myComment.setTextColor(getResources().getColor(R.color.night_text_h));
            myComment.setHintTextColor(getResources().getColor(R.color.night_text));
            ibtn_btm_left.setBackgroundResource(R.drawable.radio_bt_item_night);
            tv_line_sp1.setBackgroundResource(R.color.n_line1);
        } else {
            rl_nav.setBackgroundResource(R.color.bar_light);
            root_layout.setBackgroundResource(R.color.gray_bg);
            rl_chat_content.setBackgroundResource(R.color.gray_bg);
            pd_rl_bottom.setBackgroundResource(R.color.white);
            myComment.setBackgroundResource(R.drawable.rect4r0wh1stroke);
            myComment.setTextColor(getResources().getColor(R.color.tini_black));
            myComment.setHintTextColor(getResources().getColor(R.color.biaoqian));
            ibtn_btm_left.setBackgroundResource(R.drawable.radio_bt_item);
            tv_line_sp1.setBackgroundResource(R.color.radio_line);
        }
    }

    /**
     * 临时存储uid和nick的对应关系
     *
     * @param uid
     * @param username
     */
    public void checkUidNick(String uid, String username) {
        // 临时存储uid对应的nick
        if (!StringUtils.isEmpty(uid)
                && !StringUtils.isEmpty(username)) {
            // Saves the nickname under the uid key in the "uid_nick" store, only when both values
            // are non-empty, so an incomplete intent leaves any earlier mapping untouched.
            SPUtil.setLocalInfo(appContext, "uid_nick", uid, username);
        }
    }

    /**
     * Looks up the views, binds the message list to the uid's conversation and wires the click,
     * scroll, touch and text listeners.
     */
    public void initView() {
        root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
        ibtn_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
        tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
        tv_right = (TextView) findViewById(R.id.tv_right);

        tv_top_nav.getPaint().setFakeBoldText(false);
        tv_top_nav.setText(username);
        ibtn_back.setVisibility(View.VISIBLE);
        // The conversation is keyed by the peer uid, not the display name; the unread count is
        // cleared as soon as the screen opens.
        conversation = EMChatManager.getInstance().getConversation(uid);
        // 设置当前conversation的所有消息为已读
        conversation.resetUnreadMsgCount();
        lv_chat = (ListView) findViewById(R.id.lv_chat);
        chatAdapter = new ChatMsgAdapter(ChatActivity.this, username, uid, handler);
        lv_chat.setAdapter(chatAdapter);
        // Waits 200 ms so the list has laid out its rows before scrolling; an empty list is not
        // scrolled.
        lv_chat.postDelayed(new Runnable() {
            public void run() {
                int count = lv_chat.getCount();
                if (count > 0) {
                    goBottom();
                }
            }
        }, 200);
        rl_chat_content = (RelativeLayout) findViewById(R.id.rl_chat_content);
        public_rl_bottom = (RelativeLayout) findViewById(R.id.public_rl_bottom);
        pd_rl_bottom = (RelativeLayout) findViewById(R.id.pd_rl_bottom);
        myComment = (EditText) findViewById(R.id.pl_mycomment);
        ibtn_btm_left = (ImageButton) findViewById(R.id.ibtn_btm_left);
        ibtn_btm_publish = (ImageButton) findViewById(R.id.ibtn_btm_publish);
        ibtn_btm_left.setImageResource(R.drawable.emotion_face);
        // 表情
        vPager_face = (ViewPager) findViewById(R.id.vPager_face);
        rl_bottom_face = (RelativeLayout) findViewById(R.id.rl_bottom_face);
        ll_face_page_dot = (LinearLayout) findViewById(R.id.ll_face_page_dot);
        // 事件监听
        ibtn_back.setOnClickListener(this);
        tv_right.setClickable(true);
        tv_right.setOnClickListener(this);

        ibtn_btm_left.setOnClickListener(this);
        ibtn_btm_publish.setOnClickListener(this);
        lv_chat.setFocusable(true);
        // Loads older messages when scrolling stops while one of the first nine rows is visible;
        // isLoading guards the synchronous loadMoreMsg call.
        lv_chat.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mFirstItemVisible, isLoading;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mFirstItemVisible && !isLoading) {
                        isLoading = true;
                        loadMoreMsg();
                        isLoading = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 8 counts as near the top, 9 does not.
                mFirstItemVisible = (firstVisibleItem <= 8);
            }
        });

        lv_chat.setClickable(true);
        // Any tap on the list clears focus, hides the keyboard and closes the expression panel; a
        // rightward swipe also closes the screen.
        lv_chat.setOnTouchListener(new View.OnTouchListener() {
            private float offsetX, offsetY, startX, startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        myComment.clearFocus();
                        hideSoftKeyboard();
                        if (faceViewIsShowed) {
                            hideFaceView();
                        }
                        offsetX = event.getX() - startX;
                        offsetY = event.getY() - startY;
                        // Example: a finger that moves 150 px right and 20 px down gives offsetX
                        // 150 and offsetY 20, which passes all checks and finishes the activity;
                        // moving 150 px right and 80 px down fails the offsetY bound, so the touch
                        // is not consumed.
                        if (offsetX > 100 && (offsetY > -60 && offsetY < 60) && (offsetX - offsetY > 0)) {
                            finish();
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        myComment.setHint("现在可以用内涵蛋调戏社友了噢~~");
        myComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(myComment.getText().toString())) {
                    ibtn_btm_publish.setImageResource(R.drawable.comment_publish_pressed);
                    ibtn_btm_publish.setClickable(true);
                } else {
                    ibtn_btm_publish.setImageResource(R.drawable.comment_publish);
                    ibtn_btm_publish.setClickable(false);
                }
            }
        });

        // Tapping the bottom bar or the input box routes to onClick, which closes the expression
        // panel and opens the keyboard.
        public_rl_bottom.setClickable(true);
        public_rl_bottom.setOnClickListener(this);
        myComment.setClickable(true);
        myComment.setOnClickListener(this);
    }



    /**
     * Call order matters: getLocalFaceInfo must fill localFaces and facePage before the loop
     * builds one grid and one dot per page.
     */
    public void initExpressionFaceViewPager() {
        // 获取表情图像
        getLocalFaceInfo();
        // 绘制表情页圆点,圆点滑动
        ll_face_page_dot.removeAllViews();
        // Pages are numbered from 1 here, while the ViewPager and the dot indices count from 0.
        for (int i = 1; i < facePage + 1; i++) {
            setFaceExpandGradView(i);// 绘制表情
            ImageView iv_dot = new ImageView(this);
            LinearLayout.LayoutParams paramiv = new LinearLayout.LayoutParams(-2, -2);
            iv_dot.setLayoutParams(paramiv);
            int space = UIHelper.dip2px(appContext, 1.5f);
            iv_dot.setPadding(space, space, space, space);
            // The first dot starts highlighted because the pager is reset to item 0 below.
            if (i == 1) {
                iv_dot.setImageResource(R.drawable.page_now);
            } else {
                iv_dot.setImageResource(R.drawable.page);
            }
            ll_face_page_dot.addView(iv_dot);
        }
        vpAdapter = new ViewPageAdapter(expandGrids);
        vPager_face.setAdapter(vpAdapter);
        vPager_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the dot whose index matches the selected page and clears all others.
                for (int i = 0; i < ll_face_page_dot.getChildCount(); i++) {
                    ImageView iv_dot = (ImageView) ll_face_page_dot.getChildAt(i);
                    if (i == position) {
                        iv_dot.setImageResource(R.drawable.page_now);
                    } else {
                        iv_dot.setImageResource(R.drawable.page);
                    }
                }
            }
        });
        vpAdapter.notifyDataSetChanged();
        // Keeps every expression page alive off screen; with one page this asks for 0, which
        // ViewPager raises to its minimum of 1.
        vPager_face.setOffscreenPageLimit(facePage - 1);
        vPager_face.setCurrentItem(0);
    }

    // 获取本地表情
    public void getLocalFaceInfo() {
        // 表情Map,要求显示：全表情+最后页更多按钮
        localFaces.clear();
        expandGrids.clear();
        // Writes the marker entry into the face store so that the page count below includes the
        // extra "more" cell.
        SPUtil.setLocalInfo(appContext, "face_name_url", "[addMore]", "[addMore]");
        Map<String, ?> faceMaps = SPUtil.getLocalAllInfo(appContext, "face_name_url");
        // 计算页数
        int divisor = faceMaps.size() / EXPRESSION_PRE_PAGE_SIZE;
        int mod = faceMaps.size() % EXPRESSION_PRE_PAGE_SIZE;
        if (mod != 0) {
            divisor += 1;
        }
        facePage = divisor;
        DeLog.d(TAG, "initExpressionFaceViewPager,facePage=" + facePage);
        // 去掉[addMore]，最后再添加到末尾
        faceMaps.remove("[addMore]");
        Iterator iter = faceMaps.entrySet().iterator();
        String key;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            key = entry.getKey().toString();
            // Each stored key becomes a file path under CHAT_EMOTIONS_DIR; the map values are only
            // read later, when a face is tapped.
            String filename = AppContext.CHAT_EMOTIONS_DIR + "/" + key;
            localFaces.add(filename);
            DeLog.d(TAG, "initExpressionFaceViewPager,key=" + filename);
        }
        localFaces.add("[addMore]");
    }

    // 设置gridView
    public void setFaceExpandGradView(int page) {
        ExpandGridView exGrid = new ExpandGridView(this);
        ViewGroup.LayoutParams gridParams = new ViewGroup.LayoutParams(-1, -2);
        exGrid.setGravity(Gravity.CENTER);
        exGrid.setLayoutParams(gridParams);
        exGrid.setNumColumns(4);
        exGrid.setLayoutParams(gridParams);
        // The touch highlight colour follows the night-mode flag current at build time, so a
        // change in night mode shows after the next rebuild.
        if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
            exGrid.setSelector(R.color.n_touming_90);
        } else {
            exGrid.setSelector(R.color.tini_gray);
        }
        exGrid.setVerticalScrollBarEnabled(false); // 隐藏滚动条
        exGrid.setHorizontalScrollBarEnabled(false);
        exGrid.setScrollbarFadingEnabled(false);
        exGrid.setVerticalFadingEdgeEnabled(false);
        exGrid.setHorizontalFadingEdgeEnabled(false);
        expandGrids.add(exGrid);
        // 初始化数据
        int faceIndex = (page - 1) * EXPRESSION_PRE_PAGE_SIZE;
        List<String> faceList = new ArrayList<String>();
        List<String> faces1 = new ArrayList<String>();
        if (page < facePage) {
            faces1 = localFaces.subList(faceIndex,
                    (faceIndex + EXPRESSION_PRE_PAGE_SIZE));
        } else {
            faces1 = localFaces.subList(faceIndex, (localFaces.size()));
        }
        // The slice is copied into a new list, so the adapter does not hold a view into
        // localFaces, which is cleared on the next rebuild.
        faceList.addAll(faces1);
        DeLog.d(TAG, "setFaceExpandGradView,faces1=" + faceList.size());

        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, faceList);
        exGrid.setAdapter(expressionAdapter);
        // 设置监听事件

        exGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Looks up the tapped file's name in the face store: the marker maps to itself and
            // opens the expression web page, while any other face sends its stored URL wrapped in
            // "[img]" tags as a text message.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String filename = (String) expressionAdapter.getItem(position);
                String gifname = FileUtils.getFileName(filename);
                String gifUrl = SPUtil.getLocalInfo(appContext, "face_name_url", gifname);
                DeLog.d(TAG, "setFaceExpandGradView,filename=" + filename);
                DeLog.d(TAG, "setFaceExpandGradView,gifname=" + gifname);
                DeLog.d(TAG, "setFaceExpandGradView,gifUrl=" + gifUrl);
                if ("[addMore]".equals(gifUrl)) {
                    // 跳转网页
                    AppManager.getAppManager().finishActivity(WebActivity.class);
                    Intent it = new Intent(appContext, WebActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("title", "表情");
                    it.putExtra("url", "http://emoji-host.example/ext/face/index.html");
                    it.putExtra("face", "face");
                    startActivity(it);
                } else {
                    sendText("[img]" + gifUrl + "[img]");
                }
            }
        });
    }

    public void hideSoftKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(myComment.getWindowToken(), 0);
    }

    public void openSoftKeyBoard() {
        // Flag 2 is InputMethodManager.SHOW_FORCED.
        inputMethodManager.showSoftInput(myComment, 2);
    }

    // 控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_rl_bottom:
            case R.id.pl_mycomment:
                // The panel is closed before focusing the input, so the keyboard and the panel are
                // never up together.
                if (faceViewIsShowed) {
                    hideFaceView();
                }
                // Clearing and then requesting focus makes the box take focus again even if it
                // already had it, before the keyboard is asked for.
                myComment.clearFocus();
                myComment.requestFocus();
                openSoftKeyBoard();
                break;
            case R.id.tv_right:
                showPopView();
                break;
            // Tapping the dimmed popup background or the last menu item only closes the popup.
            case R.id.rl_pop_view:
            case R.id.tv_pop_6:
                hidePopView();
                break;
            // The five report reasons are all handled the same way: at most one report per peer
            // uid is recorded per day, stored under "last_report_time".
            case R.id.tv_pop_1:
            case R.id.tv_pop_2:
            case R.id.tv_pop_3:
            case R.id.tv_pop_4:
            case R.id.tv_pop_5:

                hidePopView();
                // 处理本地记录的上次举报时间
                long currentTime = System.currentTimeMillis();
                String lastReportTime = SPUtil.getLocalInfo(appContext, "last_report_time", uid);
                // No earlier report for this uid: thank the user, store the current time and count
                // the report.
                if (StringUtils.isEmpty(lastReportTime)) {
                    CustemToast.makeText(appContext, R.drawable.me_warn_blue, "感谢你的反馈，我们会核实并及时处理举报内容", null, 0);
                    SPUtil.setLocalInfo(appContext, "last_report_time", uid, currentTime + "");
                    reportCount++;
                } else {
                    long time = Long.parseLong(lastReportTime);
                    // 相差1day提示
                    int spaceDay = (int) ((currentTime - time) / 1000 / 3600 / 24);
                    if (spaceDay < 1) {//两次举报之间至少需要间隔一天
                        // A repeat from this screen instance gets the playful warning; otherwise
                        // the plain "already reported recently" text is shown.
                        if (reportCount > 0) {
                            CustemToast.makeText(appContext, R.drawable.me_warn_red, "什么仇，什么怨，\n这么重复举报伦家", null, 0);
                        } else {
                            CustemToast.makeText(appContext, R.drawable.me_warn_red, "你最近一段时间已经举报过了", null, 0);
                        }
                    } else {
                        CustemToast.makeText(appContext, R.drawable.me_warn_blue, "感谢你的反馈，我们会核实并及时处理举报内容", null, 0);
                        SPUtil.setLocalInfo(appContext, "last_report_time", uid, currentTime + "");
                    }
                    // The counter goes up for accepted and for refused reports, so a second tap in
                    // the same session gets the playful text.
                    reportCount++;
                }
                break;
            case R.id.ibtn_nav_left:
                finish();
                break;
            case R.id.ibtn_btm_left:
                checkFaceView();
                break;
            case R.id.ibtn_btm_publish:
                // 发送信息
                sendText(myComment.getText().toString());
                break;
        }
    }

    /**
     * Does nothing until initPopWindow has created the popup; the keyboard is hidden and the
     * background fades in to a translucent black over 200 ms.
     */
    private void showPopView() {
        if (popWindow != null) {
            popWindow.showAtLocation(root_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            hideSoftKeyboard();
            //动画背景不黑
            AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
            alphaAnim.setDuration(200);
            rl_pop_view.startAnimation(alphaAnim);
            rl_pop_view.setBackgroundColor(Color.parseColor("#55000000"));    //动画背景
        }
    }

    /**
     * The popup is dismissed right after the fade-out starts.
     */
    private void hidePopView() {
        if (popWindow != null) {
            AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
            alphaAnim.setDuration(200);
            rl_pop_view.startAnimation(alphaAnim);
            popWindow.dismiss();
        }
    }

    /**
     * Inflates the report menu and routes all six items and the background to onClick; the popup
     * fills the screen and is focusable, so taps outside the menu land on rl_pop_view.
     */
    private void initPopWindow()//举报菜单
    {
        // 初始化
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View menuView = mLayoutInflater.inflate(R.layout.activity_pop_view_report, null, true);
        rl_pop_view = (RelativeLayout) menuView.findViewById(R.id.rl_pop_view);
        tv_pop_1 = (TextView) menuView.findViewById(R.id.tv_pop_1);
        tv_pop_2 = (TextView) menuView.findViewById(R.id.tv_pop_2);
        tv_pop_3 = (TextView) menuView.findViewById(R.id.tv_pop_3);
        tv_pop_4 = (TextView) menuView.findViewById(R.id.tv_pop_4);
        tv_pop_5 = (TextView) menuView.findViewById(R.id.tv_pop_5);
        tv_pop_6 = (TextView) menuView.findViewById(R.id.tv_pop_6);
        tv_pop_line1 = (TextView) menuView.findViewById(R.id.tv_pop_line1);
        tv_pop_line2 = (TextView) menuView.findViewById(R.id.tv_pop_line2);
        tv_pop_line3 = (TextView) menuView.findViewById(R.id.tv_pop_line3);
        tv_pop_line4 = (TextView) menuView.findViewById(R.id.tv_pop_line4);

        tv_pop_1.setOnClickListener(this);
        tv_pop_2.setOnClickListener(this);
        tv_pop_3.setOnClickListener(this);
        tv_pop_4.setOnClickListener(this);
        tv_pop_5.setOnClickListener(this);
        tv_pop_6.setOnClickListener(this);
        rl_pop_view.setClickable(true);
        rl_pop_view.setOnClickListener(this);
        popWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setAnimationStyle(R.style.popAnimStyle);
        popWindow.setOutsideTouchable(true);
    }

    // 切换表情面板的显示
    public void checkFaceView() {
        // Toggles the expression panel by its tracked state.
        if (faceViewIsShowed) {
            hideFaceView();
        } else {
            showFaceView();
        }
    }

    /**
     * Puts the panel and the nav bar in front, hides the keyboard, then slides the chat area up
     * and the panel in from below by 160 dp over 200 ms; fillAfter keeps both views where the
     * animations end.
     */
    public void showFaceView() {
        DeLog.d(TAG, "showFaceView...");
        // 显示表情
        myComment.clearFocus();
        rl_bottom_face.setVisibility(View.VISIBLE);
        rl_bottom_face.bringToFront();
        rl_nav.bringToFront();
        hideSoftKeyboard();
        // Refreshes the pager before the panel slides in.
        vpAdapter.notifyDataSetChanged();
        int faceHeight = UIHelper.dip2px(appContext, 160);
        TranslateAnimation chatAnim = new TranslateAnimation(0, 0, 0, -faceHeight);
        chatAnim.setDuration(200);
        chatAnim.setFillAfter(true);
        rl_chat_content.startAnimation(chatAnim);

        TranslateAnimation bottomAnim = new TranslateAnimation(0, 0, faceHeight, 0);
        bottomAnim.setDuration(200);
        bottomAnim.setFillAfter(true);
        rl_bottom_face.startAnimation(bottomAnim);
        faceViewIsShowed = true;
    }

    /**
     * Reverses showFaceView: the chat area slides back down and the panel slides out by the same
     * 160 dp.
     */
    public void hideFaceView() {
        myComment.clearFocus();
        myComment.requestFocus();
        // 隐藏表情
        rl_chat_content.bringToFront();
        rl_nav.bringToFront();
        int faceHeight = UIHelper.dip2px(appContext, 160);
        TranslateAnimation chatAnim = new TranslateAnimation(0, 0, -faceHeight, 0);
        chatAnim.setDuration(200);
        chatAnim.setFillAfter(true);
        rl_chat_content.startAnimation(chatAnim);
        TranslateAnimation bottomAnim = new TranslateAnimation(0, 0, 0, faceHeight);
        bottomAnim.setDuration(200);
        bottomAnim.setFillAfter(true);
        rl_bottom_face.startAnimation(bottomAnim);
        // The panel is set to GONE only after 200 ms, the length of the slide, so it stays visible
        // while sliding out.
        rl_bottom_face.postDelayed(new Runnable() {
            @Override
            public void run() {
                rl_bottom_face.setVisibility(View.GONE);
            }
        }, 200);
        // The flag changes at once, before the delayed hide, so a quick second toggle goes to
        // showFaceView.
        faceViewIsShowed = false;
    }

    /**
     * 不同聊天对象时关闭当前页面并重新打开
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String id = intent.getStringExtra("uid");
        if (id == null || id.equals(uid)) {
            super.onNewIntent(intent);
        } else {
            AppManager.getAppManager().finishActivity(this);
            startActivity(intent);
        }
    }

    /**
     * 发送消息
     *
     * @param content
     */
    private void sendText(String content) {
        if (!StringUtils.isEmpty(content)) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            TextMessageBody txtBody = new TextMessageBody(content);
            // 设置消息body
            message.addBody(txtBody);
            // 设置接收人
            message.setReceipt(uid);
            // 把messgage加到conversation中
            conversation.addMessage(message);
            goBottom();
            myComment.setText("");
        } else {
            CustemToast.makeText(appContext, R.drawable.me_warn_red, "发送内容不能为空", null, 1);
        }
    }

    /**
     * 刷新列表并滚动到底部
     */
    public void goBottom() {
        chatAdapter.notifyDataSetChanged();
        DeLog.d(TAG, "goBottom,lv_chat.getBottom()=" + chatAdapter.getCount());
        lv_chat.setSelection(lv_chat.getBottom());
    }

    /**
     * 加载更多
     */

    private void loadMoreMsg() {
        try {
            if (conversation.getAllMessages().size() > 0) {
                // 获取聊天记录
                List<EMMessage> msgs = conversation.loadMoreMsgFromDB(chatAdapter.getItem(0).getMsgId(), 20);
                DeLog.d(TAG, "loadMoreMsg,msgs.size=" + msgs.size());
                // The refresh is posted to the list so it runs after the current scroll callback
                // returns.
                lv_chat.post(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 新消息广播
    private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            goBottom();
        }
    };

    // 消息回执
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            // 消息id
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");
            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 更新消息body
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isAcked = true;
                }
            }
            goBottom();
        }
    };
    // 消息送达回执
    private BroadcastReceiver deliveryAckMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 更新消息body
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isDelivered = true;
                }
            }
            goBottom();
        }
    };

    // 多设备登录冲突广播
    private BroadcastReceiver otherDeviceLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            showHXLoginConflictDialog();
        }
    };

    /**
     * 显示帐号在别处登录dialog
     */
    private void showHXLoginConflictDialog() {
        NoticeDialog.showNoticeDialog(this, R.style.NoticeDialog, R.layout.dialog_notice_choise,
                new NoticeDialog.NoticeDialogListener() {
                    @Override
                    public void onClick(View view) {
                        appContext.cleanLoginInfo();
                        Intent itLoginOut = new Intent("login.out.index");
                        sendBroadcast(itLoginOut);
                        AppManager.getAppManager().finishActivity(LoginActivity.class);
                        AppManager.getAppManager().finishActivity(MsgAllSessionActivity.class);
                        AppManager.getAppManager().finishActivity(ChatActivity.class);
                        // 跳转登录
                        Intent intent = new Intent(ChatActivity.this, LoginActivity.class);
                        startActivity(intent);
                        if (NoticeDialog.nd != null) {
                            NoticeDialog.nd.dismiss();
                        }
                    }
                });
        // These lines read the static NoticeDialog.nd, so they need showNoticeDialog to have set
        // it to the dialog just shown.
        NoticeDialog.setAllowCanceled(false);// 设置点击不可取消
        ((TextView) NoticeDialog.nd.findViewById(R.id.tv_content)).setText("检测到此帐号在其他设备登录");
        ((TextView) NoticeDialog.nd.findViewById(R.id.dialog_enter)).setText("重新登录");
        ((TextView) NoticeDialog.nd.findViewById(R.id.dialog_cancel)).setVisibility(View.GONE);
    }
}
