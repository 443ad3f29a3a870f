package com.hippo;

import android.app.Activity;

/**
 * Stand-in for the Hippo chat SDK's HippoConfig (the SDK can't be had). There is no chat server
 * here: it keeps the last chat the app opened, by unique id or the general support chat, so the
 * app's own flow can run and be checked. The app calls the SDK's minified names (R() for
 * getInstance, q0 to open a chat by unique id, o0 to open the support chat), kept here.
 */
public class HippoConfig {

    private static HippoConfig instance;

    private ChatByUniqueIdAttributes lastChat;
    private String lastSupportTitle;

    /** getInstance() */
    public static synchronized HippoConfig R() {
        if (instance == null) {
            instance = new HippoConfig();
        }
        return instance;
    }

    /** Opens the chat of the given channel. */
    public void q0(ChatByUniqueIdAttributes attributes) {
        lastChat = attributes;
    }

    /** Opens the general support chat with the given title. */
    public void o0(Activity activity, String title) {
        lastSupportTitle = title;
    }

    public ChatByUniqueIdAttributes getLastChat() {
        return lastChat;
    }

    public String getLastSupportTitle() {
        return lastSupportTitle;
    }
}
