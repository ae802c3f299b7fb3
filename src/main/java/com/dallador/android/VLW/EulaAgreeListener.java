/*
 * On a click, stores the EULA agreement flag in the default shared preferences and then asks the
 * activity to show dialog 1003.
 */
package com.dallador.android.VLW;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class EulaAgreeListener implements DialogInterface.OnClickListener
{
	final VideoLiveWallpaperPreferences preferences;
	
	EulaAgreeListener(VideoLiveWallpaperPreferences preferences)
	{
		this.preferences = preferences;
	}

	public void onClick(DialogInterface dialog, int button)
	{
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(preferences.getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("EulaAgreed", true);
        editor.commit();
        
        // Runs after the synchronous commit, so the next dialog sees the stored flag.
        preferences.showDialog(1003);
	}
}
