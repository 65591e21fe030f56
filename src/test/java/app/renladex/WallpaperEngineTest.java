/*
 * Robolectric tests of WallpaperEngine on a 360x640dp xxhdpi screen with native graphics, so drawn
 * frames hold real pixels that can be inspected. Setup points MapImageDownloader at files in a
 * fresh temporary folder and resets the static download, first-run and refresh flags before
 * creating the service, so no test sees files or flags left by another. The tests cover saving
 * settings through IntervalStore and reading them back, where the info text lands in a frame, and
 * when drawRunnable is reposted or dropped on the engine's handler.
 */
package app.renladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.SurfaceHolder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperEngineTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AndromedaWallpaperService service;

	@Before
	public void createService() {
		MapImageDownloader.mapImageFile = new File(folder.getRoot(), "mapImage.txt");
		MapImageDownloader.mapImageBackupFile = new File(folder.getRoot(), "mapImage2.txt");
		MapImageDownloader.downloadSucceeded = false;
		AndromedaWallpaperService.firstRun = true;
		AndromedaWallpaperService.refreshRequested = false;
		service = Robolectric.setupService(AndromedaWallpaperService.class);
	}

	@Test
	public void changedSettingsAreSavedAsOneRowAndRestoredInANewProcess() {
		// Set before any engine exists; with nothing stored yet, becoming visible must leave it as
		// it is.
		AndromedaPreferencesActivity.setRefreshInterval(600000);
		AndromedaWallpaperService.refreshRequested = false;
		WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
		engine.onVisibilityChanged(true);
		assertEquals("nothing saved yet", 600000, AndromedaPreferencesActivity.getRefreshInterval());

		// Two rounds of changed settings, each picked up when the engine becomes visible; the
		// store must still hold one row afterwards, not one per save.
		for (long interval : new long[] {3600000, 14400000}) {
			AndromedaPreferencesActivity.setRefreshInterval(interval);
			AndromedaPreferencesActivity.setLocationEnabled(false);
			AndromedaPreferencesActivity.setInfoAtBottom(true);
			engine.onVisibilityChanged(true);
		}
		IntervalStore store = new IntervalStore(service);
		store.open();
		assertEquals(1, store.getAll().size());

		// A new process: nothing of the old one is queued, and the static settings start afresh.
		service.handler.removeCallbacks(service.refreshTask);
		AndromedaWallpaperService restarted = Robolectric.setupService(AndromedaWallpaperService.class);
		// Reset after setupService so that the values asserted below can only come from the stored
		// row, read when the new engine becomes visible.
		AndromedaWallpaperService.firstRun = true;
		AndromedaPreferencesActivity.setRefreshInterval(300000);
		AndromedaWallpaperService.refreshRequested = false;
		AndromedaPreferencesActivity.setLocationEnabled(true);
		AndromedaPreferencesActivity.setInfoAtBottom(false);
		restarted.onCreateEngine().onVisibilityChanged(true);
		assertEquals(14400000, AndromedaPreferencesActivity.getRefreshInterval());
		assertFalse(AndromedaPreferencesActivity.isLocationEnabled());
		assertTrue(AndromedaPreferencesActivity.isInfoAtBottom());
	}

	/**
	 * Draws one frame straight into a display-sized bitmap through service.drawFrame, with the
	 * backup file holding a Base64 JPEG and MapDataParser's statics set by hand, so no download is
	 * involved.
	 */
	private Bitmap drawnFrame(boolean infoAtBottom, boolean locationEnabled) throws Exception {
		int width = service.getResources().getDisplayMetrics().widthPixels;
		int height = service.getResources().getDisplayMetrics().heightPixels;
		// Kept by ShadowWallpaperManager and answered to any later getDesiredMinimumWidth or
		// getDesiredMinimumHeight call.
		WallpaperManager.getInstance(service).suggestDesiredDimensions(2 * width, height);
		Files.write(MapImageDownloader.mapImageBackupFile.toPath(),
				Base64.encode(ImageServerStub.jpeg(0), Base64.DEFAULT));
		MapDataParser.level = "New South Wales";
		MapDataParser.country = "Australia";
		MapDataParser.attribution = "Stand-in imagery";
		AndromedaPreferencesActivity.setInfoAtBottom(infoAtBottom);
		AndromedaPreferencesActivity.setLocationEnabled(locationEnabled);
		WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		service.drawFrame(null, 0, 0, new Paint(), new Canvas(frame), engine.handler, engine.drawRunnable);
		return frame;
	}

	/** Counts the runs of rows in [from, to) that hold white text pixels: one run a line of text. */
	private static int textLines(Bitmap frame, int from, int to) {
		// A row belongs to a line if any pixel is exactly white; e.g. rows 10-20 and 30-40 white
		// and all others not give 2, since a line is counted where a white row follows a non-white
		// one.
		int lines = 0;
		boolean inLine = false;
		for (int y = from; y < to; y++) {
			boolean white = false;
			for (int x = 0; x < frame.getWidth() && !white; x++) {
				white = frame.getPixel(x, y) == Color.WHITE;
			}
			if (white && !inLine) {
				lines++;
			}
			inLine = white;
		}
		return lines;
	}

	@Test
	public void aFrameShowsTheImageWithItsInfoWhereChosen() throws Exception {
		Bitmap top = drawnFrame(false, true);
		int half = top.getHeight() / 2;
		// A non-black centre pixel shows the image was drawn.
		assertNotEquals(Color.BLACK, top.getPixel(top.getWidth() / 2, half));
		// With location on, the top half holds two lines of text and the bottom half none; with
		// location off one line is left, so the location gets a line of its own.
		assertEquals(2, textLines(top, 0, half));
		assertEquals(0, textLines(top, half, top.getHeight()));

		Bitmap bottom = drawnFrame(true, true);
		assertEquals(0, textLines(bottom, 0, half));
		assertEquals(2, textLines(bottom, half, bottom.getHeight()));

		Bitmap noLocation = drawnFrame(false, false);
		assertEquals(1, textLines(noLocation, 0, half));
	}

	private static long nextDelay() {
		// Time until the next queued main-looper task on the looper's clock, i.e. the delay it was
		// posted with when it is the only task pending.
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	@Test
	public void drawRunnablePollsUntilADownloadThenRedrawsAtTheIntervalAndStopsWithTheSurface() {
		WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
		// Before any download has succeeded, the runnable comes back after 1000 ms.
		engine.drawRunnable.run();
		assertEquals(1000, nextDelay());
		// Destroying the surface must remove the pending redraw.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertFalse(engine.handler.hasCallbacks(engine.drawRunnable));

		// Once a download has succeeded outside the first run, the next draw waits the full
		// refresh interval, 600000 ms here.
		AndromedaWallpaperService.firstRun = false;
		AndromedaPreferencesActivity.setRefreshInterval(600000);
		MapImageDownloader.downloadSucceeded = true;
		engine.drawRunnable.run();
		assertEquals(600000, nextDelay());
		engine.onVisibilityChanged(false);
		assertFalse(engine.handler.hasCallbacks(engine.drawRunnable));
	}

	@Test
	public void aFrameThatFailsToDrawIsRetriedInASecond() {
		// A surface whose canvas draws into a bitmap; the backup image is missing, so the frame fails.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// The proxy answers lockCanvas with the bitmap's canvas and every other SurfaceHolder call
		// with null.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		WallpaperEngine engine = new WallpaperEngine(service) {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
		MapDataParser.attribution = "Stand-in imagery";
		engine.drawFrame();
		assertTrue(engine.handler.hasCallbacks(engine.drawRunnable));
		// A failed frame is retried after 1000 ms, the same delay as the poll before a download.
		assertEquals(1000, nextDelay());
	}
}
