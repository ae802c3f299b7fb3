package com.dallador.android.VLW;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lets provider apps ask whether this wallpaper is running and whether they are its source.
 */
public class QueryStatusService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return new QueryStatusStub(this);
	}
}
