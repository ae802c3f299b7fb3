package com.dallador.android.VLW;

import android.os.SystemClock;

/**
 * Drives the engine: while no file is open it shows the reason and retries about once a second,
 * otherwise it runs the FrameUpdater and sleeps until the next frame is due.
 */
class RenderThread extends Thread {
	final VideoEngine engine;
	volatile boolean stopped = false;
	boolean paused = false;
	/**
	 * Uptime in milliseconds when the next frame is due; FrameUpdater moves it on.
	 */
	double nextFrameTime = SystemClock.uptimeMillis();

	RenderThread(VideoEngine engine) {
		this.engine = engine;
	}

	synchronized void setPaused(boolean paused) {
		this.paused = paused;
		notifyAll();
	}

	synchronized void stopRendering() {
		stopped = true;
		notifyAll();
	}

	private String getMessage(int status) {
		switch (status) {
			case 1: return "No video selected.\nOpen the settings to choose a video file, a folder or an app.";
			case 2: return "The selected folder holds no video files.";
			case 3: return "Waiting for a video from the provider app...";
			case 4: return "The selected video could not be opened.";
			case 5: return "The video decoder could not be loaded: " + SimpleDecoder.loadError;
			default: return "Loading video...";
		}
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				if (paused) {
					while (paused && !stopped) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
					nextFrameTime = SystemClock.uptimeMillis();
				}
				if (stopped)
					return;
			}
			if (!SimpleDecoder.fileOpen) {
				engine.drawMessage(getMessage(engine.status));
				SystemClock.sleep(1000);
				if (!SimpleDecoder.fileOpen && !stopped)
					engine.loadVideo();
				nextFrameTime = SystemClock.uptimeMillis();
			} else {
				engine.frameUpdater.run();
				long delay = (long) (nextFrameTime - SystemClock.uptimeMillis());
				if (delay > 0)
					SystemClock.sleep(delay);
			}
		}
	}
}
