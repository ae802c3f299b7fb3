package com.dallador.android.VLW;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import provider.VideoProviderApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the wallpaper against a VideoProviderApp bound as com.example.videos' VideoProviderService
 * and checks how provider videos rotate, skip, fail and decrypt. It then checks the
 * QueryStatusService binder's answers and the accept or refuse screen shown for a new provider
 * app.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	static final String PROVIDER = "com.example.videos";
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	final WallpaperHost host = new WallpaperHost();

	@After
	public void stop() {
		// Stops the wallpaper host after each test, so its render thread does not run on into the
		// next test.
		host.stop();
	}

	/** Binds the provider where VideoProviderClient looks for it and starts the wallpaper on it. */
	private VideoEngine play(VideoProviderApp provider) throws Exception {
		// Robolectric hands this provider to any bindService call for that component, the name
		// AppPicker also looks for.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(PROVIDER, PROVIDER + ".VideoProviderService"), provider);
		// Storing the package name as "video" makes the wallpaper take the provider as its source.
		prefs.edit().putString("video", PROVIDER).commit();
		host.start(false, 480, 800);
		return host.player();
	}

	/** Pauses the render thread and draws frames on this thread until the source is reopened. */
	private int nextOpenedWidth(VideoEngine player) throws Exception {
		// Hiding the wallpaper pauses the render thread, which then waits; after that only this
		// thread draws, one frame per call.
		if (player.renderThread.getState() != Thread.State.WAITING) {
			host.engine.onVisibilityChanged(false);
			WallpaperHost.waitFor(() -> player.renderThread.getState() == Thread.State.WAITING);
		}
		do {
			player.drawFrame();
		} while (player.lastDts != -1);
		return player.videoWidth;
	}

	@Test
	public void providerVideosPlayTheirCountThenTheNext() throws Exception {
		VideoProviderApp provider = new VideoProviderApp();
		provider.addVideo(WallpaperHost.STRIPES, 2, 0);
		// STRIPES is queued for 2 plays and YELLOW for 1, both with key id 0.
		provider.addVideo(WallpaperHost.YELLOW, 1, 0);
		VideoEngine player = play(provider);
		WallpaperHost.waitFor(() -> SimpleDecoder.fileOpen && player.status == 0);
		List<Integer> widths = new ArrayList<Integer>();
		for (int i = 0; i < 6; i++)
			widths.add(nextOpenedWidth(player));
		// Opens repeat every three, with STRIPES twice and YELLOW once, so six opens hold four
		// 64-wide videos and the last three repeat the first three.
		assertEquals(4, Collections.frequency(widths, 64));
		assertEquals(widths.subList(0, 3), widths.subList(3, 6));

		// Status 2 switches to the next video at once, in the middle of this one.
		player.drawFrame();
		String before = provider.getVideoPath();
		// Status 2 is held while the main looper runs for 600 ms and is then cleared; the next
		// draw must have opened a different video.
		provider.status = 2;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		provider.status = 0;
		player.drawFrame();
		assertEquals(-1, player.lastDts);
		assertNotEquals(before, provider.getVideoPath());
	}

	@Test
	public void malformedVideoInfoGivesNoVideo() throws Exception {
		VideoEngine player = play(new VideoProviderApp() {
			@Override
			public int[] getNextVideoInfo() {
				// An info array with only two values leaves the engine in status 3, which
				// RenderThread shows as waiting for the provider, and no file is open.
				return new int[] { 0, 1 };
			}
		});
		WallpaperHost.waitFor(() -> player.source.videoService != null);
		// Gives the engine time to handle the answer after the service has connected.
		Thread.sleep(100);
		assertEquals(3, player.status);
		assertFalse(SimpleDecoder.fileOpen);
	}

	@Test
	public void encryptedVideoIsReadWithItsKeyFetchedOnce() throws Exception {
		byte[] key = { 0x21, 0x7e, 0x45, 0x09 };
		byte[] data = Files.readAllBytes(new File(WallpaperHost.STRIPES).toPath());
		// Byte i is XORed with key[i % 4], so byte 5 uses 0x7e, for example.
		for (int i = 0; i < data.length; i++)
			data[i] ^= key[i % key.length];
		File encrypted = File.createTempFile("clip", ".enc");
		Files.write(encrypted.toPath(), data);
		// A one-element array lets the anonymous class count the key requests.
		int[] keyRequests = new int[1];
		VideoProviderApp provider = new VideoProviderApp() {
			@Override
			public byte[] getEncryptionKey(int keyId) {
				keyRequests[0]++;
				return super.getEncryptionKey(keyId);
			}
		};
		// Both entries use key id 7, and the test expects the key to be fetched once across all
		// the openings.
		provider.addVideo(encrypted.getPath(), 1, 7);
		provider.addVideo(encrypted.getPath(), 1, 7);
		provider.putKey(7, key);
		VideoEngine player = play(provider);
		// The wait ends once decrypted pixels are drawn: green at x 0 and blue at x 18 of row 5.
		WallpaperHost.waitFor(() -> player.frameBitmap != null
				&& WallpaperHost.near(Color.GREEN, player.frameBitmap.getPixel(0, 5))
				&& WallpaperHost.near(Color.BLUE, player.frameBitmap.getPixel(18, 5)));
		for (int i = 0; i < 3; i++)
			assertEquals(64, nextOpenedWidth(player));
		assertEquals(1, keyRequests[0]);
	}

	private static boolean ask(IBinder binder, int code) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// The interface token comes first, as in an AIDL call; readException rethrows any
		// exception the service reported, and a reply of 1 counts as true.
		data.writeInterfaceToken("com.dallador.android.VLW.IQueryStatusService");
		binder.transact(code, data, reply, 0);
		reply.readException();
		return reply.readInt() == 1;
	}

	@Test
	public void statusServiceAnswersProviderApps() throws Exception {
		IBinder binder = Robolectric.buildService(QueryStatusService.class).create().get().onBind(new Intent());
		// Code 1 answers true with no wallpaper set, and code 2 stays false until this wallpaper
		// is the set component.
		assertTrue(ask(binder, 1));
		assertFalse(ask(binder, 2));
		// setWallpaperComponent requires this permission.
		shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, VideoLiveWallpaper.class));
		assertTrue(ask(binder, 2));

		// From here on, calls come from uid 12345, which maps to the provider's package; code 3 is
		// true only while that package is the stored source.
		ShadowBinder.setCallingUid(12345);
		shadowOf(app.getPackageManager()).setPackagesForUid(12345, PROVIDER);
		assertFalse(ask(binder, 3));
		prefs.edit().putString("video", PROVIDER).commit();
		assertTrue(ask(binder, 3));
		prefs.edit().putString("video", "com.example.other").commit();
		assertFalse(ask(binder, 3));
	}

	@Test
	public void newClientIsAcceptedOrRefused() {
		Activity accepting = Robolectric.buildActivity(NewAppClientActivity.class).setup().get();
		// Accept finishes with RESULT_OK, and refuse finishes with RESULT_CANCELED.
		accepting.findViewById(R.id.accept).performClick();
		assertTrue(accepting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(accepting).getResultCode());
		Activity refusing = Robolectric.buildActivity(NewAppClientActivity.class).setup().get();
		refusing.findViewById(R.id.refuse).performClick();
		assertTrue(refusing.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refusing).getResultCode());
	}
}
