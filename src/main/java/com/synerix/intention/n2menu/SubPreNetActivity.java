/*
 * Builds a preview image for one of two kinds of post, shows it in a zoomable view, and can save
 * it to storage or upload it. onCreate reads the intent extras and calls initView. It then renders
 * into the shared newb bitmap through the lazily created canvas and the shared paint: dealZiMuPic
 * for type 1, which draws caption lines over a template, or dealTuCaoPic for type 2, which frames
 * a photo with a caption and an author line. When isPublish is set, a confirmation dialog starts
 * PublishAsync. That task compresses newb to a file, uploads it with the stored user's
 * credentials, and leaves the result in the response field for onPostExecute.
 */
package com.synerix.intention.n2menu;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.it.sephiroth.android.library.imagezoom.ImageViewTouch;
import com.it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.ImageUtils;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.PicUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.BaseResponse;
import com.synerix.intention.entity.SubImg;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 字幕预览/网络请求/发布
 * */
public class SubPreNetActivity extends BaseActivity {
	private final static String LOG_TAG = SubPreNetActivity.class.getName();

	private AppContext mAppContext;// 全局Context
	private Bitmap bitmap;
	Canvas canvas;
	private DisplayMetrics dm;
	private ViewSwitcher mViewSwitcher;// 视图转换器，用于进入该Activity时为载入数据时的动画效果
	private ImageViewTouch imgView;// 矩阵缩放控件
	private SubImg subImg;// 单张字幕实体
	Bitmap newb;// 预览图,合成后的图像
	float scaleH;// Y坐标系数
	private int type;// 1、字幕；2、吐槽
	private String filePath;
	private Button btnSave;
	private int colorValue;
	private LoadingDialog mDialog;// 加载对话框
	private String title;
	private String tag;
	private String tag_id;
	private String anon;
	private String tuCaoText1;// 第一行文字
	private String tuCaoText2;// 第二行文字
	private boolean isPublish;// 是否发布
	/**
	 * Compressed JPEG written by PublishAsync and sent as the "pic" part of the upload.
	 */
	private File file;

	// 微调参数
	private static final int authorPaintSize = 14;// 作者文字Size
	private static final int textPaintSize = 25;// 吐槽文案Size
	private static final int tuCaoTextH = 100;// 吐槽文案行高
	private static final int IMG_W = 420;// 吐槽图片宽度
													
	private static final int IMGMAX_H = 500;// 吐槽照片长度的最大值
	/**
	 * 460 px, which leaves a 20 px margin on each side of a 420 px photo: gx = (460 - 420) / 2 =
	 * 20 in dealTuCaoPic.
	 */
	private static final int BG_W = IMG_W+40;// 背景的宽度
	private static final int BG_H = 670;// 背景的高度

	/** 画笔 */
	Paint paint = new Paint();

	/** 字幕文字Size */
	final int paintPix = 22;

	/** 预览字幕坐标XY */
	float[] xy = new float[4];

	/** 描边宽度 */
	final int stroke = 2;
	
	/*
	 * 获取Intent参数，加载页面内容，包括预览图
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.subtitle_preview);
		mAppContext = (AppContext) this.getApplicationContext();
		mDialog = new LoadingDialog(this, R.style.dialog);
		mDialog.show();

		// Only 1 and 2 pick a renderer; any other value leaves newb null, so the view gets no
		// image and the publish dialog is skipped.
		type = this.getIntent().getExtras().getInt("type");
		// Must run before the renderers, because dealZiMuPic reads dm, and onCreate later sets
		// newb on the imgView created here.
		initView();// 初始化视图
		title = this.getIntent().getStringExtra("title");
		tag = this.getIntent().getStringExtra("tag");
		tag_id = this.getIntent().getStringExtra("tag_id");
		anon = this.getIntent().getStringExtra("anon");

		// 是否点击发布过来
		isPublish = this.getIntent().getExtras().getBoolean("isPublish");
		// Rendering runs synchronously on the main thread, so the loading dialog shown above is
		// dismissed within this same onCreate call.
		if (type == 1) {
			subImg = (SubImg) this.getIntent().getSerializableExtra("subImg");
			dealZiMuPic();// 处理字幕图片
		} else if (type == 2) {
			// 请求发布的图片地址，供上传
			filePath = this.getIntent().getStringExtra("picUrl");
			// 图片的背景颜色
			colorValue = this.getIntent().getExtras().getInt("colorValue");
			// 两行文字
			tuCaoText1 = this.getIntent().getStringExtra("tuCaoText1");
			tuCaoText2 = this.getIntent().getStringExtra("tuCaoText2");
			dealTuCaoPic();// 处理吐槽图片
		}

		DeLog.d(LOG_TAG, "filePath---> " + filePath);
		// imgView ---- 预览视图，显示的图片，源文件
		imgView.setImageBitmap(newb);
		// Switches the ViewSwitcher from its loading child to the image child.
		mViewSwitcher.showNext();
		//关闭加载框
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		//判断是否马上发布
		if (isPublish) {
			// A failed render leaves newb null; nothing can be published then, so no dialog is
			// offered.
			if (newb != null && isPublish) {
				NoticeDialog.showNoticeDialog(this, R.style.NoticeDialog,
						R.layout.dialog_notice_choise,
						new NoticeDialog.NoticeDialogListener() {
							@Override
							public void onClick(View v) {
								// Either button dismisses the static dialog in NoticeDialog.nd;
								// only the confirm button relabels the loading dialog and starts
								// the upload.
								if (v.getId() == R.id.dialog_enter) {
									// 发布开始
									mDialog.setTextForFabu();// 加载框显示：发布中...
									mDialog.show();
									new PublishAsync().execute(new String[0]);
									if (NoticeDialog.nd != null) {
										NoticeDialog.nd.dismiss();
									}
								} else {
									if (NoticeDialog.nd != null) {
										NoticeDialog.nd.dismiss();
									}
								}
							}
						});
				((TextView) NoticeDialog.nd.findViewById(R.id.tv_content))
						.setText("是否发布？");
			}
		}

	}

	// 生命周期方法
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.left_in, 0);// 页面动画
	}

	// 生命周期方法
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.right_out);// 页面动画
	}

	// 生命周期方法
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// For type 2, bitmap may be the same object as the intermediate scaled image, so recycling
		// it here also frees that image.
		if (bitmap != null)
			bitmap.recycle();
		if (newb != null)
			newb.recycle();
	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		try {

			// 初始化视图信息,比如视图控件，相对大小，相对位置
			dm = new DisplayMetrics();// 屏幕大小相关
			// Filled here because dealZiMuPic logs dm and uses its widthPixels in a side
			// calculation.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mViewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);// 视图转换器，用于进入该Activity时为载入数据时的动画效果
			imgView = (ImageViewTouch) findViewById(R.id.imagezoomdialog_image);// 矩阵缩放控件，此处显示预览图
			imgView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WANG_NHS);
			btnSave = (Button) findViewById(R.id.btn_save);// 点击之后保存图像
			btnSave.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View v) {
					try {
						// Each tap builds a fresh temp file name, so repeated saves create new
						// files. This also overwrites the type-2 source path, which dealTuCaoPic
						// has already finished reading.
						filePath =  AppContext.DATA_BASE_DIR
								+ "mySubtitle/"
								+ ImageUtils.getTempFileName() + ".jpg";
						// Saves the composed newb at quality 100; any exception gives the failure
						// toast instead of the path.
						ImageUtils
								.saveImageToSD(SubPreNetActivity.this,
										filePath, newb,
										100);
						DeLog.d(LOG_TAG, "saveImagePath---> " + filePath);
						UIHelper.ToastMessage(SubPreNetActivity.this, "已保存图片至："
								+ filePath);
					} catch (Exception e) {
						UIHelper.ToastMessage(SubPreNetActivity.this, "保存失败");
					}
				}
			});
			imgView.setSingleTapListener(
			// 单击事件监听器，单击关闭页面
					new ImageViewTouch.OnImageViewTouchSingleTapListener() {
						public void onSingleTapConfirmed() {
							DeLog.d(LOG_TAG, "onSingleTapConfirmed");
							// A single tap closes the preview; double taps are only logged.
							finish();
						}
					});
			imgView.setDoubleTapListener(
			// 双击事件
					new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
						public void onDoubleTap() {
							DeLog.d(LOG_TAG, "onDoubleTap");
						}
					});
			imgView.setOnDrawableChangedListener(
			// 视图监听事件
					new ImageViewTouchBase.OnDrawableChangeListener() {
						public void onDrawableChanged(Drawable drawable) {
							DeLog.i(LOG_TAG, "onBitmapChanged: " + drawable);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//###############################################################
	//#####
	//#####					处理吐槽--》预览图
	//#####
	//###############################################################

	/**
	 * 处理吐槽图片
	 * */
	public void dealTuCaoPic() {
		try {

			// 缩放bitmap
			Bitmap b1 = ImageLoader.getInstance().loadImageSync(filePath);
			// If the image fails to load, b1 is null and this call throws. The outer catch
			// swallows it and leaves newb null.
			DeLog.d(LOG_TAG, "#####b1.w=" + b1.getWidth() + ",b1.h="
					+ b1.getHeight());
			// Scale factor that brings the width to 420: an 840x600 photo gives nw = 0.5, so b2
			// becomes 420x300.
			float nw = IMG_W * 1.0f / b1.getWidth();

			Bitmap b2 = ImageUtils.scaleBitmap(b1, IMG_W,
					(int) (b1.getHeight() * nw));
			if (b1 != null) {
				b1.recycle();
			}
			DeLog.d(LOG_TAG, "*****b2.w=" + b2.getWidth() + ",b2.h="
					+ b2.getHeight());
			// 缩放[大]图片
			if (b2.getHeight() > IMGMAX_H) {
				// 以长度为标准
				float ih = IMGMAX_H * 1.0f / b2.getHeight();
				// Tall images are shrunk again to a height of exactly 500: a 420x1000 b2 gives ih
				// = 0.5 and a 210x500 bitmap.
				bitmap = ImageUtils.scaleBitmap(b2,
						(int) (b2.getWidth() * ih), IMGMAX_H);
				if (b2 != null) {
					b2.recycle();
					b2 = null;
				}

			}else { // 当图片的长度和高度小于最大值的时候,无需缩放
				// No copy is made here; bitmap and b2 are the same object.
				bitmap = b2;
			}

			// 新建图像，BG_W, 最大高度为BG_H，最小高度为文案+固定高度
			int bgH = BG_H;

			// Short images give a shorter background: 300 + 2*20 + 100 = 440. Any image 500 high
			// keeps the full 670.
			if (bitmap.getHeight() < IMGMAX_H) {
				bgH = bitmap.getHeight() + 2 * 20 + tuCaoTextH;
			}
			// The width is always 460, whatever the photo's width.
			newb = Bitmap.createBitmap(BG_W, bgH, Bitmap.Config.ARGB_8888);

			// 通过画布将图像写入到Bitmap
			if (canvas == null) {
				// The canvas is created once and stays bound to the first newb. This works because
				// onCreate renders only once per activity.
				canvas = new Canvas(newb);
				// 抗锯齿
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			}
			// Fills the whole background with the colour passed in the intent before anything else
			// is drawn.
			canvas.drawColor(colorValue);
			paint.reset();
			paint.setStrokeWidth(4);// 边框线宽
			paint.setColor(Color.parseColor("#4cffffff"));
			float fx = (BG_W - bitmap.getWidth() - 8) / 2f;
			// 画边框
			RectF rectF = new RectF(16, 16, BG_W - 16,
					bitmap.getHeight() + 16 + 8);
			// The frame runs from 16 to 444 horizontally and from 16 to the image height + 24
			// vertically, drawn with a 4 px translucent white paint.
			canvas.drawRoundRect(rectF, 0, 0, paint);
			// 画图
			float gx = (BG_W - bitmap.getWidth()) / 2f;
			// gx centres the photo horizontally; it is drawn 20 px from the top, inside the frame.
			canvas.drawBitmap(bitmap, gx, 20, null);
			// 画文案
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// 白色
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textPaintSize);
			// 估算文字宽度：中文按整字宽，其他字符按半字宽
			int text1_w = StringUtils.lenWithChinese(tuCaoText1)
					* textPaintSize
					+ (tuCaoText1.length() - StringUtils
							.lenWithChinese(tuCaoText1))
					* textPaintSize / 2;
			// Vertical padding inside the 100 px caption band: one line gives (100 - 25) / 2 = 37
			// in integer division, two lines give (100 - 50) / 2 = 25.
			int lh = (tuCaoTextH - ((StringUtils.isEmpty(tuCaoText2)) ? textPaintSize
					: textPaintSize * 2)) / 2;
			// Baseline of the first line, centred at x = 230: a 300 px photo with one line gives
			// 300 + 24 + 36 + 37 = 397.
			int text1_y = bitmap.getHeight() + 24 + 36
					+ lh; // Y坐标
			canvas.drawText(tuCaoText1, BG_W / 2, text1_y, paint);
			// 第二行文字,存在第二行文字才绘制
			if (!StringUtils.isEmpty(tuCaoText2)) {
				int text2_w = StringUtils.lenWithChinese(tuCaoText2)
						* textPaintSize
						+ (tuCaoText2.length() - StringUtils
								.lenWithChinese(tuCaoText2))
						* textPaintSize / 2;
				// The second baseline is one text size plus a fifth of it lower: 25 + 5 = 30 px
				// below the first.
				int text2_y = text1_y + textPaintSize + textPaintSize / 5; // +25为字体的相对高度
				canvas.drawText(tuCaoText2, BG_W / 2,
						text2_y, paint);
			}
			// 画作者信息，anon为0且已登录时显示作者用户名，否则显示“内涵射友”
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(authorPaintSize);

			String authorText;
			// The user name is shown only when anon is exactly "0" and the user is logged in; a
			// null anon falls to the generic text.
			if ("0".equals(anon) && mAppContext.isLogin()) {
				authorText = "Via："+ "内涵社" + "  by："
						+ mAppContext.getUserInfo().getUser();
			} else {
				authorText = "Via：" + "内涵射友";
			}
			DeLog.d(LOG_TAG, "anon=" + anon);
			int authorW = StringUtils.lenWithChinese(authorText)
					* authorPaintSize
					+ (authorText.length() - StringUtils
							.lenWithChinese(authorText)) * authorPaintSize / 2;
			int authorH = 20 + 20;
			// Right-aligned at x = 444 with its baseline 40 px below the photo's height, e.g. 340
			// for a 300 px photo.
			int author_y = bitmap.getHeight() + authorH;
			canvas.drawText(authorText, BG_W - 16, author_y, paint);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//###############################################################
	//#####
	//#####					处理字幕--》预览图
	//#####
	//###############################################################

	/**
	 * 处理字幕
	 * */
	public void dealZiMuPic() {

		// Loads the template synchronously. On failure bitmap stays null, newb is not created, and
		// only the fail message is logged.
		bitmap = ImageLoader.getInstance().loadImageSync(subImg.getTmp_url());

		DeLog.d(LOG_TAG, "dm.widthPixels:" + dm.widthPixels
				+ "  dm.heightPixels:" + dm.heightPixels);
		if (bitmap != null) {
			DeLog.d(LOG_TAG, "bitmap.getWidth():" + bitmap.getWidth()
					+ "  bitmap.getHeight():" + bitmap.getHeight());
			// The output is the same size as the template, so the y positions from subImg are in
			// template pixels.
			newb = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
		}

		if (newb != null && subImg != null) {
			// 通过画布将图像写入到Bitmap
			if (canvas == null) {
				canvas = new Canvas(newb);
				// 抗锯齿
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			}

			// With scaleH fixed at 1, every y from subImg is used unchanged by calculateXY.
			scaleH = 1f;// y坐标系数

			canvas.save();
			// 获取缩放后图片的宽度
			float srcImgWidth = bitmap.getWidth() * scaleH;
			// x is only logged; the template is drawn at the origin below.
			float x = (dm.widthPixels - srcImgWidth) / 4;
			DeLog.d(LOG_TAG, "img,x=" + x + "  ,scaleH:" + scaleH);
			// 绘制原图
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();// 恢复画布状态
			// 绘制文字
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			drawText(subImg.getText1(), 1);
			drawText(subImg.getText2(), 2);
			try {
				switch (Integer.parseInt(subImg.getNum())) {
				case 5:
					drawText(subImg.getText3(), 3);
					drawText(subImg.getText4(), 4);
					drawText(subImg.getText5(), 5);
					break;
				case 4:
					drawText(subImg.getText3(), 3);
					drawText(subImg.getText4(), 4);
					break;
				case 3:
					drawText(subImg.getText3(), 3);
					break;
				case 2:
					break;
				default:
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			DeLog.d(LOG_TAG, "preview fail...");
		}

	}

	/**
	 * 绘制文字
	 * 
	 * @param num
	 *            绘制文字的序号，1为第一行文字，5为第五行文字
	 * */
	public void drawText(String text, int num) {
		try {
			// 重新计算原始坐标位置
			switch (num) {
			case 1:
				// A missing or non-numeric y throws here; the outer catch then skips this line
				// entirely.
				xy = calculateXY(text, Integer.parseInt(subImg.getY1()));
				break;
			case 2:
				xy = calculateXY(text, Integer.parseInt(subImg.getY2()));
				break;
			case 3:
				xy = calculateXY(text, Integer.parseInt(subImg.getY3()));
				break;
			case 4:
				xy = calculateXY(text, Integer.parseInt(subImg.getY4()));
				break;
			case 5:
				xy = calculateXY(text, Integer.parseInt(subImg.getY5()));
				break;
			// Any other num leaves xy as the previous call set it, so the text is drawn at that
			// older position.
			default:
				break;
			}

			DeLog.d(LOG_TAG, "f[0]=" + xy[0] + ",f[1]=" + xy[1] + ",f[2]="
					+ xy[2] + ",f[3]=" + xy[3]);

			// 绘制文字，如果超出20个字符，换行绘制
			int textSize = text.length() >= 20 ? 20 : text.length();
			String line1 = text.substring(0, textSize);
			DeLog.d(LOG_TAG, "line1=" + line1);
			// 绘制文字
			paint.setTextSize(textPaintSize - 3);
			paint.setTextAlign(Paint.Align.CENTER);
			// 字幕的文字颜色
			paint.setColor(Color.BLACK);
			// Draws the text in black at all eight 2 px offsets around the centre, twice over, so
			// the white pass below gets a solid outline.
			for (int i = 1; i <= 2; i++) {
				// 描边思路：先以黑色向8个方向偏移绘制，再在中心以白色绘制
				canvas.drawText(line1, xy[0] - stroke, xy[1] - stroke, paint);
				canvas.drawText(line1, xy[0] - stroke, xy[1], paint);
				canvas.drawText(line1, xy[0] - stroke, xy[1] + stroke, paint);
				canvas.drawText(line1, xy[0], xy[1] - stroke, paint);
				canvas.drawText(line1, xy[0], xy[1] + stroke, paint);
				canvas.drawText(line1, xy[0] + stroke, xy[1] - stroke, paint);
				canvas.drawText(line1, xy[0] + stroke, xy[1], paint);
				canvas.drawText(line1, xy[0] + stroke, xy[1] + stroke, paint);
			}
			// 绘制白色中心点
			paint.setColor(Color.WHITE);
			canvas.drawText(line1, xy[0], xy[1], paint);
			// 绘制第二行文字，在[xy[2],xy[3]]
			if (xy[3] > 0) {
				String line2 = text.substring(20);
				DeLog.d(LOG_TAG, "line2=" + line2);
				paint.setColor(Color.BLACK);
				for (int i = 1; i <= 2; i++) {
					canvas.drawText(line2, xy[2] - stroke, xy[3] - stroke, paint);
					canvas.drawText(line2, xy[2] - stroke, xy[3], paint);
					canvas.drawText(line2, xy[2] - stroke, xy[3] + stroke, paint);
					canvas.drawText(line2, xy[2], xy[3] - stroke, paint);
					canvas.drawText(line2, xy[2], xy[3] + stroke, paint);
					canvas.drawText(line2, xy[2] + stroke, xy[3] - stroke, paint);
					canvas.drawText(line2, xy[2] + stroke, xy[3], paint);
					canvas.drawText(line2, xy[2] + stroke, xy[3] + stroke, paint);
				}
				paint.setColor(Color.WHITE);
				canvas.drawText(line2, xy[2], xy[3], paint);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计算原图坐标内修改后的字幕位置
	 * 
	 * @param y
	 *            原始Y坐标
	 * **/
	public float[] calculateXY(String text, float y) {
		float y1;
		float y2 = 0f;
		float startX1, startX2;
		// Text longer than 20 characters is split into two rows: the first 20 characters and the
		// rest.
		if (text.length() > 20) {
			String str1 = text.substring(0, 20);// 第一行文字
			int l1 = StringUtils.lenWithChinese(str1) * (textPaintSize - 3)
					+ (20 - StringUtils.lenWithChinese(str1))
					* ((textPaintSize - 3) / 2);
			startX1 = (BG_W - l1) / 2;
			// The first row is raised by 22 + 10 = 32 px above the given y: y = 400 puts row one
			// at 368 and row two at 400.
			y1 = scaleH * y - (textPaintSize - 3) - 10;

			String str2 = text.substring(20);// 第二行文字
			int l2 = StringUtils.lenWithChinese(str2) * (textPaintSize - 3)
					+ (str2.length() - StringUtils.lenWithChinese(str2))
					* ((textPaintSize - 3) / 2);
			startX2 = (BG_W - l2) / 2;
			y2 = scaleH * y;
		} else { // 不超过20个字符则只有一行
			int l1 = StringUtils.lenWithChinese(text) * (textPaintSize - 3)
					+ (text.length() - StringUtils.lenWithChinese(text))
					* ((textPaintSize - 3) / 2);
			startX1 = (BG_W - l1) / 2;
			// A single row sits on y itself, and y2 stays 0 so drawText draws no second row.
			y1 = scaleH * y;
		}
		// Both rows are always centred at x = 460 / 2 = 230, which works with the CENTER alignment
		// that drawText sets; startX1 and startX2 are not used.
		xy[0] = BG_W / 2;
		xy[1] = y1;
		xy[2] = BG_W / 2;
		xy[3] = y2;
		// Returns the shared xy field itself, so each call overwrites the previous line's
		// coordinates.
		return xy;
	}
	//###############################################################
	//#####
	//#####					开启线程发布内容
	//#####
	//###############################################################
	// Handler提示 Message
	Handler publishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	/**
	 * 发布内容
	 * */
	private class PublishAsync extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// Credentials come from the stored user info; the values are read on the background
			// thread.
			User user = mAppContext.getUserInfo();
			Map<String, Object> maps = new HashMap<String, Object>();
			Map<String, File> fMap = new HashMap<String, File>();
			// 初始化参数
			maps.put("pass", user.getPass());
			maps.put("user", user.getUser());
			maps.put("uid", user.getUid());
			maps.put("token", user.getToken());

			try {
				// 压缩后的图片
				String cmpPostImg = AppContext.EDIT_POST_IMG_CACHE + "/"
						+ ImageUtils.getTempFileName() + ".jpg";
				// Uploads a compressed copy of the rendered preview, not the source image.
				PicUtil.compressImage(newb, cmpPostImg);
				file = new File(cmpPostImg);
				// 处理图片文件
				fMap.put("pic", file);

				maps.put("title", title);
				maps.put("tag", tag);
				maps.put("tag_id", tag_id);
				maps.put("anon", anon);
				// 发布字幕
				if (type == 1) {
					// Only subtitle posts send the template id; caption posts send just the common
					// fields and the picture.
					maps.put("tmp_id", subImg.getId());// 字幕的ID
				}
				// 发布http网络请求
				response = ApiClient.publishRequest(mAppContext, maps, fMap,type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the "publishing" state of the same loading dialog that the confirm button
			// reopened.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (response != null) {
				// A non-empty ok field counts as success; otherwise the server's error text is
				// shown.
				if (!StringUtils.isEmpty(response.getOk())) {
					UIHelper.ToastForPublishSuccess(mAppContext);
					if (type == 2) {// 若是吐槽，下面退出吐槽发布页面
						 // After a caption post, the editing screen that opened this preview is
						 // closed as well.
						 AppManager.getAppManager().finishActivity(PublishTucaoActivity.class);
					}
				} else {
					UIHelper.ToastMessage(mAppContext, response.getError());
				}
			} else {
				UIHelper.ToastMessage(mAppContext,
						getString(R.string.tip_download_err1));
			} 
			// This screen closes after every attempt, whether it succeeded, was rejected or failed
			// to reach the server.
			AppManager.getAppManager().finishActivity(SubPreNetActivity.class);
		}
	}

	/**
	 * Holds the upload result handed from doInBackground to onPostExecute.
	 */
	BaseResponse response = null;
}
