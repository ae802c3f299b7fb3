/*
 * Binding callback for VideoProviderClient, under client.lock. On connect it wraps the binder and
 * resets currentVideoId and remainingPlays, so the next nextVideo call asks the provider afresh,
 * and it starts a poll. On disconnect it clears the service and the intent, so connectService
 * binds again.
 */
package com.dallador.android.VLW;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ProviderServiceConnection implements ServiceConnection
{
	final VideoProviderClient client;
	
	ProviderServiceConnection(VideoProviderClient client)
	{
		this.client = client;
	}

	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		synchronized (client.lock)
		{
			client.videoService = VideoProviderServiceStub.asInterface(binder);
			client.currentVideoId = -1;
			client.remainingPlays = 0;
			client.pollHandler.sendEmptyMessage(0);
		}
	}

	public void onServiceDisconnected(ComponentName name)
	{
		synchronized (client.lock)
		{
			client.videoService = null;
			client.serviceIntent = null;
		}
	}
}
