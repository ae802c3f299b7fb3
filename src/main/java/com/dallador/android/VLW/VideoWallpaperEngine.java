/*
 * A GL wallpaper engine that installs a VideoRenderer in its constructor and routes each surface,
 * offset, visibility and destroy callback to a VideoEngine. Each override calls the superclass
 * first, then forwards the same arguments to the player. The renderer reads this engine's
 * aVideoPlayer field on every frame, so the field has to be set for as long as frames are being
 * drawn.
 */
package com.dallador.android.VLW;

import android.view.SurfaceHolder;

import a.a.a.a.m;

class VideoWallpaperEngine extends m {
  final VideoLiveWallpaper aVideoLiveWallpaper;

  VideoRenderer aRenderer = null;
  VideoEngine aVideoPlayer = null;

  public VideoWallpaperEngine(VideoLiveWallpaper aVideoLiveWallpaper) {
    super(aVideoLiveWallpaper);
    this.aVideoLiveWallpaper = aVideoLiveWallpaper;

    // The renderer is built and passed on before the player exists, so it depends on the player
    // being assigned on the next lines before any frame is drawn.
    aRenderer = new VideoRenderer(this);
    a(aRenderer);
    a(1);

    aVideoPlayer = new VideoEngine(aVideoLiveWallpaper, this);

  }

  @Override
  public void onDestroy() {
    // The superclass is torn down first, then the player is destroyed and both references are
    // dropped, so no callback may reach this engine after onDestroy.
    super.onDestroy();
    aVideoPlayer.destroy();
    aVideoPlayer = null;
    aRenderer = null;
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
    super.onVisibilityChanged(visible);
    aVideoPlayer.setVisible(visible);
  }

}
