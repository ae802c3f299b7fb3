/*
 * A wallpaper engine without GL that hands each surface, offset, visibility and destroy callback
 * to a VideoEngine it creates in its constructor. Most callbacks call the superclass first and
 * then forward the same arguments.
 */
package com.dallador.android.VLW;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

class SimpleWallpaperEngine extends WallpaperService.Engine {
  final VideoLiveWallpaper aVideoLiveWallpaper;
  VideoEngine aVideoPlayer = null;

  public SimpleWallpaperEngine(VideoLiveWallpaper aVideoLiveWallpaper) {
    // Engine is an inner class of WallpaperService, so its superclass constructor needs the
    // enclosing service instance passed this way.
    aVideoLiveWallpaper.super();
    this.aVideoLiveWallpaper = aVideoLiveWallpaper;

    aVideoPlayer = new VideoEngine(aVideoLiveWallpaper, this);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // After this the player field is null, so onDestroy must be the last callback this engine
    // receives.
    aVideoPlayer.destroy();
    aVideoPlayer = null;
  }

  @Override
  public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
    aVideoPlayer.setXOffset(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
  }

  @Override
  public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    super.onSurfaceChanged(holder, format, width, height);

    aVideoPlayer.onSurfaceChanged(holder, format, width, height);
  }

  @Override
  public void onSurfaceCreated(SurfaceHolder holder) {
    super.onSurfaceCreated(holder);

    aVideoPlayer.onSurfaceCreated(holder);
  }

  @Override
  public void onSurfaceDestroyed(SurfaceHolder holder) {
    super.onSurfaceDestroyed(holder);

    aVideoPlayer.onSurfaceDestroyed(holder);
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    // Unlike the other overrides, this one forwards only and does not call the superclass method.
    aVideoPlayer.setVisible(visible);
  }
}
