/*
 * Stores the suggested size as given, with no check of the SET_WALLPAPER_HINTS permission that
 * WallpaperManager requires.
 */
package app.renladex;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's wallpaper service under Robolectric, registered in
 * robolectric.properties in place of Robolectric's own shadow (which fails at SDK 35). Like the
 * system service, it keeps the size a launcher suggests and answers it to every context.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
	private static int desiredWidth;
	private static int desiredHeight;

	@Implementation
	protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
		desiredWidth = minimumWidth;
		desiredHeight = minimumHeight;
	}

	@Implementation
	protected int getDesiredMinimumWidth() {
		return desiredWidth;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return desiredHeight;
	}
}
