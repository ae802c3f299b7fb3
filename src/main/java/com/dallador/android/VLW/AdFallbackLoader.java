/*
 * Decides whether and when the AdView is swapped for a fallback image, and makes sure that swap
 * happens at most once. The constructor checks the network first; with no active connection it
 * runs the fallback at once, otherwise it scans the hosts file and either runs it or posts it to
 * the handler with a delay. The flag fallbackShown is shared with FallbackAdTask and is always
 * read and written under the handler's lock. The callback overrides either cancel the pending task
 * and set the flag, or cancel it and run the fallback right away.
 */
package com.dallador.android.VLW;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.ads.AdView;
import com.google.ads.a_2;
import com.google.ads.c_2;
import com.google.ads.e_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class AdFallbackLoader implements c_2 {

  /**
   * Set by whichever side wins first, this loader's callbacks or the task itself; once true the
   * fallback never runs again.
   */
  boolean fallbackShown = false;

  final Handler handler;
  Runnable fallbackTask;

  AdFallbackLoader(Activity activity, AdView adView) {

    // Binds to the looper of the constructing thread, so the constructor must run on a thread that
    // has a looper, such as the activity's main thread.
    handler = new Handler();

    fallbackTask = new FallbackAdTask(this, activity, adView);

    ConnectivityManager connectivity = (ConnectivityManager) activity
        .getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

    // A null NetworkInfo means there is no active network, so control goes to the else branch and
    // the fallback shows immediately.
    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
      boolean admobHostFound = false;
      BufferedReader reader = null;

      try {
        File hostsFile = new File("/etc/hosts");

        if (hostsFile.exists() && hostsFile.canRead()) {
          reader = new BufferedReader(new FileReader(hostsFile));

          String ln;
          while ((ln = reader.readLine()) != null) {
            // A plain substring match, so any line containing the text counts, including
            // commented-out entries.
            if (ln.contains("admob")) {
              admobHostFound = true;
              break;
            }
          }

          reader.close();

          // a hosts file that blocks the ad network gets the fallback at once,
          // otherwise the ad is given some time to load
          if (admobHostFound) {
            fallbackTask.run();
          } else {
            handler.postDelayed(fallbackTask, 8000);
          }
        } else {
          // When the hosts file is missing or unreadable, the shorter 3000 ms wait is used instead
          // of 8000 ms.
          handler.postDelayed(fallbackTask, 3000);
        }
      } catch (IOException e) {
        handler.postDelayed(fallbackTask, 3000);
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            // ignore
          }
        }
      }
    } else {
      fallbackTask.run();
    }
  }

  @Override
  public void a(a_2 ad) {
    // Marking the flag stops a later delayed run of the task from replacing the view.
    synchronized (handler) {
      if (!fallbackShown) {
        handler.removeCallbacks(fallbackTask);
        fallbackShown = true;
      }
    }
  }

  @Override
  public void a(a_2 ad, e_2 error) {
    synchronized (handler) {
      if (fallbackShown) {
        return;
      }

      // The task is cancelled under the lock but run outside it; run rechecks the flag itself, so
      // two racing calls still show the fallback only once.
      handler.removeCallbacks(fallbackTask);
    }

    fallbackTask.run();
  }

  @Override
  public void b(a_2 ad) {
  }

  @Override
  public void c(a_2 ad) {
  }

  @Override
  public void d(a_2 ad) {
  }

}
