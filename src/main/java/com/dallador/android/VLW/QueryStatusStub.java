/*
 * Answers status queries for the service: getStatus always returns 1, and isRunning reports
 * whether the current live wallpaper belongs to this package. isReady checks the calling process
 * through Binder.getCallingUid, so it only gives a useful answer while it is serving a binder
 * call.
 */
package com.dallador.android.VLW;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.preference.PreferenceManager;

class QueryStatusStub extends QueryStatusServiceStub {
  final QueryStatusService aQueryStatusService;

  QueryStatusStub(QueryStatusService aQueryStatusService) {
    this.aQueryStatusService = aQueryStatusService;
  }

  @Override
  public int getStatus() {
    return 1;
  }

  @Override
  public boolean isRunning() {
    WallpaperInfo info = WallpaperManager.getInstance(aQueryStatusService).getWallpaperInfo();
    // A null WallpaperInfo means a static wallpaper is set, so no live wallpaper from this package
    // is running.
    if (info == null) {
      return false;
    }
    return info.getPackageName().equals(aQueryStatusService.getPackageName());

  }

  @Override
  public boolean isReady() {
    PackageManager pm = aQueryStatusService.getPackageManager();
    String[] packages = pm.getPackagesForUid(Binder.getCallingUid());
    // A uid shared by several packages gives a longer array and is rejected, so the result is true
    // only for a single caller whose package equals the stored "video" preference.
    if (packages != null && packages.length == 1) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aQueryStatusService);
      String sourcePackage = prefs.getString("video", null);
      return packages[0].equals(sourcePackage);
    }
    return false;
  }
}
