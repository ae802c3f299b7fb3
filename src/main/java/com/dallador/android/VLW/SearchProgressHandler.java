/*
 * On any message, builds and shows a spinner progress dialog for the DirectoryLoadTask's picker
 * and stores it in the task's progressDialog field. Cancelling the dialog flags the search as
 * cancelled.
 */
package com.dallador.android.VLW;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class SearchProgressHandler implements Handler.Callback
{
	final DirectoryLoadTask owner;
	
	SearchProgressHandler(DirectoryLoadTask owner)
	{
		this.owner = owner;
	}
	
	public boolean handleMessage(Message msg)
	{
		owner.progressDialog = new ProgressDialog(owner.picker);
		owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		owner.progressDialog.setMessage("Searching for videos...");
		owner.progressDialog.setOnCancelListener(new SearchCancelListener(this));
		owner.progressDialog.show();

		return true;
	}
}
