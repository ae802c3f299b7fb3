/*
 * Handles poll message 0 on the client's pollHandler. When no other poll is queued, it queries the
 * provider's status. Status 1 or 2 sets remainingPlays to 1, and status 2 also sets the static
 * statusFlag. A failed call or a missing service leads to a reconnect. While a package name is
 * set, the poll reschedules itself after 500 ms.
 */
package com.dallador.android.VLW;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

class ProviderPollCallback implements Handler.Callback
{
	final VideoProviderClient client;
	
	ProviderPollCallback(VideoProviderClient client)
	{
		this.client = client;
	}

	public boolean handleMessage(Message msg)
	{
		// Skips this message while another poll is queued, so the extra sends from nextVideo and
		// onServiceConnected never stack up more than one pending poll.
		if (!client.pollHandler.hasMessages(0))
		{
			final IVideoProviderService service = client.videoService;
			if (service!=null)
			{
				try
				{
					switch (service.getStatus())
					{
						case 1: client.remainingPlays = 1; break;
						case 2: client.remainingPlays = 1; VideoProviderClient.statusFlag = true; break;
					}
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
					client.disconnect();
					client.connectService();
				}
			}
			else
			{
				if (client.packageName!=null)
					client.connectService();
			}
			
			//keep polling the provider every 500 ms
			if (client.packageName!=null)
			{
				if (!client.pollHandler.hasMessages(0))
				{
					Message message = Message.obtain();
					message.what = 0;
					client.pollHandler.sendMessageDelayed(message, 500);
				}
			}
		}
		return true;
	}
}
