/*
 * Shows the detail page of one radio episode and drives its playback and download through a bound
 * RadioService. On resume the episode id comes from the intent or a push object. The item is
 * either reused from the app context, when it matches the last played one, or fetched on a
 * background thread whose reply reaches the main-thread Handler; that fills the header, which then
 * loads comments the same way. Play, download, share and comment taps call the service or start
 * other screens, while the service reports progress through an AIDL callback that posts each view
 * change to the main thread. The fields rii, last_rii and state are shared by all these paths, and
 * islastRii decides whether service events belong to the item on screen.
 */
package com.synerix.intention.discovery.n2find.radio;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.DisplayMetricsUtils;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.FileUtils;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.AddCmtResponse;
import com.synerix.intention.dto.CommentResponse;
import com.synerix.intention.dto.RadioInfoResponse;
import com.synerix.intention.dto.RadioInfoResponse.RadioInfoItem;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2detail.PostDetailAdaptar;
import com.synerix.intention.n2main.ShareActivity;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;
import com.synerix.intention.widget.RoundProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 电台详情界面
 */
public class RadioActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = RadioActivity.class.getName();
	/**
	 * Passed to PostDetailAdaptar together with the shared comment list and the episode id.
	 */
	public static final int RESULTCODE = 10242;
	/**
	 * Message codes for hd: 0 means riResponse now holds a detail reply, and 1 means bResponse now
	 * holds a comment reply.
	 */
	public static final int RADIO_INFO_RESULT = 0;
	public static final int RADIO_COMMENT_RESULT = 1;

	private AppContext mAppContext;
	private LoadingDialog mDialog;
	private InputMethodManager imm;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. The play, download and seek
	 * handlers all reach the service through it.
	 */
	public IAudioService mAudioPlayerSrv = null;
	
	private RelativeLayout rl_about ; 
	private PullToZoomListView pzlistVsiew ; 
	private ImageView iv_avatar1 ; 
	private ImageButton ibtn_play;
	private ImageButton ibtn_download;
	private RoundProgressBar rpb_download;
	private TextView tv_author;
	private TextView tv_date;
	private TextView tv_review_time;
	private TextView tv_detail_about;
	private TextView tv_seek_pro;
	private TextView tv_line_1;
	private SeekBar play_pro;

	private RelativeLayout rl_radio_bottom ; 
	private LinearLayout ll_radio_bottom ; 
	private LinearLayout pd_ll_bottom ;
	private EditText myComment ; 
	private ImageView publishComment ; 
	private ImageButton ibtn_radio_back;
	private RelativeLayout rl_radio_comment;
	private RelativeLayout rl_radio_share;
	private TextView tv_radio_comment_num;
	private TextView tv_radio_share_num;
	
	private String id ; 
	/**
	 * rii is the episode on screen. last_rii is the one last played or downloaded; onResume takes
	 * it from the app context, and the first play or download tap sets it. When their content URLs
	 * match, islastRii makes both names point to one object.
	 */
	RadioInfoItem rii = null , last_rii = null ; 
	/**
	 * Written by background threads and read by hd only after the matching message arrives.
	 */
	RadioInfoResponse riResponse ; 
	CommentResponse bResponse ;
	private PostDetailAdaptar pdcmtAdapter;
	
	DisplayImageOptions postImgOptions;
	DisplayImageOptions avatarOption;
	
	private LinearLayout except ; 
	private ImageView iv_loading ; 
	private TextView tvfoot ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_columns_radio_detail);
		mAppContext = (AppContext) getApplicationContext();
		setSlideLeft(true);
		initPicOptions();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			initView();
			// Makes the hardware volume keys adjust the music stream while this screen is in
			// front.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// The service is both started and bound, so unbinding in onDestroy does not stop it.
			ContextWrapper cw = new ContextWrapper(this);
            cw.startService(new Intent(cw, RadioService.class));
            cw.bindService(new Intent(mAppContext, RadioService.class), mSrvConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ServiceConnection mSrvConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder service) {
            // Wraps the binder in the AIDL proxy and registers mCallback so that progress and
            // completion events start arriving. A RemoteException here leaves the proxy set but no
            // callback registered.
            mAudioPlayerSrv = IAudioService.Stub.asInterface(service);
            try {
            	DeLog.d(TAG,"onServiceConnected,registerCallback,mAudioPlayerSrv="+mAudioPlayerSrv);
				mAudioPlayerSrv.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }

        public void onServiceDisconnected(ComponentName name) {
			try {
				// Stops playback, unregisters the callback and drops the proxy. A RemoteException
				// from stop or unregister skips the remaining steps, so mAudioPlayerSrv can stay
				// set.
				mAudioPlayerSrv.stop();
				mAudioPlayerSrv.unregisterCallback(mCallback);
				mAudioPlayerSrv = null;
				DeLog.d(TAG,"onServiceDisconnected,registerCallback,mAudioPlayerSrv="+mAudioPlayerSrv);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
    };
    
    /**
     * Local copy of the player state used by the play button: 0 starts a new play, 1 pauses and 4
     * resumes. It starts at -1 and is set back to -1 right after a new play begins.
     */
    int state = -1 ; 
    /**
     * Service callbacks arrive on a binder thread, so every view change is posted to the decor
     * view and runs on the main thread.
     */
    private IAudioCallBack.Stub mCallback = new IAudioCallBack.Stub() {
		// Local mp3 of the current item, resolved on the first showProgress update and then reused
		// for every later one.
		File file;

		@Override
		public void downloadProgress(String url, final int pro)
				throws RemoteException {
			// The ring shows only when the screen's item is also the last played one and its
			// remote URL matches. Progress for any other URL is ignored.
			if (islastRii()&&rii != null&&url.equals(rii.getContent())) {
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						rpb_download.setVisibility(View.VISIBLE);
						ibtn_download.setVisibility(View.INVISIBLE);
						rpb_download.setProgress(pro);
					}
				});
			}
		}

		@Override
		public void downloadComplete(String url,final String filename)
				throws RemoteException {
			// onClick passes the mp3 path plus .tmp as the download name, so cutting the last four
			// characters turns ".../A_B.mp3.tmp" into ".../A_B.mp3". The rename runs even when the
			// screen shows another item.
			File file = new File(filename);
			file.renameTo(new File(filename.substring(0, filename.length()-4)));
			if (islastRii()) {
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						rpb_download.setVisibility(View.INVISIBLE);
						ibtn_download.setVisibility(View.VISIBLE);
						// Same icon that refreshHead sets when the mp3 already exists on disk.
						ibtn_download.setImageResource(R.drawable.dt_yxz_icon);
						UIHelper.ToastMessage(mAppContext,"文件下载完成\n位于"+filename.substring(0, filename.length()-4));
					}
				});
			}
		}

		@Override
		public void showProgress(String url,long curSed, long totalSed,final int sedPro)
				throws RemoteException {
			if (islastRii()) {
				// A zero or negative total would break the percentage below, so such reports are
				// dropped.
				if (totalSed<=0) {
					return;
				}
				// Playback may use either the remote URL or the local mp3 path (see onClick), so
				// both are accepted.
				if (rii==null||!(url.equals(rii.getContent())||url.equals(getRadioFilePath(rii)))) {
					return;
				}
				// Percent of the track played. For example, curSed 30000 of totalSed 120000 gives
				// 100*30000/120000 = 25.
				final int firPro = (int) ((float)(100*curSed)/(float)totalSed);
				final String playtime = SPUtil.parseTohh_mm_ss(curSed)+"/"+SPUtil.parseTohh_mm_ss(totalSed);
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						// While the user drags the seek bar its thumb and buffer bar are left
						// alone. Only the time text keeps updating.
						if (!play_pro.isPressed()) {
						play_pro.setProgress(firPro);
						// Buffer percent is applied only in the range 1..100. A downloaded local
						// file then forces the secondary bar to full.
						if (sedPro<=100&&sedPro>0) {
							play_pro.setSecondaryProgress(sedPro);
						}
						if (file == null) {
							file=new File(getRadioFilePath(rii));
						}
						if (file.exists()) {
							play_pro.setSecondaryProgress(100);
						}
						}
						tv_seek_pro.setText(playtime);
					}
				});
			}
		}

		@Override
		public void isComplete(String url) throws RemoteException {
			if (islastRii()) {
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						// state 0 makes the next play tap start the track anew through play(url)
						// instead of resuming.
						state = 0;
						play_pro.setProgress(0);
						ibtn_play.setBackgroundResource(R.drawable.dt_bf_icon);
					}
				});
			}
		}

		@Override
		public void downloadFailed(String url) throws RemoteException {
			// Unlike the other callbacks, this toast shows for any URL, whichever item is on
			// screen.
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					UIHelper.ToastMessage(mAppContext,"文件下载失败");
				}
			});
		}
    };
	
	/**
	 * Logged-in user and reply of the last comment submission, both written by CommentTask on its
	 * worker thread.
	 */
	User user = null ;
	AddCmtResponse acresponse ; 
	boolean isAddCmt;

    
  //回调接收异步调用信息
	Handler hd = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the main thread because the Handler is created with the activity. Background
			// work stores its reply in a field first and then sends the code, so the field is
			// complete when read here.
			switch (msg.what) {
			case RADIO_INFO_RESULT:
				// A null reply means the request returned nothing, and a server error text is
				// shown as is. Only an empty error installs the item and refreshes the header,
				// which in turn starts the comment load.
				if (riResponse != null) {
					if (StringUtils.isEmpty(riResponse.getError())) {
						rii = riResponse.getItem();
						refreshHead();
					} else {
						UIHelper.ToastMessage(mAppContext,
							riResponse.getError());
					}
				} else {
					UIHelper.ToastMessage(mAppContext,
							getString(R.string.tip_download_err1));
				}
				break;
			case RADIO_COMMENT_RESULT:
				try {
					if (bResponse != null) {
						if (StringUtils.isEmpty(bResponse.getError())) {
							DeLog.d(TAG, "item="+bResponse.getItems());
							DeLog.d(TAG, "item.size="+bResponse.getItems().size());
							// Hands the reply to IntentionData, whose static comments list backs
							// pdcmtAdapter. The adapter is told to redraw after either branch.
							IntentionData.handlerComments(bResponse, 3);
						} else {
							UIHelper.ToastMessage(mAppContext,
									bResponse.getError());
						}
						pdcmtAdapter.notifyDataSetChanged();
						// The footer switches to all-loaded even after an error reply. A null
						// reply leaves it spinning.
						loadAnimStatus(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
	

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.left_in, 0);
		// If the stored share object is a radio item, its share count replaces the one shown.
		// onClick stores rii there before opening ShareActivity.
		if (mAppContext.getShareObj()!=null&&mAppContext.getShareObj() instanceof RadioInfoItem) {
			RadioInfoItem cli = (RadioInfoItem) mAppContext.getShareObj();
			tv_radio_share_num.setText(cli.getShare());
		}
		//获取id
		id = getIntent().getStringExtra("id");
		if (id == null&&mAppContext.getPushObject()!=null) {
			id = mAppContext.getPushObject().getObj_id();
		}
		DeLog.d(TAG, "id="+id);
		// On the first resume rii is still null, so islastRii is false and the details are
		// fetched. On later resumes a matching stored item is shown again without a request.
		last_rii = mAppContext.getRadioInfo();
		if(islastRii()){
			refreshHead();
		}else{
			// mDialog exists only once a fetch has started here. Other code checks it for null
			// before showing or dismissing it.
			mDialog = new LoadingDialog(this, R.style.dialog);
			mDialog.show();
			getRadioInfo();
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
		try {
			DeLog.d(TAG, "onDestroy...");
			if (mAudioPlayerSrv != null) {
				// Only the callback and the binding end here. The service started in onCreate is
				// not stopped.
				mAudioPlayerSrv.unregisterCallback(mCallback);
			}
			unbindService(mSrvConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the list footer. Flag 0 shows the spinning arrow with the refreshing text, flag 1 shows
	 * the loaded icon with the all-loaded text, and other values only make it visible. Posting
	 * through hd lets any thread call it.
	 */
	public void loadAnimStatus(final int flag) {
		try {
			hd.post(new Runnable() {
				@Override
				public void run() {
					
					if (flag == 0) {
						tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
						iv_loading.setImageResource(R.drawable.grayarrow);
						Animation anim_load = AnimationUtils.loadAnimation(RadioActivity.this, 
								R.anim.rotate_cycle);
						iv_loading.startAnimation(anim_load);
					} else if (flag == 1) {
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
	
	public void initView() {
		// The header is added to the list rather than to the activity layout, so its children are
		// found through v_about.
		View v_about = getLayoutInflater().inflate(R.layout.activity_columns_radio_detail_head,null);
		rl_about = (RelativeLayout) v_about.findViewById(R.id.rl_about); 
		iv_avatar1 = (ImageView) v_about.findViewById(R.id.iv_avatar1); 
		ibtn_play = (ImageButton) v_about.findViewById(R.id.ibtn_play);
		play_pro = (SeekBar) v_about.findViewById(R.id.sb_pro);
		tv_seek_pro = (TextView) v_about.findViewById(R.id.tv_seek_pro);
		ibtn_download = (ImageButton) v_about.findViewById(R.id.ibtn_download);
		rpb_download = (RoundProgressBar) v_about.findViewById(R.id.rpb_download);
		tv_author = (TextView) v_about.findViewById(R.id.tv_author);
		tv_author.setSelected(true);
		tv_date = (TextView) v_about.findViewById(R.id.tv_date);
		tv_review_time = (TextView) v_about.findViewById(R.id.tv_review_time);
		tv_detail_about = (TextView) v_about.findViewById(R.id.tv_detail_about);
		tv_line_1 = (TextView) v_about.findViewById(R.id.tv_line_1);
		
		pzlistVsiew = (PullToZoomListView) this.findViewById(R.id.radio_pull_listview);
		// The zoom header's progress view spins until refreshHead's cover image finishes loading.
		pzlistVsiew.getProgressView().setBackgroundResource(R.drawable.grayarrow);
		pzlistVsiew.getProgressView().startAnimation(AnimationUtils.loadAnimation(mAppContext,R.anim.rotate_cycle));
		pzlistVsiew.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Added as a non-selectable header, so taps on it are not list item clicks.
		pzlistVsiew.addHeaderView(v_about, null, false);
		TextView division1 = new TextView(this);
		division1.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 5)));
		pzlistVsiew.addHeaderView(division1);
		
		//列表底部加载状态
		 except = (LinearLayout) this.getLayoutInflater().inflate(
					R.layout.except, null);
		 except.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 45)));
			except.setGravity(Gravity.CENTER);
			tvfoot = (TextView) except.findViewById(R.id.tv_except);
			tvfoot.setTextSize(12);
			iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
			pzlistVsiew.addFooterView(except,null,false);
			// The footer starts in the loading state until hd handles the comment reply.
			loadAnimStatus(0);
			TextView division2 = new TextView(this);
			division2.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 49)));
			pzlistVsiew.addFooterView(division2);
			// IntentionData.comments is a static list. Emptying it here keeps earlier comments
			// from showing before this episode's arrive.
			if(IntentionData.comments!=null&&IntentionData.comments.size()>0){
				IntentionData.comments.clear();
			}
			pdcmtAdapter = new PostDetailAdaptar(mAppContext, this,
					IntentionData.comments, id,RESULTCODE);
			pzlistVsiew.setAdapter(pdcmtAdapter);
			pzlistVsiew.setOnTouchListener(new View.OnTouchListener() {
				float startX, startY, offsetX, offsetY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the list hides the keyboard and brings back the action bar in
					// place of the comment input.
					boolean scroll_right = false;
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					ll_radio_bottom.setVisibility(View.VISIBLE);
					pd_ll_bottom.setVisibility(View.GONE);
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						startY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						offsetX = event.getX() - startX;
						offsetY = event.getY() - startY;
						// A right swipe closes the screen: more than 100 px to the right with
						// under 60 px of vertical drift. For example, down at (10,200) and up at
						// (150,230) give offsetX 140 and offsetY 30, so finish runs and that up
						// event is consumed. Every other event returns false and reaches the list.
						if (offsetX > 100 && offsetY > -60 && offsetY < 60
								&& offsetX - offsetY > 0) {
							RadioActivity.this.finish();
							scroll_right = true;
						}
						break;
					}
					return scroll_right;
				}

			});
		ibtn_play.setOnClickListener(this);
		ibtn_download.setOnClickListener(this);
		play_pro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					// A seek is sent only while the service reports state 1, the value onClick
					// treats as playing. The bar's 0..100 progress is passed as is.
					if(mAudioPlayerSrv.getState() == 1 ){
						DeLog.d(TAG, "pro="+seekBar.getProgress());
						mAudioPlayerSrv.seekTo(seekBar.getProgress());
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		rl_radio_bottom = (RelativeLayout) findViewById(R.id.rl_radio_bottom); 
		ll_radio_bottom = (LinearLayout) findViewById(R.id.ll_radio_bottom); 
		ibtn_radio_back = (ImageButton) findViewById(R.id.ibtn_radio_back);
		rl_radio_comment = (RelativeLayout) findViewById(R.id.rl_radio_comment);
		rl_radio_share = (RelativeLayout) findViewById(R.id.rl_radio_share);
		tv_radio_comment_num = (TextView) findViewById(R.id.tv_radio_comment_num);
		tv_radio_share_num = (TextView) findViewById(R.id.tv_radio_share_num);
		ibtn_radio_back.setOnClickListener(this);
		rl_radio_comment.setOnClickListener(this);
		rl_radio_share.setOnClickListener(this);

		pd_ll_bottom = (LinearLayout) findViewById(R.id.pd_ll_bottom);
		myComment = (EditText) findViewById(R.id.pl_mycomment);
		publishComment = (ImageView) findViewById(R.id.pl_publish);
		//提交评论
		publishComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SPUtil.delayedClick(v, 1000);
				// Empty text only shows a hint. A guest is sent to login, and the typed text is
				// neither posted nor cleared.
				if (!StringUtils.isEmpty(myComment.getText().toString())) {
					if (!mAppContext.isLogin()) {
						UIHelper.ToastForNotLogin(RadioActivity.this);
						Intent intent = new Intent(RadioActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						// If the header was restored from last_rii, no fetch ran and mDialog is
						// null, so the comment posts without a dialog.
						if (mDialog != null && !mDialog.isShowing()) {
							mDialog.show();
						}
						new CommentTask()
								.execute(myComment.getText().toString());
					}
				} else {
					UIHelper.ToastMessage(RadioActivity.this,
							R.string.publish_empty);
				}

			}
		});
		myComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send icon shows its active look only while the input holds text.
				if (!StringUtils.isEmpty(myComment.getText().toString())) {
					publishComment
							.setImageResource(R.drawable.comment_publish_pressed);
				} else {
					publishComment
							.setImageResource(R.drawable.comment_publish);
				}
			}
		});
		
		TextView tv_line_sp1 = (TextView) findViewById(R.id.tv_line_sp1); 
		TextView tv_line_sp2 = (TextView) findViewById(R.id.tv_line_sp2); 
		TextView tv_line_sp3 = (TextView) findViewById(R.id.tv_line_sp3); 
		// 根据夜间/日间模式加载背景
		if (AppConfig.getAppConfig(mAppContext).isNight_mode_flag()) {
			// Night mode is read once while the views are built, so it stays fixed for this
			// screen.
			pzlistVsiew.setBackgroundResource(R.color.night_bg);
			rl_about.setBackgroundResource(R.color.night_item_bg);
			tv_line_1.setBackgroundResource(R.color.night_line_deep);
			tv_author.setTextColor(getResources().getColor(R.color.night_text_h));
			rl_radio_bottom.setBackgroundResource(R.color.n_bg_90);
			tv_line_sp1.setBackgroundResource(R.color.n_line1);
			tv_line_sp2.setBackgroundResource(R.color.n_line1);
			tv_line_sp3.setBackgroundResource(R.color.n_line1);
			ibtn_radio_back.setBackgroundResource(R.drawable.radio_bt_item_night);
			rl_radio_comment.setBackgroundResource(R.drawable.radio_bt_item_night);
			rl_radio_share.setBackgroundResource(R.drawable.radio_bt_item_night);
			pd_ll_bottom.setBackgroundResource(R.color.n_bg_90);
			myComment.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
			myComment.setTextColor(getResources().getColor(R.color.night_text_h));
			myComment.setHintTextColor(getResources().getColor(R.color.night_text));
			pzlistVsiew.getHeaderView().setBackgroundResource(R.color.night_item_bg);
		} else {
			pzlistVsiew.setBackgroundResource(R.color.gray_bg);
			rl_about.setBackgroundResource(R.color.white);
			tv_line_1.setBackgroundResource(R.color.radio_line);
			tv_author.setTextColor(getResources().getColor(R.color.blue));
			rl_radio_bottom.setBackgroundResource(R.color.l_bg_90);
			tv_line_sp1.setBackgroundResource(R.color.radio_line);
			tv_line_sp2.setBackgroundResource(R.color.gray_line);
			tv_line_sp3.setBackgroundResource(R.color.gray_line);
			ibtn_radio_back.setBackgroundResource(R.drawable.radio_bt_item);
			rl_radio_comment.setBackgroundResource(R.drawable.radio_bt_item);
			rl_radio_share.setBackgroundResource(R.drawable.radio_bt_item);
			pd_ll_bottom.setBackgroundResource(R.color.white);
			myComment.setBackgroundResource(R.drawable.rect4r0wh1stroke);
			myComment.setTextColor(getResources().getColor(R.color.tini_black));
			myComment.setHintTextColor(getResources().getColor(R.color.biaoqian));
			pzlistVsiew.getHeaderView().setBackgroundResource(R.color.white);
		}
	}

	@Override
	public void onClick(final View v) {
		SPUtil.delayedClick(v, 400);
		switch (v.getId()) {
		case R.id.ibtn_radio_back:
			finish();
			break;
		case R.id.rl_radio_comment:
			// Swaps the bottom action bar for the comment input and forces the keyboard open. The
			// list touch listener swaps them back.
			ll_radio_bottom.setVisibility(View.GONE);
			pd_ll_bottom.setVisibility(View.VISIBLE);
			myComment.requestFocus();
			imm.showSoftInput(myComment, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.rl_radio_share:
			// rii is stored both as radio info and as share object, and onResume reads the share
			// object back for its count.
			mAppContext.setRadioInfo(rii);
			mAppContext.setShareObj(rii);
			Intent it = new Intent(this, ShareActivity.class);
			Bundle bd = new Bundle();
			bd.putInt("share_type", 2);
			it.putExtras(bd);
			startActivity(it);
			break;
		case R.id.ibtn_play:
			if (rii==null) {
				UIHelper.ToastMessage(mAppContext, getString(R.string.tip_download_err1));
				break;
			}
			try {
				// A different item than last_rii always starts anew with state 0 and becomes
				// last_rii. For the same item, a service state of 0 also starts anew. Otherwise
				// the item's own play status decides: 1 playing, 4 paused.
				state = mAudioPlayerSrv.getState();
				if (!islastRii()) {
					last_rii = rii;
					state = 0;
				}else{
					state = state == 0 ? 0 : last_rii.getPlayStatus();
				}
				v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_huitan));
				DeLog.d(TAG,"mAudioPlayerSrv.getState()="+mAudioPlayerSrv.getState()+",state="+state);
				if (state == 0) {
					// A downloaded mp3 at the item's path is played instead of the remote URL. The
					// secondary bar is filled because nothing needs buffering.
					String url = rii.getContent();
					String path = getRadioFilePath(rii);
					File file = new File(path);
					if (file.exists()) {
						url=path;
						play_pro.setSecondaryProgress(100);
						UIHelper.ToastMessage(mAppContext, "检测资源已下载，正在从本地读取播放");
					}
					mAudioPlayerSrv.play(url);
					ibtn_play.setBackgroundResource(R.drawable.dt_zt_icon);
					state = -1;
					// Play status lives on the item, which islastRii shares with last_rii. The
					// item is saved into the app context below so a later visit shows the right
					// icon.
					rii.setPlayStatus(1);
				}else if(state==4){
					mAudioPlayerSrv.start();
					ibtn_play.setBackgroundResource(R.drawable.dt_zt_icon);
					rii.setPlayStatus(1);
				}else if (state==1) {
					mAudioPlayerSrv.pause();
					ibtn_play.setBackgroundResource(R.drawable.dt_bf_icon);
					rii.setPlayStatus(4);
				}
				mAppContext.setRadioInfo(rii);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ibtn_download:
			if (rii==null) {
				UIHelper.ToastMessage(mAppContext, getString(R.string.tip_download_err1));
				break;
			}
			try {
				// Starting a download makes this item the last one, so the download callbacks,
				// which require islastRii, update this screen.
				if (!islastRii()) {
					last_rii = rii;
					state = 0;
				}
				String url = rii.getContent();
				final String filename = getRadioFilePath(rii);
				File file=new File(filename);
				// An existing file turns the button into a delete prompt, and confirming removes
				// the cached mp3.
				if (file.exists()) {
					NoticeDialog.showNoticeDialog(RadioActivity.this, R.style.NoticeDialog, R.layout.dialog_notice_choise,new NoticeDialog.NoticeDialogListener() {
						@Override
						public void onClick(View v) {
							if (v.getId()==R.id.dialog_enter) {
								FileUtils.delete(filename);
								UIHelper.ToastMessage(mAppContext, "已删除");
								ibtn_download.setImageResource(R.drawable.dt_yxz_icon);
							}
							if (NoticeDialog.nd!=null) {
								NoticeDialog.nd.dismiss();
							}
						}
					});
					// The prompt text is filled through the static NoticeDialog.nd after the call
					// above.
					TextView tv_content = (TextView) NoticeDialog.nd.findViewById(R.id.tv_content);
					tv_content.setText("删除当前电台缓存？");
					break;
				}else{
					rpb_download.setVisibility(View.VISIBLE);
					ibtn_download.setVisibility(View.INVISIBLE);
					rpb_download.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_huitan));
					// Downloads to a .tmp name that downloadComplete later strips. Until then the
					// file does not match getRadioFilePath and is not treated as downloaded.
					mAudioPlayerSrv.download(url, filename+".tmp");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}

	public void refreshHead(){
		if (rii==null) {
			DeLog.d(TAG, "rii is null");
		}else{
			try {
				// The text after the slash comes from getAttr until the first showProgress
				// replaces the whole label.
				tv_seek_pro.setText("00:00/"+rii.getAttr());
				tv_author.setText(rii.getTitle());
				// The time field is in seconds and is scaled to milliseconds before formatting. A
				// non-numeric value throws, and the catch below then skips the remaining header
				// fields and the comment load.
				String date = SPUtil.parseToYYYY_MM_dd(1000*Long.parseLong(rii.getTime()));
				tv_date.setText(date);
				tv_review_time.setText(rii.getView());
				tv_detail_about.setText(rii.getIntro());
				ImageLoader.getInstance().displayImage(rii.getAvatar(), iv_avatar1, avatarOption);
				ImageLoader.getInstance().displayImage(rii.getPic(),pzlistVsiew.getHeaderView(),postImgOptions, new ImageLoadingListener() {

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
						// Once the cover loads, the spinner started in initView stops and turns
						// transparent. A failed load leaves it spinning.
						pzlistVsiew.getProgressView().clearAnimation();
						pzlistVsiew.getProgressView().setBackgroundColor(0x00000000);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
				tv_radio_comment_num.setText(rii.getCmt());
				tv_radio_share_num.setText(rii.getShare());
				String filename = getRadioFilePath(rii);
				File file=new File(filename);
				// This only sets the downloaded icon; when the file is absent the icon is left as
				// it was.
				if (file.exists()) {
					DeLog.d(TAG, "file is downloaded...");
					ibtn_download.setImageResource(R.drawable.dt_yxz_icon);
				}
				// Play status 1 shows the pause icon, and any other value shows the play icon.
				ibtn_play.setBackgroundResource(rii.getPlayStatus()==1?R.drawable.dt_zt_icon:R.drawable.dt_bf_icon);
				DeLog.d(TAG, "rii="+rii+"\nlastrii="+last_rii+"\nget="+mAppContext.getRadioInfo());
				// Comments load only after the header fills. Each successful detail reply, or each
				// restored item, therefore sends one comment request.
				new CommentAsyncTask().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取电台详情
	 * */
	public void getRadioInfo() {
		// Network call on a plain thread. The reply is stored in riResponse before the message is
		// sent, so hd reads the finished value.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> mps = new HashMap<String, Object>();
					mps.put("id", id);
					riResponse = ApiClient.radioDetailRequest(mAppContext,
							"getdtart", mps);
					DeLog.d(TAG, "riResponse="+riResponse);
					hd.obtainMessage(RADIO_INFO_RESULT).sendToTarget();
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Failures reach the main thread through hd.post, which shows the generic
					// error text and closes the dialog.
					hd.post(new Runnable() {
						@Override
						public void run() {
							UIHelper.ToastMessage(mAppContext,
									getString(R.string.tip_download_err1));
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
					});
				}
			}
		}).start();
	}
	/**
	 * 电台评论相关异步任务
	 * */
	private class CommentAsyncTask extends AsyncTask<Integer ,Void, Void>{
		@Override
		protected Void doInBackground(Integer... params) {
			try {
				Map<String, Object> mps = new HashMap<String, Object>();
				mps.put("id", id);
				// Same hand-off as getRadioInfo: the reply goes into bResponse, then
				// RADIO_COMMENT_RESULT is sent. A failure only toasts and leaves the footer
				// spinning.
				bResponse = ApiClient.radioCommentRequest(mAppContext, mps);
				hd.sendEmptyMessage(RADIO_COMMENT_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
				hd.post(new Runnable() {
					@Override
					public void run() {
						UIHelper.ToastMessage(mAppContext,
								getString(R.string.tip_download_err1));
					}
				});
			}
			return null;
		}
	}
	/**
	 * 提交评论
	 */
	class CommentTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			Map<String, Object> mps = new HashMap<String, Object>();
			// Relies on the login check done in the publish click handler before this task starts.
			user = mAppContext.getUserInfo();
			mps.put("uid", user.getUid());
			mps.put("pass", user.getPass());
			mps.put("token", user.getToken());
			mps.put("user", user.getUser());
			mps.put("content", params[0]);
			mps.put("art_id", id);
			DeLog.d(TAG, "uid=" + user.getUid() + "&user=" + user.getUser()
					+ "&content=" + params[0] + "&art_id=" + id);
			// Cleared before each request so that onPostExecute can tell a failed call (null)
			// apart from a server reply.
			acresponse = null;
			try {
				acresponse = ApiClient.colcmtRequest(mAppContext, mps);
				// A non-empty ok field marks success, and the comment list is then reloaded
				// through CommentAsyncTask.
				if (acresponse != null
						&& !StringUtils.isEmpty(acresponse.getOk())) {
					isAddCmt = true;
					new CommentAsyncTask().execute();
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
						imm.hideSoftInputFromWindow(myComment.getWindowToken(),
								0);
						ll_radio_bottom.setVisibility(View.VISIBLE);
						pd_ll_bottom.setVisibility(View.GONE);
						// Bumps the shown count locally, so "12" becomes 13. A non-numeric count
						// throws and is caught after the input has already been cleared.
						int cmtnum = Integer.parseInt(rii.getCmt())+1;
						rii.setCmt("" + cmtnum);
						tv_radio_comment_num.setText("" + cmtnum);
						UIHelper.MyToast(mAppContext, "评论成功！", "有内涵的评论可能超神哦");
					}
				} catch (Exception e) {
					 e.printStackTrace();
				}
			} else {
				UIHelper.ToastMessage(mAppContext,
						getString(R.string.tip_download_err1));
			}
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// Focus leaves the input whatever the outcome.
			pzlistVsiew.requestFocus();
		}
	}
	
	private void initPicOptions() {
		// The cover uses the same placeholder for loading, an empty URL and failure. RGB_565
		// stores 16 bits per pixel instead of ARGB_8888's 32.
		postImgOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.common_top_bg_3)
				.showImageForEmptyUri(R.drawable.common_top_bg_3).showImageOnFail(R.drawable.common_top_bg_3)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisc(true).build();
		// The avatar is drawn with rounded corners whose radius is 91 dp converted to pixels.
		avatarOption = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_headshot)
		.showImageForEmptyUri(R.drawable.default_headshot)
		.showImageOnFail(R.drawable.default_headshot).cacheInMemory(true)
		.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(DisplayMetricsUtils.dip2px(mAppContext, 91)))
		.build();
	}
	private String getRadioFilePath(RadioInfoItem item) {
		// String.valueOf turns a null title into "null". Slashes and the platform separator become
		// underscores so the title stays one file name: "A/B" gives DOWNLOAD_SAVE_PATH +
		// "A_B.mp3". Items with equal titles share one file.
		String title = String.valueOf(item.getTitle());
		title = title.replace('/', '_').replace(File.separatorChar, '_');
		return AppContext.DOWNLOAD_SAVE_PATH + title + ".mp3";
	}
	public boolean islastRii() {
		boolean bo = false;
		// Items are matched by content URL only. On a match, rii is replaced by the last_rii
		// object, so status changes made through rii also land on last_rii.
		if (rii==null||last_rii==null) {
			return bo;
		}
		if (rii.getContent().equals(last_rii.getContent())) {
			bo=true;
			rii=last_rii;
		}
		return bo;
	}
}
