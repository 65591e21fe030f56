/*
 * Plain holder for one stored settings row, filled through setters and read through getters named
 * differently (setLocDisp pairs with getLocationEnabled, setInfoPos with getInfoAtBottom).
 */
package app.renladex;

/**
 * One row of the interval table: the refresh interval in milliseconds, the location-display flag
 * and the info-position flag (0 means off or top, any other number on or bottom).
 */
public class IntervalRecord {
	private long id;
	private int interval;
	private long locDisp;
	private long infoPos;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setLocDisp(long locDisp) {
		this.locDisp = locDisp;
	}

	public void setInfoPos(long infoPos) {
		this.infoPos = infoPos;
	}

	/**
	 * Widened from the int field, so only int-range millisecond values survive a round trip.
	 */
	public long getInterval() {
		return interval;
	}

	public long getLocationEnabled() {
		return locDisp;
	}

	public long getInfoAtBottom() {
		return infoPos;
	}
}
