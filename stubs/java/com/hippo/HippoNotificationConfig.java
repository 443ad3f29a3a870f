package com.hippo;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hippo chat SDK's HippoNotificationConfig (the SDK can't be had). The app hands
 * it a chat push that arrived before the screen was up; with no chat screen here it keeps that
 * payload as the one shown. The app calls the SDK's minified name f(context, data).
 */
public class HippoNotificationConfig {

    private static Map<String, String> lastShown;

    /** Shows the pending chat notification, when there is one. */
    public static void f(Context context, Map<String, String> data) {
        if (data != null && !data.isEmpty()) {
            lastShown = new HashMap<>(data);
        }
    }

    public static Map<String, String> getLastShown() {
        return lastShown;
    }
}
