package product.clicklabs.jugnoo.utils;

/**
 * The app's logger: hands every line to android.util.Log, so it can be silenced in one place.
 */
public class Log {

    public static boolean enabled = true;

    public static void d(String tag, String message) {
        if (enabled) android.util.Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (enabled) android.util.Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (enabled) android.util.Log.e(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        if (enabled) android.util.Log.v(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        if (enabled) android.util.Log.w(tag, String.valueOf(message));
    }
}
