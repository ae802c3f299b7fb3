/*
 * Closes the preferences activity when any button of its dialog is clicked.
 */
package com.dallador.android.VLW;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener
{
	final VideoLiveWallpaperPreferences preferences;
	
	ExitOnClickListener(VideoLiveWallpaperPreferences preferences)
	{
		this.preferences = preferences;
	}


	public void onClick(DialogInterface dialog, int button)
	{
		preferences.finish();
	}
}
