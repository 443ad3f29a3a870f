/*
 * Builds plain-text send intents for the referral invite, either aimed at one package or wrapped
 * in a chooser. The invite text is computed lazily by getShareText and cached in a static field
 * that both share methods use.
 */
package product.clicklabs.jugnoo.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.catride.customer.R;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Shares the rider's referral invite, on WhatsApp or through any app. The invite text is taken
 * from the ride data once and kept until resetState.
 */
public class ReferralActions {

	private static String shareText;

	/**
	 * Clearing the cache makes the next share read the ride data again.
	 */
	public static void resetState(Context context) {
		shareText = null;
	}

	private static String getShareText(Activity activity) {
		if (shareText == null) {
			// Falls back to the bundled string when there is no ride data or when its referral
			// text is null or empty. Once the text is cached, later changes to the ride data are
			// not seen until resetState.
			shareText = Data.autoData != null && !TextUtils.isEmpty(Data.autoData.getReferralText())
					? Data.autoData.getReferralText() : activity.getString(R.string.referral_share_text);
		}
		return shareText;
	}

	public static void shareViaWhatsapp(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp")
				.putExtra(Intent.EXTRA_TEXT, getShareText(activity));
		try {
			// setPackage targets only that app, so if it is not installed startActivity throws
			// ActivityNotFoundException and a toast is shown instead of the share.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Utils.showToast(activity, activity.getString(R.string.whatsapp_not_installed));
		}
	}

	/** text null shares the referral invite. */
	public static void openGenericShareIntent(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, Data.autoData != null ? Data.autoData.getReferralTitle() : "")
				.putExtra(Intent.EXTRA_TEXT, text != null ? text : getShareText(activity));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
	}
}
