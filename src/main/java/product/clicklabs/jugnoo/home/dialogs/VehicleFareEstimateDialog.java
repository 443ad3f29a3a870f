/*
 * Shows a region's name, ETA and estimated fare, with only a confirm button, which closes it. The
 * fare is formatted with the global currency, or shown as "-" when the region has no fare. The ETA
 * and fare fill vehicle_fare_estimate_format in that order.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.catride.customer.R;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * A vehicle's fare estimate for the chosen drop: the region's name, ETA and estimated fare.
 */
public class VehicleFareEstimateDialog {

	public Dialog show(Activity activity, Region region) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(region.getRegionName());
		String fare = region.getRegionFare() != null
				? Utils.formatCurrencyAmount(Data.autoData.getCurrency(), region.getRegionFare().getFare()) : "-";
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(activity.getString(R.string.vehicle_fare_estimate_format, region.getEta(), fare));
		// Cancel is hidden, so confirm or a back press are the only ways to close.
		dialog.findViewById(R.id.bCancel).setVisibility(View.GONE);
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> dialog.dismiss());
		dialog.show();
		return dialog;
	}
}
