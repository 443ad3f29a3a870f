package product.clicklabs.jugnoo.utils;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

/**
 * The Facebook session of the user who signed in with Facebook.
 */
public class FacebookLoginHelper {

    /** Forgets the Facebook token and profile, so the next sign-in asks again. */
    public static void logoutFacebook() {
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
    }

    /** Called when the home screen goes; the helper keeps no screen or callback to let go of. */
    public static void release() {
    }
}
