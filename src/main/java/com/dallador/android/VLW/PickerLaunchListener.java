/*
 * When a preference changes to "file" or "app", hands the picker target and this preferences
 * activity to FilePicker or AppPicker through their static fields, then starts that picker
 * activity.
 */
package com.dallador.android.VLW;

import android.content.Intent;
import android.preference.Preference;

class PickerLaunchListener implements Preference.OnPreferenceChangeListener
{
	final VideoLiveWallpaperPreferences preferences;
	
	PickerLaunchListener(final VideoLiveWallpaperPreferences preferences)
	{
		this.preferences = preferences;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if ("file".equals(newValue))
		{
			FilePicker.targetPreference = preferences.pickerTarget;
			FilePicker.returnActivity = preferences;
			Intent picker = new Intent(preferences, FilePicker.class);
			preferences.startActivity(picker);
		}
		else if ("app".equals(newValue))
		{
			AppPicker.targetPreference = preferences.pickerTarget;
			AppPicker.returnActivity = preferences;
			Intent picker = new Intent(preferences, AppPicker.class);
			preferences.startActivity(picker);
		}
		// Returning false rejects the change, so the chosen value itself is never stored.
		return false;
	}
}
