package com.dallador.android.VLW;

import android.os.SystemClock;
import android.util.Log;

/**
 * Updates wallpaper by drawing decoded slices of picture on wallpaper 
 * surface.
 * <p>
 * Frame timing is crucial in this implementation, so calculating proper
 * delay is done in here.
 */
    
    
class FrameUpdater implements Runnable {
	final VideoEngine engine;
	
	/**
	 * Runs on the engine's handler. The engine supplies frame timing as slice counts, each lasting
	 * frameRate milliseconds.
	 */
	FrameUpdater(VideoEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public void run() {
        // A pending update with playback not paused resumes the render thread instead of drawing a
        // frame here.
        if ((engine.updatePending) && (!engine.paused)) {
        	engine.updatePending = false;
        	if (!engine.renderThread.stopped)
        		engine.renderThread.setPaused(false);
        } else {
	        if (engine.debug)
	        	Log.v("Video Live Wallpaper", "Updating from delayed runnable...");
	        
	        // We want to draw a new frame instantly...
	        int requiredSlices = engine.drawFrame();
	        
	        // Easy calculation of next moment previous rendering should take place:
	        // Extend the time of previous deadline for the required slice count.
	        // Calculated in milliseconds, so next deadline may be in the past!
	        engine.renderThread.nextFrameTime += requiredSlices * engine.frameRate;
	        
	        // How much time left from now to deadline...
            double interval = engine.renderThread.nextFrameTime - SystemClock.uptimeMillis();
	        // For example, with frameRate 10 and 4 slices, falling more than 200 ms behind resets
	        // the deadline.
	        if ((interval < -5 * requiredSlices * engine.frameRate)) {
	        	// More than five frames behind: reset the deadline.
	       		engine.renderThread.nextFrameTime = SystemClock.uptimeMillis() + engine.frameRate;
	       		interval = 0;
	        } else {
	        	// Skip slices while more than one frame behind the deadline.
		        while (interval < -requiredSlices * engine.frameRate) {
			        // Each pass consumes one packet without drawing it, until the deadline is
			        // within one frame.
			        requiredSlices = engine.computeSliceCount();
			        engine.renderThread.nextFrameTime += requiredSlices * engine.frameRate;
			        interval += requiredSlices * engine.frameRate;
		        }
	        }
	        if (interval < 0) interval = 0;
	        // When updating, we wait half of the available time in hope that
	        // rendering will complete by the second half.
	        if ((engine.updatePending) && (!engine.renderThread.stopped))
	        	engine.handler.postDelayed(engine.frameUpdater, (int)(interval * 0.5));
        }
    }
}
