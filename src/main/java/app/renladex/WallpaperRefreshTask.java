/*
 * Repeating refresh job: it starts an image fetch, reposts itself on the service handler after the
 * current refresh interval (300000 ms for five minutes), and rolls new random pan fractions.
 */
package app.renladex;

class WallpaperRefreshTask implements Runnable {
	final AndromedaWallpaperService service;

	WallpaperRefreshTask(
			AndromedaWallpaperService service)
	{
		this.service = service;
	}

	public void run()
	{
		service.fetchWallpaperData();
		service.handler.postDelayed(service.refreshTask, AndromedaPreferencesActivity.getRefreshInterval());
        AndromedaWallpaperService.firstRun = false;
        AndromedaWallpaperService.panY = Math.random();
        AndromedaWallpaperService.panX = Math.random();
    }
}
