/*
 * Shows one post at a time for review, sends the user's vote on it and loads the next post.
 * onCreate builds the views and starts a CheckPostAsyncTask, which calls
 * appContext.checkPostRequest off the UI thread and reports back through checkPostHandler: 0 when
 * a request starts, 2 on success, 3 with error text, 4 with an AppException. On success the
 * handler shows the title and either a static image through loadImg or a GIF preview through
 * displayPreGif, with the full GIF fetched by loadGif when play is tapped. Tapping a vote row
 * stores checkpostType and runs the logo and slide animations, and the end of the slide sends the
 * next request. The fields checkPostResponse, checkPostRequest_id, idExist and isFirstIn link the
 * task, the handler and the listeners, and tags on rpb_load, pImg and post_gif hold the URI that
 * image callbacks are matched against.
 */
package com.synerix.intention.n2mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.CheckPostRequest;
import com.synerix.intention.dto.CheckPostResponse;
import com.synerix.intention.n2main.LargeImgView;
import com.synerix.intention.ui.PlusActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.ui.base.NightModeInterface;
import com.synerix.intention.widget.LoadingDialog;
import com.synerix.intention.widget.RoundProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * As a NightModeInterface, initNight must find the views before setViewNight or setViewLight touch
 * them; onResume calls one of the two each time the screen comes back.
 */
public class CheckPostActivity extends BaseActivity implements NightModeInterface {
    public static final String TAG = CheckPostActivity.class.getName();
    private Context context;
    /**
     * Both are set to this in onCreate, and setAnimation and the LoadingDialog depend on them
     * being assigned first.
     */
    private Activity activity;
    /**
     * Shown on handler message 0 and dismissed on 2, 3, 4 and any other code.
     */
    private LoadingDialog mDialog;
    private RelativeLayout rl_nav;
    /**
     * The block that ta slides off screen; after the first vote the handler hides it while a
     * request runs and shows it again when the request ends.
     */
    private RelativeLayout post_and_logo;
    /**
     * The three vote rows; the slide animation makes them unclickable while it runs.
     */
    private LinearLayout typeUp;
    private LinearLayout typeDn;
    private LinearLayout typeNone;

    private AppContext appContext;
    private TextView tv_top_nav;
    private ImageView ckLogo;
    private TextView pName;
    private LargeImgView pImg;
    private ImageButton left;
    /**
     * Built in setAnimation: sa pops the verdict logo and ta slides the post away.
     */
    private ScaleAnimation sa;
    private TranslateAnimation ta;
    public RelativeLayout postimgll;
    public RoundProgressBar rpb_load;
    public LinearLayout ll_post_image_layout_1;
    public LinearLayout ll_post_image_layout_2;
    public GifImageView post_gif;
    public ImageButton ibtn_gif_play;
    /**
     * True from onCreate until the first vote tap. While it is true the request goes out with an
     * empty vote and id, and the handler leaves post_and_logo visible.
     */
    private boolean isFirstIn;
    /**
     * Holds the last vote choice and is read when ta ends. It starts at 0, which matches no POST_
     * constant, so that end listener sends nothing until a row has been tapped.
     */
    int checkpostType;
    int imageHeight;
    /**
     * Screen width in pixels minus 30dp, set once in onCreate; every image and container size
     * below is derived from it.
     */
    private int imageWidth;

    // 投票
    private final int POST_UP = 0x01;
    /**
     * POST_UP, POST_DOWN and POST_NONE are stored by the row listeners and turned into the vote
     * strings "up", "dn" and "none" in ta's end listener.
     */
    private final int POST_DOWN = 0x02;
    private final int POST_NONE = 0x03;

    // title:checkpost
    private int imgTypeWidth;
    /**
     * Static, and rebuilt by initPostBuilder in each onCreate; loadImg, loadGif and displayPreGif
     * all use it.
     */
    private static DisplayImageOptions postImgOptions;

    /**
     * Id of the post on screen, copied from the last successful response and sent as art_id with
     * the next vote.
     */
    private String checkPostRequest_id;// 投票的id
    /**
     * True when the stored record for the shown post's id is non-empty; while true, tapping up or
     * down sends "none" in place of the vote.
     */
    private boolean idExist = false;

    // 夜间模式
    View bg;
    TextView text1;
    TextView text2;
    TextView text3;
    View line1;
    View line2;
    View line3;

    /**
     * Records where a touch starts and compares it with where it ends. Horizontal moves of more
     * than 5 px either way reach empty branches, so they do nothing, and a tap opens the zoom
     * dialog for the current post.
     */
    View.OnTouchListener toZoom = new View.OnTouchListener() {
        // 触摸
        private float startX;
        private float startY;
        private float offsetX;
        private float offsetY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
            // coming to this listener, so ACTION_UP can be measured.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is any release that is not mostly horizontal and moved under 3 px on
                // either axis: offsetX 2 with offsetY 40 counts as a tap, while offsetX 10 with
                // offsetY 2 is horizontal and does nothing.
                offsetX = event.getX() - startX;
                offsetY = event.getY() - startY;

                // 判断手势等状态，分层
                if (Math.abs(offsetX) > Math.abs(offsetY)) {
                    // 向左
                    if (offsetX < -5) {
                    }
                    // 向右
                    else if (offsetX > 5) {
                    }
                }
                // 点击
                else if (Math.abs(offsetX) < 3 || Math.abs(offsetY) < 3) {
                    // Stays null until the first request returns, and taps before then open
                    // nothing.
                    if (checkPostResponse != null) {
                        // Same URL that loadImg displays (media plus imgTypeWidth); for type "6"
                        // the ori_pic address is zoomed instead.
                        String url = checkPostResponse.getMedia() + imgTypeWidth;
                        if ("6".equals(checkPostResponse.getType())) {
                            url = checkPostResponse.getOri_pic();
                        }
                        UIHelper.showImageZoomDialog(CheckPostActivity.this, url);
                    }
                }
                break;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_checkpost);
        // Used both for the network request and for the per-post records that decide idExist.
        appContext = (AppContext) getApplication();
        // initView may open the checkpost tip dialog before the first post loads.
        initView();
        // Must follow setContentView, because onResume recolors these views straight away.
        initNight();
        setSlideLeft(true);
        // Assigned after initView and initNight, which do not use them, but before the
        // LoadingDialog and setAnimation, which do.
        activity = this;
        context = this;

        // Options must exist before any image load; the handler starts the first one only after
        // the request finishes.
        initPostBuilder();
        mDialog = new LoadingDialog(context, R.style.dialog);
        // This width is appended to the media URL to request a size, and it divides imageWidth to
        // get pImg's minimum scale.
        imgTypeWidth = AppConfig.getAppConfig(context).getPostImgWidth();
        // For example, a 1080-pixel screen where dip2px(30) returns 90 gives 990.
        imageWidth = UIHelper.getDisplayManager(activity).widthPixels
                - UIHelper.dip2px(context, 30);
        setAnimation();
        setOnClick();
        // Keeps the first request vote-less; the first row tap clears it for good.
        isFirstIn = true;
        getCheckPost("none");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume so a mode change made while this screen was away is applied.
        if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
            setViewNight();
        } else {
            setViewLight();
        }
        overridePendingTransition(R.anim.left_in, 0);
        // 关闭投稿页面
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppManager.getAppManager().finishActivity(PlusActivity.class);
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the left_in entry in onResume; this sets the exit slide.
        overridePendingTransition(0, R.anim.right_out);
    }

    private void initView() {
        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
        left = (ImageButton) findViewById(R.id.ibtn_nav_left);
        tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
        tv_top_nav.setText(R.string.checkpost_bar_text);
        left.setVisibility(View.VISIBLE);
        post_and_logo = (RelativeLayout) findViewById(R.id.ck_rl_postandlogo);
        pName = (TextView) findViewById(R.id.ck_name);
        pImg = (LargeImgView) findViewById(R.id.post_image);
        rpb_load = (RoundProgressBar) findViewById(R.id.rpb_load);
        postimgll = (RelativeLayout) findViewById(R.id.post_image_layout);
        pImg = (LargeImgView) findViewById(R.id.post_image);
        ll_post_image_layout_1 = (LinearLayout) findViewById(R.id.ll_post_image_layout_1);
        ll_post_image_layout_2 = (LinearLayout) findViewById(R.id.ll_post_image_layout_2);
        post_gif = (GifImageView) findViewById(R.id.post_gif);
        ibtn_gif_play = (ImageButton) findViewById(R.id.ibtn_gif_play);

        ckLogo = (ImageView) findViewById(R.id.ck_logo);
        typeUp = (LinearLayout) findViewById(R.id.ck_up);
        typeDn = (LinearLayout) findViewById(R.id.ck_dn);
        typeNone = (LinearLayout) findViewById(R.id.ck_none);

        // Tip setting, defaulting to true. While it is true the notice dialog opens on each
        // launch; pressing the cancel button writes false so later launches skip it, and either
        // button dismisses the dialog.
        boolean b = AppConfig.getAppConfig(this).getSetcfg("checkpost_tip",
                true);
        if (b) {
            NoticeDialog.showNoticeDialog(this, R.style.NoticeDialog,
                    R.layout.dialog_notice_choise,
                    new NoticeDialog.NoticeDialogListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == R.id.dialog_cancel) {
                                AppConfig.getAppConfig(appContext).setcfg(
                                        "checkpost_tip", false);
                            }
                            if (NoticeDialog.nd != null) {
                                NoticeDialog.nd.dismiss();
                            }
                        }
                    });
            // The dialog's views are reached through the static NoticeDialog.nd, so this depends
            // on showNoticeDialog having just set it.
            LinearLayout ll_notice_title = (LinearLayout) NoticeDialog.nd
                    .findViewById(R.id.ll_notice_title);
            ll_notice_title.setVisibility(View.VISIBLE);
            TextView tv_title = (TextView) ll_notice_title
                    .findViewById(R.id.tv_title);
            TextView tv = (TextView) NoticeDialog.nd
                    .findViewById(R.id.tv_content);
            Button dialog_cancel = (Button) NoticeDialog.nd
                    .findViewById(R.id.dialog_cancel);
            tv_title.setText("审帖需知：");
            tv.setText(R.string.tip_notice_1);
            tv.setGravity(Gravity.LEFT);
            // Gives a label to the cancel button, the one that turns the tip off.
            dialog_cancel.setText(R.string.tip_notice_2);
        }

    }

    /**
     * The three row listeners follow one pattern: clear isFirstIn, show the matching verdict logo,
     * start sa on the logo and ta on the post, and record which row was chosen.
     */
    private void setOnClick() {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        typeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes the next request carry the vote and post id, and lets
                // the handler hide and show post_and_logo.
                isFirstIn = false;
                // sa scales the verdict logo in, and ta waits 500 ms before sliding the post out,
                // so the logo shows first.
                ckLogo.setImageResource(R.drawable.sg_tg_yz);
                ckLogo.startAnimation(sa);
                if (!isFirstIn) {
                    post_and_logo.startAnimation(ta);
                    // Read only when ta ends, so the request is sent after the slide, not at the
                    // tap.
                    checkpostType = POST_UP;
                }
            }
        });
        typeDn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstIn = false;
                // Down-vote logo; the end of the slide turns POST_DOWN into "dn", or into "none"
                // when idExist is true.
                ckLogo.setImageResource(R.drawable.sg_gc_yz);
                ckLogo.startAnimation(sa);
                if (!isFirstIn) {
                    post_and_logo.startAnimation(ta);
                    checkpostType = POST_DOWN;
                }
            }
        });
        typeNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstIn = false;
                // Neutral logo; POST_NONE always sends "none", whatever idExist is.
                ckLogo.setImageResource(R.drawable.sg_bd_yz);
                ckLogo.startAnimation(sa);
                if (!isFirstIn) {
                    post_and_logo.startAnimation(ta);
                    checkpostType = POST_NONE;
                }
            }
        });
    }

    /**
     * 设置动画
     */
    private void setAnimation() {
        /**
         * 设置“审帖”图片的缩放动画
         */
        sa = new ScaleAnimation(2.5f, 0.9f, 2.5f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Hides the logo when scaling starts and shows it again when scaling repeats or ends.
        sa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ckLogo.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                ckLogo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ckLogo.setVisibility(View.VISIBLE);
            }
        });
        // Over 350 ms the logo shrinks from 2.5x to 0.9x around its centre.
        sa.setDuration(350);

        /**
         * 设置帖子布局平移动画
         */
        ta = new TranslateAnimation(0.0f,
                -UIHelper.getDisplayManager(activity).widthPixels, 0.0f, 0.0f);
        // The rows cannot be clicked while the post slides, so checkpostType cannot change before
        // the request is sent.
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                typeUp.setClickable(false);
                typeDn.setClickable(false);
                typeNone.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                typeUp.setClickable(true);
                typeDn.setClickable(true);
                typeNone.setClickable(true);

                // The logo is cleared once the slide is done, ready for the next verdict.
                ckLogo.setVisibility(View.GONE);

                // Vote to send: with idExist false, POST_UP sends "up" and POST_DOWN sends "dn";
                // with idExist true both send "none", as POST_NONE always does. The id sent is the
                // one from the previous response.
                switch (checkpostType) {
                case POST_UP:
                    getCheckPost(idExist ? "none" : "up");
                    break;
                case POST_DOWN:
                    getCheckPost(idExist ? "none" : "dn");
                    break;
                case POST_NONE:
                    getCheckPost("none");
                    break;
                default:
                    break;
                }
            }
        });
        // The slide starts 500 ms after the tap, after the 350 ms scale has finished, and lasts
        // 550 ms. With no fillAfter, the block returns to place when it ends, and the handler then
        // hides it during the request.
        ta.setStartOffset(500);
        ta.setDuration(550);
    }

    /**
     * 刷新数据，获取帖子
     */
    private void getCheckPost(String vote) {
        // An AsyncTask instance can run only once, so each refresh builds a new task; the vote
        // string becomes params[0].
        new CheckPostAsyncTask().execute(vote);
    }

    /**
     * Stub, empty-URI and failure images share one drawable. Decoding subsamples by powers of two
     * into RGB_565 (2 bytes per pixel), results are cached on disk, and the 500 ms fade runs for
     * network and disk loads but not for memory hits.
     */
    private void initPostBuilder() {
        postImgOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.common_top_bg_3)
                .showImageForEmptyUri(R.drawable.common_top_bg_3)
                .showImageOnFail(R.drawable.common_top_bg_3)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
                .displayer(new FadeInBitmapDisplayer(500, true, true, false))
                .build();
    }

    @Override
    public void initNight() {
        // Only looks views up; setViewNight or setViewLight apply the colors.
        bg = findViewById(R.id.n_bg);
        text1 = (TextView) findViewById(R.id.n_text1);
        text2 = (TextView) findViewById(R.id.n_text2);
        text3 = (TextView) findViewById(R.id.n_text3);
        line1 = findViewById(R.id.n_line1);
        line2 = findViewById(R.id.n_line2);
        line3 = findViewById(R.id.n_line3);
    }

    /**
     * Must touch the same views as setViewLight so that switching modes replaces every color it
     * sets.
     */
    @Override
    public void setViewNight() {
        bg.setBackgroundResource(R.color.night_bg);
        post_and_logo.setBackgroundResource(R.drawable.n_rect4r0wh1stroke);
        pName.setTextColor(getResources().getColor(R.color.night_text_h));
        text1.setTextColor(getResources().getColor(R.color.night_text_h));
        text2.setTextColor(getResources().getColor(R.color.night_text_h));
        text3.setTextColor(getResources().getColor(R.color.night_text_h));
        typeUp.setBackgroundResource(R.drawable.n_layout_touming_click);
        typeDn.setBackgroundResource(R.drawable.n_layout_touming_click);
        typeNone.setBackgroundResource(R.drawable.n_layout_touming_click);
        line1.setBackgroundResource(R.color.night_line_deep);
        line2.setBackgroundResource(R.color.night_line_deep);
        line3.setBackgroundResource(R.color.night_line_deep);
        postimgll.setBackgroundResource(R.drawable.tile_bg_night);
        rl_nav.setBackgroundResource(R.color.bar_night);
    }

    @Override
    public void setViewLight() {
        bg.setBackgroundResource(R.color.gray_bg);
        post_and_logo.setBackgroundResource(R.drawable.rect4r0wh1stroke);
        pName.setTextColor(getResources().getColor(R.color.tini_black));
        text1.setTextColor(getResources().getColor(R.color.tini_black));
        text2.setTextColor(getResources().getColor(R.color.tini_black));
        text3.setTextColor(getResources().getColor(R.color.tini_black));
        typeUp.setBackgroundResource(R.drawable.layout_touming_click);
        typeDn.setBackgroundResource(R.drawable.layout_touming_click);
        typeNone.setBackgroundResource(R.drawable.layout_touming_click);
        line1.setBackgroundResource(R.color.tini_gray);
        line2.setBackgroundResource(R.color.tini_gray);
        line3.setBackgroundResource(R.color.tini_gray);
        postimgll.setBackgroundResource(R.drawable.tile_bg);
        rl_nav.setBackgroundResource(R.color.bar_light);
    }

    /**
     * 加载Feed--图片
     */
    private void loadImg(final CheckPostResponse post) {
        // 加载整幅图片
        int imageHeight = (imageWidth * post.getAttr()) / 460;

        // Sizes scale against 460: with imageWidth 990 and attr 920, imageHeight is 990*920/460 =
        // 1980 and cutHeight is 29700/460 = 64 after integer division. The container gets 1980 and
        // pImg gets 2044.
        int cutHeight = (imageWidth * 30) / 460;
        postimgll.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth,
                imageHeight));
        pImg.setLayoutParams(new LinearLayout.LayoutParams(imageWidth,
                imageHeight + cutHeight));

        // The float cast keeps the fraction: 990/660 gives 1.5, where integer division would give
        // 1.
        pImg.setWH(imageWidth, 1000);
        pImg.setMinScale1((float) imageWidth / imgTypeWidth);
        // h is the screen height minus 106.5dp. When the image is at least that tall, the progress
        // bar's top margin is set to h/2.
        int h = UIHelper.getDisplayManager(this).heightPixels - UIHelper.dip2px(this, 106.5f);
        if (imageHeight + cutHeight >= h) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rpb_load.getLayoutParams();
            lp.topMargin = h / 2;
            rpb_load.setLayoutParams(lp);
        }
        // If the scaled URL has no memory-cache entry, the previous post's bitmap is cleared so it
        // is not shown while the new one loads.
        List<String> mems = MemoryCacheUtils.findCacheKeysForImageUri(post.getMedia() + imgTypeWidth, ImageLoader.getInstance().getMemoryCache());
        if(mems == null || mems.size() <=0){
            pImg.setImageBitmap(null);
        }
        // Posting runs the load after pImg has taken its new layout params; ImageViewAware with
        // true uses the view's actual size.
        pImg.post(new Runnable() {
            @Override
            public void run() {
                ImageViewAware iva = new ImageViewAware(pImg, true);
                ImageLoader.getInstance().displayImage(
                        post.getMedia() + imgTypeWidth, iva,
                        postImgOptions, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                                // The handler set rpb_load's tag to this same URL, so only
                                // callbacks for the current post change the bar.
                                if (rpb_load.getTag().toString()
                                        .equals(imageUri)) {
                                    rpb_load.setVisibility(View.VISIBLE);
                                    rpb_load.setProgress(0);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                if (rpb_load.getTag().toString()
                                        .equals(imageUri)) {
                                    rpb_load.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                DeLog.d(TAG, "onLoadingComplete,imageUri="
                                        + imageUri + ",loadedImage="
                                        + loadedImage.getWidth());
                                DeLog.d(TAG, "pImg.getTag()=" + pImg.getTag().toString());
                                rpb_load.setVisibility(View.GONE);
                                // The bitmap is set only if pImg's tag still names this URI.
                                // Bitmaps 4000 px tall or more go through setImageBitmap1, and all
                                // others through setImageBitmap.
                                if (loadedImage != null
                                        && pImg.getTag().toString()
                                        .equals(imageUri)) {
                                    if (loadedImage.getHeight() < 4000) {
                                        pImg.setImageBitmap(loadedImage);
                                    } else {
                                        pImg.setImageBitmap1(loadedImage);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {
                                if (rpb_load.getTag().toString()
                                        .equals(imageUri)) {
                                    rpb_load.setVisibility(View.GONE);
                                }
                            }

                        }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri,
                                                 View view, int current, int total) {
                        if (rpb_load.getTag().toString()
                                .equals(imageUri)) {
                            DeLog.d(TAG, "title=" + post.getTitle()
                                    + ",loadImg,onProgressUpdate,"
                                    + "current=" + current + ",total="
                                    + total);
                            // Percent of bytes loaded, e.g. current 3000 of total 12000 gives 25;
                            // the bar hides at 100.
                            int pro = (current * 100) / total;

                            rpb_load.setProgress(pro);
                            if (pro >= 100) {
                                rpb_load.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * 加载gif
     */
    public void loadGif(final CheckPostResponse post) {
        // loadImage is given no target size and fetches ori_pic into the disk cache. On
        // completion, the decoded Bitmap is set aside and the cached file is opened as a
        // GifDrawable.
        ImageLoader.getInstance().loadImage(post.getOri_pic(),
                null, postImgOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        try {
                            rpb_load.setVisibility(View.GONE);
                            File localFile = null;
                            // post_gif's tag is switched to ori_pic in the play click, so only the
                            // load started by that click passes this check.
                            if (post_gif != null
                                    && imageUri.equals(post_gif.getTag()
                                    .toString())) {
                                // The old GifDrawable is stopped and recycled before being
                                // replaced, to free its resources.
                                if (post_gif.getDrawable() != null
                                        && post_gif.getDrawable() instanceof GifDrawable) {
                                    GifDrawable oldGifDrawable = (GifDrawable) post_gif
                                            .getDrawable();
                                    oldGifDrawable.stop();
                                    oldGifDrawable.recycle();
                                }
                                // Reads the file the loader just cached; if none is found, nothing
                                // is shown.
                                localFile = DiskCacheUtils.findInCache(imageUri,
                                        ImageLoader.getInstance().getDiskCache());
                                if (localFile == null || !localFile.exists()) {
                                    return;
                                }
                            }
                            GifDrawable gifDrawable = new GifDrawable(localFile);
                            post_gif.setImageDrawable(gifDrawable);
                            post_gif.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view,
                                                 int current, int total) {
                        // Progress hides the play button and lifts the bar above the preview.
                        if (rpb_load.getTag().toString().equals(imageUri)) {
                            DeLog.d(TAG, "loadGif,onProgressUpdate,current="
                                    + current + ",total=" + total);
                            int pro = (current * 100) / total;
                            ibtn_gif_play.setVisibility(View.GONE);
                            rpb_load.setVisibility(View.VISIBLE);
                            rpb_load.setProgress(pro);
                            rpb_load.bringToFront();
                        }
                    }
                });
    }

    /**
     * 加载gif的预览图
     */
    public void displayPreGif(final CheckPostResponse post) {
        if (post != null) {
            // attr_width arrives as a string. A non-numeric value throws NumberFormatException and
            // "0" throws ArithmeticException below; the handler's try around this call catches
            // both.
            int attr_width = Integer.parseInt(post.getAttr_width());
            //显示临时图用宽/高的关系
            int imageHeight = (imageWidth * post.getAttr()) / attr_width;

            postimgll.setLayoutParams(new RelativeLayout.LayoutParams(
                    imageWidth, imageHeight));
            post_gif.setLayoutParams(new LinearLayout.LayoutParams(imageWidth,
                    imageHeight));
            // Same cache check as loadImg, on the scaled preview URL.
            List<String> mems = MemoryCacheUtils.findCacheKeysForImageUri(post.getMedia() + imgTypeWidth, ImageLoader.getInstance().getMemoryCache());
            if(mems == null || mems.size() <=0){
                post_gif.setImageBitmap(null);
            }
            post_gif.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageViewAware iva = new ImageViewAware(post_gif, true);
                        ImageLoader.getInstance().displayImage(
                                post.getMedia() + imgTypeWidth, iva,
                                postImgOptions, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(
                                            String imageUri, View view) {
                                        if (rpb_load.getTag().toString()
                                                .equals(imageUri)) {
                                            rpb_load.setVisibility(View.VISIBLE);
                                            rpb_load.setProgress(0);
                                        }
                                    }

                                    @Override
                                    public void onLoadingFailed(
                                            String imageUri, View view, FailReason failReason) {
                                        if (rpb_load.getTag().toString()
                                                .equals(imageUri)) {
                                            rpb_load.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(
                                            String imageUri, View view, Bitmap loadedImage) {
                                        DeLog.d(TAG, "displayPreGif,onLoadingComplete,imageUri="
                                                + imageUri + ",loadedImage.w=" + loadedImage.getWidth()
                                                + "loadedImage.h=" + loadedImage.getHeight());
                                        // The preview is applied only while post_gif's tag is
                                        // still media. Once play switches the tag to ori_pic, a
                                        // late preview is dropped.
                                        if (view != null && loadedImage != null) {
                                            rpb_load.setVisibility(View.GONE);
                                            if (post_gif.getTag().toString()
                                                    .equals(imageUri)) {
                                                post_gif.setImageBitmap(loadedImage);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri,
                                                                   View view) {
                                        if (rpb_load.getTag().toString()
                                                .equals(imageUri)) {
                                            rpb_load.setVisibility(View.GONE);
                                        }
                                    }
                                }, new ImageLoadingProgressListener() {

                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                if (rpb_load.getTag().toString()
                                        .equals(imageUri)) {
                                    DeLog.d(TAG, "displayPreGif,onProgressUpdate,current=" + current + ",total=" + total);
                                    // Same percent calculation as in loadImg.
                                    int pro = (current * 100) / total;
                                    rpb_load.setProgress(pro);
                                    rpb_load.bringToFront();
                                    rpb_load.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * Fades each image in on the first completed load of its URI and then remembers the URI.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every instance shares one list, which keeps each URI added
         * to it for the life of the process.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * The field initialisers run when getCheckPost builds the task on the UI thread. The Message
     * therefore comes from checkPostHandler's pool with what set to 0, and a 4 set in
     * doInBackground is what onPostExecute checks.
     */
    private class CheckPostAsyncTask extends AsyncTask<String, Void, Void> {
        CheckPostRequest cpr = null;
        String minevote;
        Message msg = checkPostHandler.obtainMessage();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Message 0 shows the loading dialog and, after the first vote, hides post_and_logo.
            checkPostHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(String... params) {
            minevote = params[0];
            // Read on the worker thread. The first request sends empty vote and art_id; later ones
            // send the vote and the id of the post just shown.
            if (isFirstIn) {
                cpr = new CheckPostRequest();
                cpr.setVote("");
                cpr.setArt_id("");
                System.out.println("CheckPostRequest--->为空 !!!");
            } else {
                cpr = new CheckPostRequest();
                cpr.setVote(minevote);
                cpr.setArt_id(checkPostRequest_id);
                System.out.println("【NEW】 CheckPostRequest--->" + cpr.getVote()
                        + " &&& " + cpr.getArt_id());

            }
            try {
                System.out.println(cpr);
                // The response is written to the field that the handler and touch listener read.
                // If an AppException is thrown, the field keeps its previous value and the
                // exception is passed on as message 4.
                checkPostResponse = appContext.checkPostRequest(cpr);
            } catch (AppException e) {
                e.printStackTrace();
                msg.what = 4;
                msg.obj = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Exceptions go straight to the handler, skipping the response checks below.
            if (msg.what == 4) {
                checkPostHandler.sendMessage(msg);
                return;
            }
            // Success needs a response with ok equal to "1" and an empty error; anything else
            // becomes message 3.
            if (checkPostResponse != null) {
                if (checkPostResponse.getOk() != null
                        && "1".equals(checkPostResponse.getOk())
                        && StringUtils.isEmpty(checkPostResponse.getError())) {
                    msg.what = 2;
                    checkPostRequest_id = checkPostResponse.getId();
                    // The new post's id must parse as an int to key the stored record that sets
                    // idExist.
                    int key = Integer.parseInt(checkPostResponse.getId());
                    String ckid = appContext.getInfoFromXml(604, key);
                    if (StringUtils.isEmpty(ckid)) {
                        idExist = false;
                    } else {
                        idExist = true;
                    }
                    // After a real vote, the voted post's id is stored as both key and value, e.g.
                    // saveInfoToXml(604, 17, "17"). If post 17 comes back and the lookup returns
                    // non-empty, idExist is true and up or down sends "none". Art_id is non-empty
                    // here because votes need isFirstIn false.
                    if (minevote.equals("up") || minevote.equals("dn")) {
                        appContext
                                .saveInfoToXml(
                                        604,
                                        Integer.parseInt(cpr
                                                .getArt_id()),
                                        cpr.getArt_id());
                    }
                    msg.obj = checkPostResponse;
                } else {
                    msg.what = 3;
                    // Shows the server's error if one was given, otherwise the stock
                    // refresh-failed text.
                    msg.obj = StringUtils.isEmpty(checkPostResponse.getError()) ? "刷新失败！"
                            : checkPostResponse.getError();
                }
            } else {
                msg.what = 3;
                msg.obj = "刷新失败！";
            }
            checkPostHandler.sendMessage(msg);
        }

    }

    /** 异步加载 */
    private Handler checkPostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes come from CheckPostAsyncTask: 0 on start, 2 success, 3 error text in obj, 4
            // AppException in obj.
            switch (msg.what) {
                case 0:
                    // Image taps are off until a static image has started loading.
                    pImg.setClickable(false);
                    if (!isFirstIn) {
                        post_and_logo.setVisibility(View.GONE);
                    }
                    mDialog.show();
                    break;
                case 2: {
                    // Checked before dismissing, since message 2 follows message 0, which showed
                    // the dialog.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    if (!isFirstIn) {
                        post_and_logo.setVisibility(View.VISIBLE);
                    }
                    // obj is the same object as the checkPostResponse field, set just before the
                    // message was sent.
                    CheckPostResponse cp = (CheckPostResponse) msg.obj;
                    DeLog.d(TAG, "cp=" + cp);
                    DeLog.d(TAG, "cp.getTitle=" + cp.getTitle());
                    if (cp != null && !StringUtils.isEmpty(cp.getTitle())) {
                        pName.setVisibility(View.VISIBLE);
                        pName.setText(cp.getTitle());
                    } else {
                        pName.setVisibility(View.GONE);
                    }
                    // These branches only print the title and flags to standard output.
                    if (isFirstIn) {
                        System.out.println(((CheckPostResponse) msg.obj)
                                .getTitle()
                                + " isFirstIn--->true");
                    } else {
                        System.out.println(((CheckPostResponse) msg.obj)
                                .getTitle()
                                + " isFirstIn--->false");
                    }
                    if (idExist) {
                        System.out.println(((CheckPostResponse) msg.obj)
                                .getTitle()
                                + " idExist--->true");
                    } else {
                        System.out.println(((CheckPostResponse) msg.obj)
                                .getTitle()
                                + " idExist--->false");
                    }
                    // 加载图片
                    if (checkPostResponse != null) {
                        // Catches what the image setup throws, including displayPreGif's parse and
                        // division, so a bad post cannot break the handler.
                        try {
                            // gif处理
                            if ("6".equals(checkPostResponse.getType())) {
                                // For type "6", the static layout is hidden and the GIF layout and
                                // play button are shown; both tags start as media, so the preview
                                // callbacks match.
                                ll_post_image_layout_1.setVisibility(View.GONE);
                                ll_post_image_layout_2.setVisibility(View.VISIBLE);
                                rpb_load.setVisibility(View.GONE);
                                ibtn_gif_play.setVisibility(View.VISIBLE);
                                post_gif.setVisibility(View.VISIBLE);
                                rpb_load.setTag(checkPostResponse.getMedia());
                                post_gif.setTag(checkPostResponse.getMedia());
                                displayPreGif(checkPostResponse);
                                // The click reads the field when tapped. It moves both tags to
                                // ori_pic first, so loadGif's callbacks match and any late preview
                                // callback is ignored.
                                ibtn_gif_play
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                rpb_load.setTag(checkPostResponse
                                                        .getOri_pic());
                                                post_gif.setTag(checkPostResponse
                                                        .getOri_pic());
                                                ibtn_gif_play
                                                        .setVisibility(View.GONE);
                                                // 加载大图
                                                loadGif(checkPostResponse);
                                            }
                                        });
                            } else {
                                // For any other type, both tags are set to the URL loadImg
                                // requests, and taps on pImg are allowed again.
                                ll_post_image_layout_1.setVisibility(View.VISIBLE);
                                ll_post_image_layout_2.setVisibility(View.GONE);
                                rpb_load.setVisibility(View.VISIBLE);
                                ibtn_gif_play.setVisibility(View.GONE);
                                pImg.setTag(checkPostResponse.getMedia()
                                        + imgTypeWidth);
                                rpb_load.setTag(checkPostResponse.getMedia()
                                        + imgTypeWidth);
                                loadImg(checkPostResponse);
                                pImg.setClickable(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Restores the post block and shows the text from onPostExecute.
                case 3:
                    mDialog.dismiss();
                    if (!isFirstIn) {
                        post_and_logo.setVisibility(View.VISIBLE);
                    }
                    // show toast tip
                    UIHelper.ToastMessage(context, (String) msg.obj);
                    break;
                // The exception formats its own message through makeToast.
                case 4:
                    mDialog.dismiss();
                    if (!isFirstIn) {
                        post_and_logo.setVisibility(View.VISIBLE);
                    }
                    // show toast tip
                    ((AppException) msg.obj).makeToast(context);
                    break;
                // Any other code only closes the dialog.
                default:
                    mDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Written on the worker thread in doInBackground and read on the UI thread by the handler, the
     * touch listener and the play click. It is null until the first successful request.
     */
    CheckPostResponse checkPostResponse = null;

}
