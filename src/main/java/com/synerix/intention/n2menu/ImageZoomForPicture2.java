/*
 * Previews a local picture from the "picPath" extra and lets the user swap it for another one
 * picked through the system content picker, then returns the current choice to
 * PublishPictureActivity. onCreate reads the extras, initView binds the views and listeners, and
 * initData shows path either as a GIF or through ImageLoader. onActivityResult replaces path and
 * calls initData again, so the same views are reused for each pick. Every exit (OK, back, a single
 * tap on the image, or a tap on the GIF) sends the current path as "pathFromZoom", plus the tag
 * pair when one was received.
 */
package com.synerix.intention.n2menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.it.sephiroth.android.library.imagezoom.ImageViewTouch;
import com.it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.PicSelector;
import com.synerix.intention.common.PicUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ImageZoomForPicture2 extends BaseActivity {
	private LinearLayout ok, change;
	private ViewSwitcher mViewSwitcher;
	private ImageViewTouch imgView;
	private Bitmap bitmap;
	private String path;
	/**
	 * True only when path came from checkPicSize and differs from the picked file's path; the path
	 * from the starting intent is never marked, so this screen never deletes that file.
	 */
	private boolean pathIsCopy = false;

	private static final String TAG = "image-test";

	private GifImageView post_gif;

	/**
	 * Set only when a "tag_id" extra was present; then "tag" is read too and may be null.
	 */
	private boolean isHaveTag = false;
	private String tag_id = "0";
	private String tag = "";

	// 打开手机相册
	private static final int PHOTO_WITH_DATA = 1020;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_zoom_for_picture2);

		Intent intent = getIntent();
		if (intent.getStringExtra("picPath") != null) {
			path = intent.getStringExtra("picPath");
			DeLog.d(TAG, "picPath:  " + path);
		}

		try {
			if (intent.getStringExtra("tag_id") != null) {
				tag_id = intent.getStringExtra("tag_id");
				tag = intent.getStringExtra("tag");
				isHaveTag = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		initData();
	}

	/**
	 * Only a successful result carrying the picker's request code is handled; a cancelled pick
	 * leaves path and the shown image as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_WITH_DATA:
				Uri uri = data.getData();
				// The previous copy is deleted before the new pick is processed, so this screen
				// keeps at most one such copy at a time; a file whose flag is false is left alone.
				if (path != null && pathIsCopy) {
					File f = new File(path);
					if (f.exists()) {
						f.delete();
					}
				}
				String picked = PicSelector.getPath(this, uri);
				// Example: if the picker yields "/x/a.jpg" and checkPicSize returns "/y/b.jpg",
				// pathIsCopy becomes true; if it returns "/x/a.jpg" unchanged, or null, the flag
				// is false. A null path then makes initData show the failure toast.
				path = PicUtil.checkPicSize(picked, ImageZoomForPicture2.this);
				pathIsCopy = path != null && !path.equals(picked);
				DeLog.d(TAG, "+++0724解决4.4看不了最近图片+++ZOOMpath-- > " + path);
				// Reloads with the new path, so the GIF-or-ImageLoader choice is made again for
				// each pick.
				initData();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back does not call the superclass; like the other exits, it returns the current path with
	 * any tags.
	 */
	@Override
	public void onBackPressed() {

		Intent in = new Intent(this, PublishPictureActivity.class);
		Bundle b = new Bundle();
		b.putString("pathFromZoom", path);
		if (isHaveTag) {
			b.putString("tag_id", tag_id);
			b.putString("tag", tag);
		}
		in.putExtras(b);
		startActivity(in);
		this.finish();
		return;
	}

	private void initView() {
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);
		imgView = (ImageViewTouch) findViewById(R.id.imagezoomdialog_image);
		// The display type is set here and again after every completed load.
		imgView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WANG_NHS);
		post_gif = (GifImageView) findViewById(R.id.post_gif);
		ok = (LinearLayout) findViewById(R.id.zoom_ok);
		change = (LinearLayout) findViewById(R.id.zoom_change);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent in = new Intent(ImageZoomForPicture2.this,
						PublishPictureActivity.class);
				Bundle b = new Bundle();
				b.putString("pathFromZoom", path);
				if (isHaveTag) {
					b.putString("tag_id", tag_id);
					b.putString("tag", tag);
				}
				in.putExtras(b);
				startActivity(in);
				finish();

			}
		});
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_WITH_DATA);

			}
		});

		imgView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
			@Override
			public void onSingleTapConfirmed() {
				Intent in = new Intent(ImageZoomForPicture2.this,
						PublishPictureActivity.class);
				Bundle b = new Bundle();
				b.putString("pathFromZoom", path);
				if (isHaveTag) {
					b.putString("tag_id", tag_id);
					b.putString("tag", tag);
				}
				in.putExtras(b);
				startActivity(in);
				finish();

			}
		});
		post_gif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(ImageZoomForPicture2.this,
						PublishPictureActivity.class);
				Bundle b = new Bundle();
				b.putString("pathFromZoom", path);
				if (isHaveTag) {
					b.putString("tag_id", tag_id);
					b.putString("tag", tag);
				}
				in.putExtras(b);
				startActivity(in);
				finish();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		final String ErrMsg = getString(R.string.msg_load_image_fail);
		if (!StringUtils.isEmpty(path)) {
			if (path.endsWith(".gif")) {
				File file = new File(path);
				try {
					GifDrawable gifDrawable = new GifDrawable(file);
					post_gif.setImageDrawable(gifDrawable);
					post_gif.setVisibility(View.VISIBLE);
					// Hiding the zoomable image here is why onLoadingComplete makes it visible
					// again when a later pick is a static picture.
					imgView.setVisibility(View.GONE);
					mViewSwitcher.setDisplayedChild(1);

				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				DeLog.d(TAG, "initData,path=" + path);
				ImageLoader.getInstance().loadImage("file://" + path,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// Hides a GIF left over from an earlier pick so it does not show
								// alongside the new static image.
								post_gif.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// On failure the views stay as they were, so an image from an
								// earlier pick can remain on screen while path already names the
								// new file.
								UIHelper.ToastMessage(
										ImageZoomForPicture2.this, ErrMsg);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								DeLog.d(TAG,
										"initData,onLoadingComplete,loadedImage="
												+ loadedImage);
								imgView.setImageBitmap(loadedImage);
								imgView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WANG_NHS);
								imgView.setVisibility(View.VISIBLE);
								mViewSwitcher.setDisplayedChild(1);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}

						});

			}
		} else {
			UIHelper.ToastMessage(this, ErrMsg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 记得释放图片，防止内存泄露
		if (post_gif.getDrawable() != null
				&& post_gif.getDrawable() instanceof GifDrawable) {
			// Only the drawable currently set on the GIF view is stopped and recycled here.
			GifDrawable gifDrawable = (GifDrawable) post_gif.getDrawable();
			gifDrawable.stop();
			gifDrawable.recycle();
		}
	}
}
