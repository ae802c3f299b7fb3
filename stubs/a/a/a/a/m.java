package a.a.a.a;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Stand-in for the GL wallpaper library's engine, with no EGL: it calls the renderer's surface
 * callbacks when the surface is created or changed and, while visible in render mode 1
 * (continuously), calls onDrawFrame(null) from its own thread.
 */
public class m extends WallpaperService.Engine {
	private n renderer;
	private int renderMode = 1;
	private Thread drawThread;
	private volatile boolean visible;

	public m(WallpaperService service) {
		service.super();
	}

	public void a(n renderer) {
		this.renderer = renderer;
	}

	public void a(int renderMode) {
		this.renderMode = renderMode;
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		renderer.onSurfaceCreated(null, null);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		renderer.onSurfaceChanged(null, width, height);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		stopDrawing();
		this.visible = visible;
		if (visible && renderMode == 1) {
			drawThread = new Thread() {
				@Override
				public void run() {
					while (m.this.visible) {
						renderer.onDrawFrame(null);
						try {
							Thread.sleep(16);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			drawThread.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopDrawing();
	}

	private void stopDrawing() {
		visible = false;
		if (drawThread != null) {
			try {
				drawThread.join();
			} catch (InterruptedException e) {
			}
			drawThread = null;
		}
	}
}
