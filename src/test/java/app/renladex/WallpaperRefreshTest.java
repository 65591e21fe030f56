/*
 * Tests the refresh path against ImageServerStub on loopback: refreshTask starts a download,
 * AsyncTask runs it off the main thread, MapDataParser fills its static fields from the JSON, and
 * the image ends up Base64-encoded in the backup file. Setup points the service at the server's
 * URL, moves the image files into a temporary folder and blanks the parser's statics so that a
 * value left over can't match by chance.
 */
package app.renladex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperRefreshTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ImageServerStub server;
	private AndromedaWallpaperService service;

	@Before
	public void startServer() throws Exception {
		server = ImageServerStub.start(0);
		AndromedaWallpaperService.imageServerUrl = server.url();
		MapImageDownloader.mapImageFile = new File(folder.getRoot(), "mapImage.txt");
		MapImageDownloader.mapImageBackupFile = new File(folder.getRoot(), "mapImage2.txt");
		MapImageDownloader.downloadSucceeded = false;
		MapDataParser.lat = MapDataParser.lng = MapDataParser.level = MapDataParser.country = MapDataParser.attribution = "";
		// The delay refreshTask is expected to repost itself with after a refresh.
		AndromedaPreferencesActivity.setRefreshInterval(600000);
		service = Robolectric.setupService(AndromedaWallpaperService.class);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Waits until every download started so far has finished (AsyncTask runs them in order). */
	static void awaitDownloads() throws InterruptedException {
		// A latch queued behind the downloads on the serial executor opens only after they have
		// run; the idle afterwards delivers the results they posted to the main looper.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Fails after 30 seconds rather than hanging.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refreshDownloadsAndParsesAPlaceThenComesBackAfterTheInterval() throws Exception {
		service.refreshTask.run();
		awaitDownloads();

		assertTrue(MapImageDownloader.downloadSucceeded);
		// The server picks the place from the requested id, which the test doesn't know, so it is
		// found by the parsed latitude; if none matches, place stays -1 and the lookup below
		// throws.
		int place = -1;
		for (int i = 0; i < ImageServerStub.PLACES.length; i++) {
			if (ImageServerStub.PLACES[i][0].equals(MapDataParser.lat)) {
				place = i;
			}
		}
		String[] served = ImageServerStub.PLACES[place];
		assertEquals(served[1], MapDataParser.lng);
		// A place with a null level in PLACES must be read as an empty level.
		assertEquals(served[2] == null ? "" : served[2], MapDataParser.level);
		assertEquals(served[3], MapDataParser.country);
		assertEquals(served[4], MapDataParser.attribution);
		byte[] payload = Files.readAllBytes(MapImageDownloader.mapImageBackupFile.toPath());
		// Decoding the stored Base64 must give back the server's exact JPEG bytes.
		assertArrayEquals(ImageServerStub.jpeg(place), Base64.decode(payload, Base64.DEFAULT));

		// The refresh reposts itself after the 600000 ms interval set in setup.
		assertEquals(600000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
				- android.os.SystemClock.uptimeMillis());
		assertTrue(service.handler.hasCallbacks(service.refreshTask));
	}

	@Test
	public void offlineNothingIsRequested() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, no image file is written and the download flag stays false.
		shadowOf(cm).setActiveNetworkInfo(null);
		service.refreshTask.run();
		awaitDownloads();
		assertFalse(MapImageDownloader.mapImageFile.exists());
		assertFalse(MapImageDownloader.downloadSucceeded);
	}

	@Test
	public void aPlaceWithoutALevelIsReadWithItsCountry() throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), ImageServerStub.json(2).getBytes(StandardCharsets.UTF_8));
		// Planted so the test shows that parsing a place without a level clears it instead of
		// keeping the previous one.
		MapDataParser.level = "Previous";
		new MapDataParser(file);
		assertEquals("", MapDataParser.level);
		assertEquals("Brazil", MapDataParser.country);
		assertEquals("-62.2159", MapDataParser.lng);
		assertEquals(ImageServerStub.PLACES[2][4], MapDataParser.attribution);
	}
}
