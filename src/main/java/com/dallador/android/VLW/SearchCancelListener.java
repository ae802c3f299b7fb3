/*
 * When the search progress dialog is cancelled, sets the picker's searchCancelled flag. The
 * recursive FileExtensionFilter then rejects the remaining entries.
 */
package com.dallador.android.VLW;

import android.content.DialogInterface;

class SearchCancelListener implements DialogInterface.OnCancelListener
{
	final SearchProgressHandler owner;
	
	SearchCancelListener(SearchProgressHandler owner)
	{
		this.owner = owner;
	}
	
	public void onCancel(DialogInterface dialog)
	{
		owner.owner.picker.searchCancelled = true;
	}
}
