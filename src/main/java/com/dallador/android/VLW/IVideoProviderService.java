/*
 * Binder interface for a video provider: video count, path, name, status, next-video info and keys
 * by id. Each call may throw RemoteException.
 */
package com.dallador.android.VLW;

import android.os.IInterface;
import android.os.RemoteException;

public interface IVideoProviderService extends IInterface
{
	int getVideoCount() throws RemoteException;

	String getVideoPath() throws RemoteException;

	String getVideoName() throws RemoteException;
	
	int getStatus() throws RemoteException;

	/**
	 * VideoProviderClient accepts only three ints: video id, play count and key id.
	 */
	int[] getNextVideoInfo() throws RemoteException;

	byte[] getEncryptionKey(int keyId) throws RemoteException;

}
