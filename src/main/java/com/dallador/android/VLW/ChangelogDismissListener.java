/*
 * When the changelog dialog is cancelled, stores the current changelog version under
 * ChangelogLastViewed in the default shared preferences, then asks the preferences screen to
 * dismiss the changelog.
 */
package com.dallador.android.VLW;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class ChangelogDismissListener implements DialogInterface.OnCancelListener
{
	final VideoLiveWallpaperPreferences preferences;
	ChangelogDismissListener(VideoLiveWallpaperPreferences preferences)
	{
		this.preferences = preferences;
	}
	@Override
	public void onCancel(DialogInterface dialog)
	{
		//Mark the changelog read by the user.
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(preferences.getApplicationContext());
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putInt("ChangelogLastViewed", VideoLiveWallpaperPreferences.changelogVersion);
		// commit writes synchronously, so the version is saved before dismissChangelog runs.
		edit.commit();
		preferences.dismissChangelog();
	}
}
