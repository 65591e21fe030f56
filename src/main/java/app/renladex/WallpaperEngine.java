/*
 * Runs one live-wallpaper surface. A self-rescheduling DrawRunnable on this engine's handler
 * redraws the canvas, and the actual painting is delegated to the owning service. The surface and
 * visibility callbacks first store settings when a refresh was requested. On the service's first
 * run they load saved settings, draw once and start the service's refreshTask. Both callbacks then
 * either start the draw loop or poll every second until the download flag turns true.
 */
package app.renladex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

// Engine class

class WallpaperEngine extends WallpaperService.Engine {
	
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that constructs
	 * the engine.
	 */
	public final Handler handler = new Handler();
	/**
	 * Passing this engine lets the runnable reach handler and drawFrame, and it reposts itself
	 * through that same handler.
	 */
	public final Runnable drawRunnable = new DrawRunnable(this);
	private Paint paint = new Paint();
	int screenWidth;
	int screenHeight;

	Bitmap bitmap;
	Bitmap mapBitmap;

	// Screen dimensions
	private int width;
	private int height;

	public int scale = 5;
	public int offsetX = 0;
	public int offsetY = 0;
	private boolean visible = true;
	final AndromedaWallpaperService associatedService;

	public WallpaperEngine(AndromedaWallpaperService wallpaperService) {

		wallpaperService.super();
		associatedService = wallpaperService;
		screenWidth = associatedService.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		screenHeight = associatedService.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		width = associatedService.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		height = associatedService.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		PreferenceManager.getDefaultSharedPreferences(associatedService);
		// mapBitmap has not been assigned yet at this point, so bitmap starts as null.
		bitmap = mapBitmap;
	}

	public void drawFrame() {
		
		// An empty attribution means no parse has produced one yet, so the saved map file is
		// parsed again before drawing.
		if (MapDataParser.attribution.isEmpty()) {
			new MapDataParser(MapImageDownloader.mapImageFile);
		}
		
		// Cancel any pending redraw before drawing, so that a retry queued by this frame stays.
		handler.removeCallbacks(drawRunnable);
		final SurfaceHolder holder = getSurfaceHolder();
		Canvas c = null;
		try {
			c = holder.lockCanvas();
			if (c != null) {
				associatedService.drawFrame(bitmap,0,0,paint,c,handler,drawRunnable);
			}
		} catch(Exception e){
			// Any failure while locking or drawing is retried one second later.
			handler.postDelayed(drawRunnable, 1000);
		} finally {
			// Only a canvas that was locked is posted back, and any error from unlocking is
			// ignored.
			if (c != null)
				try {holder.unlockCanvasAndPost(c);} catch (Exception e) { };
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (AndromedaWallpaperService.refreshRequested) {
			// The preference booleans are stored as 1 or 0: location enabled gives locDisp 1, and
			// info at the bottom gives infoPos 1.
			long locDisp = 1L;
			if (!AndromedaPreferencesActivity.isLocationEnabled())
				locDisp = 0L;
			long infoPos = 1L;
			if (!AndromedaPreferencesActivity.isInfoAtBottom())
				infoPos = 0L;
			associatedService.storeSettings(AndromedaPreferencesActivity.getRefreshInterval(), locDisp, infoPos);
			AndromedaWallpaperService.refreshRequested = false;
		}

		if (AndromedaWallpaperService.firstRun) {
			long loadedInterval = associatedService.loadSavedSettings();
			// A loaded interval of zero is taken to mean nothing was saved, so the current refresh
			// interval is kept.
			if (loadedInterval != 0L) {
				AndromedaPreferencesActivity.setRefreshInterval(loadedInterval);
			}
			drawFrame();
			associatedService.handler.post(associatedService.refreshTask);
			// Cleared after refreshTask is started, so the loading, first draw and task start
			// happen only once, whichever callback runs first.
			AndromedaWallpaperService.firstRun = false;
		}
		this.width = width;
		this.height = height;
		super.onSurfaceChanged(holder, format, width, height);
		if (!MapImageDownloader.downloadSucceeded) {
			handler.postDelayed(drawRunnable, 1000);
		} else {
			drawFrame();
			if (AndromedaWallpaperService.savedRefreshInterval > 0L)
				handler.postDelayed(drawRunnable, AndromedaWallpaperService.savedRefreshInterval);
		}
		// savedRefreshInterval is a one-shot delay in milliseconds. Clearing it here stops it from
		// being applied again on the next change.
		if (AndromedaWallpaperService.savedRefreshInterval > 0L)
			AndromedaWallpaperService.savedRefreshInterval = 0L;
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		visible = false;
		handler.removeCallbacks(drawRunnable);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (AndromedaWallpaperService.refreshRequested) {
			long locDisp = 1L;
			if (!AndromedaPreferencesActivity.isLocationEnabled())
				locDisp = 0L;
			long infoPos = 1L;
			if (!AndromedaPreferencesActivity.isInfoAtBottom())
				infoPos = 0L;
			associatedService.storeSettings(AndromedaPreferencesActivity.getRefreshInterval(), locDisp, infoPos);
			AndromedaWallpaperService.refreshRequested = false;
		}

		if (AndromedaWallpaperService.firstRun) {
			long loadedInterval = associatedService.loadSavedSettings();
			if (loadedInterval != 0L) {
				AndromedaPreferencesActivity.setRefreshInterval(loadedInterval);
			}
			drawFrame();
			associatedService.handler.post(associatedService.refreshTask);
			AndromedaWallpaperService.firstRun = false;
		}
		this.visible = visible;
		if (visible) {
			if (!MapImageDownloader.downloadSucceeded) {
				handler.postDelayed(drawRunnable, 1000);
			} else {
				drawFrame();
				// Posting at once makes DrawRunnable draw again and then reschedule itself at the
				// refresh interval.
				handler.post(drawRunnable);
			}
		} else {
			drawFrame();
			if (AndromedaWallpaperService.savedRefreshInterval > 0L)
				handler.postDelayed(drawRunnable, AndromedaWallpaperService.savedRefreshInterval);
			// Removes every pending drawRunnable, including one just posted above, so no redraw
			// stays queued while the wallpaper is hidden.
			handler.removeCallbacks(drawRunnable);
		}
		if (AndromedaWallpaperService.savedRefreshInterval > 0L)
			AndromedaWallpaperService.savedRefreshInterval = 0L;
	}
}
