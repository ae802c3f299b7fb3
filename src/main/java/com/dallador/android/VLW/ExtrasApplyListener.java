/*
 * On a click, stores the given video source, applies it to the pick_a_source preference, and then
 * copies the optional settings found in the extras bundle into the default shared preferences.
 * Each extra is read only after containsKey, so a missing key leaves its setting as it was.
 * Integer extras outside their accepted range are ignored. Checkbox preferences are updated too,
 * so the visible screen matches the stored values.
 */
package com.dallador.android.VLW;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

class ExtrasApplyListener implements DialogInterface.OnClickListener
{
	final VideoLiveWallpaperPreferences preferences;
	private final String source;
	private final Bundle extras;
	
	ExtrasApplyListener(VideoLiveWallpaperPreferences preferences, String source, Bundle extras)
	{
		this.preferences = preferences;
		this.source = source;
		this.extras = extras;
	}
	
	public void onClick(DialogInterface dialog, int button)
	{
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(preferences.getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("video", source);
		editor.commit();
		
		final Preference pickASource = preferences.findPreference("pick_a_source");
		
		// The source is committed before it is applied, so applySource runs with the new value
		// already stored.
		preferences.applySource(source, pickASource);
		
		if (extras.containsKey("com.dallador.android.VLW.extra_swiping_smoother_video"))
		{
			// A true extra stores "dr" and a false one stores "wt".
			editor.putString("playing_mode", extras.getBoolean("com.dallador.android.VLW.extra_swiping_smoother_video")?"dr":"wt");
			editor.commit();
		}
		
		if (extras.containsKey("com.dallador.android.VLW.extra_rendering_mode"))
		{
			int mode = extras.getInt("com.dallador.android.VLW.extra_rendering_mode");
			// Maps 0, 1 and 2 to "cl", "lb" and "st". For example, 1 stores "lb", while 3 or -1
			// writes nothing.
			if ((mode>=0)&&(mode<=2))
			{
				editor.putString("zooming_mode", (mode==0)?"cl":((mode==1)?"lb":"st"));
				editor.commit();
			}
		}
		
		if (extras.containsKey("com.dallador.android.VLW.extra_do_not_skip"))
		{
			final boolean value = extras.getBoolean("com.dallador.android.VLW.extra_do_not_skip");
			editor.putBoolean("do_not_skip", value);
			editor.commit();
			((CheckBoxPreference)preferences.findPreference("do_not_skip")).setChecked(value);
		}
		
		if (extras.containsKey("com.dallador.android.VLW.extra_swiping_lag"))
		{
			int value = extras.getInt("com.dallador.android.VLW.extra_swiping_lag");
			
			// A value of 0 only switches shift_video off and keeps the stored swiping_lag. The
			// values 1 to 5 switch it on and store v1, v2, v4, v8 or v16, so 3 gives "v4". Any
			// other value changes nothing.
			if (value==0)
			{
				editor.putBoolean("shift_video", false);
				editor.commit();
				((CheckBoxPreference)preferences.findPreference("shift_video")).setChecked(false);
			}
			else
			{
				if ((value>=1)&&(value<=5))
				{
					String steps = (value==1)?"v1":((value==2)?"v2":((value==3)?"v4":((value==4)?"v8":"v16")));
					editor.putBoolean("shift_video", true);
					editor.putString("swiping_lag", steps);
					editor.commit();
					((CheckBoxPreference)preferences.findPreference("shift_video")).setChecked(true);
				}
			}
		}
	}
}
