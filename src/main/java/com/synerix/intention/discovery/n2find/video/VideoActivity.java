/*
 * Plays one video item from a URL on a SurfaceView and shows its details, a paged comment list and
 * a comment box. onCreate builds the views through initView, then takes the item from AppContext
 * or fetches it by id on a worker thread; message 2 on hd then calls setDetailInfo. setDetailInfo
 * fills the header and asks getCmt for the first comment page. Playback runs from surfaceCreated
 * (new MediaPlayer) through play, prepareAsync and onPrepared, which starts the showPro poll every
 * 500 ms until onCompletion resets the player. Comment pages are fetched on worker threads into
 * bResponse and merged on the main thread by message 1, guided by play_status, nextPage, lastPage
 * and isLoadingCmt.
 */
package com.synerix.intention.discovery.n2find.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.DisplayMetricsUtils;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.AddCmtResponse;
import com.synerix.intention.dto.ColumnsItems;
import com.synerix.intention.dto.CommentResponse;
import com.synerix.intention.dto.VideoDetailResponse;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2detail.PostDetailAdaptar;
import com.synerix.intention.n2main.ShareActivity;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own surface callback, click listener and MediaPlayer listener, so every
 * player event and button press lands in the methods of this class.
 */
public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback, OnClickListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
		OnErrorListener {
	public static final String TAG = VideoActivity.class.getName();

	/**
	 * Passed to PostDetailAdaptar as its last constructor argument.
	 */
	public static final int RESULTCODE = 20480;

	/**
	 * These equal the message codes 1 and 2 that hd handles, although the handler switches on the
	 * literal numbers.
	 */
	public static final int VIDEO_COMMENT_RESULT = 1;
	public static final int VIDEO_DETAIL_RESULT = 2;

	/**
	 * Values for play_status: onClick calls play() for V_RESET and restart_pause() for V_PLAYING
	 * or V_PAUSE.
	 */
	public static final int V_RESET = 0;
	public static final int V_PLAYING = 1;
	public static final int V_STOP = 2;
	public static final int V_PAUSE = 3;

	/**
	 * Starts at V_RESET and goes back to it in surfaceCreated and onCompletion, so the play button
	 * then loads the source again.
	 */
	private int play_status = 0;

	/**
	 * 1 means portrait and 2 landscape; the full-screen button flips between them.
	 */
	private int portrait_landscape = 1;

	private SurfaceView sfv_video;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;

	private RelativeLayout rl_about;
	private LinearLayout pd_ll_bottom;
	private LinearLayout ll_video_bottom;
	private RelativeLayout rl_video_bottom;
	private RelativeLayout rl_control_view;
	private RelativeLayout rl_video_comment;
	private RelativeLayout rl_video_share;
	private ImageView iv_avatar1;
	private ImageButton ibtn_video_back;
	private ImageButton ibtn_ctrl_play;
	private ImageButton ibtn_full_qp;
	private ImageView iv_pre;
	private ViewSwitcher vs_pro;
	private ImageView iv_loading1;
	private TextView tv_author;
	private TextView tv_date;
	private TextView tv_review_time;
	private TextView tv_detail_about;
	private TextView tv_line_1;
	private TextView tv_video_comment_num;
	private TextView tv_video_share_num;
	private SeekBar sb_pro;
	private TextView tv_seek_pro;
	private EditText myComment; // 评论内容
	private ImageView publishComment; // 发表评论
	private TextView tvfoot;// 文字说明
	private LinearLayout except;
	private ListView lv_cmt_list;
	private ImageView iv_loading;

	private AudioManager mAm;
	private MyOnAudioFocusChangeListener mListener;
	private AppContext mAppcontext;

	/**
	 * The item being shown, either cached in AppContext or fetched by getDetailInfoById;
	 * setDetailInfo reads url and id from it.
	 */
	private ColumnsItems ris;
	private String id;
	private String url;
	/**
	 * Fires once, 5 seconds after the latest touch, to hide the control overlay; hideProBar
	 * replaces it.
	 */
	private Timer timer1;
	private InputMethodManager imm;

	private LoadingDialog mDialog;
	private PostDetailAdaptar pdcmtAdapter;
	/**
	 * Written by the getCmt worker thread and read by message 1 on the main thread.
	 */
	private CommentResponse bResponse;

	DisplayImageOptions postImgOptions;
	DisplayImageOptions avatarOption;

	/**
	 * Wall-clock milliseconds of the last hideProBar call, used to decide whether timer1 is still
	 * pending.
	 */
	private long interval_time;
	/**
	 * Buffered percentage from onBufferingUpdate, drawn by showProgress as the seek bar's
	 * secondary progress.
	 */
	private int sedPro = 0;
	/**
	 * Polls the player and reposts itself every 500 ms while the position is below the duration,
	 * or while the duration is still 0 because it is not yet known. Once the position reaches the
	 * duration, isExit is set or a call throws, no repost happens and the loop ends.
	 */
	private Runnable showPro = new Runnable() {

		@Override
		public void run() {
			if (!isExit) {
				DeLog.d(TAG, "isExit=" + isExit + ",mediaPlayer=" + mediaPlayer);
				try {
					int totalSed = mediaPlayer.getDuration();
					int curSed = mediaPlayer.getCurrentPosition();

					DeLog.v(TAG, "curSed=" + curSed + ",totalSed=" + totalSed + ",Buffered sedPro=[" + sedPro + "%]");

					// Example: totalSed 0 repolls without drawing; curSed 60000 with totalSed
					// 120000 draws 50% and repolls; curSed 120000 with totalSed 120000 stops the
					// loop.
					if (curSed < totalSed || totalSed == 0) {
						if (totalSed != 0) {
							showProgress(curSed, totalSed);
						}
						hd.postDelayed(showPro, 500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Set by the swipe-right gesture just before the player is released, so showPro stops touching
	 * it.
	 */
	boolean isExit;
	/**
	 * Next comment page to request; 0 means the server reported no further page.
	 */
	private int nextPage = 1;
	/**
	 * Page of the most recent request, reused after posting a comment when nextPage is already 0.
	 */
	private int lastPage = 1;
	boolean isAddCmt;
	/**
	 * Lets only one comment request run at a time; set in getCmt and cleared on the main thread by
	 * message 1, even when the request failed.
	 */
	private volatile boolean isLoadingCmt;

	/**
	 * Main-thread handler: what 1 means a comment page arrived and what 2 means the detail fetch
	 * finished.
	 */
	Handler hd = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (bResponse != null) {
						if (StringUtils.isEmpty(bResponse.getError())) {
							DeLog.d(TAG, "item=" + bResponse.getItems());
							DeLog.d(TAG, "item.size=" + bResponse.getItems().size());
							// Merges the page into the shared IntentionData.comments list that
							// pdcmtAdapter displays.
							IntentionData.handlerComments(bResponse, 3);
							// A next_page of 0 marks the last page, so the footer switches to its
							// all-loaded state and later scrolls stop fetching.
							if (bResponse.getNext_page() != 0) {
								nextPage = bResponse.getNext_page();// 传递到下拉刷新
																	// 上拉加载
							} else {
								nextPage = 0;
								loadAnimStatus(1);
							}
						} else {
							UIHelper.ToastMessage(mAppcontext, bResponse.getError());
						}
						pdcmtAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				isLoadingCmt = false;
				break;
			// A null ris here means the detail request failed or returned no item, so only a toast
			// is shown.
			case 2:
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (ris != null) {
					try {
						setDetailInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					UIHelper.ToastMessage(mAppcontext, getString(R.string.tip_8));
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this screen is in front, so long playback does not dim the
		// screen.
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		/* 设置该窗口的内容 */
		setContentView(R.layout.activity_columns_bobao_detail);
		mAppcontext = (AppContext) getApplicationContext();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mDialog = new LoadingDialog(this, R.style.dialog);
		initPicOptions();

		TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Registered here and unregistered in onDestroy with LISTEN_NONE.
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE); // 电话状态监听

		// 获取AudioManager引用
		mAm = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		mListener = new MyOnAudioFocusChangeListener();
		try {
			initView();
			// The intent extra wins; the push object's id is only the fallback when no extra was
			// passed.
			id = getIntent().getStringExtra("id");
			if (id == null && mAppcontext.getPushObject() != null) {
				id = mAppcontext.getPushObject().getObj_id();
			}
			// With a cached item the page fills at once; otherwise setDetailInfo runs later from
			// message 2 once the fetch returns.
			ris = mAppcontext.getRis();
			if (ris == null) {
				getDetailInfoById(id);
			} else {
				setDetailInfo();
			}
			DeLog.d(TAG, "id=" + id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses a playing video when a call rings or is answered; on IDLE it calls start only when
	 * play_status is V_PAUSE.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() { // 监听电听状态
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			DeLog.d(TAG, "onCallStateChanged,state=" + state);
			try {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					if (play_status == V_PAUSE) {
						mediaPlayer.start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/****************************************
	 * 获得焦点改变监听器
	 * 
	 ****************************************/
	private class MyOnAudioFocusChangeListener implements OnAudioFocusChangeListener {

		/**
		 * Only logs; the listener object exists so play() can request focus and onDestroy can
		 * abandon it with the same instance.
		 */
		public void onAudioFocusChange(int focusChange) {
			DeLog.i(TAG, "focusChange=" + focusChange);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.left_in, 0);
		// When returning from ShareActivity, AppContext still holds the item stored by the share
		// click, so its share count is shown again.
		if (mAppcontext.getShareObj() != null && mAppcontext.getShareObj() instanceof ColumnsItems) {
			ColumnsItems cli = (ColumnsItems) mAppcontext.getShareObj();
			tv_video_share_num.setText(cli.getShare());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the focus taken in play() and removes the pending poll.
		mAm.abandonAudioFocus(mListener);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		hd.removeCallbacks(showPro);
		// Worker threads in getCmt and getDetailInfoById copy hd and skip their message when it is
		// null, so late network replies after destroy do nothing.
		hd = null;
	}

	public void initView() {
		// The detail header is inflated on its own and added as a list header, so it scrolls
		// together with the comments.
		View v_about = getLayoutInflater().inflate(R.layout.activity_columns_bobao_detail_head, null);
		rl_about = (RelativeLayout) v_about.findViewById(R.id.rl_about);
		iv_avatar1 = (ImageView) v_about.findViewById(R.id.iv_avatar1);
		tv_author = (TextView) v_about.findViewById(R.id.tv_author);
		tv_author.setSelected(true);
		tv_date = (TextView) v_about.findViewById(R.id.tv_date);
		tv_review_time = (TextView) v_about.findViewById(R.id.tv_review_time);
		tv_detail_about = (TextView) v_about.findViewById(R.id.tv_detail_about);
		tv_line_1 = (TextView) v_about.findViewById(R.id.tv_line_1);
		iv_pre = (ImageView) findViewById(R.id.iv_pre);
		vs_pro = (ViewSwitcher) findViewById(R.id.vs_pro);
		iv_loading1 = (ImageView) findViewById(R.id.iv_loding1);
		sfv_video = (SurfaceView) findViewById(R.id.video_view);
		ibtn_ctrl_play = (ImageButton) findViewById(R.id.ibtn_ctrl_play);
		ibtn_full_qp = (ImageButton) findViewById(R.id.ibtn_full_qp);
		rl_control_view = (RelativeLayout) findViewById(R.id.rl_control_view);
		sb_pro = (SeekBar) findViewById(R.id.sb_pro);
		tv_seek_pro = (TextView) findViewById(R.id.tv_seek_pro);
		lv_cmt_list = (ListView) findViewById(R.id.lv_cmt_list);
		lv_cmt_list.addHeaderView(v_about);
		TextView division1 = new TextView(this);
		division1.setLayoutParams(
				new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 5f)));
		lv_cmt_list.addHeaderView(division1);
		// The adapter is bound to the static IntentionData.comments list, so changes made by
		// handlerComments appear after notifyDataSetChanged.
		pdcmtAdapter = new PostDetailAdaptar(mAppcontext, this, IntentionData.comments, id, RESULTCODE);
		lv_cmt_list.setAdapter(pdcmtAdapter);
		// Every touch on the list hides the keyboard and swaps the input bar back to the action
		// bar. A right swipe closes the screen: down at (50,300) and up at (200,330) gives offsetX
		// 150 and offsetY 30, so the player is stopped, released and the activity finishes. An up
		// at (200,400) gives offsetY 100 and is ignored.
		lv_cmt_list.setOnTouchListener(new OnTouchListener() {
			float startX;
			float startY;
			float offsetX;
			float offsetY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				ll_video_bottom.setVisibility(View.VISIBLE);
				pd_ll_bottom.setVisibility(View.GONE);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					startY = event.getY();
					// Returning false on down and move leaves the list free to scroll normally.
					return false; // 事件传递到下一层
				case MotionEvent.ACTION_MOVE:
					return false;
				case MotionEvent.ACTION_UP:
					offsetX = event.getX() - startX;
					offsetY = event.getY() - startY;
					if (offsetX > 100 && offsetY > -60 && offsetY < 60 && offsetX - offsetY > 0) {
						isExit = true;
						try {
							mediaPlayer.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mediaPlayer.release();
						finish();
						return true; // 事件拦截
					}
					return false;
				}
				return false;
			}
		});
		// Footer row that shows either the loading spinner or the all-loaded mark, added as
		// non-selectable.
		except = (LinearLayout) getLayoutInflater().inflate(R.layout.except, null);
		except.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 45f)));
		except.setGravity(17);
		tvfoot = (TextView) except.findViewById(R.id.tv_except);
		tvfoot.setTextSize(12);
		iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
		lv_cmt_list.addFooterView(except, null, false);
		// Shows the spinner until the first page arrives.
		loadAnimStatus(0);
		TextView division2 = new TextView(this);
		division2.setLayoutParams(
				new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 49f)));
		lv_cmt_list.addFooterView(division2);
		// Clears the shared static list so comments left over from an earlier screen are not shown
		// with this video.
		if (IntentionData.comments != null && IntentionData.comments.size() > 0) {
			IntentionData.comments.clear();
		}
		// onScroll sets mLastItemVisible when the visible range reaches within 5 rows of the end.
		// When scrolling settles, getCmt(nextPage) runs. Example: totalItemCount 20,
		// firstVisibleItem 12, visibleItemCount 4 gives 16 >= 15, so the next page loads. getCmt
		// itself ignores the call while a request is running, and only shows all-loaded when
		// nextPage is 0.
		lv_cmt_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean mLastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						if (mLastItemVisible) {
							getCmt(nextPage);
							DeLog.d(TAG, "mLastItemVisible=" + mLastItemVisible + ",lastNextPage=" + nextPage);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 5);
			}
		});

		surfaceHolder = sfv_video.getHolder(); // SurfaceHolder是SurfaceView的控制接口
		surfaceHolder.addCallback(this);
		// Push buffers were required for video on platforms before Android 3.0; later versions set
		// this automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		rl_video_bottom = (RelativeLayout) findViewById(R.id.rl_video_bottom);
		ll_video_bottom = (LinearLayout) findViewById(R.id.ll_video_bottom);
		ibtn_video_back = (ImageButton) findViewById(R.id.ibtn_video_back);
		rl_video_comment = (RelativeLayout) findViewById(R.id.rl_video_comment);
		rl_video_share = (RelativeLayout) findViewById(R.id.rl_video_share);
		tv_video_comment_num = (TextView) findViewById(R.id.tv_video_comment_num);
		tv_video_share_num = (TextView) findViewById(R.id.tv_video_share_num);

		ibtn_video_back.setOnClickListener(this);
		rl_video_comment.setOnClickListener(this);
		rl_video_share.setOnClickListener(this);

		// bottom
		pd_ll_bottom = (LinearLayout) findViewById(R.id.pd_ll_bottom);
		myComment = (EditText) findViewById(R.id.pl_mycomment);
		publishComment = (ImageView) findViewById(R.id.pl_publish);
		ibtn_ctrl_play.setOnClickListener(this);
		ibtn_full_qp.setOnClickListener(this);
		// seekTo treats the bar's progress as a percentage of the duration, and it only runs when
		// the finger lifts, so dragging does not seek continuously.
		sb_pro.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				DeLog.d(TAG, "pro=" + seekBar.getProgress());
				seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

		sfv_video.setClickable(true);
		// Any touch on the video shows the controls and restarts the 5-second hide timer;
		// returning false keeps normal touch handling.
		sfv_video.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideProBar();
				return false;
			}
		});

		publishComment.setOnClickListener(this);
		// The publish icon switches to its active image whenever the box holds non-empty text.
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
					publishComment.setImageResource(R.drawable.comment_publish_pressed);
				} else {
					publishComment.setImageResource(R.drawable.comment_publish);
				}
			}
		});
		hideProBar();

		TextView tv_line_sp1 = (TextView) findViewById(R.id.tv_line_sp1);
		TextView tv_line_sp2 = (TextView) findViewById(R.id.tv_line_sp2);
		TextView tv_line_sp3 = (TextView) findViewById(R.id.tv_line_sp3);

		// Night mode only changes colours and backgrounds; the view wiring above is the same in
		// both branches.
		if (AppConfig.getAppConfig(mAppcontext).isNight_mode_flag()) {
			lv_cmt_list.setBackgroundResource(R.color.night_bg);
			rl_about.setBackgroundResource(R.color.night_item_bg);
			tv_line_1.setBackgroundResource(R.color.night_line_deep);
			tv_author.setTextColor(getResources().getColor(R.color.night_text_h));
			rl_video_bottom.setBackgroundResource(R.color.n_bg_90);
			tv_line_sp1.setBackgroundResource(R.color.n_line1);
			tv_line_sp2.setBackgroundResource(R.color.n_line1);
			tv_line_sp3.setBackgroundResource(R.color.n_line1);
			ibtn_video_back.setBackgroundResource(R.drawable.radio_bt_item_night);
			rl_video_comment.setBackgroundResource(R.drawable.radio_bt_item_night);
			rl_video_share.setBackgroundResource(R.drawable.radio_bt_item_night);

			pd_ll_bottom.setBackgroundResource(R.color.n_bg_90);
			myComment.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
			myComment.setTextColor(getResources().getColor(R.color.night_text_h));
			myComment.setHintTextColor(getResources().getColor(R.color.night_text));
		} else {
			lv_cmt_list.setBackgroundResource(R.color.gray_bg);
			rl_about.setBackgroundResource(R.color.white);
			tv_line_1.setBackgroundResource(R.color.radio_line);
			tv_author.setTextColor(getResources().getColor(R.color.blue));
			rl_video_bottom.setBackgroundResource(R.color.l_bg_90);
			tv_line_sp1.setBackgroundResource(R.color.radio_line);
			tv_line_sp2.setBackgroundResource(R.color.gray_line);
			tv_line_sp3.setBackgroundResource(R.color.gray_line);
			ibtn_video_back.setBackgroundResource(R.drawable.radio_bt_item);
			rl_video_comment.setBackgroundResource(R.drawable.radio_bt_item);
			rl_video_share.setBackgroundResource(R.drawable.radio_bt_item);
			pd_ll_bottom.setBackgroundResource(R.color.white);
			myComment.setBackgroundResource(R.drawable.rect4r0wh1stroke);
			myComment.setTextColor(getResources().getColor(R.color.tini_black));
			myComment.setHintTextColor(getResources().getColor(R.color.biaoqian));
		}
	}

	/**
	 * Must run on the main thread, since it writes views and runs from onCreate or message 2.
	 */
	private void setDetailInfo() {
		url = ris.getVideourl();
		id = ris.getId();
		ImageLoader.getInstance().displayImage(ris.getPic(), iv_pre, postImgOptions);
		ImageLoader.getInstance().displayImage(ris.getAvatar(), iv_avatar1, avatarOption);
		tv_author.setText(ris.getTitle());
		tv_review_time.setText(ris.getView());
		tv_detail_about.setText(ris.getIntro());
		tv_video_comment_num.setText(ris.getCmt());
		tv_video_share_num.setText(ris.getShare());
		DeLog.d(TAG, "ris.getTime()=" + ris.getTime());
		DeLog.d(TAG, "ris.getTitle()=" + ris.getTitle());
		try {
			// The time is in seconds, so it is multiplied by 1000 to get milliseconds:
			// "1500000000" becomes 1500000000000. A non-numeric or null value throws
			// NumberFormatException and leaves the date empty.
			String date = SPUtil.parseToYYYY_MM_dd(Long.parseLong(ris.getTime()) * 1000);
			tv_date.setText(date);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// nextPage is still 1 on first display, so the first comment page is requested.
		getCmt(nextPage);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		DeLog.d(TAG, "surfaceCreated...");
		mediaPlayer = new MediaPlayer();
		play_status = V_RESET;
		ibtn_ctrl_play.setImageResource(R.drawable.dt_bf_icon);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// 告知mediaPlayer视频输出到SurfaceHolder
		mediaPlayer.setDisplay(surfaceHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		DeLog.d(TAG, "surfaceChanged...width=" + width + ",height=" + height);

		if (mediaPlayer != null) {
			// Reattaching the holder after a size change makes the player draw into the resized
			// surface.
			mediaPlayer.setDisplay(surfaceHolder);// 触发界面重绘
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		DeLog.d(TAG, "surfaceDestroyed...");
		if (mediaPlayer != null) {
			// The player cannot outlive its surface, so it is released here; surfaceCreated builds
			// a new one.
			mediaPlayer.release();
		}
	}

	@Override
	public void onClick(View v) {
		SPUtil.delayedClick(v, 400);
		switch (v.getId()) {
		case R.id.ibtn_ctrl_play:
			// While prepareAsync is running, play_status is still V_RESET, because only onPrepared
			// moves it to V_PLAYING.
			if (play_status == V_RESET) {
				play();
			} else if (play_status == V_PLAYING || play_status == V_PAUSE) {
				restart_pause();
			}
			break;

		case R.id.ibtn_full_qp:
			DeLog.d(TAG, "portrait_landscape=" + portrait_landscape);
			// Landscape gives the surface full height and hides the bottom bar; portrait restores
			// a 200 dp surface and the bar.
			if (portrait_landscape == 1) {
				portrait_landscape = 2;
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				sfv_video.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				surfaceHolder.setSizeFromLayout();
				rl_video_bottom.setVisibility(View.GONE);
			} else {
				portrait_landscape = 1;
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ViewGroup.LayoutParams lp = sfv_video.getLayoutParams();
				lp.height = UIHelper.dip2px(mAppcontext, 200f);
				surfaceHolder.setSizeFromLayout();
				rl_video_bottom.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.ibtn_video_back:
			finish();
			break;
		case R.id.rl_video_comment:
			// Swaps the action bar for the input bar and forces the keyboard open on the comment
			// box.
			ll_video_bottom.setVisibility(View.GONE);
			pd_ll_bottom.setVisibility(View.VISIBLE);
			myComment.requestFocus();
			imm.showSoftInput(myComment, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.rl_video_share: // 分享
			// Storing the item as the share object lets onResume read the updated share count when
			// ShareActivity returns.
			mAppcontext.setRis(ris);
			mAppcontext.setShareObj(ris);
			Intent it = new Intent(this, ShareActivity.class);
			Bundle bd = new Bundle();
			bd.putInt("share_type", 4);
			it.putExtras(bd);
			startActivity(it);
			break;
		case R.id.pl_publish: // 发表评论
			// Empty text only shows a toast, and a logged-out user is sent to the login screen.
			// Otherwise the dialog shows and CommentTask posts the text.
			if (!StringUtils.isEmpty(myComment.getText().toString())) {
				if (!mAppcontext.isLogin()) {
					UIHelper.ToastForNotLogin(this);
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					if (mDialog != null && !mDialog.isShowing()) {
						mDialog.show();
					}
					new CommentTask().execute(myComment.getText().toString());
				}
			} else {
				UIHelper.ToastMessage(this, R.string.publish_empty);
			}
			break;
		}

	}

	/** 发表评论 **/
	class CommentTask extends AsyncTask<String, Void, Void> {
		/**
		 * Runs off the main thread: builds the post parameters from the stored user and the
		 * current id, sends them and, on a non-empty ok, reloads a comment page. The page is
		 * nextPage, or lastPage when nextPage is 0, so with nextPage 0 and lastPage 3 page 3 is
		 * fetched again to show the new comment.
		 */
		@Override
		protected Void doInBackground(String... params) {
			Map<String, Object> mps = new HashMap<String, Object>();
			user = mAppcontext.getUserInfo();
			mps.put("uid", user.getUid());
			mps.put("pass", user.getPass());
			mps.put("token", user.getToken());
			mps.put("user", user.getUser());
			mps.put("content", params[0]);
			mps.put("art_id", id);
			DeLog.d(TAG, "uid=" + user.getUid() + "&user="
					+ user.getUser() + "&content=" + params[0] + "&art_id=" + id);
			acresponse = null;
			try {
				acresponse = ApiClient.col_bobao_cmtRequest(mAppcontext, mps);

				if (acresponse != null) {
					if (!StringUtils.isEmpty(acresponse.getOk())) {
						isAddCmt = true;
						getCmt(nextPage == 0 ? lastPage : nextPage);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (acresponse != null) {
				try {
					if (!StringUtils.isEmpty(acresponse.getOk())) {
						myComment.setText("");
						imm.hideSoftInputFromWindow(myComment.getWindowToken(), 0); // 强制隐藏键盘
						ll_video_bottom.setVisibility(View.VISIBLE);
						pd_ll_bottom.setVisibility(View.GONE);
						int cmtnum = Integer.parseInt(ris.getCmt()) + 1;
						tv_video_comment_num.setText(cmtnum + "");
						UIHelper.MyToast(mAppcontext, "评论成功！", "有内涵的评论可能超神哦");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				UIHelper.ToastMessage(mAppcontext, getString(R.string.tip_download_err1));
			}

			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			lv_cmt_list.requestFocus();

		}
	}

	/**
	 * Shared between doInBackground and onPostExecute of CommentTask, because the task's result
	 * type is Void.
	 */
	AddCmtResponse acresponse;
	User user = null;

	/**
	 * Sets the source and starts asynchronous preparation only when audio focus is granted;
	 * onPrepared then starts playback. Until showProgress first runs, the pause icon and child 1
	 * of vs_pro with a spinning arrow are shown. Any exception from the player calls is caught and
	 * only logged.
	 */
	private void play() {
		try {
			int result = mAm.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);

			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				DeLog.i(TAG, "requestAudioFocus successfully.");
				mediaPlayer.setDataSource(url);
				// 预加载
				mediaPlayer.prepareAsync();
				ibtn_ctrl_play.setImageResource(R.drawable.dt_zt_icon);
				iv_loading1.setImageResource(R.drawable.grayarrow);
				Animation anim_load = AnimationUtils.loadAnimation(this, R.anim.rotate_cycle);
				iv_loading1.startAnimation(anim_load);
				vs_pro.setVisibility(View.VISIBLE);
				vs_pro.setDisplayedChild(1);

			} else {
				DeLog.e(TAG, "requestAudioFocus failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			DeLog.d(TAG, "播放过程中出现了错误哦");
		}

	}

	/**
	 * Toggles between playing and paused and keeps play_status and the icon in step; other states
	 * are left alone.
	 */
	private void restart_pause() {
		if (play_status == V_PLAYING) {
			DeLog.d(TAG, "pause...");
			mediaPlayer.pause();
			play_status = V_PAUSE;
			ibtn_ctrl_play.setImageResource(R.drawable.dt_bf_icon);
		} else if (play_status == V_PAUSE) {
			DeLog.d(TAG, "start...");
			mediaPlayer.start();
			play_status = V_PLAYING;
			ibtn_ctrl_play.setImageResource(R.drawable.dt_zt_icon);
		}
	}

	private void seekTo(int value) {
		if (mediaPlayer != null) {
			// The percentage is converted to milliseconds: a duration of 200000 and a value of 25
			// seek to 50000.
			int seekvalue = (int) (mediaPlayer.getDuration() * ((float) value / 100));
			mediaPlayer.seekTo(seekvalue);
		}
	}

	/**
	 * Converts the position to a percentage for the seek bar: curSed 30000 with totalSed 120000
	 * gives 25. The bar is not moved while pressed, so a drag is not overwritten. Buffered
	 * progress is drawn only when sedPro is between 1 and 100. The first call also stops the
	 * loading spinner and hides vs_pro.
	 */
	private void showProgress(long curSed, long totalSed) {

		if (totalSed > 0) {
			int firPro = (int) ((float) (100 * curSed) / (float) totalSed);
			String playtime = SPUtil.parseTohh_mm_ss(curSed) + "/" + SPUtil.parseTohh_mm_ss(totalSed);
			iv_loading1.clearAnimation();
			vs_pro.setVisibility(View.GONE);
			if (!sb_pro.isPressed()) {
				sb_pro.setProgress(firPro);
				DeLog.d(TAG, "showProgress,sedPro=" + sedPro);
				if (sedPro <= 100 && sedPro > 0) {
					sb_pro.setSecondaryProgress(sedPro);
				}
			}
			tv_seek_pro.setText(playtime);
		}

	}

	/**
	 * Shows the controls and schedules them to hide 5 seconds after the latest touch. Only a timer
	 * started less than 5 seconds ago can still be pending, so only then is it cancelled: touches
	 * at 0 s and 3 s cancel the first timer and hide at 8 s.
	 */
	private void hideProBar() {
		DeLog.d(TAG, "hideProbar...");
		rl_control_view.setVisibility(View.VISIBLE);
		if (System.currentTimeMillis() - interval_time <= 5000) {
			if (timer1 != null) {
				timer1.cancel();
			}
		}
		interval_time = System.currentTimeMillis();
		timer1 = new Timer();
		timer1.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the visibility change is posted to
				// the view's UI thread.
				rl_control_view.post(new Runnable() {
					@Override
					public void run() {
						rl_control_view.setVisibility(View.GONE);
					}
				});
			}
		}, 5000);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DeLog.e(TAG, "unknown media error what=[" + what + "] extra=[" + extra + "]");
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		DeLog.d(TAG, "onBufferingUpdate,percent=" + percent);
		sedPro = percent;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		DeLog.d(TAG, "onPrepared....");
		mediaPlayer.start();
		play_status = V_PLAYING;
		hd.postDelayed(showPro, 500);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mediaPlayer.stop();
		mediaPlayer.reset();
		play_status = V_RESET;
		vs_pro.setVisibility(View.VISIBLE);
		vs_pro.setDisplayedChild(0);
		ibtn_ctrl_play.setImageResource(R.drawable.dt_bf_icon);
		sb_pro.setProgress(0);
	}

	// 获取评论
	public void getCmt(final int nextPage) {
		// A page number of 0 only shows the all-loaded footer. Otherwise, unless a request is
		// already running, the page is remembered in lastPage and "/comment/{id}/{page}" is
		// fetched on a new thread. Message 1 is sent even when the request throws, so isLoadingCmt
		// is always cleared. The parameter hides the field of the same name.
		if (0 == nextPage) {
			loadAnimStatus(1);
		} else if (!isLoadingCmt) {
			isLoadingCmt = true;
			lastPage = nextPage;
			loadAnimStatus(0);
			new Thread() {
				public void run() {
					try {
						final String url = "/comment/" + id + "/" + nextPage;

						bResponse = ApiClient.commentRequest(mAppcontext, url);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Copied into a local because onDestroy can set hd to null while this thread
					// runs.
					Handler h = hd;
					if (h != null) {
						h.obtainMessage(1).sendToTarget();
					}
				};
			}.start();
		}
	}

	/**
	 * Posts through hd, so it can be called from any thread; flag 0 shows the spinner and loading
	 * text, 1 shows the done icon and all-loaded text. If hd is already null, the exception is
	 * caught and nothing changes.
	 */
	public void loadAnimStatus(final int flag) {
		try {
			hd.post(new Runnable() {
				@Override
				public void run() {
					if (0 == flag) {// 加载中
						tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
						iv_loading.setImageResource(R.drawable.grayarrow);
						Animation anim_load = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.rotate_cycle);
						iv_loading.startAnimation(anim_load);
					} else if (1 == flag) {// 加载完毕
						tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
						iv_loading.setImageResource(R.drawable.loading_ok_icon);
						iv_loading.clearAnimation();
					}
					iv_loading.setVisibility(View.VISIBLE);
					except.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initPicOptions() {
		// Cover images use a placeholder for loading, empty and failed states, decode as RGB_565
		// with exact scaling, and are cached in memory and on disc.
		postImgOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.common_top_bg_3) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.common_top_bg_3) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.common_top_bg_3) // 设置图片加载或解码过程中发生错误显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();

		// Avatars use the default headshot as placeholder and are drawn rounded with a 91 dp
		// corner radius.
		avatarOption = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_headshot) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_headshot) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_headshot) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(DisplayMetricsUtils.dip2px(mAppcontext, 91f))) // 设置成圆角图片
				.build();
	}

	/** 根据视频id获得视频信息 **/
	private void getDetailInfoById(final String id) {
		// Shows the loading dialog and fetches the item on a worker thread, assigning ris there.
		// Message 2 then dismisses the dialog and fills the page on the main thread, or shows a
		// toast if ris is still null.
		if (mDialog != null) {
			mDialog.show();
		}
		new Thread() {
			public void run() {
				Map<String, Object> mps = new HashMap<String, Object>();
				mps.put("id", id);
				try {
					VideoDetailResponse cr = ApiClient.boBaoDetailRequest(mAppcontext, mps);
					if (cr != null) {
						ris = cr.getItem();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Handler h = hd;
				if (h != null) {
					h.obtainMessage(2).sendToTarget();
				}
			};
		}.start();

	}
}
