package product.clicklabs.jugnoo;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The app's push notifications: the push service that Firebase Cloud Messaging hands each push to.
 * A ride's promo goes to the home screen's scratch card; any other push is handed on to the screens
 * as the local broadcast "fatafat-cart-broadcast" with the push's flag and fields. A chat message is
 * first counted into the stored chat count ("chat_count") that the chat badge shows.
 */
public class GCMIntentService extends FirebaseMessagingService {

	/** The fields that the screens read as numbers; every other field is handed on as text. */
	private static final List<String> NUMBER_FIELDS = Arrays.asList("flag", "open_type", "deepindex", "post_id",
			"restaurant_id", "feedback_id", "job_id", "is_feedback_pending", "order_status", "order_id", "close_tracking",
			"payment_preference", "preferred_payment_mode");

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Map<String, String> data = remoteMessage.getData();
		if (String.valueOf(PushFlags.RIDE_PROMO.getOrdinal()).equals(data.get("flag"))) {
			if (HomeActivity.appInterruptHandler != null) {
				HomeActivity.appInterruptHandler.onPromoReceived(data.get("engagement_id"), new Gson().fromJson(data.get("promo"), Promo.class));
			}
			return;
		}
		if (String.valueOf(PushFlags.CHAT_MESSAGE.getOrdinal()).equals(data.get("flag"))) {
			Prefs.with(this).save("chat_count", Prefs.with(this).getInt("chat_count", 0) + 1);
		}
		Intent intent = new Intent("fatafat-cart-broadcast");
		for (Map.Entry<String, String> field : data.entrySet()) {
			if (NUMBER_FIELDS.contains(field.getKey())) {
				intent.putExtra(field.getKey(), Integer.parseInt(field.getValue()));
			} else {
				intent.putExtra(field.getKey(), field.getValue());
			}
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/** Removes every notification of the app from the status bar. */
	public static void clearNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}
}
