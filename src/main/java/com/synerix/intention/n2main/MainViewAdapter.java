/*
 * Binds a mixed list of Post entries and native ad entries to ListView rows. Post rows go through
 * the ListItem holder and show the avatar, an optional tagged title, a still image or GIF, and
 * like, comment and share counts; ad rows go through HoldItem0. getView picks the row kind from
 * getItemViewType, which also schedules addAd on the main looper, so ads fetched by GDTNativeAd
 * are spliced into the same backing list every 10 to 14 positions. Image work goes through the
 * shared ImageLoader, and each asynchronous callback compares the URL it loaded with the URL
 * stored as a tag on the row's views, so a recycled row ignores results meant for an earlier post.
 * The shared click listeners read the post and holder from view tags that getView sets, and likes
 * are tracked per user and post in SPUtil storage and written back to the Post cached in
 * AppContext.
 */
package com.synerix.intention.n2main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.FileUtils;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.discovery.n2find.ActiveDetailActivity;
import com.synerix.intention.entity.Post;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2detail.PostDetailActivity;
import com.synerix.intention.n2mine.page.MinePageActivity;
import com.synerix.intention.widget.RoundProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qq.e.gdtnativead.GDTNativeAd;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * getView casts every item that is not a GDTNativeAdDataRef to Post, so the list must hold only
 * these two kinds of object.
 */
public class MainViewAdapter<T> extends BaseAdapter {

	public static final String TAG = MainViewAdapter.class.getName();

	private AppContext appContext;
	private Activity activity;

	/**
	 * Request code handed to the login screen when someone who is not logged in taps like.
	 */
	public static final int REQUEST_CODE_UP = 102;

	/**
	 * Kept as the caller's own list object, not a copy, so ads inserted by addAd also appear in
	 * the list the caller holds.
	 */
	private List<T> listposts;

	/**
	 * Row width in pixels (screen width minus 11dp, set in the constructor); every image and GIF
	 * height is scaled from it.
	 */
	private int imageWidth;
	/**
	 * Suffix appended to post media URLs to form both the image URL and its cache key; it is read
	 * from AppConfig again on each getView.
	 */
	private int imgTypeWidth;
	/**
	 * Identifies the calling list: 13 turns off ad insertion, 32 turns off tag navigation, and the
	 * value is forwarded to the post detail screens.
	 */
	private int requestCode;

	/**
	 * Opens the detail screen for the Post tagged on the clicked image area. The post is first
	 * stored in AppContext under its id because the detail screen is opened with the id alone.
	 */
	View.OnClickListener mSkipPostDetailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Post post = (Post) v.getTag(R.id.mainViewAdapter_id_post);
			if (post != null) {

				SPUtil.delayedClick(v, 400);

				appContext.putPost(post.getId(),post);

				// AppManager is asked to finish PostDetailActivity before the new detail screen is
				// started.
				AppManager.getAppManager().finishActivity(
						PostDetailActivity.class);

				UIHelper.showPostDetailActivityById(activity, appContext,
						post.getId(), requestCode);
			}
		}
	};

	/**
	 * Long-press menu for still-image rows; getView clears it on GIF rows. Item 0 saves the
	 * picture and item 1 reuses the row's share button.
	 */
	View.OnCreateContextMenuListener mSaveAndShareLongPressListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, final View v,
				ContextMenu.ContextMenuInfo menuInfo) {

			MenuItem save = menu.add(0, 0, 0, "保存到相册");
			{
				save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The post comes from the view the menu was opened on, which getView
						// tagged with the row's Post.
						Post post = (Post) v.getTag(R.id.mainViewAdapter_id_post);
						
						// Saves from the same URL string that loadImg displays, so a picture
						// already fetched matches the cache entry. The new Handler binds to the
						// main thread's looper, because menu callbacks run there.
						FileUtils.savePicFromUrl(post.getMedia()
								+ imgTypeWidth, new Handler(), appContext);

						// Returning false leaves the menu free to continue its default handling of
						// the item.
						return false;
					}
				});
			}

			MenuItem share = menu.add(0, 1, 0, "分享给好友");
			{
				share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {


						ListItem li = (ListItem) v
								.getTag(R.id.mainViewAdapter_id_item);

						// Share logic lives only in mShareClick; performClick runs it and returns
						// whether a listener handled the click.
						return li.ll_share.performClick();
					}
				});
			}

		}
	};

	View.OnClickListener mAvatarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The avatar's plain tag holds the adapter position set in getView, and only
			// non-negative positions are handled.
			int pos = (Integer) v.getTag();

			if (pos >= 0) {
				Post post = (Post) getItem(pos);

				AppManager.getAppManager().finishActivity(MinePageActivity.class);

				Intent it = new Intent(appContext, MinePageActivity.class);
				it.putExtra("username", post.getUser());
				it.putExtra("uid", post.getUid() + "");
				// appContext is not an Activity, and starting an activity from a non-Activity
				// context requires FLAG_ACTIVITY_NEW_TASK.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(it);
			}
		}
	};

	/**
	 * Switches a GIF row from its still preview to the animated original. The play button carries
	 * the holder and post as keyed tags.
	 */
	View.OnClickListener mGIFPlayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ListItem li = (ListItem) v
					.getTag(R.id.mainViewAdapter_id_item);

			Post post = (Post) v
					.getTag(R.id.mainViewAdapter_id_post);

			// Retagging both views with ori_pic makes loadGif's callbacks, which compare against
			// these tags, accept the original. Late callbacks from displayPreGif, keyed to the
			// preview URL, are then ignored.
			li.rpb_load.setTag(post.getOri_pic());
			li.post_gif.setTag(post.getOri_pic());

			li.ibtn_gif_play.setVisibility(View.GONE);
			loadGif(li, post);

		}
	};

	/**
	 * Toggles a like on the tagged post and plays a +1 or -1 animation. a1 and a2 are loaded once
	 * and reused by zanUp, while zanDown loads fresh ones on each call.
	 */
	View.OnClickListener mUpClick = new View.OnClickListener() {
		Animation a1, a2;

		@Override
		public void onClick(final View v) {
			
			SPUtil.delayedClick(v, 400);
			
			// When nobody is logged in, the code only prompts for login and changes nothing about
			// the like.
			if (!appContext.isLogin()) {
				UIHelper.ToastForNotLogin(appContext);
				UIHelper.showLoginActivity(activity, REQUEST_CODE_UP);

			} else {

				// Disables the button for 400 ms so a quick double tap cannot toggle twice.
				v.setClickable(false);
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setClickable(true);

					}
				}, 400);

				final Post post = (Post) v
						.getTag(R.id.mainViewAdapter_id_post);

				final ListItem item = (ListItem) v
						.getTag(R.id.mainViewAdapter_id_item);

				final User user = appContext.getUserInfo();

				// The flag is stored per user id and post id: empty means this user never liked
				// the post here, "true" means liked, and "false" means unliked after a like.
				String up_flag = SPUtil.getLocalInfo(appContext,
						user.getUid(), "" + post.getId());
				
				DeLog.d(TAG, "up_flag="+up_flag);

				// First like stores "true" and updates the UI at once. It then sends the like with
				// the user's credentials on a background thread, since network calls cannot run on
				// the main thread.
				if ("".equals(up_flag)) {
					SPUtil.setLocalInfo(appContext, user.getUid(),
							"" + post.getId(), "true");
					zanUp(post, item);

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
								// A failed request is only printed; the stored flag and the raised
								// count stay as they are.
								e.printStackTrace();
							}

						};
					}.start();

				} else if ("false".equals(up_flag)) {
					// Liking again after an unlike changes local state only; this branch sends no
					// request.
					SPUtil.setLocalInfo(appContext, user.getUid(),
							"" + post.getId(), "true");
					zanUp(post, item);

				} else if ("true".equals(up_flag)) {
					// Unlike flips the flag to "false" and lowers the count locally; this branch
					// sends no request.
					SPUtil.setLocalInfo(appContext, user.getUid(),
							"" + post.getId(), "false");

					zanDown(post, item);
				}
			}
		}

		// Raises the post's count and records it with IntentionData (code 1) and AppContext, then
		// turns the like views blue. It then plays a1 on the label: a1's start shows the label and
		// bounces the button, and a1's end starts a2, whose end hides the label again.
		public void zanUp(Post post, final ListItem item) {

			DeLog.d(TAG, "zanUp ....");

			IntentionData
					.handlerPostUD(post.getId(), 1);

			post.setUp(post.getUp() + 1);

			appContext.putPost(post.getId(),post);

			item.tv_zan_num.setText(String.valueOf(post.getUp()));
			item.tv_zan_num.setTextColor(activity.getResources()
					.getColor(R.color.blue));
			item.zanbtn.setImageResource(R.drawable.index_dz_icon_pressed);

			item.tv_zan_plus1_anim.setText("+1");
			item.tv_zan_plus1_anim.setTextColor(activity.getResources()
					.getColor(R.color.blue));

			// Stopping any running animations first lets a quick second tap restart the sequence
			// instead of overlapping the first.
			item.zanbtn.clearAnimation();
			item.tv_zan_plus1_anim.clearAnimation();

			if (a1 == null) {
				a1 = AnimationUtils.loadAnimation(activity,
						R.anim.slide_in_from_bottom);
			}
			if (a2 == null) {
				a2 = AnimationUtils.loadAnimation(activity,
						R.anim.slide_out_to_top);
			}

			// Listeners are set again on each call because a1 and a2 are shared while the captured
			// row holder changes.
			a1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

					item.tv_zan_plus1_anim.setVisibility(View.VISIBLE);
					item.zanbtn
							.startAnimation(AnimationUtils.loadAnimation(
									activity, R.anim.scale_huitan));

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					item.tv_zan_plus1_anim.startAnimation(a2);

				}
			});

			a2.setAnimationListener(new Animation.AnimationListener() {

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

			item.tv_zan_plus1_anim.startAnimation(a1);
		}

		// Mirrors zanUp with IntentionData code 2, gray colors, "-1" and the opposite slide
		// directions. Its animations are local, so nothing is shared between calls.
		public void zanDown(Post post, final ListItem item) {

			DeLog.d(TAG, "zanDown ....");

			post.setUp(post.getUp() - 1);
			IntentionData
					.handlerPostUD(post.getId(), 2);

			appContext.putPost(post.getId(), post);

			item.tv_zan_num.setText(String.valueOf(post.getUp()));
			item.tv_zan_num.setTextColor(activity.getResources()
					.getColor(R.color.gray));
			item.zanbtn.setImageResource(R.drawable.index_dz_icon);

			item.tv_zan_plus1_anim.setText("-1");
			item.tv_zan_plus1_anim.setTextColor(activity.getResources()
					.getColor(R.color.gray));

			item.zanbtn.clearAnimation();
			item.tv_zan_plus1_anim.clearAnimation();

			final Animation a1 = AnimationUtils.loadAnimation(activity,
					R.anim.slide_in_from_top);
			final Animation a2 = AnimationUtils.loadAnimation(activity,
					R.anim.slide_out_to_bottom);

			a1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

					item.tv_zan_plus1_anim.setVisibility(View.VISIBLE);
					item.zanbtn
							.startAnimation(AnimationUtils.loadAnimation(
									activity, R.anim.scale_huitan));

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					item.tv_zan_plus1_anim.startAnimation(a2);

				}
			});

			a2.setAnimationListener(new Animation.AnimationListener() {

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

			item.tv_zan_plus1_anim.startAnimation(a1);
		}
	};

	/**
	 * Stores the tagged post as AppContext's share object and opens ShareActivity with share_type
	 * 0. The instanceof check skips views whose keyed tag is missing or not a Post.
	 */
	View.OnClickListener mShareClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag(R.id.mainViewAdapter_id_post) != null
					&& v.getTag(R.id.mainViewAdapter_id_post) instanceof Post) {
				Post post = (Post) v.getTag(R.id.mainViewAdapter_id_post);
				
				SPUtil.delayedClick(v, 400);

				appContext.setShareObj(post);
				
				AppManager.getAppManager().finishActivity(ShareActivity.class);

				Intent it = new Intent(activity, ShareActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("share_type", 0);
				it.putExtras(bd);
				activity.startActivity(it);
			}
		}
	};

	/**
	 * View holder for a post row, kept as the plain tag of the inflated post layout, so
	 * findViewById runs once per inflated row. checkNight recolors the n_line views and n_bar_bg.
	 */
	class ListItem {
		public LinearLayout ll_post;

		public ImageView jiajing;

		public ImageView avatar;

		public TextView name;
		public MultiTextView title;

		public View post_title_layout;

		public RelativeLayout postimgll;
		public RoundProgressBar rpb_load;

		public LinearLayout ll_post_image_layout_1;
		public LinearLayout ll_post_image_layout_2;

		public LargeImgView postimg;

		public GifImageView post_gif;
		public ImageButton ibtn_gif_play;

		public ImageView zanbtn;
		public RelativeLayout rl_zan;
		public TextView tv_zan_num;
		public TextView tv_zan_plus1_anim;

		public LinearLayout ll_comment;
		public TextView comment;

		public LinearLayout ll_share;
		public TextView share;

		/**
		 * Empty-state image shown in place of ll_post when the list holds a single null post.
		 */
		public ImageView iv_tip_noPost;


		public View n_line1, n_line2, n_line3, n_line4, n_line5;
		public RelativeLayout n_bar_bg;

		public ListItem(View v) {

			ll_post = (LinearLayout) v.findViewById(R.id.ll_post);

			n_bar_bg = (RelativeLayout) v.findViewById(R.id.n_bar_bg);
			n_line1 = v.findViewById(R.id.n_line1);
			n_line2 = v.findViewById(R.id.n_line2);
			n_line3 = v.findViewById(R.id.n_line3);
			n_line4 = v.findViewById(R.id.n_line4);
			n_line5 = v.findViewById(R.id.n_line5);

			post_title_layout = v.findViewById(R.id.post_title_layout);
			jiajing = (ImageView) v.findViewById(R.id.iv_jiajing);
			avatar = (ImageView) v.findViewById(R.id.avatar1);
			name = (TextView) v.findViewById(R.id.name1);
			title = (MultiTextView) v.findViewById(R.id.title1);

			postimgll = (RelativeLayout) v
					.findViewById(R.id.post_image_layout);
			rpb_load = (RoundProgressBar) v.findViewById(R.id.rpb_load);

			ll_post_image_layout_1 = (LinearLayout) v
					.findViewById(R.id.ll_post_image_layout_1);
			ll_post_image_layout_2 = (LinearLayout) v
					.findViewById(R.id.ll_post_image_layout_2);
			postimg = (LargeImgView) v.findViewById(R.id.post_image);

			post_gif = (GifImageView) v.findViewById(R.id.post_gif);
			ibtn_gif_play = (ImageButton) v.findViewById(R.id.ibtn_gif_play);

			zanbtn = (ImageView) v.findViewById(R.id.zanbtn);
			rl_zan = (RelativeLayout) v.findViewById(R.id.rl_zan);
			tv_zan_num = (TextView) v.findViewById(R.id.tv_zan_num);
			tv_zan_plus1_anim = (TextView) v
					.findViewById(R.id.tv_zan_plus1_anim);
			ll_comment = (LinearLayout) v.findViewById(R.id.ll_pinglun);
			comment = (TextView) v.findViewById(R.id.tv_pinlun_num);
			ll_share = (LinearLayout) v.findViewById(R.id.ll_share);
			share = (TextView) v.findViewById(R.id.tv_share_num);
			iv_tip_noPost = (ImageView) v.findViewById(R.id.iv_tip_noPost);

		}

	}

	/**
	 * Delegates to the four-argument constructor, which does all the setup.
	 */
	public MainViewAdapter(Context context, AppContext appContext,
			Activity activity, List<T> data, int requestCode, int collection,
			Handler collectionHandler) {
		this(appContext, activity, data, requestCode);
		this.requestCode = requestCode;
	}

	public MainViewAdapter(AppContext appContext, Activity activity,
			List<T> data, int requestCode) {
		this.appContext = appContext;
		this.activity = activity;
		listposts = data;
		this.requestCode = requestCode;
		this.imgTypeWidth = AppConfig.getAppConfig(appContext)
				.getPostImgWidth();
		DeLog.d(TAG, "requestCode=" + requestCode);

		// Example: a 1080 px wide screen where dip2px(11) gives 33 yields an imageWidth of 1047.
		imageWidth = UIHelper.getDisplayManager(activity).widthPixels
				- UIHelper.dip2px(appContext, 11);

		// Requests the first ad batch at construction, so ads can arrive before rows ask for them.
		initGDTNativeAd();
	}
	

	@Override
	public int getCount() {
		return listposts.size();
	}

	@Override
	public Object getItem(int position) {
		return listposts.get(position);
	}

	/**
	 * The id is the position itself.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ad items go to getViewForAD; every other item is cast to Post and bound through a ListItem.
	 * All post binding sits in one try block, so an exception stops binding partway and returns
	 * the row as far as it got.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem li = null;

		if (getItemViewType(position) == 0
				&& getItem(position) instanceof GDTNativeAdDataRef) {
			GDTNativeAdDataRef ad = (GDTNativeAdDataRef) getItem(position);
			convertView = getViewForAD(ad, convertView, parent);

		} else {
			final Post post = (Post) getItem(position);
			
			try {

				// Read again on each bind so that new URLs use the current configured width.
				imgTypeWidth = AppConfig.getAppConfig(appContext)
						.getPostImgWidth();
				// ListView recycles rows per view type, so a convertView reaching this branch was
				// inflated from the post layout and carries a ListItem as its plain tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.post, null);
					li = new ListItem(convertView);
					convertView.setTag(li);
				} else {

					li = (ListItem) convertView.getTag();
				}

				// The theme is applied on every bind because a recycled row may still carry the
				// other mode's backgrounds.
				checkNight(li);

				// A list made of one null entry shows the empty-state image instead of a post.
				if (post == null && getCount() == 1) {
					li.iv_tip_noPost.setVisibility(View.VISIBLE);
					li.ll_post.setVisibility(View.GONE);
				} else {

					li.iv_tip_noPost.setVisibility(View.GONE);
					li.ll_post.setVisibility(View.VISIBLE);
					li.post_title_layout.setVisibility(View.VISIBLE);


					// The avatar URL is a fixed base plus the post's avatar value.
					ImageLoader.getInstance().displayImage(
							"http://avatar.example/avatar/" + post.getAvatar(),
							li.avatar, appContext.getAvatarOption());
					li.name.setText(post.getUser());
					
					

					// Status "6" shows the jiajing badge.
					if ("6".equals(post.getStatus())) {
						li.jiajing.setVisibility(View.VISIBLE);
					} else {
						li.jiajing.setVisibility(View.GONE);
					}

					// The title block is hidden for type "3", for the one tag value listed here,
					// or when the title is empty.
					if ("3".equals(post.getType())
							|| "神一句".equals(post.getTag())
							|| StringUtils.isEmpty(post.getTitle())
					) {
						li.post_title_layout.setVisibility(View.GONE);

					} else {
						li.post_title_layout.setVisibility(View.VISIBLE);
						li.title.setText(post.getTitle());

						if (!StringUtils.isEmpty(post.getTag())) {

							// Example: tag "abc" and title "hi" show "#abc#hi", with "#abc#"
							// colored #47b0ed and clickable.
							String str0 = "#" + post.getTag() + "#";

							String str1 = str0 + post.getTitle();
							li.title.setText(str1);

							// Clickable spans in a TextView only receive taps when
							// LinkMovementMethod is set.
							li.title.setMovementMethod(LinkMovementMethod
									.getInstance());

							li.title.setColorAndClick(str0,
									Color.parseColor("#47b0ed"), true,
									new MultiTextView.PartStrClickListener() {

										@Override
										public void onPartStrClick(String str1) {
											DeLog.d(TAG,
													"onPartStrClick,str="
															+ str1);
											// With requestCode 32 the tag stays colored but opens
											// nothing.
											if (requestCode != 32) {

												AppManager
														.getAppManager()
														.finishActivity(
																ActiveDetailActivity.class);
												Intent intent = new Intent(
														activity,
														ActiveDetailActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

												Bundle bundle = new Bundle();
												bundle.putString("tag_id",
														post.getTag_id());
												bundle.putString("tag",
														post.getTag());
												intent.putExtras(bundle);

												DeLog.d(TAG,
														"tag_id: "
																+ post.getTag_id()
																+ "  "
																+ post.getTag());

												activity.startActivity(intent);
											}
										}
									});
						}

					}

					// The image area carries the post and the holder for the detail and long-press
					// listeners.
					li.postimgll.setTag(R.id.mainViewAdapter_id_post, post);
					li.postimgll.setTag(R.id.mainViewAdapter_id_item, li);
					li.postimgll.setOnClickListener(mSkipPostDetailListener);
					// Type "6" posts use the GIF layout: the still-image layout is hidden and a
					// play button is shown over the GifImageView.
					if ("6".equals(post.getType())) {
						li.ll_post_image_layout_1.setVisibility(View.GONE);
						li.ll_post_image_layout_2.setVisibility(View.VISIBLE);

						li.rpb_load.setVisibility(View.GONE);
						li.ibtn_gif_play.setVisibility(View.VISIBLE);
						li.post_gif.setVisibility(View.VISIBLE);

						li.ibtn_gif_play.setTag(R.id.mainViewAdapter_id_item, li);
						li.ibtn_gif_play.setTag(R.id.mainViewAdapter_id_post,
								post);
						li.ibtn_gif_play.setOnClickListener(mGIFPlayClickListener);
						
						if(!StringUtils.isEmpty(post.getOri_pic())){
							// If the original GIF is already in the disk cache, performClick runs
							// mGIFPlayClickListener now, which retags the views and calls loadGif,
							// so the GIF plays without a tap. Otherwise both views are tagged with
							// the media URL and a still preview is shown.
							File localFile = DiskCacheUtils.findInCache(post.getOri_pic(), ImageLoader.getInstance().getDiskCache());
 
							DeLog.d(TAG,"localFile="+localFile);
							
							// GIF already cached: play it right away
							if(localFile != null && localFile.exists()){
								li.ibtn_gif_play.performClick();
							}else{
								
								li.rpb_load.setTag(post.getMedia());
								li.post_gif.setTag(post.getMedia());
								
								displayPreGif(li, post);
							}
						}else{
							li.rpb_load.setTag(post.getMedia());
							li.post_gif.setTag(post.getMedia());
							
							displayPreGif(li, post);
						}
						
						
						// GIF rows get no long-press save or share menu.
						li.postimgll.setOnCreateContextMenuListener(null);
					} else {

						li.ll_post_image_layout_1.setVisibility(View.VISIBLE);
						li.ll_post_image_layout_2.setVisibility(View.GONE);

						li.rpb_load.setVisibility(View.VISIBLE);
						li.ibtn_gif_play.setVisibility(View.GONE);

						// Both tags hold the exact URL string loadImg requests; its callbacks
						// compare against the rpb_load tag.
						li.postimg.setTag(post.getMedia() + imgTypeWidth);
						li.rpb_load.setTag(post.getMedia() + imgTypeWidth);

						loadImg(li, post);
						li.postimgll
								.setOnCreateContextMenuListener(mSaveAndShareLongPressListener);
					}
					
					li.tv_zan_num.setText(String.valueOf(post.getUp()));
					// rl_zan's plain tag holds the count, while its keyed tags below hold the post
					// and holder that mUpClick reads.
					li.rl_zan.setTag(Integer.valueOf(post.getUp()));
					String up_flag = null;

					
					// With no user, up_flag stays null and the like shows as not liked (gray).
					final User user = appContext.getUserInfo();
					if (user != null) {
						up_flag = SPUtil.getLocalInfo(appContext,
								user.getUid(), "" + post.getId());
					}

					if ("true".equals(up_flag)) {
						li.tv_zan_num.setTextColor(activity.getResources()
								.getColor(R.color.blue));
						li.zanbtn
								.setImageResource(R.drawable.index_dz_icon_pressed);
					} else {
						li.tv_zan_num.setTextColor(activity.getResources()
								.getColor(R.color.gray));
						li.zanbtn.setImageResource(R.drawable.index_dz_icon);
					}

					li.comment.setText(String.valueOf(post.getCmt()));
					// commentClick reads the Post from this plain tag.
					li.ll_comment.setTag(post);

					li.share.setText(String.valueOf(post.getShare()));
					li.share.setTag(Integer.valueOf(post.getId()));

					li.ll_comment.setOnClickListener(commentClick);

					li.rl_zan.setTag(R.id.mainViewAdapter_id_post, post);
					li.rl_zan.setTag(R.id.mainViewAdapter_id_item, li);

					li.rl_zan.setOnClickListener(mUpClick);

					li.ll_share.setTag(R.id.mainViewAdapter_id_post, post);
					li.ll_share.setOnClickListener(this.mShareClick);

					// mAvatarClickListener reads this position when the avatar is clicked.
					li.avatar.setTag(Integer.valueOf(position));
					li.avatar.setOnClickListener(this.mAvatarClickListener);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	/**
	 * Sets night or day backgrounds, lines, title color and empty-state image from AppConfig's
	 * flag. Each view is set in both branches, so a recycled row never keeps the other mode's
	 * resources.
	 */
	private void checkNight(ListItem li) {

		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			li.ll_post.setBackgroundResource(R.drawable.rect2r_bottom_night);

			li.n_bar_bg.setBackgroundResource(R.color.night_item_bg);

			li.n_line1.setBackgroundResource(R.color.night_line_deep);
			li.n_line2.setBackgroundResource(R.color.night_line_deep);
			li.n_line3.setBackgroundResource(R.color.night_line_deep);
			li.n_line4.setBackgroundResource(R.color.night_line);
			li.n_line5.setBackgroundResource(R.color.night_line);

			li.post_title_layout
					.setBackgroundResource(R.drawable.n_rect0wh1stroke_grayline);

			li.title.setTextColor(appContext.getResources().getColor(
					R.color.night_text_h));

			li.postimgll.setBackgroundResource(R.drawable.tile_bg_night);

			li.rl_zan.setBackgroundResource(R.drawable.post_zan_bg_night);
			li.ll_comment.setBackgroundResource(R.drawable.post_pl_bg_night);
			li.ll_share.setBackgroundResource(R.drawable.post_share_bg_night);

			li.iv_tip_noPost.setImageResource(R.drawable.grzy_tstu_yj);
		} else {
			li.ll_post.setBackgroundResource(R.drawable.rect2r_bottom);

			li.n_bar_bg.setBackgroundResource(R.color.white);

			li.n_line1.setBackgroundResource(R.color.gray_line_in_gray);
			li.n_line2.setBackgroundResource(R.color.gray_line_in_gray);
			li.n_line3.setBackgroundResource(R.color.gray_line_in_gray);
			li.n_line4.setBackgroundResource(R.color.gray_line);
			li.n_line5.setBackgroundResource(R.color.gray_line);

			li.post_title_layout
					.setBackgroundResource(R.drawable.rect0wh1stroke_grayline);

			li.title.setTextColor(appContext.getResources().getColor(
					R.color.tini_black));

			li.postimgll.setBackgroundResource(R.drawable.tile_bg);

			li.rl_zan.setBackgroundResource(R.drawable.post_zan_bg);
			li.ll_comment.setBackgroundResource(R.drawable.post_pl_bg);
			li.ll_share.setBackgroundResource(R.drawable.post_share_bg);

			li.iv_tip_noPost.setImageResource(R.drawable.grzy_tstu);
		}
	}

	/**
	 * Caches the tagged post in AppContext and opens PostDetailActivity with postType set to
	 * requestCode, the post id, and iscomment true.
	 */
	View.OnClickListener commentClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			SPUtil.delayedClick(v, 400);
			
			if (v.getTag() != null && v.getTag() instanceof Post) {
				final Post post = (Post) v.getTag();

				appContext.putPost(post.getId(),post);
				
				Intent intent = new Intent(appContext, PostDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("postType", requestCode);
				bundle.putInt("postId", post.getId());
				bundle.putBoolean("iscomment", true);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		}
	};


	/**
	 * Sizes the image area, then shows the still image. A cached bitmap is shown synchronously;
	 * otherwise ImageLoader fetches it and shows progress on rpb_load.
	 */
	private void loadImg(final ListItem li, final Post post) {

		// Heights scale attr against a base of 460. Example: imageWidth 700 and attr 230 give
		// imageHeight 350, and cutHeight 700*30/460 = 45 after integer division. The ImageView is
		// then cutHeight + 1 pixels taller than its container.
		int imageHeight = imageWidth * post.getAttr() / 460;
		int cutHeight = imageWidth * 30 / 460;
		li.postimgll.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));

		li.postimg.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight
				+ cutHeight + 1));

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) li.rpb_load
				.getLayoutParams();
		// For images taller than wide, the progress ring sits half a width down. Otherwise it is
		// vertically centered: half the height minus half of dip2px(45).
		if (imageHeight > imageWidth) {
			lp.topMargin = (imageWidth / 2);
		} else {
			lp.topMargin = (imageHeight / 2 - UIHelper.dip2px(appContext, 45)
					/ 2);
		}
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		li.rpb_load.setLayoutParams(lp);
		// The ring stays hidden until a progress update reports less than 100.
		li.rpb_load.setVisibility(View.GONE);


		
		// Builds the memory cache key the same way ImageLoader does for this view and URL, so a
		// cached bitmap can be set at once without the row flashing empty.
		ImageViewAware imageViewAware = new ImageViewAware(li.postimg);
		ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(
				imageViewAware, new ImageSize(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels));
		String memoryCacheKey = MemoryCacheUtils
				.generateKey(post.getMedia() + imgTypeWidth, targetSize);

		Bitmap bitmap = ImageLoader.getInstance().getMemoryCache()
				.get(memoryCacheKey);

		if (bitmap != null) {

			DeLog.d(TAG, "onLoading=" + post.getMedia() + imgTypeWidth + ",h="
					+ bitmap.getHeight());

			// Bitmaps 4000 pixels tall or more go through LargeImgView's setImageBitmap1 instead
			// of the plain setter.
			if (bitmap.getHeight() < 4000) {
				li.postimg.setImageBitmap(bitmap);
			} else {
				li.postimg.setImageBitmap1(bitmap);

			}
		} else {

			// Clears the previous post's bitmap from a recycled row before the load starts.
			li.postimg.setImageBitmap(null);

			// Posted so the load starts on a later main-thread turn, after the layout params set
			// above.
			li.postimg.post(new Runnable() {

				@Override
				public void run() {

					final ImageLoader imageloader = ImageLoader.getInstance();
					imageloader.displayImage(post.getMedia() + imgTypeWidth,
							li.postimg, appContext.getPostImgOptions(),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

									li.postimg.setImageBitmap(null);

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

									DeLog.d(TAG, "onLoadingComplete,imageUri="
											+ imageUri
											+ ",li.rpb_load.getTag()="
											+ li.rpb_load.getTag().toString());

									// The result is applied only if rpb_load is still tagged with
									// this URL; a row recycled for another post carries a
									// different tag.
									if (loadedImage != null
											&& li.rpb_load.getTag().toString()
													.equals(imageUri)) {

										li.postimg.setImageBitmap(null);

										// very tall images go through the large-image path
										if (loadedImage.getHeight() < 4000) {

											li.postimg
													.setImageBitmap(loadedImage);
										} else {

											// Very tall images get a 500 px high window, and the
											// minimum scale is imageWidth / imgTypeWidth, for
											// example 1047 / 460 ≈ 2.28.
											li.postimg
													.setWH(imageWidth, 500);

											li.postimg
													.setMinScale1((float) imageWidth
															/ imgTypeWidth);
											li.postimg
													.setImageBitmap1(loadedImage);
										}

										li.rpb_load.setVisibility(View.GONE);
									}

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

									li.rpb_load.setVisibility(View.GONE);
								}
							}, new ImageLoadingProgressListener() {

								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									if (li.rpb_load.getTag().toString()
											.equals(imageUri)) {

										// Example: 300 of 1200 units loaded gives 25; the ring is
										// visible below 100 and hidden at 100.
										int pro = current * 100 / total;

										li.rpb_load.setProgress(pro);
										if (pro < 100) {
											li.rpb_load
													.setVisibility(View.VISIBLE);
										} else {
											li.rpb_load
													.setVisibility(View.GONE);
										}
									}
								}
							});
				}
			});


		}

	}

	/**
	 * admaps holds each ad by image URL to drop duplicates, refADs keeps ads in arrival order, and
	 * adIndex is the list position of the last inserted ad.
	 */
	private HashMap<String, GDTNativeAdDataRef> admaps = new HashMap<String, GDTNativeAdDataRef>();
	private List<GDTNativeAdDataRef> refADs = new ArrayList<GDTNativeAdDataRef>();
	private int adIndex = 0;

	/**
	 * Plays the original GIF. It sizes the row from attr / attr_width, fetches ori_pic through
	 * ImageLoader with no target view, and builds a GifDrawable from the disk-cached file.
	 * attr_width must parse as a non-zero int. Example: width 700, attr 300, attr_width "400"
	 * gives height 525.
	 */
	public void loadGif(final ListItem li, final Post post) {
		if (post != null) {
			int attr_width = Integer.parseInt(post.getAttr_width());
			int imageHeight = imageWidth * post.getAttr() / attr_width;

			li.postimgll.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth,
					imageHeight));

			li.post_gif.setLayoutParams(new LinearLayout.LayoutParams(imageWidth,
					imageHeight + 1));

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) li.rpb_load
					.getLayoutParams();
			if (imageHeight > imageWidth) {
				lp.topMargin = (imageWidth / 2);
			} else {
				lp.topMargin = (imageHeight / 2 - UIHelper.dip2px(appContext,
						45) / 2);
			}
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			li.rpb_load.setLayoutParams(lp);

			li.rpb_load.setVisibility(View.GONE);

			// The decoded Bitmap holds a single frame and is not used; only the file the loader
			// leaves in its disk cache feeds the animated drawable.
			ImageLoader.getInstance().loadImage(post.getOri_pic(), null,
					appContext.getPostImgOptions(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							File localFile = null;
							try {
								if (li.post_gif != null
										&& imageUri.equals(li.post_gif.getTag().toString())) {


										// Any previous GifDrawable is stopped and recycled before
										// it is replaced, so its frame buffers are released.
										if(li.post_gif.getDrawable() != null	&& li.post_gif.getDrawable() instanceof GifDrawable){
											GifDrawable gifDrawable = (GifDrawable)li.post_gif.getDrawable();
											gifDrawable.stop();
											gifDrawable.recycle();
										}
										localFile = DiskCacheUtils
												.findInCache(
														imageUri,
														ImageLoader.getInstance()
																.getDiskCache());


									// If the file is not on disk, the row keeps what it shows now.
									if (localFile == null
											|| !localFile.exists()) {
										
										return;
									}
								}
								
								
								GifDrawable newGifDrawable = new GifDrawable(localFile);
								li.post_gif.setImageDrawable(newGifDrawable);
								li.post_gif.setVisibility(View.VISIBLE);


								
								li.rpb_load.setVisibility(View.GONE);
								
								
							
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					},

					new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// Progress counts only while post_gif is tagged with this URL. It
							// hides the play button and brings the ring above the GIF.
							if (li.post_gif.getTag()
									.toString().equals(imageUri)) {

								DeLog.d(TAG, "loadGif,onProgressUpdate,current="
										+ current + ",total=" + total);
								int pro = current * 100 / total;

								li.ibtn_gif_play.setVisibility(View.GONE);
								li.rpb_load.setProgress(pro);

								li.rpb_load.bringToFront();

								if (pro < 100) {
									li.rpb_load.setVisibility(View.VISIBLE);
								} else {
									li.rpb_load.setVisibility(View.GONE);
								}
							}

						}
					});




		}
	}

	/**
	 * Shows a still preview for a GIF post from media + imgTypeWidth. Sizing matches loadGif, and
	 * the memory-cache shortcut matches loadImg. attr_width must parse as a non-zero int.
	 */
	public void displayPreGif(final ListItem li, final Post post) {
		if (post != null) {
			int attr_width = Integer.parseInt(post.getAttr_width());
			int imageHeight = imageWidth * post.getAttr() / attr_width;

			li.postimgll.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth,
					imageHeight));

			li.post_gif.setLayoutParams(new LinearLayout.LayoutParams(imageWidth,
					imageHeight + 1));
			
			DeLog.d(TAG, "displayPreGif,attr_width="+attr_width+",imageHeight="+imageHeight);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) li.rpb_load
					.getLayoutParams();
			if (imageHeight > imageWidth) {
				lp.topMargin = (imageWidth / 2);
			} else {
				lp.topMargin = (imageHeight / 2 - UIHelper.dip2px(appContext,
						45) / 2);
			}
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			li.rpb_load.setLayoutParams(lp);

			li.rpb_load.setVisibility(View.GONE);

			
			ImageViewAware viewAware  = new ImageViewAware(li.post_gif);
			ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(
					viewAware, new ImageSize(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels));
			String memoryCacheKey = MemoryCacheUtils
					.generateKey(post.getMedia() + imgTypeWidth, targetSize);
			Bitmap bitmap = ImageLoader.getInstance().getMemoryCache()
					.get(memoryCacheKey);
			if(bitmap!=null){
				DeLog.d(TAG, "onLoading=" + post.getMedia() + imgTypeWidth + ",h="
						+ bitmap.getHeight());
			
				li.post_gif.setImageBitmap(bitmap);
			}else{
				li.post_gif.setImageBitmap(null);

				li.post_gif.post(new Runnable() {

					@Override
					public void run() {

						try {
							ImageLoader.getInstance().displayImage(post.getMedia() + imgTypeWidth,
									li.post_gif, appContext.getPostImgOptions(),
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri,
												View view) {

										}

										@Override
										public void onLoadingFailed(String imageUri,
												View view, FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(String imageUri,
												View view, Bitmap loadedImage) {

											DeLog.d(TAG, "displayPreGif,onLoadingComplete,imageUri="
													+ imageUri
													+ ",loadedImage.w="+loadedImage.getWidth()+"loadedImage.h="+loadedImage.getHeight()
													);
											
											// Applied only when post_gif is still tagged with this
											// URL, so a recycled row ignores previews meant for
											// another post.
											if (view != null && loadedImage != null
													&& li.post_gif.getTag().toString()
															.equals(imageUri)) {

												li.post_gif.setImageBitmap(loadedImage);

												li.rpb_load.setVisibility(View.GONE);
											}

										}

										@Override
										public void onLoadingCancelled(String imageUri,
												View view) {

											
										}
									}, new ImageLoadingProgressListener() {

										@Override
										public void onProgressUpdate(String imageUri,
												View view, int current, int total) {
											// Preview progress is matched against rpb_load's tag,
											// which the play click changes to ori_pic.
											if (li.rpb_load.getTag().toString()
													.equals(imageUri)) {

												int pro = current * 100 / total;

												li.rpb_load.setProgress(pro);
												li.rpb_load.bringToFront();
												if (pro < 100) {
													li.rpb_load
															.setVisibility(View.VISIBLE);
												} else {
													li.rpb_load.setVisibility(View.GONE);
												}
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
	}
 


	/**
	 * Touch positions shared by toZoom between the down and up events.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	private float startX, startY;

	/**
	 * Treats a touch as a tap when, at ACTION_UP, it moved under 5 px on either axis, and then
	 * opens the post detail. Example: dx 40 and dy 2 still count as a tap. It returns true for
	 * every event, including ACTION_DOWN, which a view must consume to receive the later
	 * ACTION_UP.
	 */
	View.OnTouchListener toZoom = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The view's plain tag must be the Post.
			final Post post = (Post) v.getTag();

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {

				startX = event.getX();
				startY = event.getY();
				break;

			}

			case MotionEvent.ACTION_UP: {

				offsetX = event.getX() - startX;
				offsetY = event.getY() - startY;

				if (Math.abs(offsetX) < 5 || Math.abs(offsetY) < 5) {


					UIHelper.showPostDetailActivityById(activity, appContext,
							post.getId(), requestCode);

				}


				break;

			}
			case MotionEvent.ACTION_MOVE: {

				break;
			}

			}
			return true;
		}
	};


	/**
	 * adPos indexes the next ad in refADs, each fetch asks for ONCE_LOAD_AD_NUM ads, and adHandler
	 * runs addAd on the main thread.
	 */
	private int adPos;
	private static final int ONCE_LOAD_AD_NUM = 30;
	private final Handler adHandler = new Handler(Looper.getMainLooper());


	@Override
	public int getViewTypeCount() {
		// Type 0 is an ad row and type 1 a post row; ListView recycles rows only within the same
		// type.
		return 2;
	}

	public int getItemViewType(int position) {


		// Unless requestCode is 13, every call also posts addAd for this position. Deferring it
		// through the handler keeps the list from changing while the caller is still querying it.
		if (requestCode != 13) {
			final int pos = position;
			adHandler.post(new Runnable() {
				@Override
				public void run() {
					addAd(pos);
				}
			});
		}

		return (listposts.get(position) instanceof GDTNativeAdDataRef) ? 0
				: 1;
	}

	/**
	 * Holder for an ad row, kept under the R.id.tag_first key rather than the plain tag.
	 */
	class HoldItem0 {
		RelativeLayout rl_ad_layout;

		TextView tv_desc, n_line2, n_line3;
		ImageView image;

		public HoldItem0(View convertView) {
			rl_ad_layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_ad_layout);
			n_line2 = (TextView) convertView
					.findViewById(R.id.n_line2);
			n_line3 = (TextView) convertView
					.findViewById(R.id.n_line3);
			tv_desc = (TextView) convertView.findViewById(R.id.desc);
			image = (ImageView) convertView.findViewById(R.id.image);
		}

	}

	protected View getViewForAD(final GDTNativeAdDataRef ad,
			View convertView, View parent) {
		HoldItem0 hi;

		// The keyed tag tells ad rows apart from post rows, which keep a ListItem in the plain
		// tag; a row without that tag gets a fresh ad layout.
		if (convertView != null && convertView.getTag(R.id.tag_first) != null) {
			hi = (HoldItem0) convertView.getTag(R.id.tag_first);
		} else {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.nativelistitem, null);

			hi = new HoldItem0(convertView);

			convertView.setTag(R.id.tag_first, hi);
		}
		ImageLoader.getInstance().displayImage(ad.getImgUrl(), hi.image,
				appContext.getPostImgOptions());

		hi.tv_desc.setText(ad.getDesc());

		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {

			hi.rl_ad_layout.setBackgroundResource(R.drawable.find_hd_item_night_1);
			hi.n_line2.setBackgroundResource(R.color.night_line);
			hi.n_line3.setBackgroundResource(R.color.night_line);

			hi.tv_desc.setTextColor(appContext.getResources().getColor(
					R.color.night_text_h));
		} else {
			hi.rl_ad_layout.setBackgroundResource(R.drawable.find_hd_item);
			hi.n_line2
					.setBackgroundResource(R.color.gray_line);
			hi.n_line3
					.setBackgroundResource(R.color.gray_line);

			hi.tv_desc.setTextColor(appContext.getResources().getColor(
					R.color.tini_black));
		}

		// The listener is attached again on each bind so it captures this row's current ad.
		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing while no network is connected.
				if (appContext.isNetworkConnected()) {

					if (!ad.isApp()) {
						ad.onClicked();
					} else {
						// app ads ask for confirmation before downloading
						NoticeDialog.showNoticeDialog(AppManager
								.getAppManager().currentActivity(),
								R.style.NoticeDialog,
								R.layout.dialog_notice_choise,
								new NoticeDialog.NoticeDialogListener() {

									@Override
									public void onClick(View v) {
										// The dialog_cancel button is given the R.string.sure
										// label below, so it is the one that reports the ad click;
										// either button dismisses the dialog.
										if (v.getId() == R.id.dialog_cancel)
											ad.onClicked();

										if (NoticeDialog.nd != null) {
											NoticeDialog.nd.dismiss();
										}
									}
								});

						// NoticeDialog.nd is read right after showNoticeDialog, so that call must
						// have set it. Network type 1 selects the WIFI message.
						TextView tv = (TextView) NoticeDialog.nd
								.findViewById(R.id.tv_content);
						if (appContext.getNetworkType() == 1) {
							tv.setText("当前WIFI网络，是否下载？");
						} else {
							tv.setText("当前非WIFI网络，是否下载？");
						}

						((TextView) NoticeDialog.nd.findViewById(R.id.dialog_cancel))
								.setText(R.string.sure);
						((TextView) NoticeDialog.nd.findViewById(R.id.dialog_enter))
								.setText(R.string.cancel);
					}
				}
			}
		});

		// Exposure is reported on every bind of an ad row.
		ad.onExposured(convertView);

		return convertView;
	}

	private GDTNativeAd gdtnativead;


	/**
	 * Creates the ad loader and asks for the first batch of 30. Each loaded ad whose image URL is
	 * already in admaps is skipped, so a repeat from a later batch is dropped.
	 */
	private void initGDTNativeAd() {

		gdtnativead = new GDTNativeAd(activity,
				"YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID",
				new GDTNativeAd.GDTNativeAdListener() {

					@Override
					public void onGDTNativeAdFail(int errorCode) {

					}

					@Override
					public void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> refs) {
						for (GDTNativeAdDataRef ref : refs) {
							if (!admaps.containsKey(ref.getImgUrl())) {
								admaps.put(ref.getImgUrl(), ref);

								refADs.add(ref);
							}
						}
					}
				});

		loadAd(ONCE_LOAD_AD_NUM);
	}

	/**
	 * After a reset, addAd measures spacing from position 0 again and restarts at the first stored
	 * ad; ads already in the list stay where they are.
	 */
	public void resetAd() {
		adPos = 0;
		adIndex = 0;
	}

	private void loadAd(int count) {
		gdtnativead.loadAd(count);

	}

	// inserts the next loaded ad every 10 to 14 items
	private void addAd(int pos) {
		// Any exception is printed and the list is left as it was at that moment.
		try {


			// nextInt(5) yields 0 to 4, so the step is 10 to 14 and is drawn again on each call.
			// Example: adIndex 0, pos 12 and step 11 insert at index 11 and set adIndex to 11; the
			// next ad waits until pos reaches 21 to 25.
			int randomStep = new Random().nextInt(5) + 10;
			if ((pos - adIndex) >= randomStep) {

				adIndex += randomStep;

				// When every stored ad has been used, another batch is requested instead. adIndex
				// has already advanced, so that slot gets no ad.
				if (adPos >= refADs.size()) {

					loadAd(ONCE_LOAD_AD_NUM);

				} else {

					if (refADs.get(adPos) != null) {


						// A list shorter than adIndex gets the ad appended at its end; otherwise
						// it is inserted at adIndex.
						if (listposts.size() < adIndex) {
							listposts.add((T) refADs.get(adPos));
						} else {
							listposts.add(adIndex, (T) refADs.get(adPos));
						}

						adPos++;
					}

					// Tells the ListView to re-read the list that now holds the ad.
					notifyDataSetChanged();

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
