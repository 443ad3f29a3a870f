/*
 * Drives the home screen in Robolectric against the stub server: each test opens it at one device
 * location, picks places by typing into the place search and tapping the first match, then checks
 * the shared ride data, preferences, views and server state. openHome must run first, since it
 * sets the home field that both search helpers read. searchAndPick opens the search; pickFirst
 * waits for matching results, taps the first row and waits for the initial screen.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.catride.customer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.Prefs;
import stubserver.ServerState;

/** Place search, destination, favourites, ride options and the priority tip on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomePlacesTest {

	/**
	 * Each test opens the screen through app.home() and reads what the stub server holds through
	 * app.server.state().
	 */
	@Rule public AppStart app = new AppStart();

	/**
	 * Set by openHome and read by searchAndPick and pickFirst, which fail on a null screen if
	 * openHome has not run.
	 */
	private HomeActivity home;

	private HomeActivity openHome() throws Exception {
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		home = app.home();
		AppStart.waitFor(() -> home.googleMap != null && home.bottomPanel.getRequestRideOptionsFragment().getRegionSelected() != null);
		// The screen settles (the ride options pick the saved region after 500 ms).
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return home;
	}

	/** Taps the bar, types the text into the place search it opens and taps the first place listed. */
	private SearchResult searchAndPick(int bar, String text) throws Exception {
		// This first tap may only bring the bar to the top, so openSearch taps again each second
		// the screen stays in the initial mode.
		home.findViewById(bar).performClick();
		ReturnHomeTest.openSearch(home, bar);
		((EditText) home.findViewById(R.id.editTextSearch)).setText(text);
		return pickFirst(text);
	}

	/** Taps the first place found for the text (the list may show the recent places before them). */
	private SearchResult pickFirst(String text) throws Exception {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The search fragment is tagged with its class name joined to the search mode, so this tag
		// finds the open one.
		PlaceSearchListFragment search = (PlaceSearchListFragment) home.getSupportFragmentManager()
				.findFragmentByTag(PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_SEARCH);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The name check skips a list that still shows recent places: for "City Mall" it waits
		// until the first entry's name begins with "City Mall".
		AppStart.waitFor(() -> search.getSearchListAdapter().getResults().size() > 0
				&& search.getSearchListAdapter().getResults().get(0).getName().startsWith(text));
		SearchResult picked = search.getSearchListAdapter().getResults().get(0);
		RecyclerView list = home.findViewById(R.id.recyclerViewSearch);
		// Robolectric runs no real layout pass, so the list is measured and laid out by hand to
		// create the row views that getChildAt returns.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		list.getChildAt(0).performClick();
		// Choosing a place closes the search back to the initial mode; the extra second lets the
		// chosen place reach the bars.
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return picked;
	}

	@Test
	public void searchDrop() throws Exception {
		openHome();
		// Picking from the destination bar sets the drop to the result's point, shows its name in
		// the bar and hides the search panel.
		SearchResult drop = searchAndPick(R.id.relativeLayoutDestSearchBar, "City Mall");
		assertEquals(drop.getLatLng(), Data.autoData.getDropLatLng());
		assertEquals(drop.getName(), ((TextView) home.findViewById(R.id.textViewDestSearch)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.relativeLayoutSearch).getVisibility());

		// A pickup found by search is where the ride is asked from (no surge: no priority tip to accept).
		SearchResult pickup = searchAndPick(R.id.relativeLayoutInitialSearchBar, "Copper Kettle Cafe");
		home.findViewById(R.id.buttonConfirmRequest).performClick();
		// It lies away from the device: the user confirms the pickup.
		AppStart.dialogWith(R.id.btnOk).findViewById(R.id.btnOk).performClick();
		// No rides exist before this request, so the first ride in the server's map is the one
		// just asked for.
		AppStart.waitFor(() -> !app.server.state().rides.isEmpty());
		ServerState.Ride ride = app.server.state().rides.values().iterator().next();
		assertEquals(pickup.getLatLng().latitude, ride.pickupLatitude, 1e-6);
		assertEquals(pickup.getLatLng().longitude, ride.pickupLongitude, 1e-6);
	}

	@Test
	public void setAndClearDestination() throws Exception {
		openHome();
		SearchResult drop = searchAndPick(R.id.relativeLayoutDestSearchBar, "Railway Station");
		assertTrue(Prefs.with(home).getString("last_destination", "").contains(drop.getAddress()));
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageViewDropCross).getVisibility());

		home.findViewById(R.id.imageViewDropCross).performClick();
		assertNull(Data.autoData.getDropLatLng());
		assertEquals(home.getString(R.string.enter_destination), ((TextView) home.findViewById(R.id.textViewDestSearch)).getText().toString());
		// The default "x" tells a stored empty string apart from a missing key: clearing the drop
		// writes "" to entered_destination rather than removing it.
		assertEquals("", Prefs.with(home).getString("entered_destination", "x"));
		assertTrue(Prefs.with(home).getString("last_destination", "").contains(drop.getAddress()));
	}

	@Test
	public void saveDropAsFavourite() throws Exception {
		openHome();
		SearchResult drop = searchAndPick(R.id.relativeLayoutDestSearchBar, "Lake Park");
		ImageView heart = home.findViewById(R.id.ivLikeDrop);
		assertTrue(heart.isShown());
		heart.performClick();
		// Robolectric does not hand a finished activity's result back by itself, so the test
		// passes the add-place screen's result code and data to the home screen.
		AddPlaceActivity addPlace = AppStart.follow(home, AddPlaceActivity.class);
		AppStart.waitFor(addPlace::isFinishing);
		ShadowActivity shadow = shadowOf(addPlace);
		shadowOf(home).receiveResult(addPlace.getIntent(), shadow.getResultCode(), shadow.getResultIntent());

		assertEquals(drop.getName(), app.server.state().usersByToken.values().iterator().next().addresses.get(0).getString("address"));
		assertEquals("liked", heart.getTag());
		assertEquals(R.drawable.ic_heart_filled, shadowOf(heart.getDrawable()).getCreatedFromResId());

		// Another drop, not saved, shows the empty heart.
		searchAndPick(R.id.relativeLayoutDestSearchBar, "City Mall");
		// The same heart view serves every drop, so picking an unsaved one switches it back to the
		// empty icon.
		assertTrue(heart.isShown());
		assertEquals(R.drawable.ic_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void chooseVehicle() throws Exception {
		// Four drivers take other rides and four other riders wait for one: the server's surge, and
		// with it the priority tip, is 1.4x when the screen opens, which the rider accepts before the request goes.
		ServerState state = app.server.state();
		// Places the stub fleet around the device before the screen opens, so the surge is set
		// when the ride options first load.
		state.fleetAround(30.7333, 76.7794);
		for (int i = 0; i < 4; i++) {
			state.drivers.get(i).busy = true;
			ServerState.Ride waiting = new ServerState.Ride();
			waiting.accessToken = "other rider " + i;
			state.rides.put(state.nextId(), waiting);
		}
		openHome();
		RecyclerView tabs = home.findViewById(R.id.recyclerViewVehicles);
		tabs.measure(0, 0);
		tabs.layout(0, 0, 1000, 300);
		// Taps the second vehicle tab; the layout above creates the tab views that getChildAt
		// finds.
		tabs.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Region selected = home.bottomPanel.getRequestRideOptionsFragment().getRegionSelected();
		assertEquals(Data.autoData.getRegions().get(1).getRegionId(), selected.getRegionId());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());

		searchAndPick(R.id.relativeLayoutDestSearchBar, "City Mall");
		home.findViewById(R.id.buttonConfirmRequest).performClick();
		Dialog tip = AppStart.dialogWith(R.id.bConfirm);
		assertEquals(home.getString(R.string.priority_tip_format, 1.4), ((TextView) tip.findViewById(R.id.tvMessage)).getText().toString());
		tip.findViewById(R.id.bConfirm).performClick();
		// Five rides: the four queued above plus the one this confirm sent after the tip was
		// accepted.
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING && state.rides.size() == 5);
	}
}
