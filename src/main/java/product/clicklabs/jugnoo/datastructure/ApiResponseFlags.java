package product.clicklabs.jugnoo.datastructure;

/**
 * The flag values the server puts in its answers (from 1, so an answer without a flag is no success).
 */
public enum ApiResponseFlags {
    ACTION_COMPLETE(1),
    ACTION_FAILED(2),
    RIDE_ACCEPTED(3),
    RIDE_ARRIVED(4),
    RIDE_STARTED(5),
    RIDE_ENDED(6),
    DRIVER_LOCATION(7),
    RIDE_PATH_INFO_SUCCESS(8),
    INVALID_ACCESS_TOKEN(9),
    SHOW_ERROR_MESSAGE(10);

    private final int ordinal;

    ApiResponseFlags(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
