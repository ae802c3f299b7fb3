/*
 * Closes the preferences activity when the dialog it listens to is cancelled.
 */
package com.dallador.android.VLW;

import android.content.DialogInterface;

class ExitOnCancelListener implements DialogInterface.OnCancelListener
{
	final VideoLiveWallpaperPreferences preferences;
	
	ExitOnCancelListener(VideoLiveWallpaperPreferences preferences)
	{
		this.preferences = preferences;
	}
	
	public void onCancel(DialogInterface dialog)
	{
		preferences.finish();
	}
}
