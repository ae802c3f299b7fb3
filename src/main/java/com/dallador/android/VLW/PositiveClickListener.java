/*
 * Click handler that records an accepted choice by setting the activity's accepted flag, then
 * finishes it.
 */
package com.dallador.android.VLW;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
  final NewAppClientActivity activity;

  PositiveClickListener(NewAppClientActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.accepted = true;
    activity.finish();
  }
}
