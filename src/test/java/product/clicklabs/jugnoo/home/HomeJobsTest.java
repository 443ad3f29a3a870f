package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.mimevo.home.FreshActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.emergency.EmergencyActivity;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.rentals.damagereport.DamageReportActivity;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.tutorials.newtutorials.activities.TutorialActivites;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import stubserver.HomeExtrasRoutes;
import stubserver.LoginRoutes;
import stubserver.RideFlowRoutes;
import stubserver.RideRoutes;
import stubserver.ServerState;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The home screen's jobs around a ride, each from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Rule public AppStart app = new AppStart();

	/** The screen the app opened last, from the home screen or through the application. */
	private static Intent started(HomeActivity home) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** POSTs to the stand-in server as the user's other device does; returns the answer. */
	private String post(String path, String body) throws Exception {
		HttpURLConnection request = (HttpURLConnection) new URL(app.server.url() + path).openConnection();
		request.setDoOutput(true);
		request.getOutputStream().write(("access_token=" + Data.userData.accessToken + "&" + body).getBytes(StandardCharsets.UTF_8));
		assertEquals(200, request.getResponseCode());
		return new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * A ride requested from the user's other device: the screen takes it up when it comes back, the
	 * driver drives it to its end, and the ride's promo push reaches the screen, which shows the ride end.
	 */
	private ServerState.Ride endedRide(HomeActivity home, Promo promo) throws Exception {
		ServerState.Ride ride = acceptedRide(home);
		for (int i = 0; i < 5 && ride.status != ServerState.Ride.ENDED; i++) {
			RideFlowRoutes.driverActs(app.server.state(), ride);
		}
		AppStart.push("flag", PushFlags.RIDE_PROMO.getOrdinal(), "engagement_id", ride.engagementId, "promo", new Gson().toJson(promo));
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_RIDE_END);
		return ride;
	}

	/** A ride requested from the user's other device, which a driver accepts: the screen takes it up when it comes back. */
	private ServerState.Ride acceptedRide(HomeActivity home) throws Exception {
		AppStart.waitFor(() -> home.isMapReady);
		post("/request_ride", "latitude=30.7333&longitude=76.7794&region_id=1");
		ServerState.Ride ride = app.server.state().rides.values().iterator().next();
		RideFlowRoutes.driverActs(app.server.state(), ride);
		RideFlowTest.comeBackUntil(home, PassengerScreenMode.P_REQUEST_FINAL);
		return ride;
	}

	/** The home screen opened at the place, with the drop search that opens by itself closed. */
	private HomeActivity initialHome(double lat, double lng) throws Exception {
		OpenHomeTest.deviceAt(lat, lng);
		HomeActivity home = app.home();
		ReturnHomeTest.closeDropSearch(home);
		return home;
	}

	/** The home screen once the user has settled the pickup on the map and the drivers around it are in. */
	private HomeActivity homeWithDrivers(double lat, double lng) throws Exception {
		return withDrivers(initialHome(lat, lng), lat, lng);
	}

	/** The same on the open home screen. */
	private HomeActivity withDrivers(HomeActivity home, double lat, double lng) throws Exception {
		View map = home.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 110, 90, 0));
		home.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat + 0.0007, lng + 0.0006)));
		AppStart.waitFor(() -> !Data.autoData.getDriverInfos().isEmpty());
		return home;
	}

	/** Lets the drawer slide to its end, as the frames drawn on a device would. */
	private static void settle(HomeActivity home) {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			home.drawerLayout.computeScroll();
		}
	}

	/** Clicks the shown view under root whose text is the given one. */
	private static boolean click(View root, String text) {
		if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root.performClick() || ((View) root.getParent()).performClick();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (click(((ViewGroup) root).getChildAt(i), text)) return true;
		}
		return false;
	}

	@Test
	public void safetyInfoAndSupport() throws Exception {
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();

		home.findViewById(R.id.ivSafetyInfoPicture).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag(SafetyInfoDialog.class.getName()) != null);
		assertEquals(home.getString(R.string.safety_info_message),
				((TextView) AppStart.shownDialogWith(R.id.tvMessage).findViewById(R.id.tvMessage)).getText().toString());

	}

	@Test
	public void helpPopupEmergencyModeInRide() throws Exception {
		HomeActivity home = initialHome(30.7333, 76.7794);
		ServerState.Ride ride = acceptedRide(home);

		// The help icon opens the ride's Help popup; enabling emergency mode sends the alert for this ride and its driver.
		home.topBar.imageViewHelp.performClick();
		ShadowAlertDialog popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(home.getString(R.string.help_for_ride_format, String.valueOf(ride.engagementId)), popup.getTitle().toString());
		assertEquals(home.getString(R.string.enable_emergency_mode), popup.getItems()[0].toString());
		popup.clickOnItem(0);
		EmergencyActivity emergency = AppStart.follow(home, EmergencyActivity.class);
		emergency.findViewById(R.id.bAction).performClick();
		AppStart.waitFor(emergency::isFinishing);
		assertEquals(1, ride.emergencyMode);

		// Back on the screen the ride shows its emergency mode, which the ride's status answer carries.
		RideFlowTest.comeBack(home);
		AppStart.waitFor(() -> "1".equals(Data.autoData.getEmergencyMode()));
		assertEquals(home.getString(R.string.emergency_mode_enabled), home.topBar.title.getText().toString());

		// The popup now offers to disable it, which turns it off on the ride.
		home.topBar.imageViewHelp.performClick();
		popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(home.getString(R.string.disable_emergency_mode), popup.getItems()[0].toString());
		popup.clickOnItem(0);
		AppStart.waitFor(() -> ride.emergencyMode == 0);
		AppStart.waitFor(() -> !home.getString(R.string.emergency_mode_enabled).contentEquals(home.topBar.title.getText()));
	}

	@Test
	public void emergencyModeOffAfterRating() throws Exception {
		HomeActivity home = initialHome(30.7333, 76.7794);
		ServerState.Ride ride = acceptedRide(home);
		home.topBar.imageViewHelp.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		EmergencyActivity emergency = AppStart.follow(home, EmergencyActivity.class);
		emergency.findViewById(R.id.bAction).performClick();
		AppStart.waitFor(emergency::isFinishing);

		// The ride ends in emergency mode; the rating turns it off at the server.
		while (ride.status != ServerState.Ride.ENDED) RideFlowRoutes.driverActs(app.server.state(), ride);
		RideFlowTest.comeBackUntil(home, PassengerScreenMode.P_RIDE_END);
		((ViewGroup) home.findViewById(R.id.ratingBarRSFeedback)).getChildAt(4).performClick();
		home.findViewById(R.id.buttonRSSubmitFeedback).performClick();
		AppStart.waitFor(() -> ride.emergencyMode == 0);
	}

	@Test
	public void scheduleRide() throws Exception {
		// At the university rides are also booked for a later time: the top bar shows the schedule button.
		ServerState.Place university = app.server.state().place("University");
		HomeActivity home = initialHome(university.latitude, university.longitude);
		AppStart.waitFor(home.topBar.scheduleRideButton::isShown);

		home.topBar.scheduleRideButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The drop picked in the schedule screen's search is its drop, and the search closes.
		TextView drop = home.findViewById(R.id.tvScheduleDrop);
		drop.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RideFlowTest.pickPlace(home.findViewById(R.id.flScheduleSearch), "City Mall");
		AppStart.waitFor(() -> drop.getText().toString().startsWith("City Mall"));
		assertEquals(View.GONE, home.findViewById(R.id.flScheduleSearch).getVisibility());
		home.findViewById(R.id.bScheduleRide).performClick();
		AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Your " + Data.autoData.getRegionSelected().getRegionName() + " ride is scheduled"));
		assertNull(home.findScheduleRideFragment());
	}

	@Test
	public void bikeRental() throws Exception {
		HomeActivity home = rideRentedBike();
		ServerState.Ride ride = app.server.state().rides.values().iterator().next();
		// The rider reports damage, locks the bike, then ends the ride by the lock.
		home.findViewById(R.id.damage_button).performClick();
		assertEquals(DamageReportActivity.class.getName(), started(home).getComponent().getClassName());
		home.findViewById(R.id.buttonLockRide).performClick();
		assertEquals(home.getString(R.string.locking_ride), ((TextView) home.findViewById(R.id.textViewEndRide)).getText().toString());
		AppStart.waitFor(() -> Data.autoData.getAssignedDriverInfo().getGpsLockStatus() == GpsLockStatus.LOCK.getOrdinal());
		home.findViewById(R.id.buttonEndRide).performClick();
		AppStart.waitFor(() -> ride.status == ServerState.Ride.ENDED);
	}

	@Test
	public void leavingDuringABikeRentalStopsTheLockPoll() throws Exception {
		HomeActivity home = rideRentedBike();
		// The lock is asked for while the bike is ridden, until the screen is gone.
		AppStart.closeScreens();
		// A minute on, with the answers on their way in, nothing is left to run on the screen's handler.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		AppStart.waitFor(() -> !app.server.busy());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.getHandler().hasMessages(0));
	}

	/** Rents a bike at the lake, as the first ride option there, and waits until it is ridden. */
	private HomeActivity rideRentedBike() throws Exception {
		// At the lake the first ride option is a bike rental, with its drop stations.
		ServerState state = app.server.state();
		ServerState.Place lake = state.place("Lake");
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		// The drop search doesn't open by itself for a bike rental.
		OpenHomeTest.deviceAt(lake.latitude, lake.longitude);
		HomeActivity home = withDrivers(app.home(), lake.latitude, lake.longitude);

		AppStart.waitFor(() -> click(home.getWindow().getDecorView(), "Bike rental"));
		// The first tap brings the drop bar up over the pickup (a refresh of the drivers around may put it
		// back), the next lists the drop stations.
		AppStart.waitFor(() -> {
			home.findViewById(R.id.relativeLayoutDestSearchBar).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return AppStart.shownDialogWith(R.id.recycler_view_rental_station) != null;
		});
		RecyclerView stations = AppStart.shownDialogWith(R.id.recycler_view_rental_station).findViewById(R.id.recycler_view_rental_station);
		stations.measure(0, 0);
		stations.layout(0, 0, 1000, 2000);
		assertTrue(AppStart.texts(stations).contains(lake.regions.get(0).stations.getJSONObject(0).getString("name")));
		AppStart.shownDialogWith(R.id.recycler_view_rental_station).dismiss();
		home.findViewById(R.id.buttonConfirmRequest).performClick();
		AppStart.dialogWith(R.id.bConfirm).findViewById(R.id.bConfirm).performClick();
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(home).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BIKE-0042"));
		// The map was moved off the device's place: the user confirms the pickup.
		AppStart.dialogWith(R.id.btnOk).findViewById(R.id.btnOk).performClick();
		AppStart.waitFor(() -> !state.rides.isEmpty());
		ServerState.Ride ride = state.rides.values().iterator().next();
		assertEquals(lake.regions.get(0).regionId, ride.regionId);
		assertEquals("BIKE-0042", ride.qrCode);

		// The bike is unlocked and ridden.
		for (int i = 0; i < 3 && ride.status != ServerState.Ride.STARTED; i++) RideFlowRoutes.driverActs(state, ride);
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_IN_RIDE);
		return home;
	}

	@Test
	public void rentalRequest() throws Exception {
		// At the airport the first ride option is a rental sold in packages: the package card shows in place of
		// the search and ride panel, with the option's name and its first package's price.
		ServerState state = app.server.state();
		ServerState.Region rental = state.place("Airport").regions.get(0);
		JSONObject fare = rental.packages.getJSONObject(0);
		HomeActivity home = homeWithDrivers(state.place("Airport").latitude, state.place("Airport").longitude);
		AppStart.waitFor(home.findViewById(R.id.constraintLayoutRideTypeConfirm)::isShown);
		assertEquals(rental.regionName + "\n" + home.getString(R.string.package_starting_at) + " ₹" + fare.getInt("fare_fixed"),
				((TextView) home.findViewById(R.id.tvRideTypeInfo)).getText() + "\n" + ((TextView) home.findViewById(R.id.tvRideTypeRateInfo)).getText());
		// Rentals, a custom ride type, show the schedule button; the schedule screen sends the rental request.
		RecyclerView rideTypes = home.findViewById(R.id.rvRideTypes);
		rideTypes.scrollToPosition(1);
		AppStart.waitFor(() -> click(rideTypes, "Rentals"));
		AppStart.waitFor(home.topBar.scheduleRideButton::isShown);
		home.topBar.scheduleRideButton.performClick();
		AppStart.waitFor(() -> home.findViewById(R.id.bScheduleRide) != null && home.findViewById(R.id.bScheduleRide).isShown());
		home.findViewById(R.id.bScheduleRide).performClick();
		AppStart.waitFor(() -> !state.rides.isEmpty());
		ServerState.Ride ride = state.rides.values().iterator().next();
		assertEquals(rental.regionId, ride.regionId);
		assertEquals(fare.getString("package_id"), ride.packageId);
		assertEquals(PassengerScreenMode.P_ASSIGNING, HomeActivity.passengerScreenMode);
	}

	@Test
	public void scratchCardAfterRide() throws Exception {
		HomeActivity home = initialHome(30.7333, 76.7794);
		endedRide(home, new Promo(7, "You won a reward", "10% off your next ride"));

		AppStart.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("scratchDialog") != null);
		Dialog card = ((RewardsDialog) home.getSupportFragmentManager().findFragmentByTag("scratchDialog")).getDialog();
		assertEquals("You won a reward", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
		card.findViewById(R.id.bConfirm).performClick();
		TextView message = card.findViewById(R.id.tvMessage);
		AppStart.waitFor(() -> "10% off your next ride".contentEquals(message.getText()));
	}

	@Test
	public void tutorialBannerFromLogin() throws Exception {
		HomeActivity home = initialHome(30.7333, 76.7794);

		// The first login's tutorial text shows on the start screen's banner; a tap tells more and opens the tutorial.
		TextView banner = home.findViewById(R.id.tvTutorialBanner);
		assertEquals(LoginRoutes.TUTORIAL_TEXT, banner.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.cvTutorialBanner).getVisibility());
		banner.performClick();
		AppStart.dialogWith(R.id.bConfirm).findViewById(R.id.bConfirm).performClick();
		TutorialActivites tutorial = AppStart.follow(home, TutorialActivites.class);
		assertEquals(LoginRoutes.TUTORIAL_TEXT, ((TextView) tutorial.findViewById(R.id.tvText)).getText().toString());
	}

	@Test
	public void mapCampaignFromLogin() throws Exception {
		HomeActivity home = initialHome(30.7333, 76.7794);

		// The login's map campaign shows its icon; a tap avails it at the map's centre and shows it.
		View icon = home.findViewById(R.id.imageViewInAppCampaign);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		String text = RideRoutes.mapCampaign().getJSONObject("map_campaign").getString("text");
		TextView campaign = home.findViewById(R.id.textViewInAppCampaignRequest);
		AppStart.waitFor(() -> text.contentEquals(campaign.getText()) && AppStart.alertWith(RideRoutes.CAMPAIGN_COUPON) != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.relativeLayoutInAppCampaignRequest).getVisibility());
		// A campaign is availed once: asked again after OK, the server has none and the strip goes.
		AppStart.alertWith(RideRoutes.CAMPAIGN_COUPON).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.waitFor(() -> home.findViewById(R.id.relativeLayoutInAppCampaignRequest).getVisibility() == View.GONE);
	}

	@Test
	public void pushesDeepLinksAndServiceSwitch() throws Exception {
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();

		// The start screen reset the chat count; each chat push counts.
		AppStart.push("flag", PushFlags.CHAT_MESSAGE.getOrdinal());
		assertEquals("1", ((TextView) home.findViewById(R.id.tvChatCount)).getText().toString());
		AppStart.push("flag", PushFlags.CHAT_MESSAGE.getOrdinal());
		assertEquals("2", ((TextView) home.findViewById(R.id.tvChatCount)).getText().toString());

		Data.deepLinkIndex = AppLinkIndex.JUGNOO_CASH.getOrdinal();
		AppStart.push("flag", 122112);
		assertEquals(PaymentActivity.class.getName(), started(home).getComponent().getClassName());
		assertEquals(-1, Data.deepLinkIndex);

		home.drawerLayout.openDrawer(GravityCompat.START, false);
		assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));
		AppStart.push("open_type", 0);
		settle(home);
		assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));
		assertEquals(FreshActivity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void answerPaytmRechargeRequest() throws Exception {
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();
		// The user links Paytm (200 in it) from their other device.
		String otp = new JSONObject(post("/paytm/request_otp", "phone_no=" + Data.userData.phoneNo)).getString("otp");
		post("/paytm/login_with_otp", "otp=" + otp);
		ServerState.User user = app.server.state().usersByToken.get(Data.userData.accessToken);

		// Asked for more than Paytm holds: refused, the request stays open.
		AppStart.push("flag", PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal(),
				"message", HomeExtrasRoutes.requestPaytmRecharge(app.server.state(), user, "Asha", "+15550100077", 250));
		Dialog dialog = AppStart.shownDialogWith(R.id.tvMessage);
		assertEquals("Asha (+15550100077) asks you to recharge 250", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
		dialog.findViewById(R.id.bConfirm).performClick();
		AppStart.waitFor(() -> AppStart.alertWith("Your Paytm balance is less than 250") != null);
		assertTrue(dialog.isShowing());

		// A request within the balance is done: the amount leaves the user's Paytm.
		AppStart.push("flag", PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal(),
				"message", HomeExtrasRoutes.requestPaytmRecharge(app.server.state(), user, "Asha", "+15550100077", 150));
		assertEquals("Asha (+15550100077) asks you to recharge 150", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
		dialog.findViewById(R.id.bConfirm).performClick();
		AppStart.waitFor(() -> !dialog.isShowing());
		assertNull(Data.userData.getPaytmRechargeInfo());
		AppStart.waitFor(() -> Data.userData.getPaytmBalance() == 50);
	}

	@Test
	public void sideMenuAndBack() throws Exception {
		HomeActivity home = initialHome(30.7333, 76.7794);

		home.drawerLayout.openDrawer(GravityCompat.START, false);
		AppStart.waitFor(() -> click(home.findViewById(R.id.menuLayout), "Wallet"));
		settle(home);
		assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));
		assertEquals(PaymentActivity.class.getName(), started(home).getComponent().getClassName());

		// Support from the side menu has no ride: its screen names none.
		home.drawerLayout.openDrawer(GravityCompat.START, false);
		AppStart.waitFor(() -> click(home.findViewById(R.id.menuLayout), "Support"));
		settle(home);
		SupportActivity support = AppStart.follow(home, SupportActivity.class);
		assertFalse(((TextView) support.findViewById(R.id.tvText)).getText().toString().contains("-1"));

		home.drawerLayout.openDrawer(GravityCompat.START, false);
		home.onBackPressed();
		settle(home);
		assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));
		home.onBackPressed();
		assertEquals(home.getString(R.string.press_back_again_to_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

}
