package product.clicklabs.jugnoo.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app's texts are shown in.
 */
public class LocaleHelper {

    public static final String SELECTED_LANGUAGE = "selected_language";

    /** The saved language code, or the device's language when none was chosen. */
    public static String getLanguage(Context context) {
        return Prefs.with(context).getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }
}
