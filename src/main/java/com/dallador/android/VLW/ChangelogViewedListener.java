/*
 * On a click, saves the current changelog version as the last one viewed in the default shared
 * preferences and then tells the preferences activity.
 */
package com.dallador.android.VLW;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class ChangelogViewedListener implements DialogInterface.OnClickListener
{
	final VideoLiveWallpaperPreferences preferences;
	
	ChangelogViewedListener(VideoLiveWallpaperPreferences preferences)
	{
		this.preferences = preferences;
	}

	public void onClick(DialogInterface dialog, int button)
	{
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(preferences.getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("ChangelogLastViewed", VideoLiveWallpaperPreferences.changelogVersion);
        // commit writes synchronously, so the stored version is in place before onChangelogViewed
        // runs.
        editor.commit();
        
        preferences.onChangelogViewed();
	}
}
