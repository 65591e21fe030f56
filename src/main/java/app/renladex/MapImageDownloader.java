/*
 * Fetches map data in the background, saves each response to mapImageFile, then runs MapDataParser
 * on that file to refresh the static parsed fields and the backup payload. downloadSucceeded is
 * the static flag the draw loop polls before drawing. onPostExecute hands the joined response text
 * to onMapDownloaded, which is empty here and can be overridden.
 */
package app.renladex;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class MapImageDownloader extends AsyncTask<String, Void, String> {

	public static final File storageDir = new File("/sdcard/Eyes on Earth/");

	public static File mapImageFile = new File(storageDir, "mapImage.txt");
	public static File mapImageBackupFile = new File(storageDir, "mapImage2.txt");
	public static boolean downloadSucceeded = false;

	protected String downloadMap(String... mapUrls) {
		String urlResult = "";
		if(!storageDir.exists()){
			storageDir.mkdirs();
		}
		// Each URL resets downloadSucceeded before fetching, so the flag reports only the last
		// URL's outcome. mapImageFile holds the last response that was fully written.
		for (String mapUrl : mapUrls) {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(mapUrl);				
			try { 
				downloadSucceeded = false;
				HttpResponse responseGet = client.execute(get);
				HttpEntity resEntityGet = responseGet.getEntity();
				InputStream in = resEntityGet.getContent();
				BufferedInputStream bis = new BufferedInputStream(in);
				ByteArrayBuffer baf = new ByteArrayBuffer(64);
				int current = 0;
				while((current = bis.read()) != -1){
					baf.append((byte)current);
				}   
				FileOutputStream fos = new FileOutputStream(mapImageFile);
				fos.write(baf.toByteArray());
				fos.close();
				downloadSucceeded = true;
				BufferedReader buffResult = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(baf.toByteArray())));						
				String buffResultString="";
				// readLine drops line breaks, so the returned text is every response line, from
				// all URLs, joined with nothing in between.
				while((buffResultString = buffResult.readLine()) != null){
					urlResult+=buffResultString;
				}
			} catch (Exception e) {
				e.printStackTrace();
				downloadSucceeded = false;
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

		// Runs even when every download failed, and then parses whatever mapImageFile already
		// holds.
		new MapDataParser(mapImageFile);

		return urlResult;
	}

	protected void onMapDownloaded(String mapData) {
	}

	@Override
	protected String doInBackground(String... mapUrls) {
		return downloadMap(mapUrls);
	}

	@Override
	protected void onPostExecute(String result) {
		onMapDownloaded(result);
	}
}
