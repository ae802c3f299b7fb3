/*
 * Replaces the AdView with an image for a package chosen by AdSelector, when run by the owning
 * loader. It first claims the owner's fallbackShown flag under the handler lock and returns if it
 * was already taken. If no package is selected, nothing is shown, yet the flag stays set, so no
 * later attempt happens. Any failure while touching the views is printed and swallowed.
 */
package com.dallador.android.VLW;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.AdView;

class FallbackAdTask implements Runnable {
  private final Activity activity;
  private final AdView adView;
  final AdFallbackLoader owner;

  FallbackAdTask(AdFallbackLoader aAdFallbackLoader, Activity activity, AdView adView) {
    this.owner = aAdFallbackLoader;
    this.activity = activity;
    this.adView = adView;
  }

  @Override
  public void run() {
    synchronized (owner.handler) {
      if (owner.fallbackShown) {
        return;
      }
      owner.fallbackShown = true;
    }

    AdSelector selector = new AdSelector(activity.getApplicationContext());
    final String packageName = selector.getSelectedPackage();
    if (packageName != null) {
      try {
        // The view lookup and the visibility changes must run on the UI thread; the handler post
        // and the loader's callbacks supply that thread.
        ImageView img = (ImageView) activity.findViewById(R.id.adimage);
        img.setImageResource(selector.getSelectedIconId());

        img.setOnClickListener(new AdClickListener(this, activity, packageName));

        adView.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);

      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }
}
