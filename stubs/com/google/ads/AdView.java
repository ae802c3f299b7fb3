package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad library's banner view. There is no ad service here: it serves no ad and
 * calls no listener.
 */
public class AdView extends View {
	private c_2 listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(c_2 listener) {
		this.listener = listener;
	}

	/** Loads an ad for the request; nothing is served. */
	public void a(d_2 request) {
	}
}
