package com.dallador.android.VLW;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): plays -Dvideo=<file or folder> as the wallpaper on a 480x800 surface for
 * five seconds of its clock, prints the status, the video size and the frames drawn, and saves
 * the last frame drawn as a PNG (-Dpng, target/last-frame.png by default).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayWallpaper {
	@Test
	public void play() throws Exception {
		String source = System.getProperty("video");
		if (source != null)
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("video", new File(source).getAbsolutePath()).commit();
		WallpaperHost host = new WallpaperHost();
		host.start(false, 480, 800);
		VideoEngine player = host.player();
		player.debug = true;
		long end = SystemClock.uptimeMillis() + 5000;
		WallpaperHost.waitFor(() -> SystemClock.uptimeMillis() >= end);
		host.engine.onVisibilityChanged(false);
		WallpaperHost.waitFor(() -> player.renderThread.getState() == Thread.State.WAITING);
		long frames = ShadowLog.getLogsForTag("Video Live Wallpaper").stream().filter(item -> item.msg.startsWith("DTS: ")).count();
		System.out.println("status: " + player.status);
		System.out.println("video size: " + player.videoWidth + "x" + player.videoHeight);
		System.out.println("frames drawn: " + frames);
		if (player.frameBitmap != null && frames > 0) {
			File png = new File(System.getProperty("png", "target/last-frame.png"));
			try (FileOutputStream out = new FileOutputStream(png)) {
				player.frameBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("last frame: " + png.getAbsolutePath());
		}
		host.stop();
	}
}
