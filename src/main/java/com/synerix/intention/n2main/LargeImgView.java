/*
 * Shows a bitmap either through the normal ImageView path or, after setImageBitmap1, as a stack of
 * horizontal strips cut from it on a worker thread and drawn scaled in onDraw. The strips live in
 * bs, which the worker and the drawing code share; the worker signals completion through handler,
 * which requests a redraw. setImageBitmap always clears bs, so strips appear only if
 * setImageBitmap1 is called after it. sh sets the strip height and minScale the draw scale, so
 * both must be set before setImageBitmap1 to take effect.
 */
package com.synerix.intention.n2main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.PicUtil;
import com.synerix.intention.common.UIHelper;

import java.io.InputStream;

/**
 * 支持大图展示，方案不理想
 */
@SuppressLint("DrawAllocation")
public class LargeImgView extends ImageView {

    public final static String TAG = LargeImgView.class.getName();
    private final Rect mRect = new Rect();
    /**
     * Strips of the current image, top to bottom. Null means there is nothing striped to draw, and
     * a non-null value makes setImageBitmap1 ignore new bitmaps until it is cleared.
     */
    Bitmap bs[];
    Context cxt;
    int screenW;
    /**
     * sh is the strip height in pixels used for slicing; it defaults to 1000 when the view is
     * built from an Activity, and setImageBitmap1 divides by it.
     */
    int sw, sh;
    private BitmapRegionDecoder mDecoder;
    /**
     * Canvas scale applied to every strip; on a 1080-pixel-wide screen it starts as 1080/460,
     * about 2.35, and zero turns scaling off.
     */
    private float minScale;
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Bound to the looper of the thread that built the view, so a message sent by the slicing
     * thread leads to a redraw request there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            DeLog.d(TAG, "get notify...");
            postInvalidate();
        }

        ;
    };

    public LargeImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        cxt = context;

        // Screen-derived defaults are set only for an Activity context; otherwise minScale stays
        // 0, so nothing is scaled, and sh stays 0 until setWH is called.
        if (context instanceof Activity) {
            DisplayMetrics dm = UIHelper.getDisplayManager((Activity) context);
            screenW = dm.widthPixels;
            minScale = (float) screenW / (float) 460;
            sw = screenW;
            sh = 1000;
        }
    }

    public LargeImgView(Context context) {
        this(context, null);

    }

    public LargeImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    // 方便外部修改
    public void setMinScale1(float s) {
        this.minScale = s;
    }

    public void setWH(int reqW, int reqH) {
        sw = reqW;
        sh = reqH;
    }

    /**
     * Clearing the strips here means a plain bitmap always replaces any striped image.
     */
    public void setImageBitmap(final Bitmap bm) {
        try {
            super.setImageBitmap(bm);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }

        setImageBitmap1(null);
    }

    public void setImageBitmap1(final Bitmap bm) {
        if (bm == null) {
            bs = null;
            postInvalidate();
        } else {
            // A second bitmap is ignored while strips exist; pass null first to allow re-slicing.
            if (bs != null) {
                DeLog.d(TAG, "bs=" + bs);
                return;
            }

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        int w = bm.getWidth();
                        int h = bm.getHeight();

                        // Ceiling division: h=2500 with sh=1000 gives 2, and the 500-pixel
                        // remainder adds a third strip.
                        int count = h / sh;
                        if (h % sh != 0) {
                            count++;
                        }

                        DeLog.d(TAG, "sh=" + sh + ",h=" + h + ",count=" + count + ",Build.VERSION.SDK_INT="
                                + Build.VERSION.SDK_INT);

                        // 支持了大图
                        if (Build.VERSION.SDK_INT > 1000) {
                            // Decodes each band with a region decoder built over a stream PicUtil
                            // makes from the bitmap, reusing the shared mRect for every band.
                            InputStream is = PicUtil.getIsFromBitmap(bm);
                            mDecoder = BitmapRegionDecoder.newInstance(is, true);

                            bs = new Bitmap[count];
                            for (int i = 0; i < count; i++) {
                                mRect.set(0, sh * i, w, sh * (i + 1));

                                bs[i] = mDecoder.decodeRegion(mRect, null);
                            }
                        } else {
                            // Copies each band out of the source bitmap; the last band is only as
                            // tall as what remains, 500 pixels in the 2500/1000 example, so it
                            // never reads past the bottom.
                            bs = new Bitmap[count];
                            for (int i = 0; i < count; i++) {
                                int p = 0;
                                if (i == count - 1) {
                                    p = h - sh * i;
                                } else {
                                    p = sh;
                                }
                                bs[i] = Bitmap.createBitmap(bm, 0, sh * i, w, p);

                                if (bs[i] == null) {
                                    throw new IllegalArgumentException("bitmap is null,pos at " + i);
                                }
                            }

                        }

                        // Sent only after every strip is built; any exception is printed and no
                        // redraw is requested.
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no strips, only a tint is drawn over the normal ImageView content: translucent
        // black in night mode, transparent otherwise.
        if (bs == null) {
            canvas.save();
            if (AppConfig.getAppConfig(cxt).isNight_mode_flag()) {
                canvas.drawColor(0x19000000);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }
            canvas.restore();
        } else {
            try {
                int top = 0;
                for (int i = 0; bs != null && i < bs.length; i++) {
                    canvas.save();
                    // The scale is applied inside each save/restore pair, so top, summed from
                    // unscaled strip heights, is scaled as well and the strips meet edge to edge
                    // on screen.
                    if (minScale != 0) {
                        canvas.scale(minScale, minScale);
                    }
                    // A missing strip ends drawing at once, so the later strips and the night tint
                    // are skipped.
                    if (bs[i] == null) {
                        return;
                    }
                    canvas.drawBitmap(bs[i], 0f, top, mPaint);
                    canvas.restore();

                    top += bs[i].getHeight();
                }
                if (AppConfig.getAppConfig(cxt).isNight_mode_flag()) {
                    canvas.drawColor(0x19000000);
                } else {
                    canvas.drawColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
