package product.clicklabs.jugnoo;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's push notifications.
 */
public class GCMIntentService {

	/** Removes every notification of the app from the status bar. */
	public static void clearNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}
}
