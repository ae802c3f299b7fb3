/*
 * Client-side proxy for IVideoProviderService over a remote binder. Each method obtains data and
 * reply parcels and writes the interface token; getEncryptionKey also writes the key id. It then
 * transacts with a fixed code that matches VideoProviderServiceStub: 1 count, 2 status, 3 next
 * info, 4 path, 5 key and 6 name. Next it rethrows any exception reported by the remote side,
 * reads the result and recycles both parcels in a finally block. The codes and the write order
 * must stay in step with the stub, or calls will reach the wrong method or read garbage.
 */
package com.dallador.android.VLW;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class VideoProviderServiceProxy implements IVideoProviderService
{
	private IBinder remote;
	
	VideoProviderServiceProxy(IBinder binder)
	{
		remote = binder;
	}
	
	public IBinder asBinder()
	{
		return remote;
	}
	
	//getStatus
	  public int getStatus() throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try{
	    	data.writeInterfaceToken("com.dallador.android.VLW.IVideoProviderService");
	      // Flags 0 make a two-way call that blocks until the reply arrives.
	      remote.transact(2, data, reply, 0);
	      // Must come before the result is read. It throws an exception that the remote side wrote
	      // in place of the no-exception header.
	      reply.readException();
	      return reply.readInt();
	    }finally{
	    	// Recycling in finally returns both parcels to the pool even when transact or
	    	// readException throws.
	    	reply.recycle();
	    	data.recycle();
	    }
	  }
	 
	//getVideoCount
	public int getVideoCount() throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try{
	    	data.writeInterfaceToken("com.dallador.android.VLW.IVideoProviderService");
	      remote.transact(1, data, reply, 0);
	      reply.readException();
	      return reply.readInt();
	    }finally{
	    	reply.recycle();
	    	data.recycle();
	    }
	  }

	
	//getNextVideoInfo
	public int[] getNextVideoInfo() throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try{
	    	data.writeInterfaceToken("com.dallador.android.VLW.IVideoProviderService");
	      remote.transact(3, data, reply, 0);
	      reply.readException();
	      // Returns null when the service wrote a null array, which is why nextVideo checks for
	      // null and a length of 3.
	      return reply.createIntArray();
	    }finally{
	    	reply.recycle();
	    	data.recycle();
	    }
	}
	
	//getVideoPath
	public String getVideoPath() throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try{
	    	data.writeInterfaceToken("com.dallador.android.VLW.IVideoProviderService");
		    remote.transact(4, data, reply, 0);
		    reply.readException();
		    return reply.readString();
	    }finally{
	    	reply.recycle();
	    	data.recycle();
	    }
	}
	
	//getEncryptionKey
	public byte[] getEncryptionKey(int keyId) throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try{
	    	data.writeInterfaceToken("com.dallador.android.VLW.IVideoProviderService");
		    // The key id follows the token, matching the stub, which reads it after
		    // enforceInterface.
		    data.writeInt(keyId);
		    remote.transact(5, data, reply, 0);
		    reply.readException();
		    return reply.createByteArray();
	    }finally{
	    	reply.recycle();
	    	data.recycle();
	    }
	}
	
	//getVideoName

	public String getVideoName() throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try{
	    	data.writeInterfaceToken("com.dallador.android.VLW.IVideoProviderService");
		    remote.transact(6, data, reply, 0);
		    reply.readException();
		    return reply.readString();
	    }finally{
	    	reply.recycle();
	    	data.recycle();
	    }
	}
	
}
