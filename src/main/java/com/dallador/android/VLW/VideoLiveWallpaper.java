/*
 * Creates the wallpaper engine: VideoWallpaperEngine when the playing_mode preference is "dr",
 * SimpleWallpaperEngine otherwise. The new engine is stored in the static engine slot, which is
 * guarded by engineLock.
 */
package com.dallador.android.VLW;

import android.content.Context;
import android.preference.PreferenceManager;

import lib.wallpaper.service.base.BaseWallpaperService;

public class VideoLiveWallpaper extends BaseWallpaperService
{
	static public Context context;
	
	static boolean useAltEngine = false;
	
	public static boolean enabled = true;
	
	public static boolean paused = false;
	
	static boolean engineCreated = false;
	
	static boolean decoderActive = false;
	
	protected static Engine engine = null;
	
	protected static Object engineLock = new Object();
	
	@Override
	public Engine onCreateEngine()
	{
		context = getApplicationContext();
		useAltEngine = "dr".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("playing_mode", null));
		// Up to 10 tries, 100 ms apart (about one second in all), waiting for the slot to be
		// cleared.
		for (int i = 0; i < 10; i++)
		{
			synchronized (engineLock)
			{
				// The slot is checked and filled under one lock, so two concurrent callers cannot
				// both store an engine.
				if (engine == null)
				{
					if (useAltEngine)
					{
						engine = new VideoWallpaperEngine(this);
					}
					else
					{
						engine = new SimpleWallpaperEngine(this);
					}
					return engine;
				}
			}
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}
		}
		//The shared engine slot stayed taken; return an engine that is not stored.
		if (useAltEngine)
		{
			return new VideoWallpaperEngine(this);
		}
		else
		{
			return new SimpleWallpaperEngine(this);
		}
	}
}
