/*
 * Binder interface that reports a status code and whether the service is running and ready.
 */
package com.dallador.android.VLW;

import android.os.IInterface;

public interface IQueryStatusService extends IInterface
{
	public int getStatus();

	public boolean isRunning();

	public boolean isReady();
}
