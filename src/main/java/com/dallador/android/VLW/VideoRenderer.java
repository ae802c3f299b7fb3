/*
 * Draws video frames through the static SimpleDecoder calls, reading the video and surface sizes
 * from the engine's player on each callback. Nothing is drawn until both video dimensions are
 * positive.
 */
package com.dallador.android.VLW;

import android.util.Log;

import a.a.a.a.n;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class VideoRenderer implements n {
  boolean ready = false;
  final VideoWallpaperEngine aVideoWallpaperEngine;

  VideoRenderer(VideoWallpaperEngine aVideoWallpaperEngine) {
    this.aVideoWallpaperEngine = aVideoWallpaperEngine;
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    if (aVideoWallpaperEngine.aVideoPlayer.videoWidth > 0 && aVideoWallpaperEngine.aVideoPlayer.videoHeight > 0) {
      // Textures are created lazily on the first frame that has a known video size, since the size
      // may not be known yet when the surface first appears.
      if (!SimpleDecoder.isInited()) {
        int r = SimpleDecoder.createTextures(aVideoWallpaperEngine.aVideoPlayer.videoWidth, aVideoWallpaperEngine.aVideoPlayer.videoHeight);
        Log.v("******************************", aVideoWallpaperEngine.aVideoPlayer.videoWidth + "x" + aVideoWallpaperEngine.aVideoPlayer.videoHeight + ", r=" + r);
      }

      // The flag is cleared before uploading, so each decoded frame is copied into the textures
      // once, while every frame redraws the current textures at the surface size.
      if (aVideoWallpaperEngine.aVideoPlayer.drawn) {
        aVideoWallpaperEngine.aVideoPlayer.drawn = false;
        SimpleDecoder.updateTextures(0, 0, aVideoWallpaperEngine.aVideoPlayer.videoWidth, aVideoWallpaperEngine.aVideoPlayer.videoHeight);
      }
      SimpleDecoder.drawTextures(0, 0, aVideoWallpaperEngine.aVideoPlayer.surfaceWidth, aVideoWallpaperEngine.aVideoPlayer.surfaceHeight, aVideoWallpaperEngine.aVideoPlayer.surfaceHeight);
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    // Textures are rebuilt for each surface change at the video size, which may still be zero at
    // this point.
    SimpleDecoder.createTextures(aVideoWallpaperEngine.aVideoPlayer.videoWidth, aVideoWallpaperEngine.aVideoPlayer.videoHeight);
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
  }
}
