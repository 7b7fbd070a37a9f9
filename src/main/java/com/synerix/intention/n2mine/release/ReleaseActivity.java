/*
 * Shows the signed-in user's own posts in a pull-to-refresh list. Pages come from the server into
 * the static IntentionData.userArtPost list, which the adapter reads directly. getData decides how
 * a page is requested. ReleasesAsyncTask fetches it on a background thread, merges the items on
 * the main thread and reports through listPostHandler, which ends the refresh, records nextPage
 * and redraws. ReleaseAdapter binds each post by type and status, loads images or GIF previews
 * whose progress is matched to rows through view tags, and wires the up, comment, share, delete
 * and zoom actions.
 */
package com.synerix.intention.n2mine.release;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.ContextMenu;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.AppManager;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.discovery.n2find.ActiveDetailActivity;
import com.synerix.intention.dto.BaseResponse;
import com.synerix.intention.dto.MyListResponse;
import com.synerix.intention.entity.Post;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2main.LargeImgView;
import com.synerix.intention.n2main.MultiTextView;
import com.synerix.intention.n2main.ShareActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.RoundProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 我的发布
 * 
 */
public class ReleaseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag passed to every DeLog call in this class.
	 */
	public final static String TAG = ReleaseActivity.class.getName();
	private AppContext appContext;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout except;
	private TextView tvfoot;
	private ImageView iv_loading;
	private TextView emptyText;
	private int pageIndex = 1;
	public DisplayImageOptions postImgOptions;
	private AnimateFirstDisplayListener fistDisplayListener;//显示图片的动画
	/**
	 * Page to request when the last row becomes visible. listPostHandler sets it from the server's
	 * next_page. A value of 0 makes getData show the "all loaded" footer instead of sending a
	 * request.
	 */
	private int nextPage;// 下一页
	ReleaseAdapter releaseAdapter;
	private ImageButton release_ibtn_back;
	private TextView tv_top_nav;
	private RelativeLayout rl_nav;
	private ImageView iv_empty;
	private AnimationDrawable animationDrawable;
	SparseArray<Boolean> postUps = new SparseArray<>();
	/**
	 * Request code handed to the login screen when an up is tapped while logged out.
	 */
	public static final int REQUEST_CODE_UP = 102;//点赞
	/**
	 * Row image width in pixels, set once in onCreate. loadImg, loadGif and displayPreGif derive
	 * every image height and progress-bar offset from it.
	 */
	private int width;
	/**
	 * Holds 290, the same number passed literally as the request code when a row opens post
	 * detail.
	 */
	private static final int REQUSET_CODE_MYRELESE = 290;
	/**
	 * Width value from AppConfig appended to post.getMedia() to build image URLs and memory-cache
	 * keys. View tags must be built with the same concatenation, or the tag checks in the load
	 * callbacks never match.
	 */
	private int imgTypeWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup shares one try. An exception at any step skips the remaining steps (listeners,
		// night colours, empty animation) and is only printed.
		try {
			View v = getLayoutInflater().inflate(
					R.layout.activity_mine_release, null);
			setContentView(v);
			setSlideLeft(true);
			appContext = (AppContext) getApplication();
			fistDisplayListener = new AnimateFirstDisplayListener();
			initPostImgOptions();
			// The post list is static app data. Clearing it makes each visit start from page 1
			// instead of showing rows kept from an earlier screen.
			if(IntentionData.userArtPost != null && IntentionData.userArtPost.size() > 0){
				IntentionData.userArtPost.clear();
			}
			// Example: on a 1080 px wide screen where dip2px(10) returns 30, width is 1050.
			width = UIHelper.getDisplayManager(this).widthPixels - UIHelper.dip2px(this, 10);
			imgTypeWidth = AppConfig.getAppConfig(appContext).getPostImgWidth();
			// 显示导航,标题
			rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
			tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
			release_ibtn_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
			tv_top_nav.setText(R.string.my_release);
			// 显示返回按钮
			release_ibtn_back.setVisibility(View.VISIBLE);
			release_ibtn_back.setOnClickListener(this);

			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_release);
			iv_empty = (ImageView) findViewById(R.id.iv_empty);
			emptyText = (TextView) findViewById(R.id.emptyText);
			// The empty view is shown while the adapter count is 0, so the loading animation below
			// is visible until the first page arrives.
			mPullRefreshListView.setEmptyView(findViewById(R.id.empty));
			// 底部刷新状态
			except = (LinearLayout) getLayoutInflater().inflate(
					R.layout.except, null);
			tvfoot = (TextView) except.findViewById(R.id.tv_except);
			tvfoot.setTextSize(12);
			iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
			// The footer is added before setAdapter, which older ListView versions require. The
			// false argument keeps it unselectable, and it stays hidden until loadAnimStatus shows
			// it.
			mPullRefreshListView.getRefreshableView().addFooterView(except,
					null, false);
			except.setVisibility(View.GONE);
			// After the clear above the list is empty, so page 1 is requested at once. The second
			// argument only travels into the task.
			if (IntentionData.userArtPost.size() <= 0) {
				getData(1, 1);
			}
			// The adapter keeps no copy of its own; getCount and getItem read userArtPost on every
			// call.
			releaseAdapter = new ReleaseAdapter();
			mPullRefreshListView.setAdapter(releaseAdapter);

			// 上拉加载/下拉刷新
			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// The three labels are reset on each pull before page 1 is reloaded.
							refreshView
									.getLoadingLayoutProxy()
									.setPullLabel(
											appContext
													.getString(R.string.pull_to_refresh_pull_label));
							refreshView
									.getLoadingLayoutProxy()
									.setReleaseLabel(
											appContext
													.getString(R.string.pull_to_refresh_release_label));
							refreshView
									.getLoadingLayoutProxy()
									.setRefreshingLabel(
											appContext
													.getString(R.string.pull_to_refresh_refreshing_label));
							getData(1, 1);
						}
					});

			// 滚动到底自动加载
			mPullRefreshListView
					.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

						@Override
						public void onLastItemVisible() {
							DeLog.d(TAG, "lastitem....");
							// When nextPage is 0 this call sends no request and only switches the
							// footer to the "all loaded" state.
							getData(nextPage, 3);
						}
					});
			// An empty listener makes the nav bar clickable, so taps on it are consumed there
			// instead of reaching the views beneath.
			findViewById(R.id.rl_nav).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			// Night mode picks the screen background, the empty-state animation, its text colour
			// and the bar colour. The rows get their own colours in checkNight.
			if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
				v.setBackgroundResource(R.color.night_bg);
				iv_empty.setImageResource(R.drawable.load_data_anim_night);
				emptyText
						.setTextColor(appContext.getResources().getColor(
								R.color.night_text));
				rl_nav.setBackgroundResource(R.color.bar_night);
			} else {
				v.setBackgroundResource(R.color.gray_bg);
				iv_empty.setImageResource(R.drawable.load_data_anim);
				emptyText
						.setTextColor(appContext.getResources().getColor(
								R.color.biaoqian));
				rl_nav.setBackgroundResource(R.color.bar_light);
			}
			// The cast expects both load_data_anim drawables to be AnimationDrawables. The
			// animation runs until listPostHandler stops it after the first successful page.
			animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
			animationDrawable.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Plays the slide-in animation each time the screen resumes.
		overridePendingTransition(R.anim.left_in, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets right_out as the exit animation when the screen pauses.
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap field only if one was assigned; the field is null otherwise.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	// 获取列表数据
	private void getData(int page, int location) {
		// Page 1 refreshes from the start with no footer spinner. Page 0 means the last response
		// had no next page, so only the footer and pull state are updated. Any other page shows
		// the spinning footer and then fetches. Example: after next_page 3, scrolling to the end
		// calls getData(3, 3) and fetches page 3.
		if (page == 1) {
			new ReleasesAsyncTask().execute(page, location);
		} else if (page == 0) {
			loadAnimStatus(1);
			mPullRefreshListView.onRefreshComplete();
		} else {
			loadAnimStatus(0);
			new ReleasesAsyncTask().execute(page, location);
		}
	}

	// 显示和取消底部动画
	public void loadAnimStatus(int flag) {
		// Flag 0 spins the arrow with the refreshing label; flag 1 stops the spin and shows the
		// loaded icon and the "all loaded" label. Any other flag only makes the footer visible and
		// keeps its last text.
		iv_loading.setVisibility(View.VISIBLE);
		except.setVisibility(View.VISIBLE);
		if (flag == 0) {
			tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));

			iv_loading.setImageResource(R.drawable.grayarrow);
			// 设置旋转动画
			// 加载动画
			Animation anim_load = AnimationUtils.loadAnimation(this,
					R.anim.rotate_cycle);
			iv_loading.startAnimation(anim_load);// 添加动画
		} else if (flag == 1) {
			tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
			iv_loading.setImageResource(R.drawable.loading_ok_icon);
			iv_loading.clearAnimation();// 停止动画
		}
	}

	@Override
	public void onClick(View v) {

		// Only the back button registers this listener, and a tap on it finishes the screen.
		switch (v.getId()) {
		case R.id.ibtn_nav_left:
			this.finish();
			break;

		default:
			break;
		}
	}
	Bitmap bitmap;
	private void initPostImgOptions(){
		// One set of options serves every row image and GIF. It gives a placeholder for loading,
		// empty URL and failure, and uses RGB_565 (2 bytes per pixel instead of ARGB_8888's 4). It
		// also sets exact scaling, a 500 ms fade, and memory and disk caching. The disk cache is
		// what lets getView find already downloaded GIF originals through DiskCacheUtils.
		postImgOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.common_top_bg_3)
		.showImageForEmptyUri(R.drawable.common_top_bg_3)
		.showImageOnFail(R.drawable.common_top_bg_3)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(500, true, true, false)).build();
	}

	/**
	 * listview Adapter
	 * 
	 */
	@SuppressWarnings("deprecation")
	class ReleaseAdapter extends BaseAdapter {

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so an id changes when rows are removed or reordered.
			return position;
		}

		@Override
		public Post getItem(int position) {
			return IntentionData.userArtPost.get(position);
		}

		@Override
		public int getCount() {
			return IntentionData.userArtPost.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final Post myPost = getItem(position);
			// Each bind stores the post in appContext under its id, so code that later looks the
			// post up by id gets this same object.
			appContext.putPost(myPost.getId(), myPost);
			try {
				ViewHolderItem holder;
				// A new row is inflated only when there is no view to reuse. The holder stored as
				// its tag saves the findViewById lookups on later binds.
				if (v == null) {
					holder = new ViewHolderItem();
					v = getLayoutInflater().inflate(
							R.layout.activity_mine_release_item, null);
					holder.rl_release_item = (RelativeLayout) v
							.findViewById(R.id.rl_release_item);
					holder.iv_post_status = (ImageView) v
							.findViewById(R.id.iv_post_status);
					holder.tv_post_time = (TextView) v
							.findViewById(R.id.tv_post_time);
					holder.iv_post_jiajing = (ImageView) v.findViewById(R.id.iv_jiajing);
					holder.tv_release_title = (MultiTextView) v
							.findViewById(R.id.tv_release_title);
					holder.ll_release_foot_1 = (LinearLayout) v
							.findViewById(R.id.ll_release_foot_1);
					holder.rpb_load = (RoundProgressBar) v
							.findViewById(R.id.rpb_load);
					holder.ll_post_image_layout_1 = (LinearLayout) v
							.findViewById(R.id.ll_post_image_layout_1);
					holder.ll_post_image_layout_2 = (LinearLayout) v
							.findViewById(R.id.ll_post_image_layout_2);
					holder.iv_release_img = (LargeImgView) v
							.findViewById(R.id.post_image);
					holder.post_gif = (GifImageView) v
							.findViewById(R.id.post_gif);
					holder.ibtn_gif_play = (ImageButton) v
							.findViewById(R.id.ibtn_gif_play);
					holder.plbtn = (ImageView) v.findViewById(R.id.plbtn);
					holder.sharebtn = (ImageView) v.findViewById(R.id.sharebtn);
					holder.rl_zan = (RelativeLayout) v
							.findViewById(R.id.rl_zan);
					holder.zanbtn = (ImageView) v.findViewById(R.id.zanbtn);
					holder.tv_zan_num = (TextView) v
							.findViewById(R.id.tv_zan_num);
					holder.tv_zan_plus1_anim = (TextView) v.findViewById(R.id.tv_zan_plus1_anim);
					holder.ll_comment = (LinearLayout) v
							.findViewById(R.id.ll_pinglun);
					holder.comment = (TextView) v
							.findViewById(R.id.tv_pinlun_num);
					holder.ll_share = (LinearLayout) v
							.findViewById(R.id.ll_share);
					holder.share = (TextView) v.findViewById(R.id.tv_share_num);
					holder.postimgll = (RelativeLayout) v
							.findViewById(R.id.post_image_layout);
					holder.ibtn_release_foo2t_del = (ImageButton) v
							.findViewById(R.id.ibtn_release_foo2t_del);
					holder.tv_line_3 = (TextView) v.findViewById(R.id.tv_line_3);
					holder.tv_line_4 = (TextView) v.findViewById(R.id.tv_line_4);
					holder.tv_line_5 = (TextView) v.findViewById(R.id.tv_line_5);
					holder.tv_line_6 = (TextView) v.findViewById(R.id.tv_line_6);
					v.setTag(holder);

				} else {
					holder = (ViewHolderItem) v.getTag();
				}
				// getTime is multiplied by the long 1000L, so a seconds value becomes milliseconds
				// in long arithmetic and cannot overflow int.
				holder.tv_post_time.setText(SPUtil.getInterValTime(myPost.getTime() * 1000l, "发布"));
				// The title block is hidden for type "3", for the tag literal compared here, or
				// when the title is empty. Otherwise it is shown again, which a recycled row
				// needs.
				if("3".equals(myPost.getType())||"神一句".equals(myPost.getTag())||StringUtils.isEmpty(myPost.getTitle())){
					v.findViewById(R.id.post_title_layout).setVisibility(View.GONE);
				}else{
					v.findViewById(R.id.post_title_layout).setVisibility(View.VISIBLE);
					holder.tv_release_title.setText(myPost.getTitle());
					
					if (!StringUtils.isEmpty(myPost.getTag())) {
						// Example: tag "abc" and title "Hi" give the text "#abc#Hi". Only "#abc#"
						// is coloured and clickable, and LinkMovementMethod is what lets that
						// clickable part receive taps.
						String str0 = "#" + myPost.getTag()+"#";
						String str1 = str0 + myPost.getTitle();
						holder.tv_release_title
								.setText(str1);
						
						holder.tv_release_title.setMovementMethod(LinkMovementMethod.getInstance());
						holder.tv_release_title.setColorAndClick(str0, Color.parseColor("#47b0ed"), true, new MultiTextView.PartStrClickListener() {
							
							@Override
							public void onPartStrClick(String str) {
								DeLog.d(TAG, "onPartStrClick,str="+str);
								// Any open ActiveDetailActivity is finished first, so only one
								// instance stays on the stack. The new one receives the post's
								// tag_id and tag.
								AppManager.getAppManager().finishActivity(ActiveDetailActivity.class);
								Intent intent = new Intent(ReleaseActivity.this,ActiveDetailActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle bundle = new Bundle();
								bundle.putString("tag_id", myPost.getTag_id());
								bundle.putString("tag", myPost.getTag());
								intent.putExtras(bundle);
								DeLog.d(TAG, "tag_id: "+myPost.getTag_id()+"  "+myPost.getTag());
								startActivity(intent);
							}
						});
					}
				}
				// Type "6" uses the GIF layout. The static-image layout is hidden, and the play
				// button and GIF view are shown.
				if("6".equals(myPost.getType())){
					 holder.ll_post_image_layout_1.setVisibility(View.GONE);
					 holder.ll_post_image_layout_2.setVisibility(View.VISIBLE);
					 holder.rpb_load.setVisibility(View.GONE);
					 holder.ibtn_gif_play.setVisibility(View.VISIBLE);
					 holder.post_gif.setVisibility(View.VISIBLE);
					 
					 final ViewHolderItem item = holder;
					 holder.ibtn_gif_play.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Retags the progress bar and GIF view with the original's URL
								// before loading. loadGif's callbacks compare against these tags,
								// so they accept only this URL.
								item.rpb_load.setTag(myPost.getOri_pic());
								item.post_gif.setTag(myPost.getOri_pic());
								item.ibtn_gif_play.setVisibility(View.GONE);
								loadGif(item, myPost);
							}
						});
					 if(!StringUtils.isEmpty(myPost.getOri_pic())){
							File localFile = DiskCacheUtils.findInCache(myPost.getOri_pic(), ImageLoader.getInstance().getDiskCache());
							DeLog.d(TAG, "localFile="+localFile);

							// If the original is already in the disk cache, the play click fires
							// during binding and the GIF decodes straight away. Otherwise a
							// preview is shown and both views are tagged with getMedia().
							if(localFile != null && localFile.exists()){
								holder.ibtn_gif_play.performClick();
							}else{
								 holder.rpb_load.setTag(myPost.getMedia());
								 holder.post_gif.setTag(myPost.getMedia());
								 displayPreGif(holder,myPost);
							}
					}else{
						 holder.rpb_load.setTag(myPost.getMedia());
						 holder.post_gif.setTag(myPost.getMedia());
						 displayPreGif(holder,myPost);
					}
					 // Removes any save/share menu that a recycled image row may still carry.
					 holder.iv_release_img.setOnCreateContextMenuListener(null);

				}else{
					 holder.ll_post_image_layout_1.setVisibility(View.VISIBLE);
					 holder.ll_post_image_layout_2.setVisibility(View.GONE);
					 holder.rpb_load.setVisibility(View.VISIBLE);
					 holder.ibtn_gif_play.setVisibility(View.GONE);
					 // Both tags are set before loadImg. Callbacks still pending from an earlier
					 // post on this recycled row then fail the URL comparison and leave the row
					 // alone.
					 holder.iv_release_img.setTag(myPost.getMedia()+imgTypeWidth);
					 holder.rpb_load.setTag(myPost.getMedia()+imgTypeWidth);
					 loadImg(holder,myPost);

					 final ViewHolderItem holderItem = holder;
					 // Long press offers two items. Item 0 saves postimgll's picture using the
					 // same URL the row loaded. Item 1 runs the share button's click and returns
					 // its result.
					 holder.iv_release_img.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
							
							@Override
							public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
								menu.add(0, 0, 0, "保存到相册").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
									
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										UIHelper.savePicToGallery(appContext, holderItem.postimgll, myPost.getMedia()+imgTypeWidth);
										return false;
									}
								});
								menu.add(0, 1, 0, "分享给好友").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
									
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										return holderItem.ll_share.performClick();
									}
								});
							}
						});
				}
				// Statuses "1", "5" and "6" get the full action footer. Any other status first
				// loses its share listener, since a reused row may carry one from an earlier post.
				if (!"1".equals(myPost.getStatus()) && !"5".equals(myPost.getStatus()) && !"6".equals(myPost.getStatus())) {
					 holder.ll_share.setOnClickListener(null);
					//审核中
					if ("3".equals(myPost.getStatus())) {
						 holder.iv_post_jiajing.setVisibility(View.GONE);
						 holder.iv_post_status.setImageResource(R.drawable.me_pub_wtg);
						// 隐藏底部
						 holder.ll_release_foot_1.setVisibility(View.GONE);
						// 显示删除按钮
						 holder.ibtn_release_foo2t_del.setVisibility(View.VISIBLE);
						// 点击删除按钮 弹出提示框
						 holder.ibtn_release_foo2t_del
								.setOnClickListener(new DeleteMyWTGClick(myPost.getId()));
						 //照片查看大图
						 holder.ll_post_image_layout_1.setOnTouchListener(toZoom);
					} else if ("2".equals(myPost.getStatus())) {
						 holder.iv_post_jiajing.setVisibility(View.GONE);
						 holder.iv_post_status.setImageResource(R.drawable.me_pub_dsh);
						// 显示底部
						 holder.ll_release_foot_1.setVisibility(View.VISIBLE);
						 //隐藏删除按钮
						 holder.ibtn_release_foo2t_del.setVisibility(View.GONE);
						// 禁用点击
						 holder.ll_release_foot_1.setClickable(false);
						 holder.rl_zan.setClickable(false);
						 holder.ll_comment.setClickable(false);
						 holder.ll_share.setClickable(false);
							holder.rl_zan.setBackgroundResource(R.drawable.index_dz_bg);
							holder.ll_comment.setBackgroundResource(R.drawable.index_pl_bg);
							holder.ll_share.setBackgroundResource(R.drawable.index_fx_bg);
						// 设置其它TextView的点击效果取消
						 holder.zanbtn.setClickable(false);
						 holder.comment.setClickable(false);
						 holder.plbtn.setBackgroundResource(R.drawable.index_pl_icon);
						 holder.share.setClickable(false);
						 holder.sharebtn.setBackgroundResource(R.drawable.index_fx_icon);
						// 设置默认
						 holder.tv_zan_num.setText("0");
						 holder.comment.setText("0");
						 holder.share.setText("0");
						//照片查看大图
						 holder.ll_post_image_layout_1.setOnTouchListener(toZoom);
					}else{
						 // For other statuses only the badge is hidden; footer visibility and the
						 // delete button keep whatever the row had before.
						 holder.iv_post_jiajing.setVisibility(View.GONE);
					}
				} else {//已通过
					// Only status "6" shows the jiajing badge among the statuses that get the full
					// footer.
					if ("6".equals(myPost.getStatus())) {
						//显示加精标志
						 holder.iv_post_jiajing.setVisibility(View.VISIBLE);
					} else {
						 holder.iv_post_jiajing.setVisibility(View.GONE);
					}
					 holder.iv_post_status.setImageResource(R.drawable.me_pub_yfb);
					// 显示底部
					 holder.ll_release_foot_1.setVisibility(View.VISIBLE);
					// 隐藏删除按钮
					 holder.ibtn_release_foo2t_del.setVisibility(View.GONE);
					// 当前up数量
					 holder.tv_zan_num.setText(String.valueOf(myPost.getUp()));
					 // rl_zan's tag holds the current up count.
					 holder.rl_zan.setTag(myPost.getUp());
					String up_flag = null;
					// up_flag is stored locally per user id and post id. Logged-out users have no
					// flag and always see the gray state.
					User user = appContext.getUserInfo();
					if(user != null){ // 已登录
						up_flag = SPUtil.getLocalInfo(appContext, user.getUid(), myPost.getId()+"");
					}
					DeLog.d(TAG, "this up_flag="+up_flag);
					// Only the exact string "true" gives the blue state; an empty or "false" flag
					// is gray.
					if("true".equals(up_flag)){ 
						holder.tv_zan_num.setTextColor(getResources().getColor(R.color.blue));
						holder.zanbtn.setImageResource(R.drawable.index_dz_icon_pressed);
					}else{
						holder.tv_zan_num.setTextColor(getResources().getColor(R.color.gray));
						holder.zanbtn.setImageResource(R.drawable.index_dz_icon);
					}
					// 当前comment数量
					 holder.comment.setText(String.valueOf(myPost.getCmt()));
					 // The comment button's tag carries the Post and the share button's tag
					 // carries the post id.
					 holder.ll_comment.setTag(myPost);
					// 当前分享share数量
					 holder.share.setText(String.valueOf(myPost.getShare()));
					 holder.ll_share.setTag(myPost.getId());
					// 点击评论
					 holder.ll_comment.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// delayedClick with 400 ms comes before navigation on every row
							// action, so repeated taps within that window are ignored.
							SPUtil.delayedClick(v, 400L);
							UIHelper.showPostDetailActivityByIdToComment(
									ReleaseActivity.this,
									appContext, myPost.getId(), 290);
						}
					});
					 // Clickability is restored here because a reused row may have been turned off
					 // by the status "2" branch.
					 holder.rl_zan.setClickable(true);
					 holder.rl_zan.setOnClickListener(new UpClick(holder,myPost));
					// 点击分享
					 holder.ll_share.setOnClickListener(new ShareClick(myPost));
					// 点击图片
					 holder.ll_post_image_layout_1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SPUtil.delayedClick(v, 400L);
							UIHelper.showPostDetailActivityById(
									ReleaseActivity.this,
									appContext, myPost.getId(), 290);
						}
					});
				}
				// Runs last, so its backgrounds for rl_zan, ll_comment and ll_share replace any
				// set by the status branches. It runs on every bind because reused rows keep their
				// previous colours.
				checkNight(holder,v);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		class ShareClick implements View.OnClickListener {
			final Post post;
			public ShareClick(Post myPost) {
				post = myPost;
			}

			@Override
			public void onClick(final View v) {
				// The post reaches ShareActivity through appContext, not the intent. An open
				// ShareActivity is finished first, and share_type 0 is passed as the only extra.
				appContext.setShareObj(post);
				AppManager.getAppManager().finishActivity(ShareActivity.class);
				Intent it = new Intent(ReleaseActivity.this,ShareActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("share_type", 0);
				it.putExtras(bd);
				startActivity(it);
			}
		}

	}

	/**
	 * Toggles the up state of one post and updates the row views held in item. The local flag
	 * decides between up and down.
	 */
	class UpClick implements View.OnClickListener{
		Post post;
		ViewHolderItem item;
		public UpClick(ViewHolderItem item,Post post) {
			this.post = post;
			this.item = item;
		}

		@Override
		public void onClick(final View v) {
			try {
				SPUtil.delayedClick(v, 400L);
				// Logged-out users get a toast and are sent to login with REQUEST_CODE_UP; nothing
				// else changes.
				if (!appContext.isLogin()) {
					UIHelper.ToastForNotLogin(ReleaseActivity.this);
					UIHelper.showLoginActivity(ReleaseActivity.this,REQUEST_CODE_UP);
				}else{
					// The view is disabled for 400 ms, so a double tap cannot toggle twice.
					v.setClickable(false);
					v.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							v.setClickable(true);
						}
					}, 400L);
					
					final User user = appContext.getUserInfo();
				String up_flag = SPUtil.getLocalInfo(appContext, user.getUid(), post.getId()+"");
				DeLog.d(TAG, "up_flag="+up_flag);
				// An empty flag means this user has never upped this post on this device. Only
				// then is the server request sent; later toggles between "true" and "false" change
				// the local flag and the display only. Any other flag value does nothing.
				if("".equals(up_flag)){
					SPUtil.setLocalInfo(appContext, user.getUid(), post.getId()+"", "true");
					zanUp();
					// The request runs on a plain thread and its result is ignored; a failure is
					// printed and the local flag stays "true".
					new Thread(){

						@Override
						public void run() {
							try {
								Map<String,Object> maps = new HashMap<String, Object>();
								maps.put("user", user.getUser());
								maps.put("pass", user.getPass());
								maps.put("uid", user.getUid());
								maps.put("token", user.getToken());
								maps.put("art_id", post.getId());
								DeLog.d(TAG, "art_id="+post.getId());
								ApiClient.postUpRequest(appContext, maps);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						
					}.start();
					
				} else if("false".equals(up_flag)){
					 SPUtil.setLocalInfo(appContext, user.getUid(), post.getId()+"", "true");
					zanUp();
				}else if("true".equals(up_flag)){
					SPUtil.setLocalInfo(appContext, user.getUid(), post.getId()+"", "false");
					zanDown();
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Passes 1 to IntentionData.handlerPostUD, adds one to the post's count, stores the post
		 * back into appContext, and turns the label and icon blue. Example: a count of 7 becomes 8
		 * and "+1" slides in from the bottom.
		 */
		public void zanUp(){
			DeLog.d(TAG, "zanUp ....");
			IntentionData.handlerPostUD(post.getId(), 1);
				post.setUp(post.getUp() + 1);
			appContext.putPost(post.getId(), post);
			item.tv_zan_num.setText(String.valueOf(post.getUp()));
			item.tv_zan_num.setTextColor(getResources().getColor(R.color.blue));
			item.zanbtn.setImageResource(R.drawable.index_dz_icon_pressed);
			item.tv_zan_plus1_anim.setText("+1");
			item.tv_zan_plus1_anim.setTextColor(getResources().getColor(R.color.blue));
			// Clearing running animations first makes a quick second toggle restart the sequence
			// instead of overlapping it.
			item.zanbtn.clearAnimation();
			item.tv_zan_plus1_anim.clearAnimation();
			Animation animIn = AnimationUtils.loadAnimation(ReleaseActivity.this, R.anim.slide_in_from_bottom);
			final Animation animOut = AnimationUtils.loadAnimation(ReleaseActivity.this, R.anim.slide_out_to_top);
			// The entry animation shows the "+1" label and bounces the icon. When it ends it
			// starts animOut, which hides the label again at its end.
			animIn.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					item.tv_zan_plus1_anim.setVisibility(View.VISIBLE);
					item.zanbtn.startAnimation(AnimationUtils.loadAnimation(ReleaseActivity.this, R.anim.scale_huitan));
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
		 * Mirrors zanUp: passes 2 to handlerPostUD, subtracts one, turns the views gray, and shows
		 * "-1" sliding in from the top and out to the bottom.
		 */
		public void zanDown(){
			DeLog.d(TAG, "zanDown ....");
			post.setUp(post.getUp() - 1);
			IntentionData.handlerPostUD(post.getId(), 2);
			appContext.putPost(post.getId(), post);
			item.tv_zan_num.setText(String.valueOf(post.getUp()));
			item.tv_zan_num.setTextColor(getResources().getColor(R.color.gray));
			item.zanbtn.setImageResource(R.drawable.index_dz_icon);
			item.tv_zan_plus1_anim.setText("-1");
			item.tv_zan_plus1_anim.setTextColor(getResources().getColor(R.color.gray));
			item.zanbtn.clearAnimation();
			item.tv_zan_plus1_anim.clearAnimation();
			Animation animIn = AnimationUtils.loadAnimation(ReleaseActivity.this, R.anim.slide_in_from_top);
			final Animation animOut = AnimationUtils.loadAnimation(ReleaseActivity.this, R.anim.slide_out_to_bottom);
			animIn.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					item.tv_zan_plus1_anim.setVisibility(View.VISIBLE);
					item.zanbtn.startAnimation(AnimationUtils.loadAnimation(ReleaseActivity.this, R.anim.scale_huitan));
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
	 * Night mode is read from AppConfig on every call, so rows bound after a mode change pick up
	 * the new colours. The row's root, card background, divider lines, text colours and
	 * action-button backgrounds are all set in both branches.
	 */
	public void checkNight(ViewHolderItem holder, View v) {
		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			v.setBackgroundResource(R.color.night_bg);
			holder.rl_release_item.setBackgroundResource(R.drawable.rect2r_bottom_night);
			holder.tv_line_3.setBackgroundResource(R.color.night_line_deep);
			holder.tv_line_4.setBackgroundResource(R.color.night_line_deep);
			holder.tv_line_5.setBackgroundResource(R.color.night_line);
			holder.tv_line_6.setBackgroundResource(R.color.night_line);
			holder.tv_post_time.setTextColor(appContext.getResources().getColor(R.color.night_text));
			holder.tv_release_title.setTextColor(appContext.getResources().getColor(R.color.night_text_h));
			holder.postimgll.setBackgroundResource(R.drawable.tile_bg_night);
			holder.rl_zan.setBackgroundResource(R.drawable.post_zan_bg_night);
			holder.ll_comment.setBackgroundResource(R.drawable.post_pl_bg_night);
			holder.ll_share.setBackgroundResource(R.drawable.post_share_bg_night);
		} else {
			v.setBackgroundResource(R.color.gray_bg);
			holder.rl_release_item.setBackgroundResource(R.drawable.rect2r_bottom);
			holder.tv_line_3.setBackgroundResource(R.color.gray_line_in_gray);
			holder.tv_line_4.setBackgroundResource(R.color.gray_line_in_gray);
			holder.tv_line_5.setBackgroundResource(R.color.gray_line);
			holder.tv_line_6.setBackgroundResource(R.color.gray_line);
			holder.tv_post_time.setTextColor(appContext.getResources().getColor(
							R.color.biaoqian));
			holder.tv_release_title.setTextColor(appContext.getResources().getColor(R.color.tini_black));
			holder.postimgll.setBackgroundResource(R.drawable.tile_bg);
			holder.rl_zan.setBackgroundResource(R.drawable.post_zan_bg);
			holder.ll_comment.setBackgroundResource(R.drawable.post_pl_bg);
			holder.ll_share.setBackgroundResource(R.drawable.post_share_bg);
		}
	}


	/**
	 *  gif 加载
	 * @param li 
	 * @param post
	 */
	public void loadGif(final ViewHolderItem li, final Post post) {
		// parseInt throws NumberFormatException on a non-numeric attr width, and an attr width of
		// "0" makes the division throw ArithmeticException. Example: width 1050, getAttr() 300 and
		// attr width "600" give imageHeight 525. The GIF view gets 526, one pixel taller than its
		// container.
		int attr_width = Integer.parseInt(post.getAttr_width());
		int imageHeight = width * post.getAttr() / attr_width;
		li.postimgll.setLayoutParams(new RelativeLayout.LayoutParams(width, imageHeight));
		li.post_gif.setLayoutParams(new LinearLayout.LayoutParams(width,imageHeight+1));
		
		// ImageLoader is used here to download the original GIF into the disk cache. The animation
		// itself is decoded later from the cached file by GifDrawable.
		ImageLoader.getInstance().loadImage(post.getOri_pic(),null, postImgOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					li.rpb_load.setVisibility(View.GONE);
					File localFile = null;
					// The old drawable is replaced only while the GIF view's tag still names this
					// URL. The previous GifDrawable is stopped and recycled to release its native
					// frame buffer before the new one is set.
					if(li.post_gif!=null && imageUri.equals(li.post_gif.getTag().toString())){
						if(li.post_gif.getDrawable()!=null && li.post_gif.getDrawable() instanceof GifDrawable){
							GifDrawable oldDrawable = (GifDrawable) li.post_gif.getDrawable();
							oldDrawable.stop();
							oldDrawable.recycle();
						}
						localFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
						if(localFile == null || !localFile.exists()){
							return;
						}
					}
					// GifDrawable reads the cached file directly.
					GifDrawable newDrawable = new GifDrawable(localFile);
					li.post_gif.setImageDrawable(newDrawable);
					li.post_gif.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		} , new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// Progress is shown only while the progress bar's tag still names this URL.
				// Example: 512 of 2048 bytes gives 25, and the play button is hidden while
				// loading.
				if(li.rpb_load.getTag().toString().equals(imageUri)){
					DeLog.d(TAG, "loadGif,onProgressUpdate,current="+current+",total="+total);
					int pro = current * 100/total;
					li.ibtn_gif_play.setVisibility(View.GONE);
					li.rpb_load.setVisibility(View.VISIBLE);
					li.rpb_load.setProgress(pro);
					li.rpb_load.bringToFront();
				}
			}
		});
	}

	/**
	 * 替换成方形预览图 显示提前gif
	 * @param li
	 * @param post
	 */
	public void displayPreGif(final ViewHolderItem li,final Post post) {
		// Shows a static preview bitmap for a GIF post at the post's aspect ratio until the
		// original is played. A null post leaves the row untouched.
		if(post != null){
			int attr_width = Integer.parseInt(post.getAttr_width());
			int imageHeight = width * post.getAttr() / attr_width;
			
			li.postimgll.setLayoutParams(new RelativeLayout.LayoutParams(width,imageHeight));
			li.post_gif.setLayoutParams(new LinearLayout.LayoutParams(width,imageHeight+1));
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) li.rpb_load.getLayoutParams();
			// The progress bar sits at width/2 for tall images, otherwise about mid-height.
			// Example: imageHeight 525 and dip2px(45) returning 135 give 262 - 67 = 195.
			if(imageHeight>width){
				lp.topMargin = width/2;
			}else{
				lp.topMargin = imageHeight /2 - UIHelper.dip2px(appContext, 45)/2;
			}
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			li.rpb_load.setLayoutParams(lp);
			//1.先判断缓存图片
			ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(li.post_gif), new ImageSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
			String memoryCacheKey = MemoryCacheUtils.generateKey(post.getMedia()+imgTypeWidth, targetSize);
			Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);
			if(bitmap!=null){
				DeLog.d(TAG,"onLoading="+post.getMedia()+imgTypeWidth+",h="+ bitmap.getHeight());
				li.post_gif.setImageBitmap(bitmap);
			}else{
				// On a miss, post defers the request until after this bind returns on the main
				// thread.
				li.post_gif.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The true flag makes the loader take its target size from the view's
							// measured size.
							ImageViewAware iva = new ImageViewAware(li.post_gif,true);
							ImageLoader.getInstance().displayImage(post.getMedia()+imgTypeWidth, iva, postImgOptions, new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri, View view) {
											if(li.rpb_load.getTag().toString().equals(imageUri)){
												li.rpb_load.setVisibility(View.VISIBLE);
												li.rpb_load.setProgress(0);
											}
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											if(li.rpb_load.getTag().toString().equals(imageUri)){
												li.rpb_load.setVisibility(View.GONE);
											}
										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											DeLog.d(TAG, "displayPreGif,onLoadingComplete,imageUri="+imageUri+",loadedImage.w="+loadedImage.getWidth()+"loadedImage.h="+loadedImage.getHeight());
											// The preview is set only when the GIF view's tag
											// still matches the loaded URL, so a reused row is not
											// given another post's picture.
											if (view != null && loadedImage != null) {
												li.rpb_load.setVisibility(View.GONE);
												if(li.post_gif.getTag().toString().equals(imageUri)){
													li.post_gif.setImageBitmap(loadedImage);
												}
											}
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {
											if(li.rpb_load.getTag().toString().equals(imageUri)){
												li.rpb_load.setVisibility(View.GONE);
											}
										}
									},
									new ImageLoadingProgressListener() {
										@Override
										public void onProgressUpdate(String imageUri, View view, int current, int total) {
											if(li.rpb_load.getTag().toString().equals(imageUri)){
												DeLog.d(TAG, "displayPreGif,onProgressUpdate,current="+current+",total="+total);
												// Integer percent, e.g. 300 of 1200 gives 25.
												int pro = current * 100/total;
												li.rpb_load.setProgress(pro);
												li.rpb_load.bringToFront();
												li.rpb_load.setVisibility(View.VISIBLE);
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

	private void loadImg(final ViewHolderItem li, final Post post) {
		// Example: width 1050 and getAttr() 460 give imageHeight 1050 and cutHeight 31500/460 =
		// 68. The image view is then 1119 tall, taller than its 1050 container by cutHeight + 1.
		int imageHeight = width * post.getAttr() / 460;
		int cutHeight = width * 30 / 460;
		li.postimgll.setLayoutParams(new RelativeLayout.LayoutParams(width,imageHeight));
		li.iv_release_img.setLayoutParams(new LinearLayout.LayoutParams(width,imageHeight+cutHeight+1));
		li.iv_release_img.setWH(width, 1000);
		// Example: width 1050 with an imgTypeWidth of 700 gives a minimum scale of 1.5.
		li.iv_release_img.setMinScale1((float)width/imgTypeWidth);
		// The progress bar is placed with the same rule as in displayPreGif.
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) li.rpb_load.getLayoutParams();
		if(imageHeight>width){
			lp.topMargin = width/2;
		}else{
			lp.topMargin = imageHeight /2 - UIHelper.dip2px(appContext, 45)/2;
		}
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		li.rpb_load.setLayoutParams(lp);
		//1.先判断缓存图片
		ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(li.iv_release_img), new ImageSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
		String memoryCacheKey = MemoryCacheUtils.generateKey(post.getMedia()+imgTypeWidth, targetSize);
		Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);
		// A bitmap already in memory is shown at once. Heights of 4000 or more go through
		// setImageBitmap1 instead of setImageBitmap.
		if(bitmap!=null){
			DeLog.d(TAG,"onLoading="+post.getMedia()+imgTypeWidth+",h="+ bitmap.getHeight());
			if(bitmap.getHeight()<4000){
				li.iv_release_img.setImageBitmap(bitmap);
			}else{
				li.iv_release_img.setImageBitmap1(bitmap);
			}
		}else{
			// Deferred with post, as in displayPreGif.
			li.iv_release_img.post(new Runnable() {
				
				@Override
				public void run() {
					ImageViewAware iva = new ImageViewAware(li.iv_release_img,true);
					ImageLoader.getInstance().displayImage(post.getMedia()+imgTypeWidth, iva, postImgOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									if(li.rpb_load.getTag().toString().equals(imageUri)){
										li.rpb_load.setVisibility(View.VISIBLE);
										li.rpb_load.setProgress(0);
									}
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									if(li.rpb_load.getTag().toString().equals(imageUri)){
										li.rpb_load.setVisibility(View.GONE);
									}
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									DeLog.d(TAG, "onLoadingComplete,imageUri="+imageUri+",loadedImage="+loadedImage.getWidth());
									DeLog.d(TAG, "li.postimg.getTag()="+li.iv_release_img.getTag().toString());
									// The bitmap is applied only if the image view's tag still
									// equals the URL, so late results for a reused row are
									// dropped. The same 4000-pixel height split applies.
									if (loadedImage != null && li.iv_release_img.getTag().toString().equals(imageUri)) {
										li.rpb_load.setVisibility(View.GONE);
										if(loadedImage.getHeight()<4000){
											li.iv_release_img.setImageBitmap(loadedImage);
										}else{
											li.iv_release_img.setImageBitmap1(loadedImage);
										}
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									if(li.rpb_load.getTag().toString().equals(imageUri)){
										li.rpb_load.setVisibility(View.GONE);
									}
								}
							},
							new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total) {
									if(li.rpb_load.getTag().toString().equals(imageUri)){
										DeLog.d(TAG, "title="+post.getTitle()+",loadImg,onProgressUpdate,current="+current+",total="+total);
										// Integer percent: 700 of 1400 gives 50.
										int pro = current * 100/total;
										li.rpb_load.setProgress(pro);
									}
								}
							});
				}
			});
		}
	}

	
	/**
	 * 删除
	 */
	private class DeleteMyWTGClick implements View.OnClickListener {

		/**
		 * Message 2 removes the first post whose id matches and refreshes the list. Message 3
		 * toasts a string error. Message 4 lets the AppException show its own toast. Other codes
		 * are ignored.
		 */
		final Handler faverHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					UIHelper.ToastMessage(ReleaseActivity.this, "删除成功！");
					for(int i=0;i<IntentionData.userArtPost.size();i++){
						if(IntentionData.userArtPost.get(i).getId() == id){
							IntentionData.userArtPost.remove(i);
							break;
						}
					}
					releaseAdapter.notifyDataSetChanged();
					break;
				case 3:
					UIHelper.ToastMessage(ReleaseActivity.this,
							(String) msg.obj);
					break;

				case 4:
					((AppException) msg.obj).makeToast(ReleaseActivity.this);
					break;
				}
			}
		};
		/**
		 * Id of the post this listener deletes, fixed when the row is bound.
		 */
		Integer id;

		public DeleteMyWTGClick(Integer id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			try {
				NoticeDialog.showNoticeDialog(ReleaseActivity.this,
						R.style.NoticeDialog,
						R.layout.dialog_notice_choise,
						new NoticeDialog.NoticeDialogListener() {

							@Override
							public void onClick(View v) {
								// 如果点击确定
								if (v.getId() == R.id.dialog_enter) {
									// Message 0 has no case in handleMessage, so nothing visible
									// happens until the thread reports.
									faverHandler.sendEmptyMessage(0);
									new Thread(new Runnable() {
										@Override
										public void run() {
											Message msg = faverHandler
													.obtainMessage();
											try {
												// When the shared list is already empty, success is
												// reported without contacting the server.
												if(IntentionData.userArtPost.size() <= 0){
													msg.what = 2;
													faverHandler.sendMessage(msg);
													return;
												}
												User user = appContext
														.getUserInfo();
												Map<String, Object> params = new HashMap<>();
												params.put("pass",
														user.getPass());
												params.put("user",
														user.getUser());
												params.put("uid",
														user.getUid());
												params.put("token",
														user.getToken());
												params.put("art_id", id);
												BaseResponse response = appContext
														.deleteMyWtgRequest(
																params);
												// Only an ok value of "1" counts as success. A null
												// response falls back to the fixed failure text;
												// otherwise the response's error is shown.
												if (response != null && response.getOk() != null && response.getOk().equals("1")) {
													msg.what = 2;
												} else {
													msg.what = 3;
													msg.obj = response != null ? response
															.getError()
															: "删除失败！";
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
								// The dialog is dismissed for any button, whether or not deletion
								// was confirmed.
								if (null != NoticeDialog.nd)
									NoticeDialog.nd.dismiss();
							}
						});
				// The content text is set through the static NoticeDialog.nd, so it must follow
				// showNoticeDialog, which creates that dialog.
				TextView tv_content = (TextView) NoticeDialog.nd
						.findViewById(R.id.tv_content);
				tv_content.setText("该贴未通过，是否删除该贴？");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 图片显示动画
	 * 
	 */
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Each URI fades in only the first time it completes. Collections.synchronizedList makes
		 * each contains and add lock the list.
		 */
		final List<String> displayedImages = Collections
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
	 * 异步加载列表数据
	 * 
	 */
	class ReleasesAsyncTask extends AsyncTask<Integer, Void, Void> {
		// 标志
		Message msg = listPostHandler.obtainMessage();
		int page;
		String url;
		int location;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Message 0 falls to case 0 in listPostHandler and does nothing.
			listPostHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				page = params[0];
				location = params[1];
				// The path is login uid and page joined by a slash; e.g. uid 42 and page 3 give
				// "42/3".
				url = appContext.getLoginUid() + "/" + page;

				// The result is stored in the activity's response field, which listPostHandler
				// also reads for case 3.
				response = appContext.userArtRequest(appContext, url);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 4;
				msg.obj = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// A what of 4 means doInBackground failed. Otherwise a non-null response with ok
				// "1" and no error becomes success, and anything else becomes message 3.
				if (msg.what != 4 && response != null) {
					if (response.getOk() != null && "1".equals(response.getOk()) && StringUtils.isEmpty(response.getError())) {
						msg.what = 2;
						List<Post> items = response.getItems();
						if (page == 1) { // 刷新
							IntentionData.userArtPost.clear();
						}
						// removeAll before addAll drops existing posts equal to incoming ones by
						// Post.equals, then appends the new page. Example: [A, B] plus items [B,
						// C] gives [A, B, C].
						IntentionData.userArtPost.removeAll(items);
						IntentionData.userArtPost.addAll(items);
						msg.obj = response;
					} else {
						msg.what = 3;
						msg.obj = StringUtils.isEmpty(response.getError()) ? "加载失败！" : response.getError();
					}
				} else if (msg.what != 4) {// 返回异常
					msg.what = 3;
					msg.obj = "加载失败！";
				}
				listPostHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Response of the most recent page request, shared between ReleasesAsyncTask and
	 * listPostHandler.
	 */
	MyListResponse response = null;
	@SuppressWarnings("deprecation")
	private Handler listPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					break;
				case 2: {
					// After a successful load that left the list empty, the loading animation
					// gives way to a static empty image at normal scale and the empty text is
					// hidden.
					if(IntentionData.userArtPost==null||IntentionData.userArtPost.size()<=0){
						if(AppConfig.getAppConfig(appContext).isNight_mode_flag()){
									iv_empty.setImageResource(R.drawable.me_wfbd_bg_night);
								}else{
									iv_empty.setImageResource(R.drawable.me_wfbd_bg);
								}
								iv_empty.setScaleX(1.0f);
								iv_empty.setScaleY(1.0f);
								
								emptyText.setVisibility(View.INVISIBLE);
					}
					// next_page is parsed as an int. A non-numeric value throws and is printed,
					// which skips the rest of this case, including onRefreshComplete.
					nextPage = Integer.parseInt(((MyListResponse) msg.obj)
							.getNext_page());
					if(animationDrawable != null){
						animationDrawable.stop();
					}
					// Page 0 means no further page: the footer switches to "all loaded", and the
					// next scroll to the end sends no request.
					if (nextPage == 0) {
						loadAnimStatus(1); // 已全部加载
					}
					mPullRefreshListView.onRefreshComplete();
					releaseAdapter.notifyDataSetChanged();
				}
					break;
				case 3:
					mPullRefreshListView.onRefreshComplete();
					// The toast appears only when the response object exists. A null response
					// without an exception ends the refresh silently.
					if (response != null ){
						UIHelper.ToastMessage(ReleaseActivity.this, (String) msg.obj);
					}
					break;
				case 4:
					mPullRefreshListView.onRefreshComplete();
					UIHelper.ToastMessage(ReleaseActivity.this, "抱歉，加载失败o(╯□╰)o");
					break;
				default:
					mPullRefreshListView.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Caches a row's child views so rebinding a recycled row needs no findViewById calls. Public
	 * fields are reached by UpClick and the image loaders.
	 */
	class ViewHolderItem {
		// 所有元素
		RelativeLayout rl_release_item;
		public RelativeLayout rl_zan;
		RelativeLayout postimgll;
		ImageView iv_post_status;
		public ImageView iv_post_jiajing;
		TextView tv_post_time;
		public TextView tv_zan_num,tv_zan_plus1_anim;
		LinearLayout ll_release_foot_1;
		ImageButton ibtn_release_foo2t_del;
		public LinearLayout ll_post_image_layout_1,ll_post_image_layout_2;
		MultiTextView tv_release_title;
		public RoundProgressBar rpb_load;
		public GifImageView post_gif;
		public ImageButton ibtn_gif_play;
		LargeImgView iv_release_img;
		public LinearLayout ll_comment,ll_share;
		public TextView comment,share;
		public ImageView zanbtn,plbtn,sharebtn;
		TextView tv_line_3,tv_line_4,tv_line_5,tv_line_6;
	}

	/**
	 * Shared touch listener for the image area of status "2" and "3" rows. It stores the down
	 * point and decides on release whether the gesture was a tap. Returning true consumes every
	 * event, so these image areas get no click events.
	 */
	View.OnTouchListener toZoom = new View.OnTouchListener() {

		private float startX,startY,offsetX,offsetY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Post post = (Post)v.getTag();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				offsetX = event.getX()-startX;
				offsetY = event.getY()-startY;
				// When horizontal movement dominates, neither branch does anything.
				if(Math.abs(offsetX)>Math.abs(offsetY)){//水平左滑或右滑
					if (offsetX<-5) {

					} else if(offsetX>5){
						
					} 
				}else{//垂直向上或向下滑
					// Either axis moving under 3 px counts as a tap. Example: down at (100, 100)
					// and up at (101, 102) gives offsets 1 and 2, so the zoom opens.
					if(Math.abs(offsetX)<3||Math.abs(offsetY)<3){
						if(post!=null){
							// The zoom URL is the media URL with 460 appended, or the original for
							// type "6" posts. Nothing opens if the view's tag holds no Post.
							String url = post.getMedia()+460;
							if("6".equals(post.getType())){
								url = post.getOri_pic();
							}
							UIHelper.showImageZoomDialog(ReleaseActivity.this,url);
						}
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
		
	};
}
