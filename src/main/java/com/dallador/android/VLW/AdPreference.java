/*
 * Preference that shows an AdMob banner in a settings screen: the constructor builds one
 * LinearLayout holding an AdView, and onCreateView returns that same layout in place of the
 * default preference view.
 */
package com.dallador.android.VLW;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.admob.android.ads.AdView;

public class AdPreference extends Preference
{
	
	LinearLayout layout;
	
	public AdPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.layout = new LinearLayout(context);
		AdView ad = new AdView(context, attrs);
		layout.addView(ad);
		// 48 dip is converted with the system display metrics, so at density 1.5 the minimum
		// height is 72 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, Resources.getSystem().getDisplayMetrics());
		layout.setMinimumHeight(Math.round(px));
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) 
	{
		super.onCreateView(parent);
		// The view built by the superclass call above is discarded.
		return layout;
	}
}
