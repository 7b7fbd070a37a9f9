/*
 * Shows one local picture from the "picPath" extra full screen, either as an animated GIF or as a
 * zoomable image loaded through ImageLoader, and every way out starts PublishPictureActivity and
 * finishes this screen. onCreate reads the extras into fields, then initView binds the views and
 * listeners, then initData loads the image; initData needs those views already bound. The optional
 * "tag_id"/"tag" pair is sent back on every exit. Only the OK button and a single tap on the
 * zoomable image also return the path as "pathFromZoom"; cancel, back and a tap on the GIF return
 * without it.
 */
package com.synerix.intention.n2menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class ImageZoomForPicture extends BaseActivity implements View.OnClickListener {
	private LinearLayout cancel, ok;
	private ViewSwitcher mViewSwitcher;
	private ImageViewTouch imgView;
	private String path;

	private GifImageView post_gif;

	/**
	 * Defaults that stay in place when no "tag_id" extra arrives; they are forwarded only when
	 * isHaveTag is true.
	 */
	private String tag_id = "0";
	private String tag = "";
	private static final String TAG = "ImageZoomForPicture";

	/**
	 * Set only when a "tag_id" extra was present, and decides whether each outgoing bundle carries
	 * the tag pair.
	 */
	private boolean isHaveTag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_zoom_for_picture);
		System.out.println("ImageZoomForPicture");

		Intent intent = getIntent();
		// Without a "picPath" extra, path stays null and initData falls through to the
		// load-failure toast.
		if (intent.getStringExtra("picPath") != null) {
			path = intent.getStringExtra("picPath");
			DeLog.d(TAG, "picPath:  " + path);

		}

		// 获得传入的标签的ID
		try {
			// "tag" is read whenever "tag_id" exists, so tag can become null if the caller sent
			// only the id.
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
	 * Returns to the publishing screen with only the tag extras, so the previewed path is not
	 * handed back.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent in = new Intent(this, PublishPictureActivity.class);
		Bundle b = new Bundle();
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

		post_gif = (GifImageView) findViewById(R.id.post_gif);

		ok = (LinearLayout) findViewById(R.id.zoom_ok);
		cancel = (LinearLayout) findViewById(R.id.zoom_cancel);

		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		post_gif.setClickable(true);
		post_gif.setOnClickListener(this);

		// A confirmed single tap on the zoomable image acts like OK: the current path goes back as
		// "pathFromZoom" together with any tag.
		imgView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
			@Override
			public void onSingleTapConfirmed() {
				Intent in = new Intent(ImageZoomForPicture.this,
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

	/**
	 * Picks the display by file suffix, case-sensitively: "a.gif" is decoded into a GifDrawable,
	 * while "a.GIF" or "a.jpg" goes through ImageLoader. A null or empty path only shows the
	 * failure toast.
	 */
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
					imgView.setVisibility(View.GONE);
					// The switcher moves to child 1 only after a successful decode; on IOException
					// the trace is printed and the switcher is left as it was.
					mViewSwitcher.setDisplayedChild(1);

				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				// path is replaced by whatever checkPicSize returns before loading, so OK and a
				// single tap later forward that returned path rather than the original extra.
				path = PicUtil.checkPicSize(path, ImageZoomForPicture.this);

				DeLog.d(TAG, "initData,path=" + path);
				ImageLoader.getInstance().loadImage("file://" + path,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// Hides the GIF view so that only the zoomable image can appear
								// for a static picture.
								post_gif.setVisibility(View.GONE);

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// On failure the switcher is never moved to child 1, so only the
								// toast tells the user.
								UIHelper.ToastMessage(
										ImageZoomForPicture.this, ErrMsg);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								DeLog.d(TAG,
										"initData,onLoadingComplete,loadedImage="
												+ loadedImage);
								// Only here does the static-image path reach child 1 of the
								// switcher, after the decoded bitmap is set on the zoomable view.
								imgView.setImageBitmap(loadedImage);
								imgView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WANG_NHS);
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
			GifDrawable gifDrawable = (GifDrawable) post_gif.getDrawable();
			gifDrawable.stop();
			gifDrawable.recycle();
		}
	}

	/**
	 * Handles the two buttons and the GIF view that initView registered with this listener,
	 * telling them apart by view id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.zoom_cancel:

			Intent in = new Intent(this, PublishPictureActivity.class);
			Bundle b = new Bundle();
			if (isHaveTag) {
				b.putString("tag_id", tag_id);
				b.putString("tag", tag);
			}
			in.putExtras(b);
			startActivity(in);
			finish();
			break;

		case R.id.zoom_ok:

			Intent in1 = new Intent(this, PublishPictureActivity.class);
			Bundle b1 = new Bundle();
			b1.putString("pathFromZoom", path);
			if (isHaveTag) {
				b1.putString("tag_id", tag_id);
				b1.putString("tag", tag);
			}
			in1.putExtras(b1);
			startActivity(in1);
			finish();
			break;

		// A tap on the animated GIF behaves like cancel: tags only, no path.
		case R.id.post_gif:

			Intent in3 = new Intent(this, PublishPictureActivity.class);
			Bundle b3 = new Bundle();
			if (isHaveTag) {
				b3.putString("tag_id", tag_id);
				b3.putString("tag", tag);
			}
			in3.putExtras(b3);
			startActivity(in3);
			finish();
		default:
			break;
		}

	}
}
