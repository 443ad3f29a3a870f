package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.mimevo.home.FreshActivity;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Moves the user from one service of the app to another: rides open the home screen, every other
 * client the delivery screen, at the given place.
 */
public class AppSwitcher {

	public void switchApp(Activity activity, String clientId, Uri data, LatLng latLng, Bundle bundle) {
		boolean autos = clientId.equalsIgnoreCase(Config.getAutosClientId());
		Intent intent = new Intent(activity, autos ? HomeActivity.class : FreshActivity.class);
		if (autos) {
			// the home screen below is brought back rather than opened twice
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		intent.setData(data);
		intent.putExtra("last_opened_client_id", clientId);
		if (latLng != null) {
			intent.putExtra("latitude", latLng.latitude);
			intent.putExtra("longitude", latLng.longitude);
		}
		if (bundle != null) {
			intent.putExtra("app_switch_bundle", bundle);
		}
		Config.setClientId(activity, clientId);
		Prefs.with(activity).save("last_opened_client_id", clientId);
		activity.startActivity(intent);
	}
}
