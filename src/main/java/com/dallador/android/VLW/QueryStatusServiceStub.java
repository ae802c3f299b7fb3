/*
 * Server-side Binder base for IQueryStatusService, where subclasses implement the three queries.
 * onTransact checks the interface token for codes 1 to 3 and calls getStatus, isRunning or
 * isReady. It then writes a no-exception header followed by the result. Unknown codes go to
 * Binder's default handling.
 */
package com.dallador.android.VLW;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class QueryStatusServiceStub extends Binder implements IQueryStatusService
{
	//Constructor
	public QueryStatusServiceStub()
	{
		// Registering the descriptor lets queryLocalInterface in the same process return this
		// object directly.
		this.attachInterface(this, "com.dallador.android.VLW.IQueryStatusService");
	}
	
	//onTransact
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		switch (code){
			case IBinder.INTERFACE_TRANSACTION:
			  reply.writeString("com.dallador.android.VLW.IQueryStatusService");
			return true;
	
			case 1:
			  data.enforceInterface("com.dallador.android.VLW.IQueryStatusService");
			  int ret1 = getStatus();
			  reply.writeNoException();
			  reply.writeInt(ret1);
			return true;
	
			case 2:
			  data.enforceInterface("com.dallador.android.VLW.IQueryStatusService");
			  boolean ret2 = isRunning();
			  reply.writeNoException();
			  // Booleans travel as ints, 1 for true and 0 for false, so callers must read an int.
			  reply.writeInt(ret2?1:0);
			return true;
	
			case 3:
			  data.enforceInterface("com.dallador.android.VLW.IQueryStatusService");
			  boolean ret3 = isReady();
			  reply.writeNoException();
			  reply.writeInt(ret3?1:0);
			return true;

		}
		return super.onTransact(code, data, reply, flags);
	}
	
	//asBinder
	public IBinder asBinder()
	{
		return this;
	}
}
