package product.clicklabs.jugnoo.home;

import org.json.JSONObject;

import product.clicklabs.jugnoo.promotion.models.Promo;

/**
 * What the home screen does when a ride event arrives from outside it (a push, a timer, another
 * screen). HomeActivity implements it and keeps itself in HomeActivity.appInterruptHandler while
 * it lives. Callers may be on any thread.
 */
public interface AppInterruptHandler {

	void refreshDriverInfo();

	void onCancelRide();

	void onRideAccepted(JSONObject accept);

	void onDriverAssignFailed(String message, int code);

	void onRideStatusUpdate(JSONObject response);

	void onDriverArrived(String arrivedMessage);

	void showJugnooCashAdded(double amount, String message);

	/** A ride's end came with a scratch card: the screen shows the ride's summary with it. */
	void onPromoReceived(String rideId, Promo promo);

	/** Another screen or a push took over the ride flow; the screen resets what it was showing. */
	void onAppInterrupt();

	void onAppInterruptState(boolean show);

	/** Whether the screen handles interrupts of this code itself. */
	boolean isInterruptHandled(int code);
}
