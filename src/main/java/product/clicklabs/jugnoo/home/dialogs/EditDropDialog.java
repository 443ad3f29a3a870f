package product.clicklabs.jugnoo.home.dialogs;

/**
 * The drop edited during a ride: the activity that changes the drop implements Callback, and
 * EditDropConfirmation hands the confirmed drop to it.
 */
public class EditDropDialog {

	public interface Callback {
		void onMapLocationPicked(com.google.android.gms.maps.model.LatLng location, String address, String field, Integer addressType);
	}
}
