/*
 * Builds the settings screen from R.xml.preferences, sends the source entry to the pickers and the
 * eula, changelog and help entries to managed dialogs, shows the stored source as the entry's
 * summary, and loads the ad. On opening it shows the license until EulaAgreed is set; after that
 * it shows the changelog while ChangelogLastViewed is below changelogVersion. A caller that passes
 * extras is then offered the role of source.
 */
package com.dallador.android.VLW;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The wallpaper's settings screen, with the license, changelog and help dialogs (1002, 1003 and
 * 1004) and the ad bar.
 */
public class VideoLiveWallpaperPreferences extends PreferenceActivity
{
	/**
	 * Raising this number shows the changelog once more to every user whose stored
	 * ChangelogLastViewed is lower.
	 */
	static int changelogVersion = 1;
	/**
	 * The source entry; the pickers receive it as targetPreference and set its summary through
	 * applySource.
	 */
	Preference pickerTarget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		addPreferencesFromResource(R.xml.preferences);
		
		pickerTarget = findPreference("pick_a_source");
		pickerTarget.setOnPreferenceChangeListener(new PickerLaunchListener(this));
		findPreference("eula").setOnPreferenceClickListener(new ShowDialog1002Listener(this));
		findPreference("changelog").setOnPreferenceClickListener(new ShowDialog1003Listener(this));
		findPreference("help").setOnPreferenceClickListener(new ShowDialog1004Listener(this));
		
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// When no source is stored, the summary is set to null.
		applySource(sharedPreferences.getString("video", null), pickerTarget);
		AdSelector.loadAd(this);
		
		// The changelog check runs only when the license has already been agreed, so the two
		// dialogs never open together here.
		if (!sharedPreferences.getBoolean("EulaAgreed", false))
			showDialog(1002);
		else if (sharedPreferences.getInt("ChangelogLastViewed", 0) < changelogVersion)
			showDialog(1003);
		
		// A provider app that opens the settings with extras asks to become the source.
		final Bundle extras = getIntent().getExtras();
		final String caller = getCallingPackage();
		// getCallingPackage is null unless the screen was started for a result, so a plain launch
		// with extras makes no offer.
		if ((extras != null) && (caller != null))
		{
			new AlertDialog.Builder(this)
				.setMessage(getString(R.string.use_app_source, caller))
				.setPositiveButton(android.R.string.ok, new ExtrasApplyListener(this, caller, extras))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		}
	}
	
	void applySource(String source, Preference preference)
	{
		preference.setSummary(source);
	}
	
	void onChangelogViewed()
	{
		// removeDialog drops the managed dialog, so a later showDialog(1003) builds it again
		// through onCreateDialog.
		removeDialog(1003);
	}
	
	void dismissChangelog()
	{
		removeDialog(1003);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case 1002:
				// Both Exit and a cancel close the screen; only Agree lets the user stay.
				return new AlertDialog.Builder(this)
					.setTitle(R.string.eula)
					.setMessage(R.string.eula_text)
					.setPositiveButton(R.string.agree, new EulaAgreeListener(this))
					.setNegativeButton(R.string.exit, new ExitOnClickListener(this))
					.setOnCancelListener(new ExitOnCancelListener(this))
					.create();
			case 1003:
				return new AlertDialog.Builder(this)
					.setTitle(R.string.changelog)
					.setMessage(R.string.changelog_text)
					.setPositiveButton(android.R.string.ok, new ChangelogViewedListener(this))
					.setOnCancelListener(new ChangelogDismissListener(this))
					.create();
			case 1004:
				return new AlertDialog.Builder(this)
					.setTitle(R.string.help)
					.setMessage(R.string.help_text)
					.setPositiveButton(android.R.string.ok, null)
					.create();
		}
		// Any other id goes to the base class.
		return super.onCreateDialog(id);
	}
}
