package com.dallador.android.VLW;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the wallpaper framework's part under Robolectric, and nothing else: it creates the
 * service and its engine, lets the engine draw, gives it a preview flag and sends the surface,
 * visibility and offset events that the system would.
 */
class WallpaperHost {
	static final String STRIPES = new File("src/test/resources/clips/stripes.mp4").getAbsolutePath();
	static final String YELLOW = new File("src/test/resources/clips/yellow.mp4").getAbsolutePath();

	final VideoLiveWallpaper service = Robolectric.buildService(VideoLiveWallpaper.class).create().get();
	WallpaperService.Engine engine;

	WallpaperService.Engine start(boolean preview, int width, int height) throws Exception {
		engine = service.onCreateEngine();
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		Class<?> wrapper = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Object host = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapper);
		ReflectionHelpers.setField(host, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", host);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	VideoEngine player() {
		return (engine instanceof SimpleWallpaperEngine) ? ((SimpleWallpaperEngine) engine).aVideoPlayer
				: ((VideoWallpaperEngine) engine).aVideoPlayer;
	}

	/** Ends the engine as the system does and closes what it left open for the next test. */
	void stop() {
		if (engine != null && player() != null)
			engine.onDestroy();
		SimpleDecoder.closeStream();
		SimpleDecoder.fileOpen = false;
		VideoProviderClient.statusFlag = false;
	}

	/** Waits up to 20 s for the condition, running the main looper meanwhile. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
	}

	static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}
}
