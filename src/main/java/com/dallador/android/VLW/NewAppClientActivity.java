/*
 * Shows which app is asking, by its label when the package manager knows it, and reports the
 * user's answer through finish, which turns accepted into RESULT_OK or RESULT_CANCELED.
 */
package com.dallador.android.VLW;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Asks the user whether the calling provider app may supply the wallpaper's videos; the answer
 * goes back as the result.
 */
public class NewAppClientActivity extends Activity
{
	boolean accepted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_app_client);
		CharSequence caller = getCallingPackage();
		try
		{
			final PackageManager pm = getPackageManager();
			// getCallingPackage is null unless the activity was started for a result; any lookup
			// failure leaves caller as the raw package name, which may be null.
			caller = pm.getApplicationLabel(pm.getApplicationInfo(getCallingPackage(), 0));
		}
		catch (Exception e)
		{
		}
		((TextView) findViewById(R.id.client)).setText(getString(R.string.new_app_client, caller));
		findViewById(R.id.accept).setOnClickListener(new PositiveClickListener(this));
		findViewById(R.id.refuse).setOnClickListener(new NegativeClickListener(this));
	}
	
	@Override
	public void finish()
	{
		// Back also ends in finish, so leaving without accepting gives RESULT_CANCELED.
		setResult(accepted ? RESULT_OK : RESULT_CANCELED);
		super.finish();
	}
}
