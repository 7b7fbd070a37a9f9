/* Stand-in for android-gif-drawable's GifDrawable (its native decoder can't load here): the GIF's first frame, decoded by BitmapFactory. */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {
	private boolean running = true;

	public GifDrawable(File file) throws IOException {
		super(null, decode(file));
	}

	private static Bitmap decode(File file) throws IOException {
		if (file == null) {
			throw new NullPointerException("file");
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			throw new IOException("Cannot decode " + file);
		}
		return bitmap;
	}

	/**
	 * start and stop only flip a flag, and the first frame stays still, unlike
	 * android-gif-drawable, which animates.
	 */
	@Override
	public void start() {
		running = true;
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	public void recycle() {
		running = false;
		if (getBitmap() != null) {
			getBitmap().recycle();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (getBitmap() != null && !getBitmap().isRecycled()) {
			super.draw(canvas);
		}
	}
}
