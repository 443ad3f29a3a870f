package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.app.AlertDialog;

import com.catride.customer.R;

import product.clicklabs.jugnoo.Data;

/**
 * The offers popup of the home screen ("jeanie"): load() prepares it from the selected region's
 * offer text, and jeaniePopup.show(true) opens it when the offer's deep index asks for it.
 */
public class JeanieController {

	public final JeaniePopup jeaniePopup;

	public JeanieController(Activity activity) {
		jeaniePopup = new JeaniePopup(activity);
	}

	public void load() {
		jeaniePopup.text = Data.autoData != null && Data.autoData.getRegionSelected() != null
				&& Data.autoData.getRegionSelected().getOfferTexts() != null
				? Data.autoData.getRegionSelected().getOfferTexts().getOfferText() : null;
	}

	public static class JeaniePopup {
		private final Activity activity;
		private String text;

		JeaniePopup(Activity activity) {
			this.activity = activity;
		}

		/** Opens the popup with the loaded offer; animate is kept for the caller's signature. */
		public void show(boolean animate) {
			if (text == null || activity.isFinishing()) {
				return;
			}
			new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(R.string.ok, null).show();
		}
	}
}
