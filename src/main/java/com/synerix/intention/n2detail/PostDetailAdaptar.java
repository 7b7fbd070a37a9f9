/*
 * Binds the comments of one post into list rows and manages liking them. getView inflates or
 * reuses a row, then sets its avatar, name, floor label, HTML content, like state and "wonderful"
 * badge, with colours and background chosen by night mode and by the row's position. Links inside
 * the content are replaced by MyURLSpan, which treats the link target as a floor number and shows
 * that floor's comment in the shared dialog dlg, using the same row layout. CommentUpClick updates
 * the Comment, the row views and IntentionData at once, and sends a like to the server on a
 * background thread. postUps is shared between the UI thread and that thread so a comment already
 * sent is not sent again.
 */
package com.synerix.intention.n2detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.DisplayMetricsUtils;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.entity.Comment;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2mine.page.MinePageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子详情评论Adapter
 */
public class PostDetailAdaptar extends BaseAdapter {
	/**
	 * Log tag passed to DeLog.
	 */
	public static final String TAG = PostDetailAdaptar.class.getName();
	/**
	 * Avatar width and height in pixels, converted once from 32.5 dp in the constructor and
	 * applied to avatars in list rows and in the dialog.
	 */
	private int avatarWH;
	private AppContext appContext;
	private Activity activity;
	/**
	 * Held by reference, not copied, so getCount and the floor lookup in MyURLSpan follow any
	 * change the caller makes to this list.
	 */
	private List<Comment> comments;
	/**
	 * Sent as art_id with like requests, except when code is 10242.
	 */
	private String postId = "";
	/**
	 * Mode value from the caller. 10240 hides the like area, 10242 sends likes through
	 * mergeCmtUpRequest, and the value is also passed to the login screen.
	 */
	private int code;

	private DisplayImageOptions avatarOption;
	/**
	 * Maps a comment id to true once its like request has been started. It is written on the
	 * worker thread and read in onClick to skip a second request for the same comment.
	 */
	SparseArray<Boolean> postUps = new SparseArray<Boolean>();

	public PostDetailAdaptar(AppContext appContext, Activity activity,
							 List<Comment> comments, String id, int codePIU) {
		super();
		this.appContext = appContext;
		this.activity = activity;
		this.comments = comments;
		this.postId = id;
		this.code = codePIU;
		// Must run after appContext is assigned, because the rounded displayer converts dp using
		// it.
		initHeaderOptions();
		avatarWH = UIHelper.dip2px(appContext, 32.5f);

		// A single dialog is created once with the Activity, since an AlertDialog needs an
		// Activity window, and MyURLSpan reuses it for every floor link.
		dlg = new AlertDialog.Builder(activity).create();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every row, so rows have no distinct ids.
		return 0L;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final Comment comment = getItem(position);
			if (StringUtils.isEmpty("" + comment.getUp())) {
				comment.setUp(0);
			}
			CommentsView cv;

			// View-holder pattern: a new row is inflated once and its child views are cached in
			// the tag. Recycled rows skip the findViewById lookups, but every field is set again
			// below.
			if (convertView == null) {
				convertView = LayoutInflater.from(appContext).inflate(
						R.layout.postdetail_comment, null);
				cv = new CommentsView();
				cv.rl_postdetail = (RelativeLayout) convertView
						.findViewById(R.id.rl_postdetail);
				cv.avatar = (ImageView) convertView.findViewById(R.id.pd_avatar);
				cv.uname = (TextView) convertView.findViewById(R.id.pd_name);
				cv.content = (TextView) convertView.findViewById(R.id.pd_text);
				cv.wonderful = (ImageView) convertView
						.findViewById(R.id.wonderful);
				cv.fnum = (TextView) convertView.findViewById(R.id.pd_floor);
				cv.upLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_comment_up);
				cv.upImage = (ImageView) convertView.findViewById(R.id.pd_up);
				cv.upnum = (TextView) convertView.findViewById(R.id.pd_up_num);
				cv.tv_zan_plus1_anim = (TextView) convertView
						.findViewById(R.id.tv_zan_plus1_anim);
				convertView.setTag(cv);
			} else {
				cv = (CommentsView) convertView.getTag();
			}

			// These colours are the defaults. The background set here is always replaced by the
			// position-based block below, and the name colour may be replaced by the poster
			// styling.
			if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
				// 夜间模式
				cv.rl_postdetail.setBackgroundResource(R.color.night_item_bg);
				cv.uname.setTextColor(appContext.getResources().getColor(
						R.color.night_text));
				cv.fnum.setTextColor(appContext.getResources().getColor(
						R.color.night_text));
				cv.content.setTextColor(appContext.getResources().getColor(
						R.color.biaoqian));
				cv.upnum.setTextColor(appContext.getResources().getColor(
						R.color.biaoqian));

			} else {
				// 日间模式
				cv.rl_postdetail.setBackgroundResource(R.color.white);
				cv.uname.setTextColor(appContext.getResources().getColor(
						R.color.biaoqian));
				cv.fnum.setTextColor(appContext.getResources().getColor(
						R.color.biaoqian));
				cv.content.setTextColor(appContext.getResources().getColor(
						R.color.tini_black));
				cv.upnum.setTextColor(appContext.getResources().getColor(
						R.color.tini_black));
			}
			// Rounded ends depend on position. For example, with 3 comments, row 0 gets
			// pd_comment1, row 1 main_pllist_bg and row 2 main_bom_bg, while a single comment gets
			// the fully stroked rectangle.
			if (position == 0) {
				if (position == comments.size() - 1) {
					// only one item
					if (AppConfig.getAppConfig(appContext)
							.isNight_mode_flag()) {
						cv.rl_postdetail
								.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
					} else {
						cv.rl_postdetail
								.setBackgroundResource(R.drawable.rect4r0wh1stroke);
					}
				} else {
					// only on first item
					if (AppConfig.getAppConfig(appContext)
							.isNight_mode_flag()) {
						cv.rl_postdetail
								.setBackgroundResource(R.drawable.pd_comment1_night);
					} else {
						cv.rl_postdetail
								.setBackgroundResource(R.drawable.pd_comment1);
					}
				}
			} else if (position == comments.size() - 1) {
				// only on last item
				if (AppConfig.getAppConfig(appContext)
						.isNight_mode_flag()) {
					cv.rl_postdetail
							.setBackgroundResource(R.drawable.main_bom_bg_night);
				} else {
					cv.rl_postdetail
							.setBackgroundResource(R.drawable.main_bom_bg);
				}
			} else {
				// center part
				if (AppConfig.getAppConfig(appContext)
						.isNight_mode_flag()) {
					cv.rl_postdetail
							.setBackgroundResource(R.drawable.main_pllist_bg_night);
				} else {
					cv.rl_postdetail
							.setBackgroundResource(R.drawable.main_pllist_bg);
				}
			}

			// The cast assumes the avatar sits in a RelativeLayout. The size is reapplied on every
			// bind.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cv.avatar
					.getLayoutParams();
			params.width = avatarWH;
			params.height = avatarWH;
			cv.avatar.setLayoutParams(params);

			ImageLoader.getInstance().displayImage(comment.getAvatar(),
					cv.avatar, avatarOption);
			cv.uname.setText(comment.getUser().toString());

			// A value of "1" marks the post's author, shown as white text on a blue rectangle. The
			// else branch resets both colour and background so a recycled row does not keep that
			// style.
			if ("1".equals(comment.getLz())) {
				DeLog.d(TAG, "这几楼是楼主：" + comment.getFloor_id());
				cv.uname.setTextColor(Color.WHITE);
				cv.uname.setBackgroundResource(R.drawable.rect4rblue);
			} else {
				if (AppConfig.getAppConfig(appContext)
						.isNight_mode_flag()) {
					cv.uname.setTextColor(appContext.getResources().getColor(
							R.color.night_text));
				} else {
					cv.uname.setTextColor(appContext.getResources().getColor(
							R.color.biaoqian));
				}
				cv.uname.setBackgroundResource(R.color.transparent);
			}

			cv.content.setText(Html.fromHtml(comment.getContent().toString()));
			// LinkMovementMethod is what lets the spans built below receive taps.
			cv.content.setMovementMethod(LinkMovementMethod.getInstance());

			CharSequence charSequence = cv.content.getText();
			// 帖子评论文字部分点击事件处理
			if (charSequence instanceof SpannableString) {
				int end = charSequence.length();
				SpannableString sp = (SpannableString) cv.content.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(
						charSequence);
				style.clearSpans();// should clear old spans
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					// Offsets are read from the original sp, because style no longer holds the old
					// spans after clearSpans.
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				cv.content.setText(style);
			}
			// For example, floor_id 12 is shown as "12L".
			cv.fnum.setText(comment.getFloor_id().toString() + "L");
			// The count is displayed first, and a negative stored value is written back as 0
			// afterwards. The else branch stores the same value again.
			cv.upnum.setText("" + comment.getUp());
			if (comment.getUp() < 0) {
				comment.setUp(0);
			} else {
				comment.setUp(comment.getUp());
			}
			cv.upnum.setTag(comment.getUp());
			// Already-liked comments show the blue count and pressed icon.
			if (comment.getIsUp() == 1) {
				cv.upnum.setTextColor(activity.getResources().getColor(
						R.color.blue));
				cv.upImage.setImageResource(R.drawable.comment_dz_pressed);
				cv.upLinearLayout.setClickable(false);
			} else {
				cv.upnum.setTextColor(activity.getResources().getColor(
						R.color.biaoqian));
				cv.upImage.setImageResource(R.drawable.comment_dz);
			}

			if ("1".equals(comment.getShen())) {
				cv.wonderful.setVisibility(View.VISIBLE);
			} else {
				cv.wonderful.setVisibility(View.GONE);
			}

			// INVISIBLE hides the like area but keeps its space in the layout. Because code never
			// changes after construction, every row of this adapter gets the same result.
			if (code == 10240) {
				cv.upLinearLayout.setVisibility(View.INVISIBLE);
			}

			// A new listener is attached on each bind, so it always holds this row's holder and
			// current comment. Setting a click listener also makes the container clickable.
			cv.upLinearLayout.setOnClickListener(new CommentUpClick(cv, comment));

			cv.avatar.setClickable(true);
			cv.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View avatar) {
					// Any open profile screen is finished first, so only the one started next
					// remains.
					AppManager.getAppManager().finishActivity(
							MinePageActivity.class);

					Intent it = new Intent(appContext, MinePageActivity.class);
					it.putExtra("username", comment.getUser());
					it.putExtra("uid", comment.getUid() + "");
					// Required because the activity is started from the application context, not
					// from an Activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(it);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Toggles the like on one comment. It acts on the given row holder and on the Comment object
	 * itself, so the list shows the new state the next time the row is bound.
	 */
	private class CommentUpClick implements View.OnClickListener{
		CommentsView item;
		Comment comment;

		public CommentUpClick(CommentsView item, Comment comment) {
			this.item = item;
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			// Called before the login check, so it runs even for taps that only lead to the login
			// screen.
			SPUtil.delayedClick(v, 400L);

			// When the user is not logged in, the like state is left unchanged and the login
			// screen is opened with this adapter's code.
			if (!appContext.isLogin()) {
				UIHelper.ToastForNotLogin(appContext);
				UIHelper.showLoginActivity(activity, code);
				return;
		    }
			// Liking is optimistic: zanUp changes the count and views before the postUps check. A
			// repeat tap on a comment already sent still updates the screen but sends nothing.
			if (comment.getIsUp() == 0) {
				zanUp();

				// 防止快速点击时重复请求服务器
				if (postUps.get(comment.getId()) != null
						&& postUps.get(comment.getId()).booleanValue()) {
					DeLog.d(TAG, "the post is pointed..."
							+ "commentId=" + comment.getId());
					return;
				}
				// 请求更新闪念的顶ID到服务器
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							User user = appContext.getUserInfo();
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("pass", user.getPass());
							params.put("user", user.getUser());
							params.put("uid", user.getUid());
							params.put("token", user.getToken());
							params.put("cmt_id", comment.getId());

							// Mode 10242 sends only the credentials and cmt_id, and does not mark
							// postUps.
							if (code == 10242) {
								ApiClient.mergeCmtUpRequest(appContext, params);
							} else {
								params.put("cmt_content", comment.getContent());
								params.put("art_id", postId);

								// 以便二次请求服务器获取赞数之前记入map
								postUps.put(comment.getId(), true);
								appContext.commentUpRequest(params);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			} else {
				// Unliking happens only while the count is above 0. For example, a liked comment
				// with 1 like goes to 0, but one showing 0 stays liked.
				if (comment.getUp() > 0) {
					zanDown();
				}
			}
		}

		/**
		 * Raises the count by one, marks the comment as liked, reports it to IntentionData with 1,
		 * and plays a "+1" label that slides in from the bottom and then out to the top. The
		 * outgoing animation is started from the end of the incoming one, and its end hides the
		 * label.
		 */
		public void zanUp() {
			// Compared before the increment, so going from 49 to 50 likes shows the wonderful
			// badge immediately.
			if (comment.getUp().equals(49)) {
				item.wonderful.setVisibility(View.VISIBLE);
			}
			comment.setUp(comment.getUp() + 1);
			comment.setIsUp(1);
			IntentionData.handlerCommentUP(comment.getId(), 1);
			item.upnum.setText(String.valueOf(comment.getUp()));
			item.upnum.setTextColor(activity.getResources().getColor(
					R.color.blue));
			item.upImage.setImageResource(R.drawable.comment_dz_pressed);
			// Only the icon is made non-clickable. Taps on the surrounding container still reach
			// this listener, which then takes the unlike branch.
			item.upImage.setClickable(false);

			item.tv_zan_plus1_anim.setText("+1");
			item.tv_zan_plus1_anim.setTextColor(activity.getResources()
					.getColor(R.color.blue));
			// Clearing earlier animations first lets a quick second toggle restart the sequence
			// from the beginning.
			item.upImage.clearAnimation();
			item.tv_zan_plus1_anim.clearAnimation();

			final Animation animIn = AnimationUtils.loadAnimation(activity,
					R.anim.slide_in_from_bottom);
			final Animation animOut = AnimationUtils.loadAnimation(activity,
					R.anim.slide_out_to_top);
			animIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					item.tv_zan_plus1_anim.setVisibility(View.VISIBLE);
					// The icon's scale animation starts together with the label, not after it.
					item.upImage.startAnimation(AnimationUtils.loadAnimation(
							activity, R.anim.scale_huitan));
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					item.tv_zan_plus1_anim.startAnimation(animOut);
				}
			});
			animOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					item.tv_zan_plus1_anim.setVisibility(View.INVISIBLE);
				}
			});
			item.tv_zan_plus1_anim.startAnimation(animIn);
		}

		/**
		 * Mirrors zanUp: lowers the count, reports 2 to IntentionData, restores the grey colour
		 * and normal icon, and plays "-1" from the top to the bottom. Resources and animations
		 * here come from appContext instead of the activity.
		 */
		public void zanDown() {
			comment.setIsUp(0);
			// The caller only gets here when the count is above 0, so the result is never below 0.
			// For example, 5 becomes 4.
			comment.setUp(comment.getUp() - 1);
			IntentionData.handlerCommentUP(comment.getId(), 2);
			item.upnum.setText(String.valueOf(comment.getUp()));
			item.upnum.setTextColor(appContext.getResources().getColor(
					R.color.biaoqian));
			item.upImage.setImageResource(R.drawable.comment_dz);
			item.upImage.setClickable(false);

			item.tv_zan_plus1_anim.setText("-1");
			item.tv_zan_plus1_anim.setTextColor(appContext.getResources()
					.getColor(R.color.biaoqian));
			item.upImage.clearAnimation();
			item.tv_zan_plus1_anim.clearAnimation();

			final Animation animIn = AnimationUtils.loadAnimation(appContext,
					R.anim.slide_in_from_top);
			final Animation animOut = AnimationUtils.loadAnimation(appContext,
					R.anim.slide_out_to_bottom);
			animIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					item.tv_zan_plus1_anim.setVisibility(View.VISIBLE);
					item.upImage.startAnimation(AnimationUtils.loadAnimation(
							appContext, R.anim.scale_huitan));
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					item.tv_zan_plus1_anim.startAnimation(animOut);
				}
			});
			animOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					item.tv_zan_plus1_anim.setVisibility(View.INVISIBLE);
				}
			});
			item.tv_zan_plus1_anim.startAnimation(animIn);
		}
	}

	/**
	 * Replaces each HTML link in a comment. It draws the link in a fixed colour, underlined, and
	 * on tap reads the link target as a floor number instead of opening it.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.parseColor("#47b0ed"));
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			SPUtil.delayedClick(widget, 400L);
			// Targets that are not integers are ignored silently. For example, "3" opens the third
			// comment and "abc" does nothing.
			if (mUrl != null) {
				int floorNum;
				try {
					floorNum = Integer.parseInt(mUrl);
				} catch (NumberFormatException e) {
					return;
				}

				// A floor larger than the number of loaded comments shows the tip_7 toast instead
				// of a dialog.
				if (comments == null || comments.size() < floorNum) {
					UIHelper.ToastMessage(appContext,
							appContext.getString(R.string.tip_7));
					return;
				}

				try {
					// The same dialog is dismissed and shown again. The window content is replaced
					// only after show(), once the dialog has installed its own layout, so the view
					// set at the end is what appears.
					if (dlg.isShowing()) {
						dlg.dismiss();
					}
					dlg.setCanceledOnTouchOutside(true);
					dlg.show();
					Window dialogView = dlg.getWindow();
					View convertView = LayoutInflater.from(appContext).inflate(
							R.layout.postdetail_comment, null);
					// Floors are 1-based and looked up by list index. Floor 3 reads index 2, so
					// list order is taken as floor order.
					final Comment comment = comments.get(floorNum - 1);

					{
						// Repeats the getView binding on a freshly inflated view with no reuse. It
						// always uses the single-item stroked background, whatever the comment's
						// position.
						if (StringUtils.isEmpty("" + comment.getUp())) {
							comment.setUp(0);
						}
						CommentsView cv = new CommentsView();
						cv.rl_postdetail = (RelativeLayout) convertView
								.findViewById(R.id.rl_postdetail);
						cv.avatar = (ImageView) convertView
								.findViewById(R.id.pd_avatar);
						cv.uname = (TextView) convertView
								.findViewById(R.id.pd_name);
						cv.content = (TextView) convertView
								.findViewById(R.id.pd_text);
						cv.wonderful = (ImageView) convertView
								.findViewById(R.id.wonderful);
						cv.fnum = (TextView) convertView
								.findViewById(R.id.pd_floor);
						cv.upLinearLayout = (LinearLayout) convertView
								.findViewById(R.id.ll_comment_up);
						cv.upImage = (ImageView) convertView
								.findViewById(R.id.pd_up);
						cv.upnum = (TextView) convertView
								.findViewById(R.id.pd_up_num);
						cv.tv_zan_plus1_anim = (TextView) convertView
								.findViewById(R.id.tv_zan_plus1_anim);

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cv.avatar
								.getLayoutParams();
						params.width = avatarWH;
						params.height = avatarWH;
						cv.avatar.setLayoutParams(params);

						if (AppConfig.getAppConfig(appContext)
								.isNight_mode_flag()) {
							// 夜间模式
							cv.rl_postdetail
									.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
							cv.uname.setTextColor(appContext.getResources()
									.getColor(R.color.night_text));
							cv.fnum.setTextColor(appContext.getResources()
									.getColor(R.color.night_text));
							cv.content.setTextColor(appContext.getResources()
									.getColor(R.color.biaoqian));
							cv.upnum.setTextColor(appContext.getResources()
									.getColor(R.color.night_text));

						} else {
							// 日间模式
							cv.rl_postdetail
									.setBackgroundResource(R.drawable.rect4r0wh1stroke);
							cv.uname.setTextColor(appContext.getResources()
									.getColor(R.color.biaoqian));
							cv.fnum.setTextColor(appContext.getResources()
									.getColor(R.color.biaoqian));
							cv.content.setTextColor(appContext.getResources()
									.getColor(R.color.tini_black));
							cv.upnum.setTextColor(appContext.getResources()
									.getColor(R.color.biaoqian));
						}

						ImageLoader.getInstance().displayImage(
								comment.getAvatar(), cv.avatar, avatarOption);
						cv.uname.setText(comment.getUser().toString());

						if ("1".equals(comment.getLz())) {
							cv.uname.setTextColor(Color.WHITE);
							cv.uname.setBackgroundResource(R.drawable.rect4rblue);
						} else {
							if (AppConfig.getAppConfig(appContext)
									.isNight_mode_flag()) {
								cv.uname.setTextColor(appContext
										.getResources().getColor(
												R.color.night_text));
							} else {
								cv.uname.setTextColor(appContext
										.getResources().getColor(
												R.color.biaoqian));
							}
							cv.uname.setBackgroundResource(R.color.transparent);
						}

						cv.content.setText(Html.fromHtml(comment.getContent()
								.toString()));
						cv.content.setMovementMethod(LinkMovementMethod
								.getInstance());

						CharSequence charSequence = cv.content
								.getText();
						// 帖子评论文字部分点击事件处理
						if (charSequence instanceof Spannable) {
							int end = charSequence.length();
							Spannable sp = (Spannable) cv.content
									.getText();
							URLSpan[] urls = sp.getSpans(0, end,
									URLSpan.class);
							SpannableStringBuilder style = new SpannableStringBuilder(
									charSequence);
							style.clearSpans();// should clear old spans
							for (URLSpan url : urls) {
								MyURLSpan myURLSpan = new MyURLSpan(
										url.getURL());
								style.setSpan(myURLSpan, sp.getSpanStart(url),
										sp.getSpanEnd(url),
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}
							cv.content.setText(style);
						}
						cv.fnum.setText(comment.getFloor_id().toString() + "L");
						// Unlike getView, the count is shown without clamping.
						cv.upnum.setText(comment.getUp().toString());
						cv.upnum.setTag(comment.getUp());
						if (comment.getIsUp() == 1) {
							cv.upnum.setTextColor(activity.getResources()
									.getColor(R.color.blue));
							cv.upImage
									.setImageResource(R.drawable.comment_dz_pressed);
							cv.upLinearLayout.setClickable(false);
						} else {
							cv.upnum.setTextColor(activity.getResources()
									.getColor(R.color.biaoqian));
							cv.upImage.setImageResource(R.drawable.comment_dz);
						}

						if ("1".equals(comment.getShen())) {
							cv.wonderful.setVisibility(View.VISIBLE);
						} else {
							cv.wonderful.setVisibility(View.GONE);
						}

						if (code == 10240) {
							cv.upLinearLayout.setVisibility(View.INVISIBLE);
						}

						// Liking inside the dialog changes the same Comment object as the list
						// row, so the row shows the change the next time it is bound.
						cv.upLinearLayout.setOnClickListener(new CommentUpClick(cv, comment));

						dialogView.setContentView(convertView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the child views of one comment row, stored in the row's tag or built fresh for the
	 * dialog.
	 */
	class CommentsView {
		RelativeLayout rl_postdetail;
		ImageView avatar, wonderful, upImage;
		TextView uname, content, fnum, upnum;
		TextView tv_zan_plus1_anim;
		LinearLayout upLinearLayout;

	}

	/**
	 * Every avatar uses default_headshot while loading, for an empty URI and on failure, and is
	 * cached in memory and on disk. The corner radius is 91 dp in pixels, well above half the 32.5
	 * dp avatar size.
	 */
	private void initHeaderOptions() {
		avatarOption = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_headshot)
				.showImageForEmptyUri(R.drawable.default_headshot)
				.showImageOnFail(R.drawable.default_headshot)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(DisplayMetricsUtils.dip2px(appContext, 91.0f)))
				.build();
	}

	/**
	 * Created in the constructor and used only by MyURLSpan.onClick.
	 */
	AlertDialog dlg;
}
