/*
 * Exercises the static SimpleDecoder API on the WallpaperHost.STRIPES clip: opening it by path,
 * its size and frame rate, its packet timestamps and durations, and pixel colours copied from a
 * frame. It also opens a key-XORed copy with openEncrypted and checks that malformed sources fail
 * with -1.
 */
package com.dallador.android.VLW;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {
	final Context context = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		// The decoder keeps its state in statics, so each test closes the stream to keep that
		// state out of the next test.
		SimpleDecoder.closeStream();
	}

	/** Decodes the first frame and copies x 8..40 of rows 10..12 into a bitmap. */
	private Bitmap firstFrameStrip() {
		assertEquals(1, SimpleDecoder.advanceFrame());
		assertEquals(0, SimpleDecoder.convertFrame());
		// 32 pixels wide by 2 rows by 4 bytes per ARGB_8888 pixel gives 256 bytes, the size of the
		// rectangle from 8 to 40 and 10 to 12.
		ByteBuffer buffer = ByteBuffer.allocateDirect(32 * 2 * 4);
		SimpleDecoder.fillFrameData(buffer, 8, 10, 40, 12);
		Bitmap bitmap = Bitmap.createBitmap(32, 2, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(buffer);
		return bitmap;
	}

	@Test
	public void clipOpenedByPathGivesItsSizeAndRisingPackets() {
		assertEquals(0, SimpleDecoder.openSource(WallpaperHost.STRIPES, context));
		assertEquals(64, SimpleDecoder.getWidth());
		assertEquals(32, SimpleDecoder.getHeight());
		assertEquals(1000.0 / 10240, SimpleDecoder.getFrameRate(), 1e-9);
		// Starting below zero lets the first timestamp be 0, while each later timestamp must be
		// strictly higher than the one before.
		long last = -1;
		int packets = 0;
		// advanceFrame returns 0 at the end of the stream; this clip gives ten packets, each with
		// duration 1024.
		while (SimpleDecoder.advanceFrame() != 0) {
			assertTrue(SimpleDecoder.getTimestamp() > last);
			last = SimpleDecoder.getTimestamp();
			assertEquals(1024, SimpleDecoder.readDuration());
			packets++;
		}
		assertEquals(10, packets);
	}

	@Test
	public void copiedRectangleHoldsTheClipsColours() {
		SimpleDecoder.openSource(WallpaperHost.STRIPES, context);
		Bitmap strip = firstFrameStrip();
		// Strip x maps to frame x plus 8, so these checks sample frame columns 10, 24 and 38; near
		// leaves room for lossy decoding.
		assertTrue(WallpaperHost.near(Color.RED, strip.getPixel(2, 0)));
		assertTrue(WallpaperHost.near(Color.GREEN, strip.getPixel(16, 1)));
		assertTrue(WallpaperHost.near(Color.BLUE, strip.getPixel(30, 0)));
	}

	@Test
	public void keyedCopyDecodesToTheSamePixels() throws Exception {
		// Byte i is XORed with key[i % 3], so byte 4 uses 0x13, for example; applying the same XOR
		// again restores the clip.
		byte[] key = { 0x5a, 0x13, 0x7f };
		byte[] data = Files.readAllBytes(new File(WallpaperHost.STRIPES).toPath());
		for (int i = 0; i < data.length; i++)
			data[i] ^= key[i % key.length];
		File encrypted = File.createTempFile("clip", ".enc");
		Files.write(encrypted.toPath(), data);
		assertEquals(0, SimpleDecoder.openEncrypted("jni://< file>/" + encrypted.getPath(), key, context));
		Bitmap strip = firstFrameStrip();
		// The plain clip is decoded the same way, and the two strips must match pixel for pixel.
		SimpleDecoder.openSource(WallpaperHost.STRIPES, context);
		Bitmap plain = firstFrameStrip();
		assertTrue(plain.sameAs(strip));
	}

	@Test
	public void missingFileAndMalformedSourcesFail() {
		assertEquals(-1, SimpleDecoder.openSource("/no/such/clip.mp4", context));
		assertEquals(-1, SimpleDecoder.openSource("jni://no-separator", context));
		assertEquals(-1, SimpleDecoder.openSource("jni://com.example.app/not-a-number", context));
		assertEquals(-1, SimpleDecoder.openEncrypted("jni://< file>/no/such/clip.enc", new byte[] { 1 }, context));
	}
}
