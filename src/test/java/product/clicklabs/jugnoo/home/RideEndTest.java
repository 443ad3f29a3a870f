/*
 * Ends a ride through the RideFlowTest helpers and checks what the app offers afterwards. Checks
 * cover the invoice total and an online payment that ends in a prompt to pay the driver, UPI and
 * M-Pesa choices, settling a debt, tipping, rating with a reason, skipping the rating, and the
 * summary row. The shared RideFlowTest object is pointed at this test's AppStart before every
 * test, so its ride() and driverActs read and move the same server state the screens talk to.
 * Screen changes are awaited with AppStart.waitFor on the static passenger screen mode.
 */
package product.clicklabs.jugnoo.home;

import static product.clicklabs.jugnoo.AppStart.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.catride.customer.R;
import com.hippo.HippoConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.utils.Utils;
import stubserver.RideFlowRoutes;
import stubserver.ServerState;
import stubserver.WalletRoutes;

/** The ride's end, from the invoice through payment, tip and rating to the summary row. */
@RunWith(RobolectricTestRunner.class)
public class RideEndTest {

	@Rule public AppStart app = new AppStart();
	/**
	 * Used only as a helper object here, so its own rule field is never applied by JUnit and must
	 * be replaced in share().
	 */
	private final RideFlowTest flow = new RideFlowTest();

	@Before
	public void share() {
		// Without this, flow.ride() would read a server other than the one app.home() talks to,
		// and the driver steps would never reach this screen.
		flow.app = app;
	}

	/** Requests a ride and lets the driver take it, come, start and end it: the home screen shows the ride's end. */
	HomeActivity endedRide() throws Exception {
		// The device place must be set before app.home(), because the home screen is opened from
		// it; tests that need another place call the overload below instead.
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		return endedRide(app.home());
	}

	/**
	 * Order matters: request, then the driver's accept, arrival and start, then one more driver
	 * step, which is awaited until the screen shows P_RIDE_END.
	 */
	HomeActivity endedRide(HomeActivity home) throws Exception {
		flow.requestRide(home);
		flow.driverStartsRide(home);
		flow.driverActs(home, PassengerScreenMode.P_RIDE_END);
		return home;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView under root, and NullPointerException
	 * if no view with that id is found.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void rideEndInvoiceAndPayOnline() throws Exception {
		HomeActivity home = endedRide();
		// Help at the ride's end is the support chat.
		assertTrue(home.topBar.imageViewHelp.isShown());
		home.topBar.imageViewHelp.performClick();
		// Passes only if HippoConfig recorded the title of the support chat that the help tap
		// opened.
		assertEquals(Data.getSupportTitle(), HippoConfig.R().getLastSupportTitle());
		// Formatted with the app's own helper and currency so that the string comparison matches
		// what the invoice shows.
		String fare = Utils.formatCurrencyAmount("INR", flow.ride().fare);
		assertEquals(fare, text(home.findViewById(android.R.id.content), R.id.textViewRSTotalFareValue));

		assertTrue(home.findViewById(R.id.llPayOnline).isShown());
		home.findViewById(R.id.llPayOnline).performClick();
		// Running the queued main-thread work lets the payment screen be added before its views
		// are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View pay = home.findViewById(R.id.linearLayoutRideSummaryContainer);
		assertEquals(fare, text(pay, R.id.tvText));
		RadioGroup modes = pay.findViewById(R.id.rgOptions);
		// Picks the first payment method listed; bAction then submits the payment.
		modes.check(modes.getChildAt(0).getId());
		pay.findViewById(R.id.bAction).performClick();
		// The billing stand-in answers unpaid: the user is told to pay the driver.
		AppStart.waitFor(() -> AppStart.alertWith("Online payment is not enabled for the app (unpaid), please pay " + fare + " to the driver") != null);
	}

	@Test
	public void payViaUpiOrMpesa() throws Exception {
		// At the harbour riders may pay the driver by UPI, and pay online by M-Pesa.
		ServerState.Place harbour = app.server.state().place("Harbour");
		OpenHomeTest.deviceAt(harbour.latitude, harbour.longitude);
		HomeActivity home = endedRide(app.home());
		// At the Harbour place, the pay-online label is the "pay via" format filled with the
		// M-Pesa name.
		assertEquals(home.getString(R.string.pay_via_format, home.getString(R.string.mpesa)), text(home.findViewById(android.R.id.content), R.id.tvPayOnline));
		assertTrue(home.findViewById(R.id.llPayViaUpi).isShown());
		home.findViewById(R.id.llPayViaUpi).performClick();
		// Captures the intent the UPI tap launched; its data is a upi: URI whose pa parameter is
		// built from the driver's id.
		Intent upi = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("upi", upi.getData().getScheme());
		assertEquals("driver" + flow.ride().driver.driverId + "@upi", upi.getData().getQueryParameter("pa"));
		// Sends back a SUCCESS response as the UPI app's result, which the app reports with a
		// toast.
		shadowOf(home).receiveResult(upi, android.app.Activity.RESULT_OK, new Intent().putExtra("response", "txnId=7&responseCode=00&Status=SUCCESS"));
		assertEquals(home.getString(R.string.upi_payment_successful), ShadowToast.getTextOfLatestToast());
		// Forced M-Pesa: pay online asks the billing stand-in at once, which answers unpaid.
		home.findViewById(R.id.llPayOnline).performClick();
		String fare = Utils.formatCurrencyAmount("INR", flow.ride().fare);
		AppStart.waitFor(() -> AppStart.alertWith("Online payment is not enabled for the app (unpaid), please pay " + fare + " to the driver") != null);
	}

	/** The ride ends while the app is closed: opened again, the app shows the ride's end, not the drop search. */
	@Test
	public void rideEndedWhileAppClosed() throws Exception {
		// Finishing the activity returned by requestRide models closing the app while the driver
		// search is on.
		flow.requestRide().finish();
		while (flow.ride().status != ServerState.Ride.ENDED) RideFlowRoutes.driverActs(app.server.state(), flow.ride());
		// Each driverActs call moves the ride one step on the server alone, so the reopened screen
		// learns of the end only from the server.
		app.home();
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_RIDE_END);
		// Idling a further second and asserting again checks that no later answer moves the screen
		// off the ride's end.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(PassengerScreenMode.P_RIDE_END, HomeActivity.passengerScreenMode);
	}

	@Test
	public void settleDebtBeforeNextRide() throws Exception {
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();
		AppStart.waitFor(() -> home.bottomPanel.getRequestRideOptionsFragment().getRegionSelected() != null);
		ReturnHomeTest.closeDropSearch(home);
		// The server's user record is looked up by the app's access token, so the debt and the
		// balance check act on the account the app is signed in to.
		ServerState.User user = app.server.state().usersByToken.get(Data.userData.accessToken);
		double balance = user.walletBalance;
		WalletRoutes.addDebt(user, 20);
		home.findViewById(R.id.buttonConfirmRequest).performClick();
		dialogWith(R.id.buttonSettle).findViewById(R.id.buttonSettle).performClick();
		AppStart.waitFor(() -> AppStart.alertWith("The amount owed has been settled") != null);
		// Settling takes the debt from the wallet: a balance of 200 would become 180.
		assertEquals(balance - 20, user.walletBalance, 1e-9);
		// Settling the debt does not go on to request the ride.
		assertEquals(PassengerScreenMode.P_INITIAL, HomeActivity.passengerScreenMode);
	}

	@Test
	public void tipTheDriver() throws Exception {
		// A cash ride skips the tip: this one is paid from the Paytm wallet.
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();
		RideOptionsTest options = new RideOptionsTest();
		// The helper's linkPaytm reads app, so it must share this test's server.
		options.app = app;
		options.linkPaytm();
		// The push asks the app to fetch the wallet again, which is how it learns of the link made
		// at the server.
		AppStart.push("flag", PushFlags.FETCH_WALLET_API_HIT.getOrdinal());
		AppStart.waitFor(() -> Data.userData.getPaytmEnabled() == 1);
		home.bottomPanel.getRequestRideOptionsFragment().getView().findViewById(R.id.linearLayoutPaymentMode).performClick();
		// Paytm is chosen as the payment mode before the ride is requested.
		ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayoutPaytm).performClick();
		endedRide(home);
		home.findViewById(R.id.tvTipSecond).performClick();
		home.findViewById(R.id.bPayTip).performClick();
		Dialog confirm = dialogWith(R.id.bConfirm);
		// The second tip option is expected to be 20, shown in INR in the confirmation.
		assertEquals(Utils.formatCurrencyAmount("INR", 20), text(confirm.getWindow().getDecorView(), R.id.tvMessage));
		confirm.findViewById(R.id.bConfirm).performClick();
		// The tip must be recorded both on the server's ride and in the app's end-of-ride data.
		AppStart.waitFor(() -> flow.ride().tip == 20 && Data.autoData.getEndRideData().getTipAmount() == 20);
	}

	@Test
	public void rateDriverWithReasons() throws Exception {
		HomeActivity home = endedRide();
		ServerState.Driver driver = flow.ride().driver;
		double before = driver.rating;
		((android.view.ViewGroup) home.findViewById(R.id.ratingBarRSFeedback)).getChildAt(1).performClick();
		android.widget.GridView reasons = home.findViewById(R.id.gridViewRSFeedbackReasons);
		// Builds the view for the second reason and taps it; the server is expected to store that
		// reason as "Rash driving".
		reasons.getAdapter().getView(1, null, reasons).performClick();
		home.findViewById(R.id.buttonRSSubmitFeedback).performClick();
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL);
		assertFalse(home.isFinishing());
		// The new rating weighs the old one 0.9 and the 2 stars 0.1, rounded to one decimal: from
		// 4.5, 42.5 rounds to 43, which gives 4.3.
		assertEquals(Math.round(before * 9 + 2) / 10.0, driver.rating, 1e-9);
		assertEquals("Rash driving", flow.ride().feedbackReasons);
	}

	@Test
	public void skipRating() throws Exception {
		HomeActivity home = endedRide();
		home.findViewById(R.id.buttonRSSkipFeedback).performClick();
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL);
		// Back on the start screen the next ride is requested from the device's place.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		home.findViewById(R.id.buttonConfirmRequest).performClick();
		// A second ride at the server shows the new request went out after the skip.
		AppStart.waitFor(() -> app.server.state().rides.size() == 2);
	}

	@Test
	public void rideSummaryRow() throws Exception {
		HomeActivity home = endedRide();
		// Opening the invoice shows the summary row; idling lets its screen be added before the
		// lookup.
		home.findViewById(R.id.linearLayoutRSViewInvoice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View row = home.findViewById(R.id.linearLayoutRideSummaryContainer);
		assertEquals(flow.ride().driver.name, text(row, R.id.textViewDriverName));
		assertEquals(flow.ride().pickupAddress, text(row, R.id.textViewStartValue));
		assertEquals(Utils.formatCurrencyAmount("INR", flow.ride().fare), text(row, R.id.textViewTripTotalValue));
	}
}
