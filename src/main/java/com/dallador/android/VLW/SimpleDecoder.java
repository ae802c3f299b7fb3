package com.dallador.android.VLW;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Every native call runs while holding lock. When a library failed to load, the public getters
 * return -1 (0 for the frame rate) and skip native code.
 */
public class SimpleDecoder {

	//Java side of the native video decoder; all native calls are serialized on one lock.
	protected static boolean initialized = false;
	protected static int nextStreamId = 1;
	protected static boolean debugEnabled = false;
	protected static boolean fileOpen = false;
	protected static boolean abortRequested = false;
	/**
	 * Null only when both libraries loaded; otherwise it names the missing ones, e.g. "lib1,
	 * lib2".
	 */
	protected static String loadError = "unknown";
	protected static final Object lock = new Object();
	protected static final Hashtable<Integer, StreamData> streams = new Hashtable<Integer, StreamData>();
	/**
	 * Read as a big-endian int, the same way as jniRead's header, these bytes give -1, the error
	 * result.
	 */
	private static final byte[] EMPTY_RESULT = new byte[] { (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff };

	static
	{
		//Cleared here; set again if a library fails to load.
		loadError = null;

		//Try to load the ffmpeg library.
		while (true)
		{
			try
			{
				System.loadLibrary("ffmpeg");
				//Yay, we loaded and didn't get an error.
				break;
			}
			catch (UnsatisfiedLinkError e)
			{
				final File f = new File("/data/data/com.dallador.android.VLW/lib/libffmpeg.so");
				if (f.exists())
				{
					// An UnsatisfiedLinkError from this fallback is not caught and escapes the
					// static initializer.
					System.load(f.getAbsolutePath());
					break;
				}
				else
				{
					loadError = "lib1";
					break;
				}
			}
		}
		
		//Try to load the entry wrapper library.
		while (true)
		{
			try
			{
				System.loadLibrary("simpledecoder");
				//Yay, we loaded and didn't get an error.
				break;
			}
			catch (UnsatisfiedLinkError e)
			{
				final File f = new File("/data/data/com.dallador.android.VLW/lib/libsimpledecoder.so");
				if (f.exists())
				{
					System.load(f.getAbsolutePath());
					break;
				}
				else
				{
					if (loadError == null) loadError = "lib2";
					else loadError += ", lib2";
					break;
				}
			}
		}
        
		//Attempt to initialize it
		if (loadError == null) initialize();
	}
	
	public static int openSource(String data, Context context)
	{
		return openEncrypted(data, null, context);
		
	}
	
	public static int openEncrypted(String data, byte[] key, Context context)
	{
		//Check for load error.
		if (loadError != null) return -1;
		
		int streamId = 0;
		//If the source is an internal jni URI, take over resource/file access for the decoder
		if (data.startsWith("jni://"))
		{
			final String sectionData = data.substring(6);
			final int offset = sectionData.indexOf("/");
			if (offset < 0) return -1;
			final String appKey = sectionData.substring(0, offset);

			synchronized (lock)
			{
				//Take the next stream id.
				streamId = nextStreamId++;
			}
			
			try
			{
				// The literal "< file>" key means the rest is a file path. Any other key is a
				// package name followed by an integer raw resource id.
				if (appKey.equals("< file>"))
				{
					final String appResource = sectionData.substring(offset + 1);
					//Without a key the decoder opens the file path directly.
					data = appResource;
					if (key != null)
					{
						final InputStream stream = new FileInputStream(appResource);
						final StreamData streamData = new StreamData(appKey, appResource, stream);
						streamData.bytes = key;
						streamData.offset = 0;
						streams.put(streamId, streamData);
						// The decoder then pulls bytes through jniRead with this id instead of
						// opening the path.
						data = "jni://" + streamId;
					}
				}
				else
				{
					final int appResource = Integer.parseInt(sectionData.substring(offset + 1));
					//Find the apps resources.
					//Get the input stream
					final Resources resources = context.getPackageManager().getResourcesForApplication(appKey);
					final InputStream stream = resources.openRawResource(appResource);
					final StreamData streamData = new StreamData(appKey, appResource, stream);
					if (key != null)
					{
						streamData.bytes = key;
						streamData.offset = 0;
					}
					streams.put(streamId, streamData);
					data = "jni://" + streamId;
				}
			}
			catch (final PackageManager.NameNotFoundException e)
			{
				//Unable to find the application.
				return -1;
			}
			catch (final Resources.NotFoundException e)
			{
				//Unable to find the resource.
				return -1;
			}
			catch (final NumberFormatException e)
			{
				//Malformed path.
				return -1;
			}
			catch (final FileNotFoundException e)
			{
				//Unable to find the file.
				return -1;
			}
		}
		
		//Open the source in the decoder.
		int res = -1;
		synchronized (lock)
		{
			res = open(data);
			// A failed open closes the stream and drops its entry, so jniRead no longer finds it.
			if ((res != 0) && (streamId != 0)) jniClose(streamId);
		}
		
		return res;
	}
	

	private static native int open(String data);

	private static native void close();

	private static native int getVideoSize(String name);

	//OpenGL texture functions
	private static native int glCreateTextures(int width, int height);

	private static native void glDeleteTextures();

	private static native void glUpdateTextures(int x, int y, int width, int height);

	private static native void glDrawTextures(int x, int y, int width, int height, int alpha);

	private static native int glIsInited();

	private static native void init();

	//Information about the opened video.
	private static native int getVideoWidth();

	private static native int getVideoHeight();

	private static native double getVideoFrameRate();

	private static native int getDuration();
	
	private static native long getDTS();

	private static native int getNextFrame();

	private static native int convertFrameData();

	private static native void getDirectFrameData(Object buffer, int x1, int y1, int x2, int y2);
	
	public static int createTextures(int width, int height)
	{
		synchronized (lock)
		{
			return glCreateTextures(width, height);
		}
	}
	
	public static int queryVideoSize(String fileName)
	{
		if (loadError != null)
		{
			return -1;
		}
		synchronized (lock)
		{
			return getVideoSize(fileName);
		}
	}
	
	public static void deleteTextures()
	{
		synchronized (lock)
		{
			glDeleteTextures();
		}
	}
	
	public static void updateTextures(int x, int y, int width, int height)
	{
		synchronized (lock)
		{
			glUpdateTextures(x, y, width, height);
		}
	}
	
	public static void drawTextures(int x, int y, int width, int height, int alpha)
	{
		synchronized (lock)
		{
			glDrawTextures(x, y, width, height, alpha);
		}
	}
	
	public static void fillFrameData(Object buffer, int x1, int y1, int x2, int y2)
	{
		if (loadError != null)
		{
			return;
		}
		synchronized (lock)
		{
			getDirectFrameData(buffer, x1, y1, x2, y2);
		}
	}
	
	public static boolean isInited()
	{
		synchronized (lock)
		{
			return glIsInited() == 1;
		}
	}
	
	public static void initialize()
	{
		synchronized (lock)
		{
			init();
			loadError = null;
		}
	}

	
	public static int getWidth()
	{
		if (loadError != null)
		{
			return -1;
		}
		synchronized (lock)
		{
			return getVideoWidth();
		}
	}
	
	public static int getHeight()
	{
		if (loadError != null)
		{
			return -1;
		}
		synchronized (lock)
		{
			return getVideoHeight();
		}
	}
	
	public static double getFrameRate()
	{
		if (loadError != null)
		{
			return 0;
		}
		synchronized (lock)
		{
			return getVideoFrameRate();
		}
	}
	
	public static int readDuration()
	{
		if (loadError != null)
		{
			return -1;
		}
		synchronized (lock)
		{
			return getDuration();
		}
	}
	
	public static long getTimestamp()
	{
		if (loadError != null)
		{
			return -1;
		}
		synchronized (lock)
		{
			return getDTS();
		}
	}
	
	public static int advanceFrame()
	{
		if (loadError != null)
		{
			return -1;
		}
		synchronized (lock)
		{
			return getNextFrame();
		}
	}
	
	public static int convertFrame()
	{
		if (loadError != null)
		{
			return -1;
		}
		synchronized (lock)
		{
			return convertFrameData();
		}
	}
	
	public static void closeStream()
	{
		if (loadError != null)
		{
			return;
		}
		synchronized (lock)
		{
			close();
		}
	}

	//Stream callbacks for jni://appKey/appResource sources
	public static int jniClose(int streamId)
	{
		//Get the data if it exists.
		final StreamData data = streams.remove(streamId);

		//If it didnt exist error out.
		if (data == null)
		{
			return -1;
		}

		//Try to close the stream.
		try
		{
			data.stream.close();
		}
		catch (final IOException error)
		{
			// The entry was removed above, so a failed close still forgets the stream.
			return -1;
		}

		synchronized (lock)
		{
			//Setup for the next stream.
			if (streams.size() == 0) nextStreamId = 1;
		}
		
		//Success.
		return 0;
	}

	/**
	 * Reply layout: bytes 0-3 hold the read count as a big-endian int, followed by that many data
	 * bytes. A count of -1 means end of stream or error.
	 */
	public static byte[] jniRead(int streamId, int count)
	{
		if (loadError != null)
		{
			return EMPTY_RESULT;
		}
		final StreamData data = streams.get(streamId);
		if (data == null)
		{
			return EMPTY_RESULT;			
		}
		
		try
		{
			// The buffer is reused and only grows, so it may be longer than count + 4. Only the
			// header says how many bytes are valid.
			if ((data.buffer == null) || (data.buffer.length < (count + 4)))
			{
				data.buffer = new byte[count + 4];
			}
			int bytesRead = data.stream.read(data.buffer, 4, count);
			if (data.bytes != null)
			{
				for (int i = 4; i < bytesRead + 4; i++)
				{
					// offset carries over between reads, so the key keeps cycling across the whole
					// stream. For example, a 3-byte key restarts at stream byte 3.
					data.buffer[i] = (byte)(data.buffer[i] ^ data.bytes[data.offset++]);
					if (data.offset == data.bytes.length)
					{
						data.offset = 0;
					}
				}
			}
			//convert the int into a bytearray for returning to the native code.
			data.buffer[0] = (byte)(bytesRead >> 24);
			// For example, 300 bytes read gives the header 00 00 01 2C, and -1 gives FF FF FF FF.
			data.buffer[1] = (byte)((bytesRead >> 16) & 0xFF);
			data.buffer[2] = (byte)((bytesRead >> 8) & 0xFF);
			data.buffer[3] = (byte)(bytesRead & 0xFF);
			return data.buffer;
		}
		catch (final IOException e)
		{
			return EMPTY_RESULT;
		}
	}
	
}
