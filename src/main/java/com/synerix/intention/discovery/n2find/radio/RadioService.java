/*
 * Plays one audio URL at a time through a MediaPlayer and downloads files on background threads.
 * Both are reported to clients registered through the IAudioService binder. Each play call
 * releases the previous player and builds a new one that starts itself once prepared. start, pause
 * and seekTo act on that player, and stop or onDestroy releases it. While state is PLAYING, a
 * runnable on the handler reports the position every second. All reports go through one
 * synchronized method, so broadcasts from download threads and playback never interleave.
 */
package com.synerix.intention.discovery.n2find.radio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.synerix.intention.http.HttpClientHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 电台的播放服务：播放、暂停、拖动进度，下载到本地，通过回调报告进度
 */
public class RadioService extends Service {
	public static final int STATE_STOP = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSE = 4;

	/**
	 * RemoteCallbackList drops a client whose process dies, so a crashed client stops getting
	 * reports without unregistering.
	 */
	private final RemoteCallbackList<IAudioCallBack> callbacks = new RemoteCallbackList<IAudioCallBack>();
	private final Handler handler = new Handler();
	private MediaPlayer player;
	private String url;
	private int state = STATE_STOP;
	private int bufferPercent;

	/**
	 * Reschedules itself only while playing, so a pause or stop ends the chain at its next run.
	 */
	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (state == STATE_PLAYING) {
				report(3, url, null, bufferPercent);
				handler.postDelayed(this, 1000);
			}
		}
	};

	private final IAudioService.Stub binder = new IAudioService.Stub() {
		@Override
		public void registerCallback(IAudioCallBack callback) {
			callbacks.register(callback);
		}

		@Override
		public void unregisterCallback(IAudioCallBack callback) {
			callbacks.unregister(callback);
		}

		@Override
		public void play(String playUrl) {
			// Releasing first keeps a single player alive; the old player's listeners go with it.
			release();
			url = playUrl;
			player = new MediaPlayer();
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					bufferPercent = percent;
				}
			});
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					state = STATE_PLAYING;
					handler.post(progress);
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					state = STATE_STOP;
					report(4, url, null, 100);
				}
			});
			try {
				player.setDataSource(playUrl);
				player.prepareAsync();
				// state reads PLAYING from here on, before onPrepared has started playback. If
				// setDataSource fails, state is STOP while the new player stays in the field.
				state = STATE_PLAYING;
			} catch (Exception e) {
				e.printStackTrace();
				state = STATE_STOP;
			}
		}

		@Override
		public void start() {
			// Resumes only from PAUSE. After completion state is STOP, so a finished track must be
			// played again with play.
			if (player != null && state == STATE_PAUSE) {
				player.start();
				state = STATE_PLAYING;
				handler.post(progress);
			}
		}

		@Override
		public void pause() {
			if (player != null && state == STATE_PLAYING) {
				player.pause();
				state = STATE_PAUSE;
			}
		}

		@Override
		public void stop() {
			release();
		}

		@Override
		public void seekTo(int percent) {
			if (player != null) {
				// Converts a percent to milliseconds: with a 200000 ms duration, 25 seeks to
				// 50000.
				player.seekTo(player.getDuration() * percent / 100);
			}
		}

		@Override
		public int getState() {
			return state;
		}

		@Override
		public void download(final String downloadUrl, final String filename) {
			// Each call starts its own thread, so several downloads can run at once; report's lock
			// serializes their callbacks.
			new Thread(new Runnable() {
				@Override
				public void run() {
					RadioService.this.download(downloadUrl, filename);
				}
			}).start();
		}
	};

	private void release() {
		// Removing the pending runnable first stops reports that would read the released player.
		handler.removeCallbacks(progress);
		if (player != null) {
			player.release();
			player = null;
		}
		state = STATE_STOP;
	}

	/**
	 * 下载电台文件，报告进度和结果
	 */
	private void download(String downloadUrl, String filename) {
		boolean ok = false;
		try {
			HttpResponse response = HttpClientHelper.getHttpClient().execute(new HttpGet(downloadUrl));
			// Any other status skips writing and ends in a failure report.
			if (response.getStatusLine().getStatusCode() == 200) {
				long total = response.getEntity().getContentLength();
				File file = new File(filename);
				file.getParentFile().mkdirs();
				InputStream in = response.getEntity().getContent();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long done = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					// Content length is -1 when unknown, so only a positive total yields progress.
					// For example, 1000000 of 4000000 bytes reports 25, and the multiplication is
					// done in long.
					if (total > 0) {
						report(0, downloadUrl, null, (int) (done * 100 / total));
					}
				}
				out.close();
				in.close();
				ok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent in every case, with percent fixed at 100.
		report(ok ? 1 : 2, downloadUrl, filename, 100);
	}

	/** what：0下载进度，1下载完成，2下载失败，3播放进度，4播放完成 */
	private synchronized void report(int what, String downloadUrl, String filename, int percent) {
		// beginBroadcast and finishBroadcast must pair and cannot nest. The synchronized modifier
		// keeps the main thread and download threads from overlapping here.
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				IAudioCallBack callback = callbacks.getBroadcastItem(i);
				if (what == 0) {
					callback.downloadProgress(downloadUrl, percent);
				} else if (what == 1) {
					callback.downloadComplete(downloadUrl, filename);
				} else if (what == 2) {
					callback.downloadFailed(downloadUrl);
				} else if (what == 3) {
					// Position and duration are the live player's milliseconds; percent carries
					// the buffering value.
					callback.showProgress(downloadUrl, player.getCurrentPosition(), player.getDuration(), percent);
				} else {
					callback.isComplete(downloadUrl);
				}
			} catch (RemoteException e) {
				// A failing client is logged and the loop goes on to the remaining ones.
				e.printStackTrace();
			}
		}
		callbacks.finishBroadcast();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}
}
