/*
 * Click handler that records a declined choice by clearing the activity's accepted flag, then
 * finishes it.
 */
package com.dallador.android.VLW;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
  final NewAppClientActivity activity;

  NegativeClickListener(NewAppClientActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.accepted = false;
    activity.finish();
  }
}
