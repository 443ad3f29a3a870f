/*
 * Ride states, each holding a fixed number that getOrdinal returns in place of the enum's own
 * position.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * States of a ride (engagement).
 */
public enum EngagementStatus {
    ENDED(0);

    private final int ordinal;

    EngagementStatus(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
