/*
 * Turns a click on a house ad into a view of that app's store page, started through the activity
 * given at construction.
 */
package com.dallador.android.VLW;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page of the app whose house ad was clicked.
 */
class AdClickListener implements View.OnClickListener {
  final FallbackAdTask task;
  private final Activity activity;
  private final String packageName;

  AdClickListener(FallbackAdTask task, Activity activity, String packageName) {
    this.task = task;
    this.activity = activity;
    this.packageName = packageName;
  }

  @Override
  public void onClick(View v) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
  }
}
