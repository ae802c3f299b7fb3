/*
 * Finds provider apps by scanning each installed package's declared services for one whose class
 * name is exactly the package name plus .VideoProviderService, and lists those package names. A
 * tap stores the chosen package as the "video" preference and updates the settings screen through
 * the static returnActivity and targetPreference, which must be set before this activity starts.
 */
package com.dallador.android.VLW;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the installed apps that provide videos, that is, that have a service named
 * <package>.VideoProviderService, and makes the chosen one the source.
 */
public class AppPicker extends ListActivity
{
	/**
	 * The settings screen fills both statics when it launches a picker; if either is null,
	 * onListItemClick throws.
	 */
	static Preference targetPreference;
	static VideoLiveWallpaperPreferences returnActivity;
	final ArrayList<String> packages = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		for (PackageInfo info : getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES))
		{
			// services is null for a package that declares no service, so that package is skipped.
			if (info.services == null)
				continue;
			for (ServiceInfo service : info.services)
			{
				// Service names within one package are unique, so each package is added at most
				// once and a list position indexes packages directly.
				if (service.name.equals(info.packageName + ".VideoProviderService"))
					packages.add(info.packageName);
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, packages));
	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		final String source = packages.get(position);
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("video", source);
		// commit writes synchronously, so the source is stored before the summary changes and the
		// activity finishes.
		editor.commit();
		returnActivity.applySource(source, targetPreference);
		finish();
	}
}
