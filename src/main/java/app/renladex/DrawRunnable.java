/*
 * Drives the engine's redraw loop: until the map download succeeds it retries every second, then
 * it draws a frame and reschedules at the refresh interval.
 */
package app.renladex;

class DrawRunnable implements Runnable {
	final WallpaperEngine wallpaperEngine;

	DrawRunnable(WallpaperEngine passedEngine) {
		wallpaperEngine = passedEngine;
	}

	@Override
	public void run() {
		if (!MapImageDownloader.downloadSucceeded) {
			wallpaperEngine.handler.postDelayed(wallpaperEngine.drawRunnable, 1000);
		} else {
			wallpaperEngine.drawFrame();
			wallpaperEngine.handler.postDelayed(wallpaperEngine.drawRunnable, AndromedaPreferencesActivity.getRefreshInterval());
		}
	}
}
