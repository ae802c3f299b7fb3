/*
 * Opens a video source, prepares SimpleDecoder for it and draws decoded frames on the wallpaper
 * surface, or marks them as ready for a GL host. The source can be a single file, a directory
 * whose videos are picked by index or at random, or a package name served through
 * VideoProviderClient. Either constructor runs initialize, which reads the settings, loads the
 * video and starts a RenderThread in the paused state. After that, surface callbacks and
 * setXOffset change the layout, and drawFrame decodes one packet and returns how many slices it
 * spans. The rendering side uses that count for its timing. frameLock guards the bitmap, buffer
 * and layout between drawing and relayout, and the static SimpleDecoder.fileOpen flag tracks
 * whether a stream is open.
 */
package com.dallador.android.VLW;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Provides functionality of Live Wallpaper (or its preview mode) and manages
 * rendering thread.
 * <p>
 * Deals with assigning video file and determining rendering surface size.
 */

class VideoEngine {
	/**
	 * Set only when a frame has been decoded for the GL host. Nothing in this class paints in
	 * that case.
	 */
	protected boolean drawn = false;
	DecimalFormat fpsFormat;
	boolean visible;
	RenderThread renderThread;
	long lastFpsTime = SystemClock.uptimeMillis();
	/**
	 * -1 means no sample yet; drawFrame seeds it with the first slice count and then keeps 2/3 old
	 * plus 1/3 new, e.g. average 3 and new 6 give 2 + 2 = 4.
	 */
	double averageSlices = -1;
	int frameCount = 0;
	int fps = 0;
	/**
	 * Decoder frame rate, used as milliseconds per slice: timing adds slices * frameRate to
	 * deadlines, and the debug log prints 1000 / frameRate as the required FPS.
	 */
	protected double frameRate;
	/**
	 * videoWidth / videoHeight, compared with scale to decide which axis is cropped.
	 */
	protected double aspectRatio;
	protected int videoWidth;
	protected int videoHeight;
	/**
	 * Stays -1 until onSurfaceChanged; updateLayout treats a negative width as no surface and
	 * keeps the full video size.
	 */
	protected int surfaceWidth = -1;
	protected int surfaceHeight = -1;
	/**
	 * Surface width divided by surface height, set in onSurfaceChanged.
	 */
	protected float scale = 1f; // Width:Height
	boolean updatePending = false;
	final Handler handler;
    final Runnable frameUpdater;
    /**
     * -1 makes the next decoded packet become the timing origin; reset on every load.
     */
    long lastDts = -1;
    /**
     * -1 means the next directory load picks a starting index; readSettings resets it when the
     * source path changes.
     */
    int fileIndex = -1;
    /**
     * Number of upcoming drawn frames that paint the canvas black first; layout changes and
     * reopens each add 4.
     */
    int clearFrames = 0;
	Random random;
	/**
	 * offsetX/offsetY and drawWidth/drawHeight form the crop window that fillFrameData copies out
	 * of the decoded frame.
	 */
	protected int offsetX = 0;
	protected int offsetY = 0;
	protected int drawWidth = 100;
	protected int drawHeight = 100;
	/**
	 * xOffset eases toward targetXOffset in drawFrame; both range from 0 to 1.
	 */
	protected float xOffset = 0.5f;
	protected float targetXOffset = 0.5f;
	boolean paused = false;
	boolean debug = false;
	boolean noTiming = false;
	boolean noParallax = false;
	/**
	 * Divisor for easing: with 5, each frame covers one fifth of the remaining distance to
	 * targetXOffset.
	 */
	float offsetSmoothing = 5f;
	protected VideoProviderClient source;
	String sourcePath = null;
	// 0 while playing, otherwise an error code
	int status = 0;
	boolean recursive = true;
	boolean randomPlayback = true;
	/**
	 * Index into the list "cl", "lb", "st" from readSettings: 0 crops to the surface aspect, 1
	 * fits the whole video centered, and other values stretch it.
	 */
	int scaleMode = 0;
	Matrix drawMatrix;
	Bitmap frameBitmap = null;
	ByteBuffer pixelBuffer;
	final VideoLiveWallpaper wallpaper;
	SimpleWallpaperEngine engineHost = null;
	VideoWallpaperEngine glHost;
	/**
	 * Held while the bitmap, buffer and matrix are replaced or drawn, so a frame is never copied
	 * into a recycled bitmap.
	 */
	Object frameLock = new Object();
	Path textPath;
	Paint textPaint;
	
	
    /**
     * Both constructors assign the handler, frameUpdater and host before initialize runs, because
     * initialize loads the video and starts the render thread, which relies on them.
     */
    public VideoEngine(VideoLiveWallpaper wallpaper, VideoWallpaperEngine glHost) {
        super();
    	this.wallpaper = wallpaper;
        source = new VideoProviderClient(wallpaper.getApplicationContext());
    	handler = new Handler();
    	frameUpdater = new FrameUpdater(this);
    	this.glHost = glHost;
        initialize();
    }
    
    
	public VideoEngine(VideoLiveWallpaper wallpaper, SimpleWallpaperEngine engineHost) {
		super();
        source = new VideoProviderClient(wallpaper.getApplicationContext());
		handler = new Handler();
		frameUpdater = new FrameUpdater(this);
        this.wallpaper = wallpaper;
		this.engineHost = engineHost;
		glHost = null;
        initialize();        
	}


	private void initialize() {

        random = new Random();
        
        textPath = new Path();
        textPaint = new Paint();
        fpsFormat = new DecimalFormat("#.###");
        // The surface size is still -1 here, so this path is rebuilt in updateLayout and
        // drawMessage once a real size is known.
        textPath.setLastPoint(0, surfaceHeight >> 1);
        textPath.lineTo(surfaceWidth, surfaceHeight >> 1);
        textPaint.setColor(Color.WHITE);
        DisplayMetrics metrics = VideoLiveWallpaper.context.getResources().getDisplayMetrics();
        textPaint.setTextSize(20 * metrics.density);
        textPaint.setTextAlign(Paint.Align.CENTER);

    	// Settings must come first: loadVideo needs sourcePath and recursive, and updateLayout
    	// needs scaleMode. The thread starts paused until setVisible unpauses it.
    	readSettings();
    	loadVideo();
        renderThread = new RenderThread(this);
        renderThread.setPaused(true);
        renderThread.start();
        
        VideoLiveWallpaper.engineCreated = true;
	}

	
    /** 
     * Scales and positions decoded picture.
     */
    
    private void updateLayout() {
		synchronized (frameLock) {
			// Nothing to lay out until a video has been opened and its size is known.
			if (videoWidth > 0) {
	    	    textPath = new Path();
	            textPath.setLastPoint(0, surfaceHeight >> 1);
	            textPath.lineTo(surfaceWidth, surfaceHeight >> 1);

	            // With no surface yet, the bitmap is sized to the whole video.
	            if (surfaceWidth < 0) {
	                if ((frameBitmap == null) || 
	                		(frameBitmap.getWidth() != videoWidth) ||
	                		(frameBitmap.getHeight() != videoHeight)) {
	        			// The buffer and bitmap are reallocated only when the size changes; the
	        			// buffer holds 4 bytes per ARGB_8888 pixel, so 640x360 needs 921,600
	        			// bytes.
	        			if (frameBitmap != null)
	                        frameBitmap.recycle();
	        			frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
	        			pixelBuffer = ByteBuffer.allocateDirect(videoWidth * videoHeight * 4);
	        		}
	                drawWidth = videoWidth;
	                drawHeight = videoHeight;
	                offsetY = 0;
	                offsetX = 0;
	            } else {
	            	if (scaleMode == 0) {
		            	// Crop mode, surface narrower than the video: keep full height and cut the
		            	// width. Example: 1280x720 video (1.78) on a 0.5625 surface gives 720 high
		            	// and 405 wide.
		            	if (scale < aspectRatio) {
		                	drawHeight = videoHeight;
		                	drawWidth = (int) (drawHeight * scale);
		            	} else {
		            		if (scale == aspectRatio) {
			                	drawWidth = videoWidth;
			                	drawHeight = videoHeight;
			            	} else {
			                	// Surface wider than the video: keep full width and cut the
			                	// height, e.g. a surface of 2.0 on 1280x720 gives drawHeight 640.
			                	drawWidth = videoWidth;
			            		drawHeight = (int) (drawWidth / scale);
			            	}
		                }
	            	} else {
	                	drawWidth = videoWidth;
	                	drawHeight = videoHeight;
	                	offsetY = 0;
	                	offsetX = 0;
	            	}
	            	// Places the crop window for the current xOffset; the other modes keep offsets
	            	// at 0.
	            	updateOffsets();
	    			
	        		if ((frameBitmap == null) || 
	                		(frameBitmap.getWidth() != drawWidth) ||
	                		(frameBitmap.getHeight() != drawHeight)) {
	                	if (frameBitmap != null)
	            			frameBitmap.recycle();
	            		frameBitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
	            		pixelBuffer = ByteBuffer.allocateDirect(drawWidth * drawHeight * 4);
	        		}
	
	            }
	            // The matrix maps the crop window onto the whole surface. CENTER keeps the video
	            // aspect in mode 1. FILL in crop mode barely distorts because the window already
	            // has the surface aspect, apart from int truncation.
	            drawMatrix = new Matrix();
	            if (scaleMode == 1) {
	            	drawMatrix.setRectToRect(
	            			new RectF(0, 0, drawWidth, drawHeight), 
	            			new RectF(0, 0, surfaceWidth, surfaceHeight), 
	            			Matrix.ScaleToFit.CENTER);
	            } else {
	            	drawMatrix.setRectToRect(
	            			new RectF(0, 0, drawWidth, drawHeight), 
	            			new RectF(0, 0, surfaceWidth, surfaceHeight), 
	            			Matrix.ScaleToFit.FILL);
	            }

            	// Clear the surface for the next few frames
	            clearFrames += 4;
			}
		}
    }


	/**
	 * Only crop mode moves the window. Horizontal crop follows xOffset: (1280 - 405) * 0.5 = 437.
	 * Vertical crop is centered: (720 - 640) / 2 = 40.
	 */
	private void updateOffsets() {
		if (scaleMode == 0) {
	    	if (scale < aspectRatio) {
	    		offsetY = 0;
	    		offsetX = (int) ((videoWidth - drawWidth) * xOffset);
	    	} else {
	    		if (scale == aspectRatio) {
            		offsetX = 0;
            		offsetY = 0;
            	} else {
            		offsetX = 0;
            		offsetY = (videoHeight - drawHeight) / 2;
            	}
	    	}
    	}
	}
    
    /**
     * Returns whether current mode is "preview" or not.
     */
    private boolean isPreviewMode() {
    	// Exactly one host is set by the constructors, so the GL host is used whenever engineHost
    	// is null.
    	if (engineHost != null) {
    		return (engineHost.isPreview());
    	} else {
    		return (glHost.isPreview());
    	}
    }
    
    /**
     * Adds to count and returns the total, descending into directories that the filter returns
     * when recursive is set; an unreadable directory adds nothing.
     */
    public int countVideoFiles(int count, File dir) {
        File[] files = dir.listFiles(new VideoFileFilter(this));
        if (files != null) {
	        for (int i = 0; i < files.length; i++) {
	        	if (files[i].isFile()) {
	        		count++;
	        	} else if (recursive && files[i].isDirectory()) {
	        		count = countVideoFiles(count, files[i]);
	        	}
	        }
        }
        return count;
    }
    
    
    /**
     * Prepares {@link SimpleDecoder} instance to be drawn upon.
     */
    
	public void loadVideo() {
    	// The wait below runs at most 50 times at 100 ms each. From the second pass on it sets
    	// abortRequested, and a stream still open afterwards is closed by force.
    	VideoLiveWallpaper.decoderActive = true;
    	// Give a previously opened file up to five seconds to be released.
    	int i = 0;
    	while (SimpleDecoder.fileOpen && i++ < 50) {
        	if (i == 2)
        		SimpleDecoder.abortRequested = true;
	    	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
    	}
    	if (SimpleDecoder.fileOpen) {
        	SimpleDecoder.closeStream();
        	SimpleDecoder.fileOpen = false;
    	}
    	// Cleared so the next opened file is not aborted right away.
    	SimpleDecoder.abortRequested = false;
    	
    	// Status codes: 1 no source, 2 directory without videos, 3 provider gave no video, 4
    	// unusable path, no video found or open failed without a message, 5 open failed with
    	// SimpleDecoder.loadError set.
    	if (sourcePath == null) {
    		status = 1;
    		return;
    	}
    	
    	boolean opened = false;
    	String videoPath = null;
    	byte[] videoData = null;
    	
    	// Try to recognize what is assigned as source.
    	File f = new File(sourcePath);
        if (f.isFile() && f.exists()) {
        	source.packageName = null;
        	videoPath = sourcePath;
        } else if (f.isDirectory()) {
        	source.packageName = null;
        	// It is directory. 
			// Now we iterate through directory to see what we can find there.
	    	int videoFileCount = -1;
        	// A new directory source starts at a random index among the counted files, or at 0 for
        	// sequential play; with no files the status is 2.
        	if (fileIndex < 0) {
	        	if (randomPlayback) {
	        		videoFileCount = countVideoFiles(0, f);
		            if (debug)
		            	Log.v("Video Live Wallpaper", "Video File count: " + videoFileCount);
		            if (videoFileCount == 0) {
		            	status = 2;
		        		return;
		            }
	                fileIndex = random.nextInt(videoFileCount);
	        	} else {
	        		fileIndex = 0;	
	        	}
            	if (debug)
            		Log.v("***********1", "New fileNo" + fileIndex);
        	}
        	// The do-while runs the body at most eleven times, because the check moves from 10
        	// down to 0.
        	int iterations = 10;
        	do {
	        	// findVideoFile returns a String path on a hit and an Integer remainder when the
	        	// index lies past the last file.
	        	Object result = findVideoFile(fileIndex, f);
	        	opened = false;
	        	if (result instanceof String) {
	        		opened = true;
	        		videoPath = (String) result;
	        	}
	        	if (!opened) {
	            	if (debug)
	            		Log.v("***********1", "File wasn't opened");
	                if (videoFileCount < 0) {
	                	videoFileCount = countVideoFiles(0, f);
		                if (debug)
		                	Log.v("Video Live Wallpaper", "Video File count: " + videoFileCount);
	                }
	                if (videoFileCount == 0) {
	                	status = 2;
	            		return;
	                }
	        	}
	        	// The index is moved on even after a hit, so the next loadVideo plays another
	        	// file. Sequential mode steps to the next file, or wraps to 0 after a miss.
	        	if (randomPlayback) {
	                if (videoFileCount < 0) {
	                	videoFileCount = countVideoFiles(0, f);
		                if (debug)
		                	Log.v("Video Live Wallpaper", "Video File count: " + videoFileCount);
	                }
	                if (videoFileCount == 0) {
	                	status = 2;
	            		return;
	                }
	        		fileIndex = random.nextInt(videoFileCount);
	              	if (debug)
	            		Log.v("***********2", "New fileNo" + fileIndex);
	        	} else {
	        		if (!opened)
		        		fileIndex = 0;
	        		else
	        			fileIndex++;
	              	if (debug)
	            		Log.v("***********3", "New fileNo" + fileIndex);
	        	}
        	} while ((!opened) && (iterations-- > 0));
            
            // No path found in any pass gives status 4, and no decoder call is made.
            if (!opened) {
            	status = 4;
        		return;
            }
        } else {
        	// An absolute path that is neither a file nor a directory cannot be used; any other
        	// string is treated as a provider package name.
        	if (sourcePath.startsWith("/")) {
        		status = 4;
        		return;
        	}
        	source.packageName = sourcePath;
        	// The provider returns a name in element 0 and the video bytes in element 1; null
        	// means it had nothing to offer.
        	Object[] content = source.nextVideo();
        	if (content == null) {
        		status = 3;
        		return;
        	}
        	if (content[0] instanceof String)
        		videoPath = "jni://< file>/" + content[0];
        	else
        		videoPath = "jni://" + sourcePath + "/" + content[0].toString();
        	videoData = (byte[]) content[1];
        }
        

    	// We try to prepare the decoder for use with the file we found (an
    	// explicitly assigned file, one chosen from a directory, or one
    	// supplied by a video provider).
    	int res;
    	if (videoPath.startsWith("jni://"))
            res = SimpleDecoder.openEncrypted(videoPath, videoData, wallpaper.getApplicationContext());
    	else
            res = SimpleDecoder.openSource(videoPath, wallpaper.getApplicationContext());
    	
        // A nonzero result is a failure; status 5 is chosen only when the decoder left a loadError
        // message.
        if (res != 0) {
        	if (SimpleDecoder.loadError == null)
        		status = 4;
        	else
        		status = 5;
    		return;
        } else	SimpleDecoder.fileOpen = true;
        
        status = 0;
        videoWidth = SimpleDecoder.getWidth();
        videoHeight = SimpleDecoder.getHeight();
        frameRate = SimpleDecoder.getFrameRate();
        // Resetting lastDts makes the first packet of the new file the timing origin.
        lastDts = -1;
        
        // Float division: a zero height gives Infinity or NaN rather than an exception.
        aspectRatio = (float)(videoWidth) / videoHeight;
        // Only the GL host needs the decoder prepared here.
        if (glHost != null)
        	SimpleDecoder.initialize();
        // Resizes the bitmap and crop window for the new video size.
        updateLayout();        
    }


    
    /**
     * Saves new X offset for wallpaper based on ends of homescreen panes.
     * <p>
     * In preview mode or if noParallax flag is set, wallpaper is aligned to center.
     */
    public void setXOffset(float xo, float y1, float y2, float xs, int x, int y) {
		// Only xo is used; preview mode or noParallax centers the video, and the result is clamped
		// to [0, 1].
		if ((!isPreviewMode()) && (!noParallax)) {
	        targetXOffset = xo;
		} else {
			targetXOffset = 0.5f;
		}
        if (targetXOffset < 0)
        	targetXOffset = 0;
        if (targetXOffset > 1)
        	targetXOffset = 1;
    }
    
    /**
     * Reads the wallpaper settings; an unset key keeps the field's value.
     */
    private void readSettings() {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(wallpaper.getApplicationContext());
    	// Current field values are the defaults, so an unset key leaves them unchanged; a changed
    	// video path restarts directory selection.
    	String video = prefs.getString("video", sourcePath);
    	if ((video != null) && !video.equals(sourcePath)) {
    		sourcePath = video;
    		fileIndex = -1;
    	}
    	// An unknown or missing mode gives index -1 and keeps the current scaleMode.
    	int mode = Arrays.asList("cl", "lb", "st").indexOf(prefs.getString("zooming_mode", ""));
    	if (mode >= 0)
    		scaleMode = mode;
    	noTiming = prefs.getBoolean("do_not_skip", noTiming);
    	// The default is !noParallax, so an unset shift_video key keeps the current value.
    	noParallax = !prefs.getBoolean("shift_video", !noParallax);
    	// The first character is dropped and the rest parsed as an integer, e.g. "s5" gives 5; a
    	// non-numeric tail throws NumberFormatException.
    	String lag = prefs.getString("swiping_lag", null);
    	if (lag != null)
    		offsetSmoothing = Integer.parseInt(lag.substring(1));
    }

    /**
     * Pauses the rendering thread.
     */

    public void onSurfaceCreated(SurfaceHolder holder) {
    	renderThread.setPaused(true);
    }
    
    /**
     * Determines new size of homescreen, and set scale of picture being drawn.
     */

    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, 
    		int height) {
        // Example: 1080x1920 gives scale 0.5625, which updateLayout compares with aspectRatio.
        surfaceWidth = width;
        surfaceHeight = height;
        scale = (float)surfaceWidth / height;
        updateLayout();
    }
    
    /**
     * Draws a text message, wrapped to the surface width, on the wallpaper
     * surface.
     */
    
    public void drawMessage(String message) {
        if (debug)
        	Log.v("Video Live Wallpaper", message);
        // Only the surface host is drawn here; for a GL host the message is just logged in debug
        // mode.
        if (glHost == null) {
            SurfaceHolder holder = engineHost.getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
            	    textPath = new Path();
                    textPath.setLastPoint(0, surfaceHeight >> 1);
                    textPath.lineTo(surfaceWidth, surfaceHeight >> 1);
                    c.drawColor(Color.BLACK);
                    String lines[] = message.split("\n");                    
                    ArrayList<String> wrappedLines = new ArrayList<String>();
                    for (int i = 0; i < lines.length; i++) {
                   		String line = lines[i];
                    	// Greedy wrap: pos moves back to earlier spaces until the prefix measures
                    	// under 90% of the surface width. If no space fits, the whole rest of the
                    	// line is kept, and the text after the break skips the space at pos.
                    	while (line.length() > 0) {
                    		int pos = line.length();
                    		while (pos > 0) {
                    			String testLine = line.substring(0, pos);
                    			if (textPaint.measureText(testLine) < surfaceWidth * 0.9)
                    				break;
                    			pos = line.lastIndexOf(" ", pos - 1);
                    		}
                    		if (pos < 0)
                    			pos = line.length();
                    		wrappedLines.add(line.substring(0, pos));
                    		if (pos >= line.length())
                    			line = "";
                    		else
                    			line = line.substring(pos + 1);
                    	}
                    }
                    for (int i = 0; i < wrappedLines.size(); i++) {
                		// The vertical offset is textSize * (i + 1 - n / 2) with integer division.
                		// For 4 lines this gives -1, 0, 1 and 2 text sizes around the middle path.
                		c.drawTextOnPath(wrappedLines.get(i), textPath, 0, textPaint.getTextSize() * (i + 1 - wrappedLines.size() / 2), textPaint);
                    }
                }
            } finally {
                if (c != null) holder.unlockCanvasAndPost(c);
            }
            // Cancels any queued FrameUpdater run.
            handler.removeCallbacks(frameUpdater);
        }
    }



	public void setVisible(boolean visible) {
		this.visible = visible;
		// Settings are read again on each show; the layout is rebuilt only when the scale mode
		// changed.
		if (visible) {
			String oldSource = sourcePath;
			int oldScaleMode = scaleMode;
			readSettings();
			if (scaleMode != oldScaleMode)
				updateLayout();
			// A new source is opened by drawFrame, or by the render thread's retry when no file
			// is open.
			if ((sourcePath != null) && !sourcePath.equals(oldSource) && SimpleDecoder.fileOpen)
				VideoProviderClient.statusFlag = true;
		}
		// Hidden means paused, visible means running.
		renderThread.setPaused(!visible);
	}
    
    /** 
     * Finds video file under given directory.
     * <p>
     * If directory contains more than one video file, file matching given index
     * is selected.
     * <p>
     * If recursive mode is set, subdirectories are traversed in sorted order
     * too.
     * <p>
     * Returns the file path, or the index remaining after this directory.
     */
	
    public Object findVideoFile(int fileNo, File dir) {
    	// The index walks the sorted entries of this directory first, then each subdirectory in
    	// sorted order, less each one's count. Example: with 3 files here, index 5 becomes 2 for
    	// the first subdirectory; if it holds 1, index 1 goes on to the next. An unreadable
    	// directory returns the index unchanged.
    	File[] children = dir.listFiles(new VideoEntryFilter(this));
    	if (children == null)
    		return fileNo;
        Arrays.sort(children, new FileNameComparator(this));    
    	if (fileNo < children.length) {
            if (debug)
            	Log.v("Video Live Wallpaper", "Next video: " + children[fileNo].getAbsolutePath());
    		return children[fileNo].getAbsolutePath();
    	} else {
    		fileNo -= children.length;
    		if (recursive) {
    			File[] dirs = dir.listFiles(new DirectoryFilter(this));
    			Arrays.sort(dirs, new DirectoryComparator(this));
    			for (int i = 0; i < dirs.length; i++) {
    				Object result;
    				if ((result = findVideoFile(fileNo, dirs[i])) instanceof String)
    					return result;
    				else
    					fileNo = ((Integer) result).intValue();
    			}
			}
    	}
    	return Integer.valueOf(fileNo);
    }

    
    /**
     * Stops the rendering thread and releases the video source.
     * <p>
     * Must be called before engine becomes disposable.
     */
    
	public void destroy() {
    	// join waits for the render thread to end before the source is disconnected and the static
    	// engine reference is cleared.
    	renderThread.setPaused(true);
    	renderThread.stopRendering();
    	try {
			renderThread.join();
		} catch (InterruptedException e) {
		}
    	source.packageName = null;
    	source.disconnect();
    	VideoLiveWallpaper.decoderActive = false;
        handler.removeCallbacks(frameUpdater);
        // The static reference is cleared under engineLock and only if it still points at this
        // engine's host.
        synchronized (VideoLiveWallpaper.engineLock) {
	        if ((VideoLiveWallpaper.engine == engineHost) || (VideoLiveWallpaper.engine == glHost)) {
	        	VideoLiveWallpaper.engine = null;
	        }
        }
	}

    /**
     * Called when the drawing surface is destroyed; recomputes the layout.
     */
	
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		// surfaceWidth is not reset here, so the layout is rebuilt for the last known size.
		updateLayout();
		
	}
	
    /**
     * Reads the next packet without drawing it and returns the number of
     * slices it spans.
     */
    public int computeSliceCount() {
    	// With noTiming set, every packet counts as one slice and the decoder is not touched. When
    	// advanceFrame returns 0, the file is reopened and advanced once.
    	int requiredSlices = 1;
        if (!noTiming) {
        	if (SimpleDecoder.advanceFrame() == 0) {
        		if (SimpleDecoder.fileOpen) {
        			SimpleDecoder.closeStream();
        			SimpleDecoder.fileOpen = false;
        		}
        		loadVideo();
        		SimpleDecoder.advanceFrame();
        	}
	        long dts = SimpleDecoder.getTimestamp();
	        int duration = SimpleDecoder.readDuration();
	        if (lastDts < 0)
	        	lastDts = dts;
            // Slices are the gap since the end of the last packet plus this packet's duration.
            // Example: lastDts 140, dts 160 and duration 40 give 60 slices, and lastDts becomes
            // 200.
            requiredSlices = (int) (dts - lastDts) + duration;
            lastDts = dts + duration;
        }
        return requiredSlices;
    }

    public int drawFrame() {

    	VideoLiveWallpaper.decoderActive = true;

        int requiredSlices = 1;
        // Eases the offset, e.g. from 0 toward 1 with smoothing 5: 0.2, then 0.36, and so on. Once
        // within 0.001 it snaps to the target.
        float xOffsetDelta = targetXOffset - xOffset;
        if ((xOffsetDelta > 0.001) || (xOffsetDelta < -0.001)) {
        	xOffset += xOffsetDelta / offsetSmoothing;
        	updateOffsets();
            if (debug)
            	Log.v("Video Live Wallpaper", "New xOffset: " + xOffset + "->" + targetXOffset);
        } else {
        	if (xOffset != targetXOffset) {
        		xOffset = targetXOffset;
        		updateOffsets();
            	if (debug)
            		Log.v("Video Live Wallpaper", "New xOffset: " + xOffset + "->" + targetXOffset);
        	}
        }

        // This fallback count is returned when no packet is read: 40 / frameRate, e.g. 1 at
        // frameRate 40, or 0 when the rate is unknown.
        if (frameRate == 0)
        	requiredSlices = 0;
        else
        	requiredSlices = (int) (40.0 / frameRate);
        if (debug) {
	    	frameCount++;
	        if (SystemClock.uptimeMillis() - lastFpsTime >= 1000) {
	        	// Moving the window by exactly 1000 ms keeps it aligned, however late this frame
	        	// is.
	        	lastFpsTime += 1000;
	        	Log.v("Video Live Wallpaper", "FPS: " + frameCount + ", required FPS: " + (1000 / frameRate));
	        	fps = frameCount;
	        	frameCount = 0;
	        }
        }
        SurfaceHolder holder = null;
        if (glHost == null) {
            holder = engineHost.getSurfaceHolder();
        }
		Canvas c = null;
		try {
			if (SimpleDecoder.fileOpen) {
		        // When statusFlag is set, advanceFrame is skipped and the file is reopened; a zero
		        // from advanceFrame also reopens it. Either way, frames are cleared and no frame
		        // is drawn this call.
		        if (VideoProviderClient.statusFlag || (SimpleDecoder.advanceFrame() == 0)) {
		        	VideoProviderClient.statusFlag = false;
		        	if (debug)
		        		Log.v("Video Live Wallpaper", "Reopenning a video file...");
                	if (SimpleDecoder.fileOpen) {
            			SimpleDecoder.closeStream();
            			SimpleDecoder.fileOpen = false;
                	}
            		loadVideo();
		            clearFrames += 4;
		        } else {
	
	                long dts = SimpleDecoder.getTimestamp();
	                int duration = SimpleDecoder.readDuration();
		            if (lastDts < 0)
		            	lastDts = dts;
					// Same slice arithmetic as computeSliceCount, and the result also feeds
					// averageSlices.
					requiredSlices = (int) (dts - lastDts) + duration;
					lastDts = dts + duration;
		            if (averageSlices < 0)
		            	averageSlices = requiredSlices;
					averageSlices = (averageSlices * 2 / 3) + (1.0 * requiredSlices / 3);
		            if (debug)
		            	Log.v("Video Live Wallpaper", "DTS: " + dts + ", duration: " + duration + ", required slice count: " + requiredSlices);
		            SimpleDecoder.convertFrame();
					// The conversion above runs outside the lock; only the copy and drawing hold
					// frameLock, so updateLayout cannot swap the bitmap mid-frame.
					synchronized(frameLock) {
		            if (glHost != null) {
		            	// The GL host draws on its own; only the drawn flag is set here.
		            	drawn = true;
	                    if (debug)
	                    	Log.v("Video Live Wallpaper", ""+ fps + "/" + fpsFormat.format(1000.0 / averageSlices / frameRate) + " FPS");
		            } else {
		            c = holder.lockCanvas();
			        if (c != null) {
		            	// Copies the crop window into pixelBuffer; position(0) is needed because
		            	// copyPixelsFromBuffer reads from the buffer's current position.
		            	SimpleDecoder.fillFrameData(pixelBuffer, 
		            			offsetX, offsetY, offsetX + drawWidth, offsetY + drawHeight);
		                pixelBuffer.position(0);
		            	frameBitmap.copyPixelsFromBuffer(pixelBuffer);
	                	if (clearFrames > 0) {
	                		c.drawColor(Color.BLACK);
		                	clearFrames--;
	                	}
	                    if (debug) {
	                    	c.drawBitmap(frameBitmap, drawMatrix, null);
	                        String fpsMessage = ""+ fps + "/" + fpsFormat.format(1000.0 / averageSlices / frameRate) + " FPS";
                    		c.drawTextOnPath("Debug mode active", textPath, 0, 0, textPaint);
                    		c.drawTextOnPath(fpsMessage, textPath, 0, 20, textPaint);
		                    Log.v("Video Live Wallpaper", fpsMessage);
	                    } else {
	                    	c.drawBitmap(frameBitmap, drawMatrix, null);
	                    }	                    
	                }
		            }
					}
		        }
			}
		} finally {
			if (c != null)
				try {
					// The canvas is posted even if drawing threw; an IllegalArgumentException from
					// posting is only printed.
					holder.unlockCanvasAndPost(c);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
		}
	    // Cancels any queued FrameUpdater run; the caller gets the slice count for scheduling the
	    // next frame.
	    handler.removeCallbacks(frameUpdater);
        return requiredSlices;
    	
    	
    }
}
