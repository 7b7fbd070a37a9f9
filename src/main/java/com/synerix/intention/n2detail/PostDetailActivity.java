/*
 * Shows one post (author, title with optional tag link, image or GIF, like, comment and share
 * counts) above a paged list of comments, and lets the user comment, like, report or share it.
 * onCreate builds the views, resolves the post id from the intent or the push object, and takes
 * the Post from appContext or asks GetPost for it, with postHandler receiving that result; either
 * way setListeners, initData and a first getComments call follow. Comment pages flow through
 * CommentAsyncTask into commentHandler, which merges them into the shared IntentionData.comments
 * list that the adapter displays. Posting a comment goes through CommentAsynTask into handler and
 * leaves its response in addCmtResponse, which later page loads consult.
 */
package com.synerix.intention.n2detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import android.widget.TextView;
import android.widget.Toast;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.AppManager;
import com.synerix.intention.DisplayMetricsUtils;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.CustemToast;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.FileUtils;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.discovery.n2find.ActiveDetailActivity;
import com.synerix.intention.dto.AddCmtRequest;
import com.synerix.intention.dto.AddCmtResponse;
import com.synerix.intention.dto.BaseResponse;
import com.synerix.intention.dto.CommentResponse;
import com.synerix.intention.entity.Post;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2main.LargeImgView;
import com.synerix.intention.n2main.MultiTextView;
import com.synerix.intention.n2main.ShareActivity;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.n2mine.page.MinePageActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;
import com.synerix.intention.widget.RoundProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The post itself is added as a ListView header, so the post and its comments scroll together in
 * one list.
 */
public class PostDetailActivity extends BaseActivity {

	private static final String TAG = PostDetailActivity.class.getName();

	/**
	 * Reference width for post images: it is appended to the media URL to pick the image variant
	 * and is the divisor when scaling heights. For example, with imageWidth 1047 and an attr
	 * height of 300, the shown height is 1047*300/460 = 682 after integer division.
	 */
	private int imgTypeWidth = 460;

	/**
	 * Footer row whose icon and text show either the loading spinner or the all-loaded state,
	 * driven by loadAnimStatus.
	 */
	private LinearLayout except;

	private TextView tvfoot;

	/**
	 * Holds, in order, a spacer header, the post detail header, a second spacer header, the
	 * comment rows, the loading footer and a blank footer.
	 */
	private ListView lv_comment;
	private View detail;

	private LayoutInflater inflater;

	private DetailHolder detailHolder;

	private HeaderHolder headerHolder;

	private EditText myComment;

	/**
	 * Current post; it stays null until it is found in appContext or delivered to postHandler, and
	 * most listeners dereference it, so they are only wired after it is set.
	 */
	private Post post;

	/**
	 * Created in initData over the shared IntentionData.comments list; the handlers call
	 * notifyDataSetChanged on it after that list changes.
	 */
	private PostDetailAdaptar adapter;

	private TextView tv_line_sp1;

	private LinearLayout pd_ll_bottom;

	private AppContext appContext;

	/**
	 * Request codes for activities started from here: the like and collect clicks pass theirs to
	 * the login screen, and the comment-up code is handed to the adapter.
	 */
	public static final int REQUEST_CODE_COLLECTION = 201;

	public static final int REQUEST_CODE_UP = 202;

	public static final int REQUEST_CODE_DN = 203;

	public static final int REQUEST_CODE_COMMENT_UP = 204;

	public static final int REQUEST_CODE_COMMENT_DN = 205;
	
	
	private ImageView publishComment;

	/**
	 * One loading dialog shared by postHandler, handler and faverHandler; each of them shows it on
	 * message 0 and dismisses it on every other code.
	 */
	private LoadingDialog mDialog;

	/**
	 * Static, and rebuilt on every onCreate by initHeaderOptions and initPostBuilder before any
	 * image is requested.
	 */
	private static DisplayImageOptions headerOptions;
	private static DisplayImageOptions postImgOptions;

	/**
	 * Displayed image width in pixels: screen width minus 11dp, computed once in onCreate and used
	 * by every size calculation below.
	 */
	private int imageWidth;

	/**
	 * Message code for a comment response that carries an error text, kept apart from the 2, 3 and
	 * 4 codes used for success and failures.
	 */
	private static final int NO_COMMENT = 0x22;
	// 帖子id
	int post_id;
	/**
	 * Receives the outcome of loading the post. Code 0 shows the dialog, 2 carries the Post and
	 * runs the same setup that onCreate runs for a cached post, 3 carries an error string and
	 * closes the screen, and 4 carries an AppException to toast. It is also handed to
	 * FileUtils.savePicFromUrl, so messages from that call arrive here too.
	 */
	private Handler postHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					mDialog.show();
					break;
				case 2:
					if (mDialog.isShowing())
						mDialog.dismiss();
					post = (Post) msg.obj;
					// Stores the fetched post in appContext under post_id, the same key onCreate
					// looks it up with.
					appContext.putPost(post_id, post);
					setListeners();
					initData();
					// Page 1 with location 1; commentHandler treats exactly that pair as the first
					// load when deciding whether to scroll down to the comments.
					getComments(post_id, 1, 1);
					break;
				case 3:
					if (mDialog.isShowing())
						mDialog.dismiss();
					UIHelper.ToastMessage(PostDetailActivity.this, (String) msg.obj);
					// A post that failed to load leaves nothing to show, so the screen closes
					// after the toast.
					finish();
					break;
				case 4:
					if (mDialog.isShowing())
						mDialog.dismiss();
					((AppException) msg.obj).makeToast(PostDetailActivity.this);
					break;
				default:
					if (mDialog.isShowing())
						mDialog.dismiss();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Used to show the keyboard for the comment box and to hide it on pause, on list touches and
	 * after a successful comment.
	 */
	InputMethodManager imm;
	/**
	 * Sent with each new comment; it starts empty and is set to "0" once a comment mentions a
	 * floor, and nothing in this class sets it back.
	 */
	private String referuser = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			try {
			// requestWindowFeature has to run before setContentView, which Android enforces by
			// throwing if the order is reversed.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_postdetail);
			appContext = (AppContext) getApplication();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			str_pen_contents = getResources().getStringArray(R.array.tip_4);

			// IntentionData.comments is shared static state, so it is emptied first to keep
			// comments of a previously opened post out of this list.
			if (IntentionData.comments != null && IntentionData.comments.size() > 0) {
				IntentionData.comments.clear();
			}
			// The image options must exist before initData requests the avatar and the post image.
			initHeaderOptions();
			initPostBuilder();
			initview();
			setSlideLeft(true);
			imageWidth = UIHelper.getDisplayManager(PostDetailActivity.this).widthPixels
					- UIHelper.dip2px(PostDetailActivity.this, 11);
			Intent intent = getIntent();
			// A missing postId reads as 0, which sends the lookup to the push object below; if the
			// intent has no extras at all, the outer catch absorbs the failure.
			post_id = intent.getExtras().getInt("postId");

			// Opened from a push notification: the id comes from the push object's obj_id, and a
			// non-numeric value ends up in the outer catch.
			if (post_id <= 0 && appContext.getPushObject() != null) {
				post_id = Integer.parseInt(appContext.getPushObject().getObj_id());
			}
			post = appContext.getPostById(post_id);
			DeLog.d(TAG, "post=" + post);
			// With the post already in appContext the screen is filled at once; otherwise GetPost
			// is started and postHandler's code 2 does the same three steps later.
			if (post != null) {
				DeLog.d(TAG, "postid=" + post.getId());
				setListeners();
				initData();
				getComments(post.getId(), 1, 1);
			} else {
				new GetPost(appContext, postHandler, post_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.left_in, 0);
	}
	/**
	 * Hides the keyboard so it does not stay open over the next screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.right_out);
		imm.hideSoftInputFromWindow(myComment.getWindowToken(), 0);
	}
	/**
	 * Finds every view, stacks the headers and footers on the comment list and applies the night
	 * or day colours. It must run before setListeners and initData, which use the holders filled
	 * here.
	 */
	private void initview() {
		mDialog = new LoadingDialog(this, R.style.dialog);
		lv_comment = (ListView) findViewById(R.id.pd_list);
		lv_comment.setClickable(true);
		inflater = LayoutInflater.from(PostDetailActivity.this);

		headerHolder = new HeaderHolder();
		headerHolder.left = (ImageButton) findViewById(R.id.ibtn_nav_left);
		// Back arrow; it reports RESULT_OK to the caller exactly as onBackPressed does.
		headerHolder.left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		headerHolder.right = (ImageButton) findViewById(R.id.ibtn_nav_right);
		headerHolder.right.setImageResource(R.drawable.bar_right_more);
		headerHolder.right.setVisibility(View.VISIBLE);
		headerHolder.left.setVisibility(View.VISIBLE);
		headerHolder.rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);// 顶部菜单栏的背景和边框
		headerHolder.tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		headerHolder.tv_top_nav.setText("帖子详情");
		// Tapping the title bar closes the popup menu; the menu view is found just after this,
		// which is fine because the listener only runs on a later click.
		headerHolder.rl_nav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				headerHolder.menu.setVisibility(View.GONE);
			}
		});
		// 标题栏弹出菜单
		headerHolder.menu = (LinearLayout) findViewById(R.id.pd_ll_menu);
		headerHolder.menu_refresh = (TextView) findViewById(R.id.pd_refresh);
		headerHolder.menu_bad = (TextView) findViewById(R.id.pd_bad);

		// Inflated without a parent, since it is handed to the ListView as a header rather than
		// attached to the activity layout.
		detail = inflater.inflate(R.layout.post, null);
		detailHolder = new DetailHolder();
		detailHolder.ll_post = (LinearLayout) detail.findViewById(R.id.ll_post);
		detailHolder.avatar = (ImageView) detail.findViewById(R.id.avatar1);
		detailHolder.jiajing = (ImageView) detail.findViewById(R.id.iv_jiajing);
		detailHolder.name = (TextView) detail.findViewById(R.id.name1);
		detailHolder.title = (MultiTextView) detail.findViewById(R.id.title1);
		detailHolder.rpb_load = (RoundProgressBar) detail.findViewById(R.id.rpb_load);
		detailHolder.postimgll = (RelativeLayout) detail.findViewById(R.id.post_image_layout);
		detailHolder.postimg = (LargeImgView) detail.findViewById(R.id.post_image);
		detailHolder.ll_post_image_layout_1 = (LinearLayout) detail.findViewById(R.id.ll_post_image_layout_1);
		detailHolder.ll_post_image_layout_2 = (LinearLayout) detail.findViewById(R.id.ll_post_image_layout_2);
		detailHolder.post_gif = (GifImageView) detail.findViewById(R.id.post_gif);
		detailHolder.ibtn_gif_play = (ImageButton) detail.findViewById(R.id.ibtn_gif_play);
		detailHolder.zanbtn = (ImageView) detail.findViewById(R.id.zanbtn);
		detailHolder.rl_zan = (RelativeLayout) detail.findViewById(R.id.rl_zan);
		detailHolder.tv_zan_num = (TextView) detail.findViewById(R.id.tv_zan_num);
		detailHolder.tv_zan_plus1_anim = (TextView) detail.findViewById(R.id.tv_zan_plus1_anim);
		detailHolder.ll_comment = (LinearLayout) detail.findViewById(R.id.ll_pinglun);
		detailHolder.comment = (TextView) detail.findViewById(R.id.tv_pinlun_num);
		detailHolder.ll_share = (LinearLayout) detail.findViewById(R.id.ll_share);
		detailHolder.share = (TextView) detail.findViewById(R.id.tv_share_num);
		detailHolder.n_line1 = detail.findViewById(R.id.n_line1);
		detailHolder.n_line2 = detail.findViewById(R.id.n_line2);
		detailHolder.n_line3 = detail.findViewById(R.id.n_line3);
		detailHolder.n_line4 = detail.findViewById(R.id.n_line4);
		detailHolder.n_line5 = detail.findViewById(R.id.n_line5);
		detailHolder.n_bar_bg = (RelativeLayout) detail.findViewById(R.id.n_bar_bg);
		detailHolder.post_title_layout = detail.findViewById(R.id.post_title_layout);

		tv_line_sp1 = (TextView) findViewById(R.id.tv_line_sp1);
		pd_ll_bottom = (LinearLayout) findViewById(R.id.pd_ll_bottom);
		myComment = (EditText) findViewById(R.id.pl_mycomment);
		iv_pen = (ImageView) findViewById(R.id.iv_pen);
		publishComment = (ImageView) findViewById(R.id.pl_publish);
		// The header order decides list positions: 52.5dp spacer at 0, post detail at 1, 5dp
		// spacer at 2, so the first comment row is position 3, which commentHandler scrolls to.
		TextView topbar = new TextView(PostDetailActivity.this);
		topbar.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 52.5f)));
		lv_comment.addHeaderView(topbar);
		TextView topbar2 = new TextView(PostDetailActivity.this);
		topbar2.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 5)));

		lv_comment.addHeaderView(detail);
		lv_comment.addHeaderView(topbar2);

		// Loading footer, 46dp tall and added as not selectable so tapping it does nothing.
		except = (LinearLayout) getLayoutInflater().inflate(R.layout.except, null);
		except.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 46)));
		except.setGravity(Gravity.CENTER);
		tvfoot = (TextView) except.findViewById(R.id.tv_except);
		tvfoot.setTextSize(12);
		iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
		lv_comment.addFooterView(except, null, false);

		// Extra 45dp blank footer at the very end of the list.
		TextView bottombar = new TextView(PostDetailActivity.this);
		bottombar.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 45)));
		lv_comment.addFooterView(bottombar);

		detailHolder.avatar.setClickable(true);
		detailHolder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any open profile screen is finished first so only one exists; the new one is
				// started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
				AppManager.getAppManager().finishActivity(MinePageActivity.class);
				Intent it = new Intent(PostDetailActivity.this.appContext, MinePageActivity.class);
				it.putExtra("username", post.getUser());
				it.putExtra("uid", "" + post.getUid());
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PostDetailActivity.this.appContext.startActivity(it);
			}
		});

		// Night mode swaps every background, line colour and text colour; the else branch sets the
		// day variants of the same views, so both branches must be kept in step when a view is
		// added.
		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {// 夜间模式
			lv_comment.setBackgroundResource(R.color.night_bg);
			tv_line_sp1.setBackgroundResource(R.color.n_line1);
			pd_ll_bottom.setBackgroundResource(R.color.n_bg_90);
			myComment.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
			myComment.setTextColor(getResources().getColor(R.color.night_text_h));
			myComment.setHintTextColor(getResources().getColor(R.color.night_text));
			detailHolder.ll_post.setBackgroundResource(R.drawable.rect2r_bottom_night);
			detailHolder.n_bar_bg.setBackgroundResource(R.color.night_item_bg);
			detailHolder.n_line1.setBackgroundResource(R.color.night_line_deep);
			detailHolder.n_line2.setBackgroundResource(R.color.night_line_deep);
			detailHolder.n_line3.setBackgroundResource(R.color.night_line_deep);
			detailHolder.n_line4.setBackgroundResource(R.color.night_line);
			detailHolder.n_line5.setBackgroundResource(R.color.night_line);
			detailHolder.post_title_layout.setBackgroundResource(R.drawable.n_rect0wh1stroke_grayline);
			detailHolder.title.setTextColor(appContext.getResources().getColor(R.color.night_text_h));
			detailHolder.postimgll.setBackgroundResource(R.drawable.tile_bg_night);
			detailHolder.rl_zan.setBackgroundResource(R.drawable.post_zan_bg_night);
			detailHolder.ll_comment.setBackgroundResource(R.drawable.post_pl_bg_night);
			detailHolder.ll_share.setBackgroundResource(R.drawable.post_share_bg_night);
			headerHolder.rl_nav.setBackgroundResource(R.color.bar_night);

		} else {
			lv_comment.setBackgroundResource(R.color.gray_bg);
			tv_line_sp1.setBackgroundResource(R.color.radio_line);
			pd_ll_bottom.setBackgroundResource(R.color.white);
			myComment.setBackgroundResource(R.drawable.rect4r0wh1stroke);
			myComment.setTextColor(getResources().getColor(R.color.tini_black));
			myComment.setHintTextColor(getResources().getColor(R.color.biaoqian));
			detailHolder.ll_post.setBackgroundResource(R.drawable.rect2r_bottom);
			detailHolder.n_bar_bg.setBackgroundResource(R.color.white);
			detailHolder.n_line1.setBackgroundResource(R.color.gray_line_in_gray);
			detailHolder.n_line2.setBackgroundResource(R.color.gray_line_in_gray);
			detailHolder.n_line3.setBackgroundResource(R.color.gray_line_in_gray);
			detailHolder.n_line4.setBackgroundResource(R.color.gray_line);
			detailHolder.n_line5.setBackgroundResource(R.color.gray_line);
			detailHolder.post_title_layout.setBackgroundResource(R.drawable.rect0wh1stroke_grayline);
			detailHolder.title.setTextColor(appContext.getResources().getColor(R.color.tini_black));
			detailHolder.postimgll.setBackgroundResource(R.drawable.tile_bg);
			detailHolder.rl_zan.setBackgroundResource(R.drawable.post_zan_bg);
			detailHolder.ll_comment.setBackgroundResource(R.drawable.post_pl_bg);
			detailHolder.ll_share.setBackgroundResource(R.drawable.post_share_bg);
			headerHolder.rl_nav.setBackgroundResource(R.color.bar_light);
		}
	}

	/**
	 * Pen button state: str_pen_contents holds canned comment texts from resources and index is
	 * the next one to insert.
	 */
	private ImageView iv_pen;
	private String[] str_pen_contents;
	private int index = 0;

	/**
	 * Wires the header menu, the report, comment, publish and pen buttons and the input watcher;
	 * it reads post and the holders, so it is only called once the post is known and initview has
	 * run.
	 */
	private void setListeners() {
		// The more button toggles the popup menu based on whether it is currently shown.
		headerHolder.right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (headerHolder.menu.isShown()) {
					headerHolder.menu.setVisibility(View.GONE);
				} else {
					headerHolder.menu.setVisibility(View.VISIBLE);
				}

			}
		});
		// Refresh reloads page 1 as a first load when lastNextPage is 0; otherwise it reloads
		// lastNextPage with location 4, the same location the scroll paging uses.
		headerHolder.menu_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				headerHolder.menu.setVisibility(View.GONE);
				if (lastNextPage == 0) {
					getComments(post.getId(), 1, 1);
				} else {
					getComments(post.getId(), lastNextPage, 4);
				}
			}
		});

		headerHolder.menu_bad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				headerHolder.menu.setVisibility(View.GONE);
				User user = appContext.getUserInfo();
				// Reports are remembered per user and per post in local storage under the uid plus
				// "_postReport", field post id; any non-empty value means the post was reported
				// already and only a toast is shown.
				String sflag = SPUtil.getLocalInfo(appContext, user.getUid() + "_postReport", "" + post.getId());
				if (!StringUtils.isEmpty(sflag)) {
					UIHelper.ToastMessage(appContext, "已举报过该帖,不要拉仇恨啦...");
				} else {
					// The local flag and the thank-you toast come before the request is sent, so
					// the repeat check does not depend on the request's outcome.
					SPUtil.setLocalInfo(appContext, user.getUid() + "_postReport", "" + post.getId(), "true");
					CustemToast.makeText(PostDetailActivity.this, R.drawable.img_menu_icon_ok, "举报成功！", "谢谢你帮助我们完善产品",
							Toast.LENGTH_SHORT).show();
					// The report request runs on a plain background thread; its result and any
					// exception are not shown to the user.
					new Thread(new Runnable() {

						@Override
						public void run() {
							HashMap<String, Object> maps = new HashMap<String, Object>();
							try {
								User user = appContext.getUserInfo();
								maps.put("pass", user.getPass());
								maps.put("user", user.getUser());
								maps.put("uid", user.getUid());
								maps.put("token", user.getToken());
								maps.put("art_id", post_id);

								ApiClient.postRePortRequest(appContext, maps);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
				}
			}
		});

		pd_ll_bottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				headerHolder.menu.setVisibility(View.GONE);
			}
		});

		// 评论
		detailHolder.ll_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				headerHolder.menu.setVisibility(View.GONE);
				myComment.setFocusable(true);
				myComment.requestFocus();// 获取焦点 光标出现
				imm.showSoftInput(myComment, InputMethodManager.SHOW_FORCED);
			}
		});
		// 正式评论
		publishComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				headerHolder.menu.setVisibility(View.GONE);
				if (!StringUtils.isEmpty(myComment.getText().toString())) {

					if (!appContext.isLogin()) {
						UIHelper.ToastForNotLogin(PostDetailActivity.this);
						Intent intent = new Intent(PostDetailActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						// 评论内容中提到楼层
						if (IntentionData.comments != null && IntentionData.comments.size() > 0) {
							// A comment that names a floor, i.e. digits followed by l, L or the
							// floor character such as "3L", marks referuser as "0", checked only
							// when comments are loaded. Since "." does not match line breaks, the
							// whole text must be on one line to match.
							if (Pattern.compile(".*\\d+l.*").matcher(myComment.getText()).matches()
									|| Pattern.compile(".*\\d+L.*").matcher(myComment.getText()).matches()
									|| Pattern.compile(".*\\d+楼.*").matcher(myComment.getText()).matches()) {

								referuser = "0";
							}
						}

						// Task arguments are positional: post id, comment text, referuser, read
						// back as params[0] to params[2].
						new CommentAsynTask().execute(String.valueOf(post.getId()), myComment.getText().toString(),
								referuser);
					}
				}
			}
		});

		myComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The publish icon and its clickability follow whether the box has text; the click
				// handler still checks for empty text itself.
				if (!StringUtils.isEmpty(myComment.getText().toString())) {
					publishComment.setImageResource(R.drawable.comment_publish_pressed);
					publishComment.setClickable(true);
				} else {
					publishComment.setImageResource(R.drawable.comment_publish);
					publishComment.setClickable(false);
				}
			}
		});

		iv_pen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click inserts the next canned text, replacing what was typed; with three
				// entries, clicks one to three insert entries 0 to 2 and the fourth and later
				// clicks show the tip_6 toast, since index never goes back.
				if (str_pen_contents != null && str_pen_contents.length > 0) {
					if (index >= str_pen_contents.length) {
						UIHelper.ToastMessage(appContext, appContext.getString(R.string.tip_6));
					} else {
						myComment.setText(str_pen_contents[index]);
						index++;
					}
				}
			}
		});
	}

	/**
	 * Fills the post header from post: featured marker, avatar, name, title, image or GIF, counts
	 * and like state, then sets up list paging, touch handling and the comment adapter. Any
	 * exception stops the rest of the setup and is only printed.
	 */
	private void initData() {

		// Status "6" shows the featured marker.
		if ("6".equals(post.getStatus())) {
			detailHolder.jiajing.setVisibility(View.VISIBLE);
		} else {
			detailHolder.jiajing.setVisibility(View.GONE);
		}
		try {

			ImageLoader.getInstance().displayImage("http://avatar.host.example/avatar/" + post.getAvatar(),
					detailHolder.avatar, headerOptions);
			detailHolder.avatar.setTag(post.getUid());
			detailHolder.name.setText(post.getUser());
			// The title box is hidden below for type "3" posts, for the fixed tag literal, or when
			// the title is empty; otherwise the title is shown, prefixed by its tag when there is
			// one.
			detailHolder.title.setText(post.getTitle());

			/*
			 * 标题和 备注布局逻辑
			 */
			if ("3".equals(post.getType()) || "神一句".equals(post.getTag())
					|| StringUtils.isEmpty(post.getTitle())) {
				detailHolder.post_title_layout.setVisibility(View.GONE);

			} else {
				detailHolder.post_title_layout.setVisibility(View.VISIBLE);
				detailHolder.title.setText(post.getTitle());
				// 支持标签部分 文字变蓝
				String str0, str1;
				if (!StringUtils.isEmpty(post.getTag())) {
					// With tag "abc" and title "hi" the text becomes "#abc#hi" and only "#abc#" is
					// coloured and clickable.
					str0 = "#" + post.getTag() + "#";
					str1 = str0 + post.getTitle();
					detailHolder.title.setText(str1);
					detailHolder.title.setMovementMethod(LinkMovementMethod.getInstance());
					detailHolder.title.setColorAndClick(str0, Color.parseColor("#47b0ed"), true,
							new MultiTextView.PartStrClickListener() {

								@Override
								public void onPartStrClick(String str) {
									DeLog.d(TAG, "onPartStrClick,str=" + str);
									// If the top activity is already the tag page, a toast is
									// shown instead of opening another; otherwise any existing tag
									// page is finished and a new one is started with the tag id
									// and name.
									Activity act = AppManager.getAppManager().lastActivity();
									if (act.getClass().equals(ActiveDetailActivity.class)) {
										UIHelper.ToastMessage(appContext, getString(R.string.tip_12));
									} else {
										AppManager.getAppManager().finishActivity(ActiveDetailActivity.class);
										Intent intent = new Intent(appContext, ActiveDetailActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Bundle bundle = new Bundle();
										bundle.putString("tag_id", post.getTag_id());
										bundle.putString("tag", post.getTag());
										intent.putExtras(bundle);
										appContext.startActivity(intent);
										DeLog.d(TAG, "tag_id: " + post.getTag_id() + "  " + post.getTag());
									}
								}
							});

				}

			}

			// 显示图片和gif
			int imageHeight = imageWidth * post.getAttr() / imgTypeWidth;
			// Extra height equal to 30 units at the 460 reference width: with imageWidth 1047 it
			// is 1047*30/460 = 68, so the image view is 68px taller than its container.
			int cutHeight = imageWidth * 30 / imgTypeWidth;
			detailHolder.postimgll.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
			detailHolder.postimgll.setTag(post);
			detailHolder.postimg.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight + cutHeight));
			detailHolder.postimg.setWH(imageWidth, 1000);
			// Minimum scale is the ratio of shown width to the 460 reference, e.g. 1047/460, about
			// 2.28.
			detailHolder.postimg.setMinScale1((float) imageWidth / imgTypeWidth);

			// Type "6" is a GIF: a play button sits over a still preview, and loadGif plays the
			// original file. The progress bar and GIF view tags are set before any load, because
			// the load callbacks compare them with the URL they report.
			if ("6".equals(post.getType())) {// gif
				detailHolder.ll_post_image_layout_2.setVisibility(View.VISIBLE);
				detailHolder.rpb_load.setVisibility(View.GONE);
				detailHolder.ibtn_gif_play.setVisibility(View.VISIBLE);
				detailHolder.post_gif.setVisibility(View.VISIBLE);
				detailHolder.ibtn_gif_play.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retags both views with the original GIF URL so the callbacks in loadGif
						// accept events for that URL.
						detailHolder.rpb_load.setTag(post.getOri_pic());
						detailHolder.post_gif.setTag(post.getOri_pic());
						detailHolder.ibtn_gif_play.setVisibility(View.GONE);
						loadGif(detailHolder, post);
					}
				});

				if (!StringUtils.isEmpty(post.getOri_pic())) {
					File localFile = DiskCacheUtils.findInCache(post.getOri_pic(),
							ImageLoader.getInstance().getDiskCache());
					DeLog.d(TAG, "localFile=" + localFile);
					// If the original GIF is already in the disk cache, it is played at once by
					// simulating a play click; otherwise only the preview is shown.
					if (localFile != null && localFile.exists()) {
						detailHolder.ibtn_gif_play.performClick();
					} else {
						detailHolder.rpb_load.setTag(post.getMedia());
						detailHolder.post_gif.setTag(post.getMedia());
						displayPreGif(detailHolder, post);
					}
				} else {
					detailHolder.rpb_load.setTag(post.getMedia());
					detailHolder.post_gif.setTag(post.getMedia());
					displayPreGif(detailHolder, post);
				}
				// GIF posts get no long-press menu.
				detailHolder.postimg.setOnCreateContextMenuListener(null);
			} else {// 图片
				detailHolder.ll_post_image_layout_2.setVisibility(View.GONE);
				detailHolder.rpb_load.setVisibility(View.VISIBLE);
				detailHolder.ibtn_gif_play.setVisibility(View.GONE);

				// Still images are tagged with the same media URL plus width that loadImg
				// requests, so its callbacks act only on events for this URL.
				detailHolder.postimg.setTag(post.getMedia() + imgTypeWidth);
				detailHolder.rpb_load.setTag(post.getMedia() + imgTypeWidth);
				loadImg(detailHolder, post);
				detailHolder.postimg.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
						// Long-press menu: save the 460-width image with postHandler as the
						// callback handler, or share by clicking the share button; the share item
						// returns whatever performClick returns.
						menu.add(0, 0, 0, "保存到相册").setOnMenuItemClickListener(new OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								FileUtils.savePicFromUrl(post.getMedia() + imgTypeWidth, postHandler, appContext);
								return false;
							}
						});
						menu.add(0, 1, 0, "分享给好友").setOnMenuItemClickListener(new OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {

								return detailHolder.ll_share.performClick();
							}
						});
					}
				});

			}

			detailHolder.tv_zan_num.setText(String.valueOf(post.getUp()));
			detailHolder.rl_zan.setTag(post.getUp());

			// The like state is kept locally per user id with the post id as field; "true" shows
			// the count in blue with the pressed icon, and anything else, including no logged-in
			// user, shows the plain state.
			String up_flag = null;
			User user = appContext.getUserInfo();
			if (user != null) {
				up_flag = SPUtil.getLocalInfo(appContext, user.getUid(), "" + post.getId());
			}

			DeLog.d(TAG, "this up_flag=" + up_flag);
			if ("true".equals(up_flag)) {
				detailHolder.tv_zan_num.setTextColor(appContext.getResources().getColor(R.color.blue));
				detailHolder.zanbtn.setImageResource(R.drawable.index_dz_icon_pressed);
			} else {
				detailHolder.tv_zan_num.setTextColor(appContext.getResources().getColor(R.color.gray));
				detailHolder.zanbtn.setImageResource(R.drawable.index_dz_icon);
			}
			detailHolder.comment.setText(String.valueOf(post.getCmt()));
			detailHolder.comment.setTag(post);
			detailHolder.share.setText(String.valueOf(post.getShare()));
			detailHolder.share.setTag(post.getId());
			detailHolder.rl_zan.setOnClickListener(new UpClick(detailHolder, post));
			detailHolder.ll_share.setOnClickListener(new ShareClick(post));
			detailHolder.postimg.setClickable(true);

			// 显示大图
			detailHolder.postimg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The zoom view shows the 460-width image, or the original file for GIF posts.
					String url = post.getMedia() + "460";
					DeLog.d(TAG, "preview over,url=" + url);
					if ("6".equals(post.getType())) {
						url = post.getOri_pic();
					}
					UIHelper.showImageZoomDialog(PostDetailActivity.this, url);

				}
			});

			// Loads the next page when scrolling stops near the end of the list.
			lv_comment.setOnScrollListener(new OnScrollListener() {
				boolean mLastItemVisible;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					try {
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {

							// When nextPage is 0 the call passes page 0, which only shows the
							// all-loaded footer; nextPage also starts at 0, so a scroll that
							// settles before the first page returns does the same.
							getComments(post.getId(), nextPage == 0 ? 0 : lastNextPage, 4);
							DeLog.d(TAG, "mLastItemVisible=" + mLastItemVisible + ",lastNextPage=" + lastNextPage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// True when the last visible row is within five of the end. For 30 items,
					// first 20 and 6 visible, 26 >= 25 holds. The three headers and two footers
					// count in totalItemCount, so with few comments this is true from the top.
					mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 5);
				}
			});
			lv_comment.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					headerHolder.menu.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(myComment.getWindowToken(), 0);// 关闭键盘
					// Returning false leaves the touch to the list so scrolling still works.
					return false;
				}
			});
			// The adapter gets the shared comments list itself, so changes made through
			// IntentionData show after notifyDataSetChanged.
			adapter = new PostDetailAdaptar(appContext, PostDetailActivity.this, IntentionData.comments,
					post.getId() + "", REQUEST_CODE_COMMENT_UP);
			lv_comment.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Comments posted during this visit; the shown count is the post's count plus this value, e.g.
	 * 12 plus 2 shows 14.
	 */
	int newCommentCount = 0;
	/**
	 * Last non-zero next_page from the server; it starts at 1 and is never overwritten by 0, so
	 * refresh and paging keep a real page to ask for.
	 */
	int lastNextPage = 1;

	/**
	 * Receives the outcome of posting a comment: 0 shows the dialog, 2 clears the input, bumps the
	 * user's comment counter and the shown comment count and refreshes the list, 3 toasts an error
	 * string, 4 toasts an AppException, and any other code (1 on cancel) only dismisses the
	 * dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mDialog.show();
				break;
			case 2:
				mDialog.dismiss();
				publishComment.setImageResource(R.drawable.comment_publish);
				myComment.setText("");
				appContext.updateUserInfo("user.cmt", 1);
				UIHelper.MyToast(PostDetailActivity.this, "评论成功！", "有内涵的评论可能超神哦");
				// toggleSoftInput flips the keyboard rather than hiding it, so it is only called
				// while the input method reports itself active.
				if (imm.isActive()) {
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				newCommentCount++;
				detailHolder.comment.setText(String.valueOf(post.getCmt() + newCommentCount));
				adapter.notifyDataSetChanged();
				break;
			case 3:
				UIHelper.ToastMessage(PostDetailActivity.this, (String) msg.obj);
				mDialog.dismiss();
				break;
			case 4:
				((AppException) msg.obj).makeToast(PostDetailActivity.this);
				mDialog.dismiss();
				break;
			default:
				mDialog.dismiss();
				break;
			}
		}
	};
	private ImageView iv_loading;

	/**
	 * Page 0 means no pages remain: only the footer switches to all-loaded and no request is made.
	 * Otherwise the spinner starts and CommentAsyncTask fetches the page; location is passed
	 * through to IntentionData.handlerComments, 1 for first loads and 4 for paging and refresh.
	 */
	private void getComments(int postId, int pageIndex, int location) {
		if (pageIndex == 0) {
			loadAnimStatus(1);
		} else {
			loadAnimStatus(0);
			new CommentAsyncTask().execute(postId, pageIndex, location);
		}
	}

	/**
	 * Fetches one comment page off the main thread and reports to commentHandler. The message is
	 * obtained when the task is created and filled in doInBackground; the code 0 sent from
	 * onPreExecute falls into commentHandler's default case.
	 */
	private class CommentAsyncTask extends AsyncTask<Integer, Void, Void> {
		int postId;
		int pageIndex;
		int location;
		CommentResponse response = null;
		Message msg = commentHandler.obtainMessage();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			commentHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				postId = params[0];
				pageIndex = params[1];
				location = params[2];
				// Page 0 is requested as page 1; post 42 page 3 gives "/comment/42/3".
				String url = "/comment/" + postId + "/" + (pageIndex == 0 ? 1 : pageIndex);
				System.out.println("帖子详情url： " + url);
				// arg1 carries the page and arg2 the location, which together let commentHandler
				// spot the first load.
				msg.arg1 = pageIndex;
				response = appContext.commentRequest(appContext, url);
				if (response != null) {
					// A response with an error text is reported as NO_COMMENT, a null response as
					// code 3, and only an error-free response as success with the response object.
					if (StringUtils.isEmpty(response.getError())) {
						msg.what = 2;
						msg.obj = response;
						msg.arg2 = location;
					} else {
						DeLog.d(TAG, "0722没有评论getError：" + response.getError());
						msg.what = NO_COMMENT;
						msg.obj = response.getError();
					}
				} else {
					DeLog.d(TAG, "0722加载失败");
					msg.what = 3;
					msg.obj = "加载失败！";
				}
				commentHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 4;
				msg.obj = e;
				commentHandler.sendMessage(msg);
			}
			return null;
		}
	}

	/**
	 * Sets the footer state through handler.post, so it may be called from any thread: flag 0
	 * shows the refreshing label with a spinning arrow, flag 1 stops the spin and shows the
	 * all-loaded label and icon, and either way the footer becomes visible.
	 */
	public void loadAnimStatus(final int flag) {
		DeLog.d(TAG, "0722-flag" + flag);
		try {
			handler.post(new Runnable() {
				public void run() {
					if (flag == 0) {
						tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
						iv_loading.setImageResource(R.drawable.grayarrow);
						Animation anim_load = AnimationUtils.loadAnimation(PostDetailActivity.this, R.anim.rotate_cycle);
						iv_loading.startAnimation(anim_load);
					} else if (flag == 1) {
						iv_loading.clearAnimation();
						tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
						iv_loading.setImageResource(R.drawable.loading_ok_icon);
					}
					iv_loading.setVisibility(View.VISIBLE);
					except.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	private static final int REQUEST_CODE_COMMENT = 100;

	/**
	 * Only a RESULT_OK return for REQUEST_CODE_COMMENT refreshes the list, and only when
	 * IntentionData.cmtLoadAll is set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_COMMENT:
				if (IntentionData.cmtLoadAll) {
					adapter.notifyDataSetChanged();
				}

			}
		}
	}

	/**
	 * Avatar options: the default headshot for loading, empty URL and failure, memory and disk
	 * caching, and rounded corners of 91dp.
	 */
	private void initHeaderOptions() {
		headerOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_headshot)
				.showImageForEmptyUri(R.drawable.default_headshot).showImageOnFail(R.drawable.default_headshot)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(DisplayMetricsUtils.dip2px(PostDetailActivity.this, 91)))
				.build();
	}

	/**
	 * Post image options: a fixed placeholder for loading, empty URL and failure, power-of-two
	 * downsampling, full ARGB_8888 colour and disk caching.
	 */
	private void initPostBuilder() {
		postImgOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.common_top_bg_3)
				.showImageForEmptyUri(R.drawable.common_top_bg_3).showImageOnFail(R.drawable.common_top_bg_3)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisc()
				.build();
	}

	static class HeaderHolder {
		ImageButton left;
		ImageButton right;
		RelativeLayout rl_nav;
		TextView tv_top_nav;
		LinearLayout menu;
		TextView menu_refresh;
		TextView menu_bad;
	}

	/**
	 * next_page from the last successful page load; 0 means the server has no further page.
	 */
	private int nextPage;

	/**
	 * Posts a new comment. doInBackground builds the request from the logged-in user and stores
	 * the reply in addCmtResponse, and onPostExecute turns it into a handler message on the main
	 * thread.
	 */
	class CommentAsynTask extends AsyncTask<String, Void, Void> {
		AddCmtRequest request = null;
		String url;

		Message msg = handler.obtainMessage();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(String... params) {
			User user = appContext.getUserInfo();
			request = new AddCmtRequest();
			request.setUid(user.getUid());
			request.setUser(user.getUser());
			request.setToken(user.getToken());
			request.setPass(user.getPass());
			request.setArt_id(params[0]);
			request.setContent(params[1]);
			request.setReferuser(params[2]);
			System.out.println("提交评论：" + request);
			url = "/add_cmt";
			try {
				// The reply lands in the activity's addCmtResponse, where commentHandler later
				// reads the floor of the new comment.
				addCmtResponse = ApiClient.addCmtRequest(appContext, url, request);
			} catch (AppException e) {
				e.printStackTrace();
				addCmtResponse = null;
				// Code 4 is set only here; a null reply without an exception keeps the default
				// code 0, which onPostExecute turns into the generic failure code 3.
				msg.what = 4;
				msg.obj = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (addCmtResponse != null) {
				// Success requires ok to equal "1"; the new comment is then added to the shared
				// list before the handler refreshes it. A failure carries the server's error text,
				// or the default failure text when that is empty.
				if (addCmtResponse.getOk() != null && "1".equals(addCmtResponse.getOk())) {
					msg.what = 2;
					IntentionData.handlerMyComment(appContext, addCmtResponse);
					msg.obj = addCmtResponse;
				} else {
					msg.what = 3;
					msg.obj = StringUtils.isEmpty(addCmtResponse.getError()) ? "评论失败！" : addCmtResponse.getError();
				}
			} else if (msg.what != 4) {
				msg.what = 3;
				msg.obj = "评论失败！";
			}
			handler.sendMessage(msg);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task sends code 1, which handler treats as a plain dialog dismiss.
			super.onCancelled();
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Applies comment page results: code 2 merges the page, 0x22 shows the empty-comments hint,
	 * and 3 and 4 adjust the footer and toast when nothing is loaded. Exceptions are only printed,
	 * so a failure part way through skips the rest of that case.
	 */
	private Handler commentHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 2:// 加载成功
					CommentResponse rp = (CommentResponse) msg.obj;
					int location = msg.arg2;
					IntentionData.handlerComments(rp, location);
					if (addCmtResponse != null) {// 如果在该评论页面进行了正式评论
						// If this visit posted a comment and its floor is at or beyond the merged
						// list size, the comment is added again; floor 25 with 20 loaded comments
						// adds it. A non-numeric floor_id throws, and the catch below skips the
						// rest of this case, including the list refresh.
						int minefloor = Integer.parseInt(addCmtResponse.getFloor_id());
						if (minefloor >= IntentionData.comments.size()) {// 通过楼层判断是否加载出我的评论
							IntentionData.handlerMyComment(appContext, addCmtResponse);
						}
					}
					nextPage = rp.getNext_page();
					if (nextPage != 0) {
						lastNextPage = nextPage;
					}
					// When opened with iscomment set, the first load (page 1, location 1) scrolls
					// to position 3, the first comment row, 53dp from the top; the runnable runs
					// after this message, so it follows the notifyDataSetChanged below.
					boolean iscomment = getIntent().getBooleanExtra("iscomment", false);
					if (iscomment && msg.arg1 == 1 && msg.arg2 == 1) {
						post(new Runnable() {

							@Override
							public void run() {
								DeLog.d(TAG, "0825-回顶初始化");
								lv_comment.setSmoothScrollbarEnabled(true);
								lv_comment.setSelectionFromTop(3,
										UIHelper.dip2px(PostDetailActivity.this.appContext, 53));
							}
						});
						DeLog.d(TAG, "location No.1 comment...");

					}
					// nextPage 0 switches the footer to all-loaded; any other value keeps the
					// spinner showing for the next page.
					if (nextPage == 0) {
						DeLog.d(TAG, "0722---加载完成！！" + nextPage);// 加载成功 但是没有下一页
						loadAnimStatus(1);
					} else {
						DeLog.d(TAG, "0722---加载未完成！！" + nextPage);
						loadAnimStatus(0);
					}
					adapter.notifyDataSetChanged();
					break;
				case NO_COMMENT:// 0x22
					myComment.setHint("暂无评论，还不快来抢沙发~");
					loadAnimStatus(1);
					break;
				// A failed page hides the footer, shows it again as all-loaded when no next page
				// is known, and toasts only when the list is still empty.
				case 3:
					except.setVisibility(View.GONE);
					if (nextPage == 0) {
						except.setVisibility(View.VISIBLE);
						loadAnimStatus(1);
					}
					if (IntentionData.comments.size() <= 0) {
						UIHelper.ToastMessage(PostDetailActivity.this, "暂无评论或加载失败..");
					}
					break;
				case 4:
					except.setVisibility(View.GONE);
					if (IntentionData.comments.size() <= 0) {
						UIHelper.ToastMessage(PostDetailActivity.this, "加载失败..");
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Reply to the last comment posted here, null until then; commentHandler reads it on every
	 * page load.
	 */
	AddCmtResponse addCmtResponse = null;

	/**
	 * Sizes the image container and view the same way initData does, then loads the 460-width
	 * image into the view. Each callback acts only when the view's tag equals the reported URL.
	 */
	private void loadImg(final DetailHolder holder, final Post post) {

		int imageHeight = imageWidth * post.getAttr() / imgTypeWidth;
		int cutHeight = imageWidth * 30 / imgTypeWidth;
		holder.postimgll.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
		holder.postimg.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight + cutHeight));
		holder.postimg.setWH(imageWidth, 1000);
		holder.postimg.setMinScale1((float) imageWidth / imgTypeWidth);

		/**
		 * Finds all cache keys (image URIs) for incoming memory cache to which
		 * incoming image Uri binds to. It can be 0,1 or more elements.
		 */
		List<String> mems = MemoryCacheUtils.findCacheKeysForImageUri(post.getMedia() + imgTypeWidth, ImageLoader
				.getInstance().getMemoryCache());
		// 内存缓存中没有时先清空
		if (mems == null || mems.size() <= 0) {
			holder.postimg.setImageBitmap(null);
		}
		// Loading is posted to the view so it starts after the layout parameters set above have
		// been applied; the true argument makes ImageViewAware check the view's actual size.
		holder.postimg.post(new Runnable() {

			@Override
			public void run() {
				ImageViewAware iva = new ImageViewAware(holder.postimg, true);
				ImageLoader.getInstance().displayImage(post.getMedia() + imgTypeWidth, iva, postImgOptions,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								if (holder.rpb_load.getTag().toString().equals(imageUri)) {
									holder.rpb_load.setVisibility(View.VISIBLE);
									holder.rpb_load.setProgress(0);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								if (holder.rpb_load.getTag().toString().equals(imageUri)) {
									holder.rpb_load.setVisibility(View.GONE);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								DeLog.d(TAG, "onLoadingComplete,imageUri=" + imageUri + ",loadedImage="
										+ loadedImage.getWidth());
								DeLog.d(TAG, "li.postimg.getTag()=" + holder.postimg.getTag().toString());
								if (loadedImage != null && holder.postimg.getTag().toString().equals(imageUri)) {
									holder.rpb_load.setVisibility(View.GONE);
									// Bitmaps 4000px or taller go through setImageBitmap1 instead
									// of the normal setter.
									if (loadedImage.getHeight() < 4000) {
										holder.postimg.setImageBitmap(loadedImage);
									} else {
										holder.postimg.setImageBitmap1(loadedImage);// 超高图片单独处理
									}
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								if (holder.rpb_load.getTag().toString().equals(imageUri)) {
									holder.rpb_load.setVisibility(View.GONE);
								}
							}
						}, new ImageLoadingProgressListener() {

							@Override
							public void onProgressUpdate(String imageUri, View view, int current, int total) {
								if (holder.rpb_load.getTag().toString().equals(imageUri)) {
									DeLog.d(TAG, "title=" + post.getTitle() + ",loadImg,onProgressUpdate,current="
											+ current + ",total=" + total);
									// Percent loaded by integer division: 30000 of 120000 bytes
									// gives 25.
									int pro = (current * 100) / total;
									holder.rpb_load.setProgress(pro);
								}
							}
						});
			}
		});

	}

	/**
	 * Downloads the original GIF and plays it from the disk cache file. The height is scaled by
	 * the post's own width string: imageWidth 1047, attr 240, attr_width "320" gives 1047*240/320
	 * = 785.
	 */
	public void loadGif(final DetailHolder holder, Post post) {
		if (post != null) {

			int attr_width = Integer.parseInt(post.getAttr_width());
			int imageHeight = imageWidth * post.getAttr() / attr_width;
			holder.postimgll.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
			holder.post_gif.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
			ImageLoader.getInstance().loadImage(post.getOri_pic(), null, postImgOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try {

						holder.rpb_load.setVisibility(View.GONE);
						File localFile = null;
						// Only when the GIF view is still tagged with this URL is the previous
						// GifDrawable stopped and recycled and the cached file looked up; a file
						// missing from the disk cache ends the callback without a change.
						if (holder.post_gif != null && imageUri.equals(holder.post_gif.getTag().toString())) {
							if (holder.post_gif.getDrawable() != null
									&& holder.post_gif.getDrawable() instanceof GifDrawable) {
								GifDrawable localGifDrawable2 = (GifDrawable) holder.post_gif.getDrawable();
								localGifDrawable2.stop();
								localGifDrawable2.recycle();
							}
							localFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());

							if (localFile == null || !localFile.exists()) {
								return;
							}
						}
						GifDrawable localGifDrawable1 = new GifDrawable(localFile);
						holder.post_gif.setImageDrawable(localGifDrawable1);
						holder.post_gif.setVisibility(View.VISIBLE);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			}, new ImageLoadingProgressListener() {

				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					if (holder.rpb_load.getTag().toString().equals(imageUri)) {
						DeLog.d(TAG, "loadGif,onProgressUpdate,current=" + current + ",total=" + total);
						int pro = (current * 100) / total;
						// While download progress arrives, the play button is hidden and the
						// progress bar is brought in front of the preview.
						holder.ibtn_gif_play.setVisibility(View.GONE);
						holder.rpb_load.setVisibility(View.VISIBLE);
						holder.rpb_load.setProgress(pro);
						holder.rpb_load.bringToFront();
					}
				}
			});

		}
	}

	/**
	 * Shows the 460-width still image of a GIF post in the GIF view, sized with the post's own
	 * width as in loadGif, with the same cache check, tag checks and progress reporting as
	 * loadImg.
	 */
	public void displayPreGif(final DetailHolder holder, final Post post) {
		if (post != null) {
			int attr_width = Integer.parseInt(post.getAttr_width());
			int imageHeight = imageWidth * post.getAttr() / attr_width;
			holder.postimgll.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
			holder.post_gif.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));

			List<String> mems = MemoryCacheUtils.findCacheKeysForImageUri(post.getMedia() + imgTypeWidth,
					ImageLoader.getInstance().getMemoryCache());
			// 内存缓存中没有时先清空
			if (mems == null || mems.size() <= 0) {
				holder.post_gif.setImageBitmap(null);
			}
			holder.post_gif.post(new Runnable() {

				@Override
				public void run() {
					try {
						ImageViewAware iva = new ImageViewAware(holder.post_gif, true);
						ImageLoader.getInstance().displayImage(post.getMedia() + imgTypeWidth, iva, postImgOptions,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										if (holder.rpb_load.getTag().toString().equals(imageUri)) {
											holder.rpb_load.setVisibility(View.VISIBLE);
											holder.rpb_load.setProgress(0);
										}
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										if (holder.rpb_load.getTag().toString().equals(imageUri)) {
											holder.rpb_load.setVisibility(View.GONE);
										}
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										DeLog.d(TAG, "displayPreGif,onLoadingComplete,imageUri=" + imageUri
												+ ",loadedImage.w=" + loadedImage.getWidth() + "loadedImage.h="
												+ loadedImage.getHeight());
										if (view != null && loadedImage != null) {
											holder.rpb_load.setVisibility(View.GONE);
											if (holder.post_gif.getTag().toString().equals(imageUri)) {
												holder.post_gif.setImageBitmap(loadedImage);
											}
										}
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										if (holder.rpb_load.getTag().toString().equals(imageUri)) {
											holder.rpb_load.setVisibility(View.GONE);
										}
									}
								}, new ImageLoadingProgressListener() {

									@Override
									public void onProgressUpdate(String imageUri, View view, int current, int total) {
										if (holder.rpb_load.getTag().toString().equals(imageUri)) {
											DeLog.d(TAG, "displayPreGif,onProgressUpdate,current=" + current
													+ ",total=" + total);
											int pro = (current * 100) / total;
											holder.rpb_load.setProgress(pro);
											holder.rpb_load.bringToFront();
											holder.rpb_load.setVisibility(View.VISIBLE);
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
	 * Toggles the like state for one post and animates the count.
	 */
	class UpClick implements OnClickListener {

		Post post;
		DetailHolder item;

		public UpClick(DetailHolder item, Post post) {

			this.post = post;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			headerHolder.menu.setVisibility(View.GONE);
			// Repeat taps are blocked twice over: by SPUtil.delayedClick and by the view being
			// unclickable for 400ms below.
			SPUtil.delayedClick(v, 400);
			if (!appContext.isLogin()) {
				UIHelper.ToastForNotLogin(PostDetailActivity.this);
				UIHelper.showLoginActivity(PostDetailActivity.this, REQUEST_CODE_UP);
			} else {
				v.setClickable(false);
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setClickable(true);
					}
				}, 400);
				final User user = appContext.getUserInfo();

				String up_flag = SPUtil.getLocalInfo(appContext, user.getUid(), "" + post.getId());

				DeLog.d(TAG, "up_flag=" + up_flag);
				// An empty flag means the first like by this user: it is stored as "true",
				// animated and sent to the server. Later toggles between "true" and "false" only
				// change local state and the display, and no request is sent.
				if ("".equals(up_flag)) {
					SPUtil.setLocalInfo(appContext, user.getUid(), "" + post.getId(), "true");
					zanUp();
					new Thread() {
						public void run() {
							try {
								Map<String, Object> maps = new HashMap<String, Object>();
								maps.put("user", user.getUser());
								maps.put("pass", user.getPass());
								maps.put("uid", user.getUid());
								maps.put("token", user.getToken());
								maps.put("art_id", post.getId());
								DeLog.d(TAG, "art_id=" + post.getId());

								ApiClient.postUpRequest(appContext, maps);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else if ("false".equals(up_flag)) {
					SPUtil.setLocalInfo(appContext, user.getUid(), "" + post.getId(), "true");
					zanUp();
				} else if ("true".equals(up_flag)) {
					SPUtil.setLocalInfo(appContext, user.getUid(), "" + post.getId(), "false");
					zanDown();

				}
			}
		}

		/**
		 * Adds one like: the shown count is computed before post.up is raised, so a count of 10
		 * shows 11 and post.up becomes 11. The "+1" label slides in, its start bounces the thumb
		 * icon and its end starts the slide-out, which hides the label again; clearing animations
		 * first lets a fast second tap restart cleanly.
		 */
		public void zanUp() {
			IntentionData.handlerPostUD(post.getId(), 1);
			item.tv_zan_num.setText(String.valueOf(post.getUp() + 1));
			item.tv_zan_num.setTextColor(appContext.getResources().getColor(R.color.blue));
			item.zanbtn.setImageResource(R.drawable.index_dz_icon_pressed);
			post.setUp(post.getUp() + 1);
			item.tv_zan_plus1_anim.setText("+1");
			item.tv_zan_plus1_anim.setTextColor(getResources().getColor(R.color.blue));
			item.zanbtn.clearAnimation();
			item.tv_zan_plus1_anim.clearAnimation();
			final Animation a1 = AnimationUtils.loadAnimation(appContext, R.anim.slide_in_from_bottom);
			final Animation a2 = AnimationUtils.loadAnimation(appContext, R.anim.slide_out_to_top);
			a1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					item.tv_zan_plus1_anim.setVisibility(View.VISIBLE);
					item.zanbtn.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.scale_huitan));
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					item.tv_zan_plus1_anim.startAnimation(a2);
				}
			});
			a2.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					item.tv_zan_plus1_anim.setVisibility(View.INVISIBLE);
				}
			});
			item.tv_zan_plus1_anim.startAnimation(a1);
		}

		/**
		 * Removes one like: post.up is lowered first and then shown, so 11 becomes 10, and a grey
		 * "-1" slides in the opposite direction from zanUp.
		 */
		public void zanDown() {
			DeLog.d(TAG, "zanDown ....");

			post.setUp(post.getUp() - 1);
			IntentionData.handlerPostUD(post.getId(), 2);
			item.tv_zan_num.setText(String.valueOf(post.getUp()));

			item.tv_zan_num.setTextColor(appContext.getResources().getColor(R.color.gray));
			item.zanbtn.setImageResource(R.drawable.index_dz_icon);
			item.tv_zan_plus1_anim.setText("-1");
			item.tv_zan_plus1_anim.setTextColor(appContext.getResources().getColor(R.color.gray));
			item.zanbtn.clearAnimation();
			item.tv_zan_plus1_anim.clearAnimation();

			final Animation a1 = AnimationUtils.loadAnimation(appContext, R.anim.slide_in_from_top);
			final Animation a2 = AnimationUtils.loadAnimation(appContext, R.anim.slide_out_to_bottom);
			a1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					item.tv_zan_plus1_anim.setVisibility(View.VISIBLE);
					item.zanbtn.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.scale_huitan));
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					item.tv_zan_plus1_anim.startAnimation(a2);
				}
			});
			a2.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					item.tv_zan_plus1_anim.setVisibility(View.INVISIBLE);
				}
			});
			item.tv_zan_plus1_anim.startAnimation(a1);
		}
	}

	/**
	 * Shares the post: it is stored as appContext's share object and ShareActivity is started with
	 * its id.
	 */
	private class ShareClick implements OnClickListener {
		final Post post;

		public ShareClick(Post post) {
			this.post = post;
		}

		@Override
		public void onClick(View v) {
			SPUtil.delayedClick(v, 400);
			appContext.setShareObj(post);
			headerHolder.menu.setVisibility(View.GONE);
			Intent it = new Intent(PostDetailActivity.this, ShareActivity.class);
			Bundle bd = new Bundle();
			bd.putInt("postId", post.getId());
			it.putExtras(bd);
			startActivity(it);
		}
	}

	/**
	 * Adds the post with the given id to the user's collection: a logged-out user goes to login
	 * with REQUEST_CODE_COLLECTION, otherwise the request runs on a background thread and
	 * faverHandler shows the outcome.
	 */
	private class MyFaverClick implements OnClickListener {
		Integer id;

		public MyFaverClick(Integer id) {

			this.id = id;

		}

		@Override
		public void onClick(View v) {
			SPUtil.delayedClick(v, 400);
			headerHolder.menu.setVisibility(View.GONE);
			if (!appContext.isLogin()) {
				UIHelper.ToastForNotLogin(PostDetailActivity.this);
				UIHelper.showLoginActivity(PostDetailActivity.this, REQUEST_CODE_COLLECTION);
			} else {
				faverHandler.sendEmptyMessage(0);
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message msg = faverHandler.obtainMessage();
						try {
							User user = appContext.getUserInfo();
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("pass", user.getPass());
							params.put("user", user.getUser());
							params.put("uid", user.getUid());
							params.put("token", user.getToken());
							params.put("art_id", id);
							BaseResponse response = appContext.collectionRequest(params);
							if (response != null) {
								if (response.getOk() != null && response.getOk().equals("1")) {
									msg.what = 2;
								} else {
									msg.what = 3;
									msg.obj = response != null ? response.getError() : "收藏失败！";
								}
							} else {
								msg.what = 3;
								msg.obj = "收藏失败！";
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = 4;
							msg.obj = e;
						}
						faverHandler.sendMessage(msg);
					}
				}).start();
			}
		}

		/**
		 * Code 0 shows the dialog; 2 raises the user's collection counter and toasts success; 3
		 * toasts an error string; 4 toasts an AppException; every code but 0 dismisses the dialog.
		 */
		final Handler faverHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mDialog.show();
					break;
				case 2:
					if (mDialog.isShowing())
						mDialog.dismiss();
					appContext.updateUserInfo("user.fav", 1);
					UIHelper.ToastMessage(PostDetailActivity.this, "收藏成功！");
					break;
				case 3:
					if (mDialog.isShowing())
						mDialog.dismiss();
					UIHelper.ToastMessage(PostDetailActivity.this, (String) msg.obj);
					break;
				case 4:
					if (mDialog.isShowing())
						mDialog.dismiss();
					((AppException) msg.obj).makeToast(PostDetailActivity.this);
					break;
				default:
					if (mDialog.isShowing())
						mDialog.dismiss();
					break;
				}
			}
		};

	}

	/**
	 * Views of the inflated post header, filled once in initview and passed to the load and like
	 * helpers.
	 */
	static class DetailHolder {
		public ImageView avatar;
		public ImageView jiajing;
		public TextView name;
		public MultiTextView title;
		public RoundProgressBar rpb_load;
		public RelativeLayout postimgll;
		public LargeImgView postimg;
		public LinearLayout ll_post_image_layout_1;
		public LinearLayout ll_post_image_layout_2;
		public ImageButton ibtn_gif_play;
		public GifImageView post_gif;
		public RelativeLayout rl_zan;
		public ImageView zanbtn;
		public TextView tv_zan_num;
		public TextView tv_zan_plus1_anim;
		public LinearLayout ll_comment;
		public TextView comment;
		public LinearLayout ll_share;
		public TextView share;
		public LinearLayout ll_post;
		public RelativeLayout n_bar_bg;
		public View post_title_layout;
		public View n_line1, n_line2, n_line3, n_line4, n_line5;
	}

}
