/*
 * Shows one column of audio ("2") or video ("3") entries as a pull-to-refresh list, with an
 * optional header row for the owning group. A ColumnsResponse either comes from the per-cid cache
 * in AppContext or is fetched by ColumnsListAsyncTask, and is always held in rResponse. reFresh
 * merges it into the shared columns list, and the two-type adapter renders that list. Paging
 * follows nextPage, where "0" means nothing is left to load. Row clicks either start or pause the
 * radio broadcast or open RadioActivity or VideoActivity, depending on content_type.
 */
package com.synerix.intention.discovery.n2find;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.synerix.intention.common.FileUtils;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.common.URLs;
import com.synerix.intention.discovery.n2find.radio.RadioActivity;
import com.synerix.intention.discovery.n2find.video.VideoActivity;
import com.synerix.intention.dto.ColumnsItems;
import com.synerix.intention.dto.ColumnsResponse;
import com.synerix.intention.dto.RadioInfoResponse;
import com.synerix.intention.entity.GroupOffice;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.v2.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 收听 - 视听点播
 *
 */
public class Find2Activity<T> extends BaseActivity {

    public final static String TAG = Find2Activity.class.getName();
    AppContext appCxt;
    /**
     * Mixed row list: GroupOffice header entries and ColumnsItems entries share one list, so the
     * generic T is only a cast target and rows are told apart with instanceof.
     */
    @SuppressWarnings("unchecked")
    List<T> columns = new ArrayList<T>();
    LinearLayout except;
    private ImageView iv_loading;
    /**
     * Latest page response. It is written on the background thread in doInBackground and read on
     * the main thread in onPostExecute and reFresh, and it is null after a failed request.
     */
    private ColumnsResponse rResponse;
    private ImageButton radios_ibtn_recycle;
    private TextView tvfoot;
    /**
     * Page to request next, taken from the server's next_page; "0" means no further pages, and it
     * starts at "1".
     */
    private String nextPage = "1";

    private String cid;
    private String title;
    /**
     * Selects row behaviour: "2" enables audio features (download flag, play overlay, delete
     * button), "3" opens video; any other value gives rows with no click action.
     */
    private String content_type;
    /**
     * Chooses the URL base in ColumnsListAsyncTask: GROUP_LIST when true, COLUMNS_REQUEST
     * otherwise.
     */
    private boolean isGroup;
    private ImageButton ibtn_list_back;
    private TextView tv_top_nav;
    private RelativeLayout rl_nav;

    /**
     * Both view types inflate the same activity_columns_item layout and only toggle which section
     * is visible, so a recycled view of either type can be rebound as the other.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        // Reuses the HolderItem stored in the view's tag, reapplies the theme, then binds by type.
        // Any exception during binding is caught, and the partly bound view is returned.
        public View getView(int position, View conVertView, ViewGroup parent) {
            HolderItem hi;
            try {
                if (conVertView == null) {
                    conVertView = LayoutInflater.from(appCxt).inflate(R.layout.activity_columns_item, null);
                    hi = new HolderItem(conVertView);
                    conVertView.setTag(hi);
                } else {
                    hi = (HolderItem) conVertView.getTag();
                }
                // The theme is applied on every bind so recycled rows pick up a night-mode change
                // made since they were created.
                hi.checkNightMode();
                int type = getItemViewType(position);
                if (type == 0) {
                    GroupOffice go = (GroupOffice) columns.get(position);
                    conVertView = getHeadView(hi, conVertView, go);

                } else {
                    ColumnsItems cis = (ColumnsItems) columns.get(position);
                    conVertView = getItemView(hi, conVertView, cis);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return conVertView;
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return columns.get(position);
        }

        public int getCount() {
            return columns.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the group header; every other entry, whatever its class, is type 1.
            return columns.get(position) instanceof GroupOffice ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // Hides the item section and shows the header section. Each field is written only when its
        // value is non-empty, so an empty field leaves whatever text the recycled view already
        // held.
        private View getHeadView(HolderItem hi, View conVertView, GroupOffice gOfficeInfo) {
            hi.column_item1.setVisibility(View.GONE);
            hi.rl_group_list_head_all.setVisibility(View.VISIBLE);
            String pic_url = gOfficeInfo.getPic();
            if (!StringUtil.isEmpty(pic_url)) {
                ImageLoader.getInstance().displayImage(pic_url, hi.iv_group_head_pic, appCxt.getAvatarOption());
            }
            String art_num = gOfficeInfo.getArt();
            if (!StringUtil.isEmpty(art_num)) {
                // The count is wrapped in a font tag so only the number is blue; art "12" renders
                // as "12 条内容".
                hi.tv_group_head_record_num.setText(Html.fromHtml("<font color='#47b0ed'>" + art_num + "</font> 条内容"));
            }

            String intro = gOfficeInfo.getIntro();
            if (!StringUtil.isEmpty(intro)) {
                hi.tv_group_head_intro.setText(intro);
            }
            String grouper_zan_num = gOfficeInfo.getTotalup();
            if (!StringUtil.isEmpty(grouper_zan_num)) {
                String str = "";
                // The suffix depends on content_type: totalup "30" with type "2" gives "30 人收听",
                // type "3" gives "30 人观看", and any other type gives just "30 人".
                if ("2".equals(content_type)) {
                    str = "收听";
                } else if ("3".equals(content_type)) {
                    str = "观看";
                }
                hi.tv_group_head_zan_num.setText(Html.fromHtml("<font color='#47b0ed'>" + grouper_zan_num + "</font> 人" + str));
            }
            return conVertView;
        }

        // Binds an entry row. Click handlers are set only for content types "2" and "3".
        private View getItemView(final HolderItem hi, View conVertView, final ColumnsItems item) {
            hi.column_item1.setVisibility(View.VISIBLE);
            hi.rl_group_list_head_all.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(item.getPic(), hi.iv_radio_pic, appCxt.getAvatarOption());
            hi.tv_title_and_host.setText(item.getTitle());
            hi.tv_title_and_host.setSelected(true);
            // The item time is in epoch seconds and is scaled to milliseconds; a null or
            // non-numeric time throws, and getView's catch handles it.
            String time = SPUtil.getInterValTime(Long.parseLong(item.getTime()) * 1000L, "更新");
            hi.tv_date.setText(time);
            hi.tv_paly_num.setText(item.getView());
            hi.tv_review_num.setText(item.getCmt());
            conVertView.setClickable(true);
            if ("2".equals(content_type)) {
                // The "new" marker shows only when AppContext reports a new column and this item's
                // numeric id equals the latest article id; parseInt throws on a non-numeric id.
                if (appCxt.isNewCol() && Integer.parseInt(item.getId()) == appCxt.getLatestcolartid()) {
                    hi.iv_col_goto1.setVisibility(View.VISIBLE);
                } else {
                    hi.iv_col_goto1.setVisibility(View.GONE);
                }
                // A row counts as downloaded when a file named after its title exists, e.g. title
                // "Morning" checks DOWNLOAD_SAVE_PATH + "Morning.mp3".
                String filename = AppContext.DOWNLOAD_SAVE_PATH + (item.getTitle() + ".mp3");
                File file = new File(filename);
                if (file.exists()) {
                    hi.iv_download_flag.setVisibility(View.VISIBLE);
                } else {
                    hi.iv_download_flag.setVisibility(View.GONE);
                }
                // The play/pause overlay appears only on the row whose id matches the radio item
                // held in AppContext. Play status 1 means playing and shows the pause drawable.
                final RadioInfoResponse.RadioInfoItem rii = appCxt.getRadioInfo();
                if (rii != null && rii.getId().equals(item.getId())) {
                    DeLog.d(TAG, "rii.getPlayStatus()=" + rii.getPlayStatus());
                    hi.iv_radio_pic_fliter.setBackgroundResource(rii.getPlayStatus() == 1 ? R.drawable.dt_list_zz_zt : R.drawable.dt_list_zz_bf);
                    hi.iv_radio_pic_fliter.setVisibility(View.VISIBLE);
                    hi.iv_radio_pic_fliter.setClickable(true);
                    hi.iv_radio_pic_fliter.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent();
                            // Toggles playback: status 1 broadcasts "radio.fm.pause" and sets
                            // status 4; any other status broadcasts "radio.fm.start" and sets 1.
                            // The updated item is stored back into AppContext before the broadcast
                            // is sent.
                            if (rii.getPlayStatus() == 1) {
                                //正在播放
                                it.setAction("radio.fm.pause");
                                hi.iv_radio_pic_fliter.setBackgroundResource(R.drawable.dt_list_zz_bf);
                                rii.setPlayStatus(4);
                            } else {
                                //不在播放 -》播放
                                it.setAction("radio.fm.start");
                                rii.setPlayStatus(1);
                                hi.iv_radio_pic_fliter.setBackgroundResource(R.drawable.dt_list_zz_zt);
                            }
                            appCxt.setRadioInfo(rii);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appCxt.sendBroadcast(it);
                        }
                    });
                } else {
                    hi.iv_radio_pic_fliter.setVisibility(View.GONE);
                }

                // Opening the radio screen also clears this row's "new" marker and resets the
                // latest article id to 0, so the marker no longer matches this item on later
                // binds.
                conVertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SPUtil.delayedClick(v, 400L);
                        Intent it = new Intent(appCxt, RadioActivity.class);
                        it.putExtra("id", item.getId());
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                        if (appCxt.isNewCol() && Integer.parseInt(item.getId()) == appCxt.getLatestcolartid()) {
                            hi.iv_col_goto1.setVisibility(View.GONE);
                            appCxt.setLatestcolartid(0);
                        }
                    }
                });
            } else if ("3".equals(content_type)) {
                // Hands the item to AppContext and finishes any open VideoActivity through
                // AppManager, so the new VideoActivity started here replaces it.
                conVertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SPUtil.delayedClick(v, 400L);
                        appCxt.setRis(item);
                        AppManager.getAppManager().finishActivity(VideoActivity.class);
                        Intent it3 = new Intent(appCxt, VideoActivity.class);
                        it3.putExtra("id", item.getId());
                        it3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it3);
                    }
                });
            }

            return conVertView;
        }

        /** 存储缓存视图 **/
        class HolderItem {
            //head
            RelativeLayout rl_group_list_head_all;
            /**
             * Header section views, looked up inside rl_group_list_head_all.
             */
            RelativeLayout rl_group_list_head;
            ImageView iv_group_head_pic;
            TextView tv_group_head_intro;
            TextView tv_group_head_record_num;
            TextView tv_group_head_grouper;
            TextView tv_group_head_zan_num;
            TextView tv_group_head_line1;
            TextView tv_group_head_line2;
            TextView tv_group_head_line3;
            //item
            View column_item1;
            TextView tv_line1;
            ImageView iv_radio_pic;
            ImageView iv_radio_pic_fliter;
            TextView tv_title_and_host;
            TextView tv_date;
            ImageView iv_download_flag;
            TextView tv_paly_num;
            TextView tv_review_num;
            ImageView iv_col_goto1;

            /**
             * Resolves both sections once per inflated row, so every row carries both sets of
             * views regardless of its type.
             */
            public HolderItem(View v) {
                //head
                rl_group_list_head_all = (RelativeLayout) v.findViewById(R.id.rl_group_list_head_all);
                rl_group_list_head = (RelativeLayout) rl_group_list_head_all.findViewById(R.id.rl_group_list_head);
                iv_group_head_pic = (ImageView) rl_group_list_head_all.findViewById(R.id.iv_group_head_pic);
                tv_group_head_intro = (TextView) rl_group_list_head_all.findViewById(R.id.tv_group_head_intro);
                tv_group_head_record_num = (TextView) rl_group_list_head_all.findViewById(R.id.tv_group_head_record_num);
                tv_group_head_grouper = (TextView) rl_group_list_head_all.findViewById(R.id.tv_group_head_grouper);
                tv_group_head_zan_num = (TextView) rl_group_list_head_all.findViewById(R.id.tv_group_head_zan_num);
                tv_group_head_line1 = (TextView) rl_group_list_head_all.findViewById(R.id.tv_group_head_line1);
                tv_group_head_line2 = (TextView) rl_group_list_head_all.findViewById(R.id.tv_group_head_line2);
                tv_group_head_line3 = (TextView) rl_group_list_head_all.findViewById(R.id.tv_group_head_line3);
                //item
                column_item1 = v.findViewById(R.id.column_item1);
                tv_line1 = (TextView) v.findViewById(R.id.tv_line1);
                iv_radio_pic = (ImageView) v.findViewById(R.id.iv_radio_pic);
                iv_radio_pic_fliter = (ImageView) v.findViewById(R.id.iv_radio_pic_fliter);
                tv_title_and_host = (TextView) v.findViewById(R.id.tv_title_and_host);
                tv_date = (TextView) v.findViewById(R.id.tv_date);
                iv_download_flag = (ImageView) v.findViewById(R.id.iv_download_flag);
                tv_paly_num = (TextView) v.findViewById(R.id.tv_paly_num);
                tv_review_num = (TextView) v.findViewById(R.id.tv_review_num);
                iv_col_goto1 = (ImageView) v.findViewById(R.id.iv_col_goto1);
            }

            /**
             * Reads the night-mode flag on each call and recolours both sections, so header and
             * entry views stay consistent when a row switches type.
             */
            public void checkNightMode() {
                if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
                    column_item1.setBackgroundResource(R.drawable.find_hd_item_night_1);
                    tv_title_and_host.setTextColor(appCxt.getResources().getColor(R.color.night_text_h));
                    tv_date.setTextColor(appCxt.getResources().getColor(R.color.night_text));
                    tv_paly_num.setTextColor(appCxt.getResources().getColor(R.color.night_text));
                    tv_review_num.setTextColor(appCxt.getResources().getColor(R.color.night_text));
                    tv_line1.setBackgroundResource(R.color.night_line_deep);
                    rl_group_list_head.setBackgroundResource(R.color.night_item_bg);
                    tv_group_head_intro.setTextColor(getResources().getColor(R.color.biaoqian));
                    tv_group_head_record_num.setTextColor(getResources().getColor(R.color.night_text));
                    tv_group_head_zan_num.setTextColor(getResources().getColor(R.color.night_text));
                    tv_group_head_grouper.setTextColor(getResources().getColor(R.color.biaoqian));
                    tv_group_head_line1.setBackgroundResource(R.color.night_line_deep);
                    tv_group_head_line2.setBackgroundResource(R.color.night_line_deep);
                    tv_group_head_line3.setBackgroundResource(R.color.night_line_deep);
                } else {
                    column_item1.setBackgroundResource(R.drawable.find_hd_item);
                    tv_title_and_host.setTextColor(appCxt.getResources().getColor(R.color.tini_black));
                    tv_date.setTextColor(appCxt.getResources().getColor(R.color.biaoqian));
                    tv_paly_num.setTextColor(appCxt.getResources().getColor(R.color.biaoqian));
                    tv_review_num.setTextColor(appCxt.getResources().getColor(R.color.biaoqian));
                    tv_line1.setBackgroundResource(R.color.gray_line_in_gray);
                    rl_group_list_head.setBackgroundResource(R.color.white);
                    tv_group_head_intro.setTextColor(getResources().getColor(R.color.tini_black));
                    tv_group_head_record_num.setTextColor(getResources().getColor(R.color.biaoqian));
                    tv_group_head_zan_num.setTextColor(getResources().getColor(R.color.biaoqian));
                    tv_group_head_grouper.setTextColor(getResources().getColor(R.color.tini_black));
                    tv_group_head_line1.setBackgroundResource(R.color.gray_line_in_gray);
                    tv_group_head_line2.setBackgroundResource(R.color.gray_line_in_gray);
                    tv_group_head_line3.setBackgroundResource(R.color.gray_line_in_gray);
                }
            }
        }
    };
    /**
     * The pull-to-refresh list. Its inner ListView carries the footer, and mAdapter is attached in
     * initView.
     */
    private PullToRefreshListView lv_colunms;

    /**
     * Requires the launching Intent to carry extras: title, cid and content_type, plus an optional
     * isGroup. appCxt must be set before initView because initView reads the theme through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        overridePendingTransition(R.anim.left_in, 0);
        setSlideLeft(true);
        title = getIntent().getExtras().getString("title");
        cid = getIntent().getExtras().getString("cid");
        content_type = getIntent().getExtras().getString("content_type");
        isGroup = getIntent().getBooleanExtra("isGroup", false);

        appCxt = (AppContext) getApplicationContext();
        initView();
        // A cached response for this cid is shown without a network request, and later pages or a
        // pull refresh fetch fresh data. Without a cache entry, page 1 is requested.
        rResponse = appCxt.getColumnMaps(cid);
        if (rResponse != null) {
            reFresh();
        } else {
            getData("1");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds visible rows so download flags, play state and the "new" marker reflect changes
        // made on other screens.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.right_out);
    }

    /**
     * Loading animation on the empty view. It is started in initView and stopped by reFresh once a
     * response arrives.
     */
    private AnimationDrawable animationDrawable;
    private ImageView iv_empty;
    private TextView emptyText;

    /**
     * 刷新显示
     */
    @SuppressWarnings("unchecked")
    public void reFresh() {
        try {
            lv_colunms.onRefreshComplete();
            if (rResponse != null) {
                if (rResponse != null) {
                    List<ColumnsItems> ls = rResponse.getItems();
                    if (ls != null && ls.size() > 0) {
                        // Matching entries are removed before appending, so a repeated item moves
                        // to the end instead of appearing twice: [H, a, b] plus response [b, c]
                        // becomes [H, a, b, c].
                        columns.removeAll(ls);
                        columns.addAll((Collection<? extends T>) ls);
                    }

                    GroupOffice gOfficeInfo = rResponse.getBelong_info();
                    if (gOfficeInfo != null) {
                        DeLog.d(TAG, "isContain:" + columns.contains(gOfficeInfo));
                        // The header is removed and reinserted at index 0 so it stays first after
                        // new items are appended.
                        columns.remove(gOfficeInfo);
                        columns.add(0, (T) gOfficeInfo);
                    }

                    nextPage = rResponse.getNext_page();
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    // A next_page of "0" switches the footer to its "all loaded" state.
                    if ("0".equals(nextPage)) {
                        loadAnimStatus(1);
                    }
                }
                // Keeps the adapter non-empty so the list's empty view, with its loading
                // animation, is no longer shown once a response has been processed.
                if (columns.size() <= 0) {
                    columns.add((T) "");
                }
                mAdapter.notifyDataSetChanged();
                checkDeleteBtn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after every refresh. The right nav button is shown only for audio columns, where it
     * asks for confirmation before deleting the download directory.
     */
    private void checkDeleteBtn() {
        if ("2".equals(content_type)) {
            radios_ibtn_recycle.setVisibility(View.VISIBLE);
            radios_ibtn_recycle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoticeDialog.showNoticeDialog(Find2Activity.this, R.style.NoticeDialog, R.layout.dialog_notice_choise, new NoticeDialog.NoticeDialogListener() {
                        public void onClick(View v) {
                            switch (v.getId()) {
                                // Only the confirm button deletes; rows are rebound afterwards so
                                // their download flags disappear. Any button press dismisses the
                                // dialog.
                                case R.id.dialog_enter:
                                    FileUtils.delete(AppContext.DOWNLOAD_SAVE_PATH);
                                    UIHelper.ToastMessage(appCxt, "删除成功");
                                    mAdapter.notifyDataSetChanged();
                                    break;
                            }
                            if (NoticeDialog.nd != null) {
                                NoticeDialog.nd.dismiss();
                            }
                        }
                    });
                    ((TextView) NoticeDialog.nd.findViewById(R.id.tv_content)).setText("删除所有电台缓存？");
                }
            });
        } else {
            radios_ibtn_recycle.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the footer, list listeners, navigation bar and themed empty view. onCreate calls it
     * before any data is bound.
     */
    private void initView() {
        lv_colunms = (PullToRefreshListView) findViewById(R.id.listhd);

        //底部加载提示
        except = (LinearLayout) getLayoutInflater().inflate(R.layout.except, null);
        except.setVisibility(View.GONE);
        tvfoot = (TextView) except.findViewById(R.id.tv_except);
        tvfoot.setTextSize(12);
        iv_loading = (ImageView) except.findViewById(R.id.iv_loading);

        // The footer is added as non-selectable, so taps on the loading hint are not treated as
        // item clicks.
        lv_colunms.getRefreshableView().addFooterView(except, null, false);

        lv_colunms.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setPullLabel(appCxt.getString(R.string.pull_to_refresh_pull_label));
                refreshView.getLoadingLayoutProxy().setReleaseLabel(appCxt.getString(R.string.pull_to_refresh_release_label));
                refreshView.getLoadingLayoutProxy().setRefreshingLabel(appCxt.getString(R.string.pull_to_refresh_refreshing_label));
                // A pull always reloads page 1; onPostExecute then caches that page and clears the
                // list before merging.
                getData("1");
            }
        });

        lv_colunms.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Scrolling to the end requests the stored next page; when it is "0", getData only
                // shows the "all loaded" footer.
                getData(nextPage);
            }
        });

        lv_colunms.setAdapter(mAdapter);
        lv_colunms.setEmptyView(findViewById(R.id.empty));
        ibtn_list_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
        radios_ibtn_recycle = (ImageButton) findViewById(R.id.ibtn_nav_right);
        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
        tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
        if (title != null) {
            tv_top_nav.setText(title);
        }
        radios_ibtn_recycle.setImageResource(R.drawable.press_msg_delete);
        ibtn_list_back.setVisibility(View.VISIBLE);
        ibtn_list_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        emptyText = (TextView) findViewById(R.id.emptyText);
        if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
            getWindow().getDecorView().setBackgroundResource(R.color.night_bg);
            iv_empty.setImageResource(R.drawable.load_data_anim_night);
            emptyText.setTextColor(appCxt.getResources().getColor(R.color.night_text));
            rl_nav.setBackgroundResource(R.color.bar_night);
        } else {
            getWindow().getDecorView().setBackgroundResource(R.color.gray_bg);
            iv_empty.setImageResource(R.drawable.load_data_anim);
            emptyText.setTextColor(appCxt.getResources().getColor(R.color.biaoqian));
            rl_nav.setBackgroundResource(R.color.bar_light);
        }
        // The cast assumes both load_data_anim drawables are animation lists.
        animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
        animationDrawable.start();
    }

    /**
     * Footer state: 0 shows a spinning arrow with the refreshing label, 1 shows the "all loaded"
     * icon and stops the spin. With flag 0 and fewer than 9 rows it returns early, so a short list
     * never shows the spinner. Any other flag only makes the footer visible as it already is.
     */
    public void loadAnimStatus(int flag) {
        if (flag == 0) {
            if (columns.size() < 9) {
                return;
            }
            tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
            iv_loading.setImageResource(R.drawable.grayarrow);
            Animation anim_load = AnimationUtils.loadAnimation(appCxt, R.anim.rotate_cycle);
            iv_loading.startAnimation(anim_load);
        } else if (flag == 1) {
            tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
            iv_loading.setImageResource(R.drawable.loading_ok_icon);
            iv_loading.clearAnimation();
        }
        iv_loading.setVisibility(View.VISIBLE);
        except.setVisibility(View.VISIBLE);
    }

    /**
     * @param page 訪問的頁數
     */
    public void getData(String page) {
        if ("0".equals(page)) {
            loadAnimStatus(1);
        } else {
            loadAnimStatus(0);
            new ColumnsListAsyncTask().execute(page);
        }
    }

    /**
     * Fetches one page and returns the page number it was given, so onPostExecute can tell a
     * first-page load from a later page.
     */
    private class ColumnsListAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Path is base + cid + "/" + page, e.g. cid "15" and page "2" in a non-group
                // column give COLUMNS_REQUEST + "15/2".
                String url = cid + "/" + params[0];
                if (isGroup) {
                    url = URLs.GROUP_LIST + url;
                } else {
                    url = URLs.COLUMNS_REQUEST + url;
                }

                rResponse = ApiClient.radiosListRequest(appCxt, url);
            } catch (Exception e) {
                // On failure rResponse becomes null, so reFresh leaves the list unchanged apart
                // from ending the pull indicator.
                rResponse = null;
                e.printStackTrace();
            }
            return params[0];
        }

        /**
         * A successful page 1 is cached under cid and replaces the list contents, whereas later
         * pages are appended. reFresh runs in every case so the pull indicator always ends.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (rResponse != null) {
                if ("1".equals(result)) {
                    appCxt.setColumnMaps(cid, rResponse);
                    columns.clear();
                }
            }
            reFresh();
        }
    }
}
