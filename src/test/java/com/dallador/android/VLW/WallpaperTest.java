/*
 * Drives the video wallpaper end to end under Robolectric through WallpaperHost, which creates the
 * engine on a 480x800 surface and hands back its VideoEngine. Each test writes settings to the
 * default shared preferences, then starts the engine or hides and shows it so that the new values
 * are applied. The tests wait for the render thread to produce the expected pixels, timestamps or
 * status codes. After each test the host destroys the engine and resets the static decoder and
 * provider flags, so tests do not leak an open stream into one another.
 */
package com.dallador.android.VLW;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	final WallpaperHost host = new WallpaperHost();

	@After
	public void stop() {
		// Also clears SimpleDecoder's static stream and flags, which would otherwise outlive this
		// test.
		host.stop();
	}

	private VideoEngine play(String source) throws Exception {
		// A null source leaves the "video" setting unset, which is how the no-selection case is
		// reached.
		if (source != null)
			prefs.edit().putString("video", source).commit();
		host.start(false, 480, 800);
		return host.player();
	}

	/** Makes the engine invisible and waits until its render thread is paused. */
	private void pause(VideoEngine player) throws Exception {
		host.engine.onVisibilityChanged(false);
		WallpaperHost.waitFor(() -> player.renderThread.getState() == Thread.State.WAITING);
	}

	private boolean shows(VideoEngine player, int x, int color) {
		synchronized (player.frameLock) {
			// The render thread replaces frameBitmap under frameLock, so the pixel is read under
			// the same lock. Row 5 lies inside every stripe, and each channel may differ by less
			// than 40.
			return WallpaperHost.near(color, player.frameBitmap.getPixel(x, 5));
		}
	}

	/**
	 * Hiding and then showing the engine is the step these tests use to make it pick up changed
	 * settings.
	 */
	private void toggleVisibility() {
		host.engine.onVisibilityChanged(false);
		host.engine.onVisibilityChanged(true);
	}

	@Test
	public void fileIsDrawnCroppedLetterboxedOrStretchedAndLoops() throws Exception {
		VideoEngine player = play(WallpaperHost.STRIPES);
		// 64x32 on 480x800 crops 19x32 from x = 22: the green and the blue stripe.
		WallpaperHost.waitFor(() -> shows(player, 0, Color.GREEN) && shows(player, 18, Color.BLUE));
		assertEquals(19, player.frameBitmap.getWidth());
		// The timestamps first pass the ninth packet and then fall back to 2*1024 or below, which
		// shows that playback wrapped to the start of the clip.
		WallpaperHost.waitFor(() -> player.lastDts > 8 * 1024);
		WallpaperHost.waitFor(() -> player.lastDts > 0 && player.lastDts <= 2 * 1024);
		assertTrue(SimpleDecoder.fileOpen);

		float[] corner = { 64, 32 };
		prefs.edit().putString("zooming_mode", "lb").commit();
		toggleVisibility();
		WallpaperHost.waitFor(() -> player.frameBitmap.getWidth() == 64 && shows(player, 2, Color.RED) && shows(player, 60, Color.WHITE));
		// With letterboxing, 64x32 is scaled by 7.5 to 480x240 and centred: (800-240)/2 = 280, so
		// the bottom edge lands at 280+240 = 520.
		player.drawMatrix.mapPoints(corner);
		assertEquals(520, corner[1], 0.5);

		prefs.edit().putString("zooming_mode", "st").commit();
		toggleVisibility();
		corner = new float[] { 64, 32 };
		player.drawMatrix.mapPoints(corner);
		assertEquals(480, corner[0], 0.5);
		assertEquals(800, corner[1], 0.5);
		assertEquals(64, player.frameBitmap.getWidth());
	}

	@Test
	public void folderPlaysEveryVideoBelowIt() throws Exception {
		File dir = Files.createTempDirectory("videos").toFile();
		new File(dir, "sub").mkdir();
		Files.copy(new File(WallpaperHost.STRIPES).toPath(), new File(dir, "a.mp4").toPath());
		Files.copy(new File(WallpaperHost.YELLOW).toPath(), new File(dir, "sub/b.mp4").toPath());
		Files.write(new File(dir, "notes.txt").toPath(), new byte[] { 1 });
		// The text file is not played, and the seen flags stay set once each width has shown. This
		// proves both a.mp4 (64 wide) and sub/b.mp4 (32 wide), one folder down, were played.
		VideoEngine player = play(dir.getPath());
		boolean[] seen = new boolean[2];
		WallpaperHost.waitFor(() -> {
			seen[0] |= player.videoWidth == 64;
			seen[1] |= player.videoWidth == 32;
			return seen[0] && seen[1];
		});
		// Releases the first engine and the decoder before the second engine opens the empty
		// folder.
		host.stop();

		File empty = Files.createTempDirectory("empty").toFile();
		new File(empty, "sub").mkdir();
		VideoEngine none = play(empty.getPath());
		assertEquals(2, none.status);
	}

	@Test
	public void messageNamesTheCauseAndALaterSourcePlays() throws Exception {
		VideoEngine player = play(null);
		player.debug = true;
		WallpaperHost.waitFor(() -> logged("No video selected"));
		assertEquals(1, player.status);

		prefs.edit().putString("video", "/no/such/clip.mp4").commit();
		toggleVisibility();
		WallpaperHost.waitFor(() -> logged("could not be opened"));
		assertEquals(4, player.status);

		File text = File.createTempFile("notes", ".mp4");
		Files.write(text.toPath(), "not a video".getBytes());
		prefs.edit().putString("video", text.getPath()).commit();
		toggleVisibility();
		// A file that exists but holds no video gives the same status 4 as a missing path.
		WallpaperHost.waitFor(() -> text.getPath().equals(player.sourcePath) && player.status == 4);

		SimpleDecoder.loadError = "lib2";
		try {
			WallpaperHost.waitFor(() -> logged("decoder could not be loaded: lib2"));
			assertEquals(5, player.status);
		} finally {
			// Cleared in finally so that a timeout here cannot break the decoder for later tests.
			SimpleDecoder.loadError = null;
		}

		prefs.edit().putString("video", WallpaperHost.STRIPES).commit();
		toggleVisibility();
		WallpaperHost.waitFor(() -> SimpleDecoder.fileOpen && player.status == 0 && shows(player, 0, Color.GREEN));
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("Video Live Wallpaper").stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void offsetsMoveTheCropEasedBySwipingLag() throws Exception {
		prefs.edit().putString("swiping_lag", "v2").commit();
		VideoEngine player = play(WallpaperHost.STRIPES);
		pause(player);
		host.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		player.drawFrame();
		assertEquals(0.25f, player.xOffset, 1e-6);
		// From the centred crop at 22, the first eased draw covers half the way to the target of
		// 0.
		assertEquals(11, player.offsetX);
		for (int i = 0; i < 20; i++)
			player.drawFrame();
		assertEquals(0, player.offsetX);
		host.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
		for (int i = 0; i < 20; i++)
			player.drawFrame();
		// 45 is 64-19, the right-most crop start.
		assertEquals(45, player.offsetX);

		prefs.edit().putBoolean("shift_video", false).commit();
		toggleVisibility();
		pause(player);
		host.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		for (int i = 0; i < 20; i++)
			player.drawFrame();
		// With shift_video off, the crop stays centred at (64-19)/2 = 22 whatever the offset.
		assertEquals(22, player.offsetX);
	}

	/** Reopens the clip, puts the deadline 350 ms back and runs one frame update. */
	private long frameWhenBehind(VideoEngine player) {
		// Closing the stream first makes loadVideo reopen the clip from its first packet, so the
		// returned timestamp counts from zero.
		SimpleDecoder.closeStream();
		SimpleDecoder.fileOpen = false;
		player.loadVideo();
		player.renderThread.nextFrameTime = SystemClock.uptimeMillis() - 350;
		player.frameUpdater.run();
		return player.lastDts;
	}

	@Test
	public void framesFollowTimestampsPauseAndStop() throws Exception {
		VideoEngine player = play(WallpaperHost.STRIPES);
		pause(player);
		// 100 ms a packet: 350 ms behind, one packet is drawn and two are skipped.
		assertEquals(3 * 1024, frameWhenBehind(player));
		long dts = player.lastDts;
		Thread.sleep(100);
		// While the engine is hidden, the paused render thread draws nothing more.
		assertEquals(dts, player.lastDts);

		prefs.edit().putBoolean("do_not_skip", true).commit();
		toggleVisibility();
		pause(player);
		// With do_not_skip on, the same 350 ms lag advances only one packet.
		assertEquals(1024, frameWhenBehind(player));

		Thread render = player.renderThread;
		host.engine.onDestroy();
		assertFalse(render.isAlive());
		assertEquals(null, VideoLiveWallpaper.engine);
		SimpleDecoder.closeStream();
		SimpleDecoder.fileOpen = false;
		WallpaperService.Engine second = host.service.onCreateEngine();
		// A new engine registers itself again in the static field that onDestroy cleared.
		assertSame(second, VideoLiveWallpaper.engine);
		// The second engine is handed to the host so that the @After step destroys it.
		host.engine = second;
	}

	@Test
	public void changedSourcePlaysWhenVisibleAgain() throws Exception {
		VideoEngine player = play(WallpaperHost.STRIPES);
		WallpaperHost.waitFor(() -> shows(player, 0, Color.GREEN));
		prefs.edit().putString("video", WallpaperHost.YELLOW).commit();
		// No hide comes first: becoming visible again is enough for the new source to play.
		host.engine.onVisibilityChanged(true);
		WallpaperHost.waitFor(() -> player.videoWidth == 32 && shows(player, 0, Color.YELLOW));
	}

	@Test
	public void smootherVideoModeUploadsFramesThroughTheRenderer() throws Exception {
		prefs.edit().putString("playing_mode", "dr").commit();
		VideoEngine player = play(WallpaperHost.STRIPES);
		// The "dr" playing mode selects VideoWallpaperEngine, which draws through the renderer
		// callbacks.
		assertTrue(host.engine instanceof VideoWallpaperEngine);
		WallpaperHost.waitFor(() -> SimpleDecoder.isInited() && player.drawn);
		player.setVisible(false);
		WallpaperHost.waitFor(() -> !player.drawn);
	}
}
