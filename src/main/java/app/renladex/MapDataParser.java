/*
 * Pulls a fixed set of values out of the downloaded map text in one byte-by-byte pass, and writes
 * the image's base64 payload to the backup file. Results land in public static fields, so
 * constructing the object is the whole call. WallpaperEngine tests attribution for emptiness to
 * decide whether to parse again. Keys must appear in this order: lat, lng, level, country,
 * attribution, then the base64 marker, and each stage starts only after the previous one finishes.
 * Any exception is swallowed.
 */
package app.renladex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.util.ByteArrayBuffer;

public class MapDataParser {

	/**
	 * Each of these stays empty until a parse closes its value, and otherwise keeps the value from
	 * the last parse that reached it.
	 */
	public static String attribution = "";
	public static String lat = "";
	public static String lng = "";
	public static String country = "";
	public static String level = "";

	// Reads the fields out of the downloaded map data in a fixed order and
	// writes the base64 image payload to the backup file
	public MapDataParser(File mapDataFile) {

		try {
			// Characters to skip between a key and its value
			int nInAttribution = 3;
			int nInLat = 2;
			int nInLon = 2;
			int nInCountry = 3;
			int nInLevel = 3;
			int nInBase64Length = 7;

			boolean bLatFound = false;
			boolean bLatFinished = false;
			boolean bLonFound = false;
			boolean bLonFinished = false;
			boolean bLevelFound = false;
			boolean bLevelFinished = false;
			boolean bCountryFound = false;
			boolean bCountryFinished = false;
			boolean bAttributionFound = false;
			boolean bAttributionFinished = false;
			boolean bBase64Found = false;

			// Sliding window over the last characters read, used to spot keys
			StringBuilder keyWindow = new StringBuilder();

			FileInputStream mapDataFis;
			mapDataFis = new FileInputStream(mapDataFile);
			BufferedInputStream mapDataBis = new BufferedInputStream(mapDataFis);
			ByteArrayBuffer attributionBaf = new ByteArrayBuffer(64);
			ByteArrayBuffer base64Baf = new ByteArrayBuffer(64);
			ByteArrayBuffer latBaf = new ByteArrayBuffer(64);
			ByteArrayBuffer lonBaf = new ByteArrayBuffer(64);
			ByteArrayBuffer countryBaf = new ByteArrayBuffer(64);
			ByteArrayBuffer levelBaf = new ByteArrayBuffer(64);
			FileOutputStream backupFos = new FileOutputStream(MapImageDownloader.mapImageBackupFile);
			int current = 0;

			while ((current = mapDataBis.read()) != -1) {

				byte tempByte = (byte) current;

				if (bLatFinished == false) {
					if (bLatFound == true) {
						if (nInLat > 0) {
							nInLat--;
						} else {
							if (tempByte != (byte)44)
								latBaf.append(tempByte);
							else {
								bLatFinished = true;
								lat = new String(latBaf.toByteArray(), "UTF-8");
								// Keeps only the last char read, so the next key search starts
								// from a short window.
								keyWindow.delete(0, keyWindow.length() - 1);
							}
						}
					} else {
						keyWindow.append((char)tempByte);
						if ("lat".equals(keyWindow.toString()))
							bLatFound = true;
						if (keyWindow.length() == "lat".length())
							keyWindow.deleteCharAt(0);
					}
				} else if (bLonFinished == false) {
					if (bLonFound == true) {
						if (nInLon > 0) {
							nInLon--;
						} else {
							if (tempByte != (byte)44)
								lonBaf.append(tempByte);
							else {
								bLonFinished = true;
								lng = new String(lonBaf.toByteArray(), "UTF-8");
								keyWindow.delete(0, keyWindow.length() - 1);
							}
						}
					} else {
						keyWindow.append((char)tempByte);
						if ("lng".equals(keyWindow.toString()))
							bLonFound = true;
						if (keyWindow.length() == "lng".length())
							keyWindow.deleteCharAt(0);
					}
				} else if (bLevelFinished == false) {
					if (bLevelFound == true) {
						if (nInLevel > 0) {
							nInLevel--;
						} else {
							// Byte 34 is a double quote, which closes the level text. The three
							// skipped bytes sit between evel_1 and the value.
							if (tempByte != (byte)34)
								levelBaf.append(tempByte);
							else {
								bLevelFinished = true;
								level = new String(levelBaf.toByteArray(), "UTF-8");
								keyWindow.delete(0, keyWindow.length() - 1);
							}
						}
					} else {
						keyWindow.append((char)tempByte);
						if ("evel_1".equals(keyWindow.toString()))
							bLevelFound = true;
						// If countr appears before evel_1, level is taken as absent and left
						// empty. The window is then trimmed to ountr, so the next byte y completes
						// ountry in the country stage and the key is not lost.
						if (keyWindow.toString().equals("countr"))
							{
							bLevelFinished = true;
							level = "";
							}
						if (keyWindow.length() == "countr".length())
							keyWindow.deleteCharAt(0);
					}
				} else if (bCountryFinished == false) {
					if (bCountryFound == true) {
						if (nInCountry > 0) {
							nInCountry--;
						} else {
							if (tempByte != (byte)34)
								countryBaf.append(tempByte);
							else {
								bCountryFinished = true;
								country = new String(countryBaf.toByteArray(), "UTF-8");
								keyWindow.delete(0, keyWindow.length() - 1);
							}
						}
					} else {
						keyWindow.append((char)tempByte);
						if ("ountry".equals(keyWindow.toString()))
							bCountryFound = true;
						if (keyWindow.length() == "ountry".length())
							keyWindow.deleteCharAt(0);
					}
				} else if (bAttributionFinished == false) {
					if (bAttributionFound == true) {
						if (nInAttribution > 0) {
							nInAttribution--;
						} else {
							if (tempByte != (byte)34)
								attributionBaf.append(tempByte);
							else {
								bAttributionFinished = true;
								attribution = new String(attributionBaf.toByteArray(), "UTF-8");
								keyWindow.delete(0, keyWindow.length() - 1);
							}
						}
					} else {
						keyWindow.append((char)tempByte);
						if ("attribution".equals(keyWindow.toString()))
							bAttributionFound = true;
						if (keyWindow.length() == "attribution".length())
							keyWindow.deleteCharAt(0);
					}
				} else if (bBase64Found == true) {

					// After the marker, every remaining byte is kept as payload, except double
					// quotes (34) and closing braces (125), up to the end of the stream.
					if (tempByte != (byte)34 && tempByte != (byte)125)
						base64Baf.append(tempByte);
				} else {
					keyWindow.append((char)tempByte);
					if ("base64,".equals(keyWindow.toString()))
						bBase64Found = true;
					// nInBase64Length equals the length of base64, with its comma, so here it acts
					// as the window size and not as a skip count.
					if (keyWindow.length() == nInBase64Length)
						keyWindow.deleteCharAt(0);
				}
			}

			// The backup file is written even when no marker was found, and in that case it
			// becomes empty.
			backupFos.write(base64Baf.toByteArray());
			backupFos.close();
			mapDataBis.close();
		} catch (Exception e) {
		}
	}
}
