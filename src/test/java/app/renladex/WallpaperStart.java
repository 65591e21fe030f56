/*
 * Runs the app once under Robolectric: it renders the settings activity's decor view into a
 * bitmap, then creates the wallpaper service and engine, gives the engine a display-sized surface
 * and makes it visible. The main looper is then stepped in real and virtual time until
 * MapImageDownloader reports a download, pending executor work is drained and the server stopped.
 * The frame is drawn through service.drawFrame into a bitmap and saved.
 */
package app.renladex;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=WallpaperStart`. Robolectric plays the phone: the stand-in image
 * server on 127.0.0.1 plays the image server, the settings screen opens as the wallpaper picker's
 * Settings button opens it, and the wallpaper service runs its engine until a picture has been
 * downloaded. Writes target/settings.png and target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {

	/**
	 * Quality 100 is ignored for lossless PNG; the path is relative to the working directory, so
	 * opening the stream throws if target/ doesn't exist.
	 */
	private static void save(Bitmap bitmap, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}

	@Test
	public void start() throws Exception {
		ImageServerStub server = ImageServerStub.start(0);
		AndromedaWallpaperService.imageServerUrl = server.url();
		// Under target/ rather than a temporary folder, so the downloaded image outlives the run.
		MapImageDownloader.mapImageFile = new File("target/mapImage.txt");
		MapImageDownloader.mapImageBackupFile = new File("target/mapImage2.txt");

		// setupActivity brings the activity up, so the decor view has a size to make the bitmap
		// from.
		View screen = Robolectric.setupActivity(AndromedaPreferencesActivity.class).getWindow().getDecorView();
		Bitmap settings = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(settings));
		save(settings, "target/settings.png");

		AndromedaWallpaperService service = Robolectric.setupService(AndromedaWallpaperService.class);
		int width = service.getResources().getDisplayMetrics().widthPixels;
		int height = service.getResources().getDisplayMetrics().heightPixels;
		WallpaperManager.getInstance(service).suggestDesiredDimensions(2 * width, height);
		WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
		// Each pass sleeps 100 ms of real time for the download thread and moves the looper's
		// clock on by the same, so scheduled polls run; after 300 passes, about 30 seconds, it
		// gives up.
		for (int i = 0; i < 300 && !MapImageDownloader.downloadSucceeded; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Lets a download still queued finish before the server stops.
		WallpaperRefreshTest.awaitDownloads();
		server.stop();
		if (!MapImageDownloader.downloadSucceeded) {
			throw new IllegalStateException("no picture was downloaded from " + AndromedaWallpaperService.imageServerUrl);
		}

		// The engine's surface can't be locked here, so the frame goes to a bitmap of the display's size.
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		service.drawFrame(null, 0, 0, new Paint(), new Canvas(frame), engine.handler, engine.drawRunnable);
		save(frame, "target/wallpaper.png");
	}
}
