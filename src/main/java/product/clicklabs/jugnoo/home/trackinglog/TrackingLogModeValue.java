package product.clicklabs.jugnoo.home.trackinglog;

/**
 * The kind of a row in the local tracking log: where the driver marker was reset to, moved by an
 * animation, or placed from a live update.
 */
public enum TrackingLogModeValue {
	RESET(0),
	MOVE(1),
	LIVE(2);

	private final int ordinal;

	TrackingLogModeValue(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
