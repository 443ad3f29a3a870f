package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.os.Bundle;

import com.catride.customer.R;

import product.clicklabs.jugnoo.utils.Log;

/**
 * Reads what a UPI app answered to a ride payment (the "response" extra, such as
 * "txnId=..&responseCode=00&Status=SUCCESS&txnRef=..") and tells the screen the outcome as a
 * message; the ride state is then checked again with the server.
 */
public class LogUpiResponse {

	public interface LogUpiCallback {
		void onComplete(String message);
	}

	public static class UpiResponseHandler {

		public static void logResponse(Activity activity, String engagementId, String driverId, Bundle extras, LogUpiCallback callback) {
			String response = extras == null ? null : extras.getString("response");
			String status = "";
			if (response != null) {
				for (String part : response.split("&")) {
					String[] pair = part.split("=", 2);
					if (pair.length == 2 && pair[0].equalsIgnoreCase("Status")) {
						status = pair[1];
					}
				}
			}
			Log.i("LogUpiResponse", "engagement_id=" + engagementId + ", driver_id=" + driverId + ", response=" + response);
			String message;
			if ("SUCCESS".equalsIgnoreCase(status)) {
				message = activity.getString(R.string.upi_payment_successful);
			} else if ("SUBMITTED".equalsIgnoreCase(status)) {
				message = activity.getString(R.string.upi_payment_pending);
			} else {
				message = activity.getString(R.string.upi_payment_failed);
			}
			if (callback != null) {
				callback.onComplete(message);
			}
		}
	}
}
