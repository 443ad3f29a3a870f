package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

/**
 * Before the drop of a ride in progress changes: shows the old pickup and the new drop with the
 * ride settings' edit-drop note; confirm hands the new drop to the activity (EditDropDialog.Callback).
 */
public class EditDropConfirmation {

	public static final Companion Companion = new Companion();

	public static class Companion {

		public Dialog show(final Activity activity, int engagementId, LatLng pickupLatLng, String pickupAddress,
						   final LatLng dropLatLng, final String dropName, final String dropAddress, String editDropData) {
			final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_home_common);
			((TextView) dialog.findViewById(R.id.tvTitle)).setText(activity.getString(R.string.edit_drop_title, engagementId));
			String text = activity.getString(R.string.pickup_format, pickupAddress) + "\n"
					+ activity.getString(R.string.drop_format, TextUtils.isEmpty(dropName) ? dropAddress : dropName + ", " + dropAddress);
			((TextView) dialog.findViewById(R.id.tvMessage)).setText(TextUtils.isEmpty(editDropData) ? text : text + "\n\n" + editDropData);
			dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> {
				dialog.dismiss();
				((EditDropDialog.Callback) activity).onMapLocationPicked(dropLatLng, dropAddress, dropName, 0);
			});
			dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dialog.dismiss());
			dialog.show();
			return dialog;
		}
	}
}
