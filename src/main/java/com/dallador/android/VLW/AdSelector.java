/*
 * Picks at random one of three companion apps that the device may run and that is not yet
 * installed, and exposes that app's icon and package. The three arrays are parallel by index. When
 * no app qualifies, the icon id stays -1 and the package stays null. A separate static helper
 * attaches an AdFallbackLoader to an activity's ad view and then issues a request on it.
 */
package com.dallador.android.VLW;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.ads.AdView;
import com.google.ads.d_2;

import java.util.Random;

public class AdSelector
{
	private final int[] iconIds = new int[]{R.drawable.adappdialer, R.drawable.adwiimotecontroller, R.drawable.advlwcatalog};
	private final String[] packages = new String[]{"com.dallador.android.appdialer", "com.dallador.android.WiiUseAndroid", "com.dallador.android.vlwcatalog"};
	/**
	 * Every entry is zero, so the SDK check in the constructor passes on any device.
	 */
	private final int[] minSdkVersions = new int[3];
	private int selectedIconId = -1;
	private String selectedPackage = null;
	
	public AdSelector(Context context)
	{
		final boolean[] available = new boolean[packages.length];
		int count = 0;
		for (int i = 0; i<available.length; i++)
		{
			available[i] = (Build.VERSION.SDK_INT>=minSdkVersions[i])? (!isInstalled(packages[i], context)) : false;
			if (available[i])
				count ++;
		}
		
		if (count>0)
		{
			// Two passes: the first counts the candidates and the second walks to the chosen one.
			// For example, with available {true,false,true} the count is 2, and a selection of 1
			// is matched at i=2 when c reaches 1, which picks the third app.
			final int selection = new Random().nextInt(count);
			int c = 0;
			for (int i = 0; i<available.length; i++)
			{
				if (available[i])
				{
					if (c==selection){
						selectedIconId = iconIds[i];
						selectedPackage = packages[i];
					}
					c++;
				}
			}
		}
	}
	
	/**
	 * The package manager throws NameNotFoundException for a package that is absent, and that case
	 * falls through to false.
	 */
	private boolean isInstalled(String appPackage, Context context)
	{
		try
		{
			if (context.getPackageManager().getPackageInfo(appPackage, 0) != null)
			{
				return true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return false;
	}

	public int getSelectedIconId()
	{
		return selectedIconId;
	}
	
	public String getSelectedPackage()
	{
		return selectedPackage;
	}
	
	public static void loadAd(final Activity activity)
	{
		// Requires the activity's layout to hold an AdView with id ad; otherwise the cast or the
		// next call fails.
		AdView adView = (AdView)activity.findViewById(R.id.ad);

		adView.setAdListener(new AdFallbackLoader(activity, adView));
        adView.a(new d_2());
	}
}
