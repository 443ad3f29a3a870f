/*
 * Shows a "how it works" dialog whose text comes from the "customer_tutorial_banner_text"
 * preference, empty when unset. Confirm closes it and starts TutorialActivites with position
 * "INFO" and, when a location was given, its latitude and longitude. Cancel only closes.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.tutorials.newtutorials.activities.TutorialActivites;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The tutorial banner's text; confirm opens the tutorial for the rider's location.
 */
public class TutorialInfoDialog {

	/**
	 * Shared instance through which callers reach show.
	 */
	public static final Companion Companion = new Companion();

	public static class Companion {

		public Dialog show(final Activity activity, final LatLng latLng) {
			final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_home_common);
			((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.how_it_works);
			((TextView) dialog.findViewById(R.id.tvMessage)).setText(Prefs.with(activity).getString("customer_tutorial_banner_text", ""));
			dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> {
				dialog.dismiss();
				Intent intent = new Intent(activity, TutorialActivites.class);
				// The extra key is the class's simple name followed by "position", so the tutorial
				// screen has to build the same key to read it.
				intent.putExtra(TutorialActivites.class.getSimpleName() + "position", "INFO");
				// With a null location, no coordinates are sent.
				if (latLng != null) {
					intent.putExtra("latitude", latLng.latitude);
					intent.putExtra("longitude", latLng.longitude);
				}
				activity.startActivity(intent);
			});
			dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dialog.dismiss());
			dialog.show();
			return dialog;
		}
	}
}
