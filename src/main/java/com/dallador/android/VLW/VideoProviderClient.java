package com.dallador.android.VLW;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.Random;

/**
 * Client for an external video provider service named by packageName. It binds to the service,
 * polls its status and hands out the next video to play.
 */
public class VideoProviderClient
{
	protected static boolean statusFlag = false;
	protected String packageName = null;
	int currentVideoId = 0;
	private String currentVideoPath = null;
	/**
	 * Plays left for the current video. Below 0 it repeats forever, above 1 it repeats and counts
	 * down, and 0 or 1 fetches a new video.
	 */
	int remainingPlays = 0;
	private byte[] encryptionKey = null;
	private int currentKeyId = 0;
	private Random random = new Random();
	Handler pollHandler = new Handler(new ProviderPollCallback(this));
	Intent serviceIntent = null;
	IVideoProviderService videoService = null;
	Object lock = new Object();
	private ServiceConnection connection = new ProviderServiceConnection(this);
	long bindTime = -1;
	private Context context;
	

	public VideoProviderClient(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Binds to packageName + ".VideoProviderService" and does nothing while packageName is null. A
	 * binding still held more than 5000 ms after the first attempt since the last disconnect() is
	 * torn down and retried.
	 */
	void connectService()
	{
		synchronized (lock)
		{
			if (packageName!=null)
			{
				if (bindTime<0)
					bindTime = SystemClock.uptimeMillis();

				if ((serviceIntent!=null)&&(SystemClock.uptimeMillis() - bindTime > 5000))
				{
					disconnect(); //force a new connection if the first one(s) timed-out
				}
				
				if (serviceIntent==null)
				{
					serviceIntent = new Intent();
					serviceIntent.setClassName(packageName, packageName + ".VideoProviderService");
					context.startService(serviceIntent);
					// A failed bind clears serviceIntent so the next call tries again.
					if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE))
					{
						serviceIntent = null;
					}
				}		
			}
		}
	}
	
	//returns an Object[2]
	//first element is an int video ID or a String video name
	//second element is a byte[] encryption key or null
	//returns null if the provider service is not ready yet or an error occurred
	protected Object[] nextVideo()
	{
		Object[] returned = null;
		
		// Each request also triggers a status poll.
		pollHandler.sendEmptyMessage(0);
		
		if (remainingPlays<0)
		{
			returned = new Object[]{currentVideoId==0?currentVideoPath:currentVideoId , encryptionKey}; 
			return returned; //play the same video again
		}
	
		if (remainingPlays>1)
		{
			remainingPlays--; //play the same video again
			returned = new Object[]{currentVideoId==0?currentVideoPath:currentVideoId , encryptionKey};
			return returned;
		}
		
		// Copied to a local so a concurrent disconnect cannot null it between the check and the
		// remote calls.
		final IVideoProviderService service = videoService;
		if (service == null)
		{
			connectService();
			return returned;
		}

		try
		{
			int[] nextVideoInfo = service.getNextVideoInfo();
			// Expects exactly [video id, play count, key id]. A video id of 0 means the video is
			// named by getVideoPath() instead.
			if ((nextVideoInfo!=null)&&(nextVideoInfo.length==3))
			{
				currentVideoId = nextVideoInfo[0];
				if (currentVideoId==0)
				{
					currentVideoPath = service.getVideoPath();
					if (currentVideoPath==null)
					{
						Log.v("*************** VLW VP Service ***************", "getVideoAbsolutePath shoudn't return null when getNextVideoID returns ID=0");
						return returned;
					}
				}
				else
				{
					currentVideoPath = null;
				}
				
				if (nextVideoInfo[2]==0)
				{
					encryptionKey = null;
					currentKeyId = 0;
				}
				else
				{
					// The key is fetched only when the key id changes. currentKeyId is updated
					// only after a key arrives, and a failed fetch clears it, so the fetch is
					// retried on the next call for any key id.
					if (nextVideoInfo[2]!=currentKeyId)
					{
						encryptionKey = service.getEncryptionKey(nextVideoInfo[2]);
						if (encryptionKey==null)
						{
							currentKeyId = 0;
							Log.v("*************** VLW VP Service ***************", "getVideoEncryptionKey shoudn't return null when getNextVideoID returns key!=0");
							return returned;
						}
						currentKeyId = nextVideoInfo[2];
					}
				}
				
				// A count of 0 or less repeats the video forever. Example: a count of 3 plays it
				// on this call and the next two, then the fourth call fetches a new one.
				remainingPlays = (nextVideoInfo[1]<=0)?-1:nextVideoInfo[1];

				returned = new Object[]{currentVideoId==0?currentVideoPath:currentVideoId , encryptionKey}; 
				return returned;
			}
			else
			{
				Log.v("*************** VLW VP Service ***************", "getNextVideoID shoudn't return null and the array length should be 3");
			}
		}
		catch (RemoteException e)
		{
			// A failed remote call drops the binding and starts a fresh one; this call still
			// returns null.
			e.printStackTrace();
			disconnect();
			connectService();
		}
		return returned;
	}
	
	/**
	 * Unbinds and stops the service, ignoring failure of either step so the state is still reset.
	 * Resetting bindTime restarts the 5000 ms timeout.
	 */
	protected void disconnect()
	{
		synchronized (lock)
		{
			if (serviceIntent!=null)
			{
				try
				{
					context.unbindService(connection);
				}
				catch (Throwable e)
				{
				}
				try
				{
					context.stopService(serviceIntent);
				}
				catch (Throwable e)
				{
				}
				serviceIntent = null;
				videoService = null;
				bindTime = -1;
			}
		}
	}
}
