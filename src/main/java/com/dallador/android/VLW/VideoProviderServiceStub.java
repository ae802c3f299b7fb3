/*
 * Server-side Binder base for IVideoProviderService, plus asInterface for callers. asInterface
 * returns null for a null binder and the object itself when the binder is local to this process.
 * Otherwise it wraps the binder in VideoProviderServiceProxy. onTransact checks the interface
 * token and calls the method mapped to codes 1 to 6. Next it writes a no-exception header and the
 * result. Unknown codes fall back to Binder's default.
 */
package com.dallador.android.VLW;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class VideoProviderServiceStub extends Binder implements IVideoProviderService
{
	public static IVideoProviderService asInterface(IBinder binder)
	{
		if (binder == null)
	      return null;
	    // A binder from the same process answers with its own interface, which avoids marshalling;
	    // a remote binder returns null here.
	    IInterface localInterface = binder.queryLocalInterface("com.dallador.android.VLW.IVideoProviderService");
	    if ((localInterface != null) && ((localInterface instanceof IVideoProviderService)))
	      return (IVideoProviderService)localInterface;
	    return new VideoProviderServiceProxy(binder);
	}
	
	//onTransact
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		switch (code){
			// Answers the descriptor query with the same string that the proxy writes as its
			// token.
			case IBinder.INTERFACE_TRANSACTION:
			  reply.writeString("com.dallador.android.VLW.IVideoProviderService");
			return true;
	
			case 1:
			  data.enforceInterface("com.dallador.android.VLW.IVideoProviderService");
			  int ret1 = getVideoCount();
			  reply.writeNoException();
			  reply.writeInt(ret1);
			return true;
	
			case 2:
			  data.enforceInterface("com.dallador.android.VLW.IVideoProviderService");
			  int ret2 = getStatus();
			  reply.writeNoException();
			  reply.writeInt(ret2);
			return true;
				
			case 3:
			  data.enforceInterface("com.dallador.android.VLW.IVideoProviderService");
			  int[] ret3 = getNextVideoInfo();
			  reply.writeNoException();
			  reply.writeIntArray(ret3);
			return true;
			
			case 4:
			  data.enforceInterface("com.dallador.android.VLW.IVideoProviderService");
			  String ret4 = getVideoPath();
			  reply.writeNoException();
			  reply.writeString(ret4);
			return true;
			
			case 5:
			  data.enforceInterface("com.dallador.android.VLW.IVideoProviderService");
			  // Reads the key id that the proxy wrote after the token, and only after
			  // enforceInterface has consumed that token.
			  byte[] ret5 = getEncryptionKey(data.readInt());
			  reply.writeNoException();
			  reply.writeByteArray(ret5);
			return true;
			
			case 6:
			  data.enforceInterface("com.dallador.android.VLW.IVideoProviderService");
			  String ret6 = getVideoName();
			  reply.writeNoException();
			  reply.writeString(ret6);
			return true;
		}
		// Other codes go to Binder, which handles its built-in transactions and returns false for
		// unknown ones.
		return super.onTransact(code, data, reply, flags);
	}
}
