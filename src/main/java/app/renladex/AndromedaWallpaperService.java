/*
 * Live wallpaper service that picks a random map image, fetches it in the background and paints it
 * with a random pan offset, an outlined attribution line and an optional location line.
 * WallpaperRefreshTask drives refreshes: it calls fetchWallpaperData, reposts itself on handler
 * after the interval set on the preferences screen, and rolls new panX and panY values. drawFrame
 * clears the canvas and calls drawWallpaperImage, which decodes the Base64 file named by
 * MapImageDownloader.mapImageBackupFile. It then draws text whose content comes from MapDataParser
 * fields and whose layout comes from the preference statics. loadSavedSettings and storeSettings
 * move those settings in and out of an IntervalStore.
 */
package app.renladex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class AndromedaWallpaperService extends WallpaperService {
	/**
	 * Pan fractions in [0, 1) set by WallpaperRefreshTask; 0 lines the image's left or top edge up
	 * with the screen, and values toward 1 slide it toward its right or bottom edge.
	 */
	static double panX = 0;
	static double panY = 0;
	/**
	 * Process-wide flags: WallpaperRefreshTask clears firstRun on its first run, and
	 * AndromedaPreferencesActivity.setRefreshInterval raises refreshRequested.
	 */
	public static boolean firstRun = true;
	public static boolean refreshRequested = false;
	/**
	 * When positive, loadSavedSettings uses this instead of the stored record.
	 */
	public static long savedRefreshInterval = 0;
	/**
	 * Address of the image server; each image is read from this address plus "<id>.json".
	 */
	public static String imageServerUrl = "https://www.gstatic.com/prettyearth/";
	/**
	 * Assigned only in loadSavedSettings; storeSettings depends on that having run.
	 */
	private IntervalStore database;
	/**
	 * Candidates for randomImageId; each id plus a .json suffix is appended to imageServerUrl to
	 * form a download address. The list holds 46 ids.
	 */
	private static ArrayList<String> imageIds =
			new ArrayList<String>(Arrays.asList("1003", "1004", "1006", "1007",
					"1008", "1010", "1012", "1014", "1017", "1018",
					"1019", "1021", "1022", "1023", "1024", "1026",
					"1027", "1032", "1033", "1034", "1035", "1036",
					"1037", "1038", "1039", "1040", "1041", "1046",
					"1047", "1048", "1049", "1050", "1052", "1053",
					"1054", "1055", "1056", "1057", "1063", "1064",
					"1065", "1066", "1067", "1068", "1069", "1070"));
	/**
	 * Created when the service object is constructed, so it posts to the looper of the
	 * constructing thread; refreshTask reposts itself through it.
	 */
	final Handler handler = new Handler();
	final Runnable refreshTask = new WallpaperRefreshTask(this);

	public AndromedaWallpaperService() {
	}

	/**
	 * Replaces the stored settings record by deleting the first record and inserting a new one,
	 * with each flag passed as a long. Any failure is swallowed, including database still being
	 * null because loadSavedSettings has not run. If the delete succeeds and the insert fails, the
	 * store is left without that record.
	 */
	final void storeSettings(
			long refreshInterval,
			long locationEnabled,
			long infoAtBottom)
	{
		try {
			database.deleteFirst();
			database.insertInterval(refreshInterval, locationEnabled, infoAtBottom);
		} catch (Exception ignore) {
		}
	}

	public static String randomImageId() {
		// Math.random is in [0, 1), so truncating the product gives an index from 0 to 45 for 46
		// ids; for instance 0.5 gives 23.0 and the id at index 23.
		double index = (Math.random() * imageIds.size());
		return(imageIds.get((int) index));
	}

	/**
	 * Returns 0 when nothing is usable: an empty table makes get(0) throw, which is swallowed. A
	 * positive savedRefreshInterval wins over the stored record and forces location on and info at top.
	 */
	final long loadSavedSettings() {
		long refreshInterval = 0;
		// Opens the store and keeps it in the database field for later storeSettings calls.
		database = new IntervalStore(getApplicationContext());
		try {
			database.open();
			final List<IntervalRecord> list = database.getAll();
			if (savedRefreshInterval > 0) {
				AndromedaPreferencesActivity.setLocationEnabled(true);
				AndromedaPreferencesActivity.setInfoAtBottom(false);
				refreshInterval = savedRefreshInterval;
			}
			else {
				// Only the first record is consulted; its flags are longs where 0 means false and
				// any other value true.
				if (list.get(0).getLocationEnabled() == 0) {
					// disable display of location.
					AndromedaPreferencesActivity.setLocationEnabled(false);
				}
				else {
					AndromedaPreferencesActivity.setLocationEnabled(true);
				}
				if (list.get(0).getInfoAtBottom() == 0) {
					// put info at top of screen.
					AndromedaPreferencesActivity.setInfoAtBottom(false);
				}
				else {
					// put info at bottom of screen.
					AndromedaPreferencesActivity.setInfoAtBottom(true);
				}
			      refreshInterval = list.get(0).getInterval();
			}
		}
		catch (Exception ignore) {
		}
		return refreshInterval;
	}

	/**
	 * Starts a download only when a connected network exists. Otherwise it returns quietly, and
	 * the next attempt is the one WallpaperRefreshTask has already scheduled.
	 */
	public void fetchWallpaperData() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = (activeNetwork != null)
								&& (activeNetwork.isConnected());
		if (isConnected) {
			// Each call picks a fresh random id, so two consecutive refreshes can show the same
			// image.
			String planetUrlString= imageServerUrl
									+ randomImageId()
									+ ".json";
	        MapImageDownloader mapImageDownloader = new MapImageDownloader();
	        mapImageDownloader.execute(planetUrlString);
		}
	}

	/**
	 * Paints one frame: a black background, the map image, then the attribution line and, when
	 * enabled, the location line at the top or bottom as the preference statics say. handler and
	 * drawTask are passed on to drawWallpaperImage for its retry.
	 */
	public void drawFrame(
			Bitmap mapImage,
			int width,
			int height,
			Paint paint,
			Canvas canvasToDraw,
			Handler handler,
			Runnable drawTask) {
		String attributionText;
		String locationDescription;
		float textSize = 0;
		int statusBarHeight = 0;
		// Looks up the platform's status bar height dimension; getIdentifier returns 0 when it is
		// absent, leaving statusBarHeight at 0.
		int resourceId =
				getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}

		// Clear the canvas.
		canvasToDraw.drawColor(Color.BLACK);
		// If the image cannot be read or drawn, that call schedules a retry and returns, and this
		// frame still gets its text over plain black.
		drawWallpaperImage(canvasToDraw, paint, handler, drawTask);

		// Build the info texts and determine the size of the attribution text.
		attributionText = "Google Maps " + MapDataParser.attribution;
		// Three cases: with no level the line shows "country, Lat: <lat>, Lng: <lng>"; with a
		// level but no country it is empty; otherwise it is "level, country".
		if(MapDataParser.level.isEmpty()) {
			locationDescription = MapDataParser.country
					+ ", Lat: " + MapDataParser.lat
					+ ", Lng: " + MapDataParser.lng;
		}
		else if (MapDataParser.country.isEmpty()) {
			locationDescription = "";
		}
		else {
			locationDescription = MapDataParser.level
					+ ", " + MapDataParser.country;
		}
		// Grows the text size one unit at a time until the attribution reaches four fifths of the
		// screen width or the size reaches 4/9 of the status bar height, in integer arithmetic. A
		// 1080-pixel-wide screen with a 72-pixel status bar stops at 864 pixels of text width or
		// size 32. The do-while always runs once, so the size is at least 1 even with no status
		// bar; the location line uses the same size.
		do {
			textSize = textSize + 1;
			paint.setTextSize(textSize);
		}
		while ((paint.measureText(attributionText) < (getApplicationContext()
						            .getResources().getDisplayMetrics().widthPixels * 4 / 5)) &&
				(textSize < (statusBarHeight * 4 / 9)));

		// now draw the text near the edge of the screen.
		if (AndromedaPreferencesActivity.isInfoAtBottom()) {
			// place info at bottom of screen.
			paint.setColor(Color.BLACK);
			// Four black copies offset by one pixel diagonally each way, then a white copy drawn
			// last on top, give the text a dark outline. The baseline sits 1% of the height above
			// the bottom: on a 2000-pixel-tall screen y is 2000 - 20 = 1980, and x is 1% of the
			// width.
			canvasToDraw.drawText(
					attributionText,
					(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) - 1,
					(getApplicationContext().getResources().getDisplayMetrics().heightPixels -
							(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100)) - 1,
					paint);
			canvasToDraw.drawText(
					attributionText,
					(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) + 1,
					(getApplicationContext().getResources().getDisplayMetrics().heightPixels -
							(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100)) + 1,
					paint);
			canvasToDraw.drawText(
					attributionText,
					(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) + 1,
					(getApplicationContext().getResources().getDisplayMetrics().heightPixels -
							(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100)) - 1,
					paint);
			canvasToDraw.drawText(
					attributionText,
					(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) - 1,
					(getApplicationContext().getResources().getDisplayMetrics().heightPixels -
							(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100)) + 1,
					paint);
			// The location line sits 2 × textSize - 10 above the attribution; with size 32 that
			// puts it at 1980 - 54 = 1926.
			if (AndromedaPreferencesActivity.isLocationEnabled()) {
				// Doodads and drop shadows never go out of style.
				canvasToDraw.drawText(
						locationDescription,
						(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) - 1,
						(getApplicationContext().getResources().getDisplayMetrics().heightPixels -
								(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100)) - 1 - (2 * paint.getTextSize()) + 10,
						paint);
				canvasToDraw.drawText(
						locationDescription,
						(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) + 1,
						(getApplicationContext().getResources().getDisplayMetrics().heightPixels -
								(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100)) + 1 - (2 * paint.getTextSize()) + 10,
						paint);
				canvasToDraw.drawText(
						locationDescription,
						(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) + 1,
						(getApplicationContext().getResources().getDisplayMetrics().heightPixels -
								(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100)) - 1 - (2 * paint.getTextSize()) + 10,
						paint);

				canvasToDraw.drawText(
						locationDescription,
						(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) - 1,
						(getApplicationContext().getResources().getDisplayMetrics().heightPixels -
								(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100)) + 1 - (2 * paint.getTextSize()) + 10,
						paint);
			}
			paint.setColor(Color.WHITE);
			canvasToDraw.drawText(
					attributionText,
					(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100),
					(getApplicationContext().getResources().getDisplayMetrics().heightPixels -
							(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100)),
					paint);
			if (AndromedaPreferencesActivity.isLocationEnabled()) {
				canvasToDraw.drawText(
						locationDescription,
						(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100),
						(getApplicationContext().getResources().getDisplayMetrics().heightPixels -
								(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100)) - (2 * paint.getTextSize()) + 10,
						paint);
			}
		} // bottom info placement.
		else {
			// place info text at top of screen.
			paint.setColor(Color.BLACK);
			// At the top, baselines are pushed down past the status bar. The attribution sits at
			// height/100 + 10 + statusBarHeight, e.g. 20 + 10 + 72 = 102 on a 2000-pixel screen
			// with a 72-pixel bar, with the same four-offset outline.
			canvasToDraw.drawText(
					attributionText,
					(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) - 1,
					(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100) - 1 + 10 + statusBarHeight,
					paint);
			canvasToDraw.drawText(
					attributionText,
					(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) + 1,
					(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100) + 1 + 10 + statusBarHeight,
					paint);
			canvasToDraw.drawText(
					attributionText,
					(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) + 1,
					(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100) - 1 + 10 + statusBarHeight,
					paint);
			canvasToDraw.drawText(
					attributionText,
					(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) - 1,
					(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100) + 1 + 10 + statusBarHeight,
					paint);
			// The location line goes below the attribution at height/100 + 2 × textSize +
			// statusBarHeight; with size 32 that is 20 + 64 + 72 = 156.
			if (AndromedaPreferencesActivity.isLocationEnabled()) {
				// Doodads and drop shadows never go out of style.
				canvasToDraw.drawText(
						locationDescription,
						(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) - 1,
						(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100) - 1 + (2 * paint.getTextSize()) + statusBarHeight,
						paint);
				canvasToDraw.drawText(
						locationDescription,
						(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) + 1,
						(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100) + 1 + (2 * paint.getTextSize()) + statusBarHeight,
						paint);
				canvasToDraw.drawText(
						locationDescription,
						(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) + 1,
						(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100) - 1 + (2 * paint.getTextSize()) + statusBarHeight,
						paint);
				canvasToDraw.drawText(
						locationDescription,
						(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100) - 1,
						(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100) + 1 + (2 * paint.getTextSize()) + statusBarHeight,
						paint);
			}
			paint.setColor(Color.WHITE);
			canvasToDraw.drawText(
					attributionText,
					(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100),
					(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100) + 10 + statusBarHeight,
					paint);
			if (AndromedaPreferencesActivity.isLocationEnabled()) {
				canvasToDraw.drawText(
						locationDescription,
						(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100),
						(getApplicationContext().getResources().getDisplayMetrics().heightPixels / 100) + (2 * paint.getTextSize()) + statusBarHeight,
						paint);
			}
		}
	}

	/**
	 * Reads the whole image file one byte at a time, Base64-decodes it, turns the bytes into a
	 * bitmap and draws it panned. A read or decode failure closes the stream, posts drawTask on
	 * handler after 1000 ms and returns without drawing. The same retry runs if scaling or drawing
	 * throws, which includes a null bitmap when the bytes are not a decodable image.
	 */
	public void drawWallpaperImage(
			Canvas canvas,
			Paint paint,
			Handler handler,
			Runnable drawTask) {
		byte[] decodedBitmap;
		InputStream inputStream = null;

		try {
	        inputStream =
                new FileInputStream(MapImageDownloader.mapImageBackupFile);
	        BufferedInputStream bufferedInputStream =
                new BufferedInputStream(inputStream);
	        // 64 is only the starting capacity; append enlarges the buffer as more bytes arrive.
	        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(64);

	        int current = 0;
	        while((current = bufferedInputStream.read()) != -1) {
	            byteArrayBuffer.append((byte) current);
	        }
	        decodedBitmap = Base64.decode(byteArrayBuffer.toByteArray(), Base64.DEFAULT);
	        inputStream.close();
	        bufferedInputStream.close();
		}
		catch(Exception e)
		{
			// something broke. try again later.
			try { if (inputStream != null) inputStream.close(); } catch (Exception closeFailure) { }
			handler.postDelayed(drawTask, 1000);
			return;
		}
		Bitmap theMapImage =
			BitmapFactory.decodeByteArray(decodedBitmap, 0, decodedBitmap.length);

		// draw the bitmap to the canvas, scaled to the desired wallpaper size.
		try {
			// determine the size the bitmap is scaled to.
			float scaledHeight =
					theMapImage.getHeight() * (getWallpaperDesiredMinimumWidth()*1.5f) / theMapImage.getWidth();
			float scaledWidth =
					theMapImage.getWidth() * (getWallpaperDesiredMinimumHeight()*1.5f) / theMapImage.getHeight();
			// The final false selects unfiltered scaling; the float sizes are truncated to whole
			// pixels.
			Bitmap scaledImage = Bitmap.createScaledBitmap(
					theMapImage,
					(int)scaledWidth,
					(int)scaledHeight,
					false);

			// Get the size of the actual screen.
			int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			// The pan moves the image left and up by a fraction of how far it overhangs the
			// screen: a 5760-pixel-wide scaled image on a 1080-pixel screen with panX 0.5 is drawn
			// at x = -(0.5 × 4680) = -2340.
			int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

			// Draw the map to the canvas, offset by the pan position.
			canvas.drawBitmap(scaledImage,
					-(float) (panX * (scaledImage.getWidth() - screenWidth)),
					-(float) (panY * (scaledImage.getHeight() - screenHeight)),
					paint);
		}
		catch(Exception e) {
			handler.postDelayed(drawTask, 1000);
			return;
		} // image drawing failed.
	} // drawWallpaperImage

	@Override
	public Engine onCreateEngine()
	{
		return new WallpaperEngine(this);
	}

} // Andromeda Wallpaper Service class
