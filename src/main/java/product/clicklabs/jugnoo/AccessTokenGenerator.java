package product.clicklabs.jugnoo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * Keeps the session's access token in the "myPref" preferences, which logout clears.
 */
public class AccessTokenGenerator {

	public static final String SHARED_PREF_NAME = "myPref";
	private static final String SP_ACCESS_TOKEN = "access_token";
	private static final String SP_USER_ID = "user_id";

	/** The saved access token and the user id it belongs to; both "" when none is saved. */
	public static Pair<String, String> getAccessTokenPair(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, 0);
		return new Pair<>(pref.getString(SP_ACCESS_TOKEN, ""), pref.getString(SP_USER_ID, ""));
	}

	public static void saveAccessToken(Context context, String accessToken, String userId) {
		context.getSharedPreferences(SHARED_PREF_NAME, 0).edit()
				.putString(SP_ACCESS_TOKEN, accessToken)
				.putString(SP_USER_ID, userId)
				.apply();
	}

	public static void clearAccessToken(Context context) {
		context.getSharedPreferences(SHARED_PREF_NAME, 0).edit()
				.remove(SP_ACCESS_TOKEN)
				.remove(SP_USER_ID)
				.apply();
	}
}
