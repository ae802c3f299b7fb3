/*
 * A preference click opens managed dialog 1003 on the preferences activity and returns true to
 * mark the click handled.
 */
package com.dallador.android.VLW;

import android.preference.Preference;

class ShowDialog1003Listener implements Preference.OnPreferenceClickListener
{
	final VideoLiveWallpaperPreferences preferences;
	
	ShowDialog1003Listener(final VideoLiveWallpaperPreferences preferences)
	{
		this.preferences = preferences;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		preferences.showDialog(1003);
		return true;
	}
}
