/*
 * Drives the delivery side of the app end to end under Robolectric, against a stub server held by
 * the AppStart rule. Most tests begin with open, which runs the splash screen and then switches to
 * a service through the home screen's side menu, waiting until FreshActivity has a fragment in
 * place. Helpers find views by the start of their visible text, tap them or their list row, and
 * wait on the newest dialog. Steps poll through AppStart.waitFor until the screen or the server
 * state catches up, and several tests deliver pushes through AppStart.push and then check the next
 * started activity.
 */
package com.mimevo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.jugnoo.pay.activities.PayPinActivity;
import com.mimevo.fragments.AnywhereHomeFragment;
import com.mimevo.fragments.DeliveryAddressesFragment;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.FreshFragment;
import com.mimevo.fragments.MealFragment;
import com.mimevo.fragments.MenusFragment;
import com.mimevo.fragments.MerchantInfoFragment;
import com.mimevo.fragments.VendorMenuFragment;
import com.mimevo.feed.ui.fragments.FeedAddPostFragment;
import com.mimevo.feed.ui.fragments.FeedHomeFragment;
import com.mimevo.pros.ui.fragments.ProsHomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.home.ReturnHomeTest;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.tutorials.NewUserFlow;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.utils.Prefs;
import stubserver.HomeExtrasRoutes;
import stubserver.RideRoutes;
import stubserver.ServerState;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The delivery jobs, each from the launcher's login through the app's own service switch. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest {

	/**
	 * Tests reach the stub server (app.server), its state and the home screen through this rule.
	 */
	@Rule public AppStart app = new AppStart();

	/** Opens a delivery service from the home screen's side menu, after the launcher's login. */
	private FreshActivity open(String row) throws Exception {
		Activity first = Robolectric.buildActivity(SplashNewActivity.class).setup().get();    // the start that signed the user up: later ones are a returning user's
		// The wait lets the splash screen move on to its next activity before app.home() is asked
		// for the home screen.
		AppStart.waitFor(() -> shadowOf(first).getNextStartedActivity() != null);
		return switchTo(app.home(), row);
	}

	/** Opens a delivery service as a user does: the side menu's row for it, scrolled to. */
	private static FreshActivity switchTo(Activity from, String row) throws Exception {
		(from instanceof HomeActivity ? ((HomeActivity) from).drawerLayout : ((FreshActivity) from).getDrawerLayout()).openDrawer(Gravity.START, false);
		// The drawer is opened without animation, so its menu can be searched right away.
		RecyclerView menu = from.findViewById(R.id.recyclerViewMenu);
		AppStart.waitFor(() -> {
			// Rows off screen have no views, so each poll scrolls the menu down by 100 px until a
			// visible view with the row's text turns up.
			if (find(menu, row) == null) menu.scrollBy(0, 100);
			return find(menu, row) != null;
		});
		tap(menu, row);
		// follow picks up the activity that the tap started. The wait after it holds until a
		// fragment is current, which later checks on getCurrentFragment rely on.
		FreshActivity fresh = AppStart.follow(from, FreshActivity.class);
		AppStart.waitFor(() -> fresh.getCurrentFragment() != null);
		return fresh;
	}

	/** Waits for a shown text starting with this one. */
	private static View shown(Activity activity, String text) throws Exception {
		return shown(activity.getWindow().getDecorView(), text);
	}

	private static View shown(View root, String text) throws Exception {
		View[] found = new View[1];
		// The one-slot array carries the match out of the lambda, which can only capture
		// effectively final locals. find runs again on each poll.
		AppStart.waitFor(() -> (found[0] = find(root, text)) != null);
		return found[0];
	}

	private static void tap(Activity activity, String text) throws Exception {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** Taps the shown text: its clickable parent, or its row in a list. */
	private static void tap(View root, String text) throws Exception {
		// From the matched text, the loop climbs parents until it reaches a clickable view or a
		// child of an AdapterView, so a label inside a button or list row reaches its owner.
		View row = shown(root, text);
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.isClickable()) row = (View) row.getParent();
		// An AdapterView's row is clicked through performItemClick with its position and id,
		// because the list, not the row, dispatches item clicks. Any other view gets performClick.
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			row.performClick();
		}
		// Idling the main looper runs whatever the click posted before the caller looks at the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search for the first visible TextView whose text starts with the given prefix. A
	 * hidden view's whole subtree is skipped, and a prefix such as "Home\n" matches a row that
	 * starts with that label and a line break.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
		// Children are visited in index order, so when two views match, the earlier child wins.
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The views of the dialog shown last. */
	private static View dialogWindow() throws Exception {
		// Waits through shownLast, so the window returned is that of a non-progress dialog still
		// on screen.
		return shownLast(Dialog.class).getWindow().getDecorView();
	}

	/** The dialog of the type shown last that is still showing; a loading dialog shown after it doesn't hide it. */
	private static <T extends Dialog> T shownLast(Class<T> type) throws Exception {
		List<T> found = new ArrayList<>();
		AppStart.waitFor(() -> {
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				// ProgressDialog is an AlertDialog subclass, so it is excluded here. Otherwise a
				// loading spinner opened over an alert would be returned in its place.
				if (type.isInstance(shown) && !(shown instanceof ProgressDialog) && shown.isShowing()) found.add(type.cast(shown));
			}
			return !found.isEmpty();
		});
		// The last match is taken as the newest, as shown dialogs are listed in the order they
		// appeared.
		return found.get(found.size() - 1);
	}

	/** Runs the frames of the drawer's slide (nothing draws under test). */
	private static void slide(FreshActivity fresh) {
		// Sixty steps of 16 ms advance about 960 ms of main-looper time. After each step,
		// computeScroll moves the drawer on, since its settling otherwise only advances while
		// drawing.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			fresh.getDrawerLayout().computeScroll();
		}
	}

	/** The alert shown last that is still showing; a loading dialog shown after it doesn't count. */
	private static AlertDialog dialog() throws Exception {
		return shownLast(AlertDialog.class);
	}

	/** Opens Spice Route's menu and adds its first dish. */
	private FreshActivity menusCartWithPaneer() throws Exception {
		FreshActivity fresh = open("Menus");
		tap(fresh, "Spice Route");
		tap(fresh, "Paneer Tikka");
		// Waiting for the one-item label makes sure the cart holds the dish before the caller goes
		// on.
		shown(fresh, "(1 item)");
		return fresh;
	}

	@Test
	public void openAndSwitchService() throws Exception {
		HomeActivity home = app.home();    // the service button's menus item
		// With the drop search closed, the wait polls until the floating button's layout is on
		// screen before the button is used.
		ReturnHomeTest.closeDropSearch(home);
		AppStart.waitFor(() -> home.getFabView() != null && home.getFabView().getFabLayout().isShown());
		// The toggle expands the button's menu first; only then is its Menus item clicked.
		home.getFabView().getFabLayout().findViewById(R.id.ivFabToggle).performClick();
		home.getFabView().getFabLayout().findViewById(R.id.tvFabMenus).performClick();
		FreshActivity fresh = AppStart.follow(home, FreshActivity.class);
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof MenusFragment);
		shown(fresh, "Spice Route");

		// The push carries the meals client id while Menus is open. The test expects MealFragment
		// to take over and that client id to be saved as the last one opened.
		AppStart.push("flag", 122114, "client_id", Config.getMealsClientId());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));    // the switch waits 10 ms
		shown(fresh, "Veg Thali");
		assertTrue(fresh.getCurrentFragment() instanceof MealFragment);
		assertEquals(Config.getMealsClientId(), Prefs.with(fresh).getString("last_opened_client_id", ""));
	}

	@Test
	public void fatafatButtonOpensItsService() throws Exception {
		FreshActivity fresh = open("Delivery");
		tap(fresh, "Spice Route");
		// The floating container is clicked from a vendor's menu under Delivery. The test expects
		// the Menus list to follow, shown by MenusFragment and the restaurant's name.
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof VendorMenuFragment);
		fresh.findViewById(R.id.fab_fatafat_container).performClick();
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof MenusFragment);
		shown(fresh, "Spice Route");
	}

	@Test
	public void changeAddressAndEditSavedOnes() throws Exception {
		FreshActivity fresh = open("Menus");
		shown(fresh, "Spice Route");
		// Two addresses are saved in turn; each call waits until this user's count on the server
		// grows by one.
		saveAddress(fresh, fresh.getTopBar().mapTitleLayout, "Office", "12 Park Street");
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof MenusFragment);
		saveAddress(fresh, fresh.getTopBar().mapTitleLayout, "Home", "5 Lake Road");    // a second one
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof MenusFragment);

		fresh.getTopBar().mapTitleLayout.performClick();
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof DeliveryAddressesFragment);
		assertTrue(fresh.getTopBar().addressSearchField.isShown());    // the filter over the saved list
		// Only the Office address contains "park", so the wait holds until the Home row has
		// dropped out of the filtered list.
		fresh.getTopBar().addressSearchField.setText("park");
		AppStart.waitFor(() -> find(fresh.getWindow().getDecorView(), "Home\n") == null);
		tap(fresh, "Office");
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof MenusFragment);
		// A pick sets both the activity's search text and the top bar's address line to the chosen
		// address.
		assertEquals("12 Park Street", fresh.getSearchText());
		assertEquals("12 Park Street", fresh.getTopBar().addressTextView.getText().toString());
		fresh.getTopBar().mapTitleLayout.performClick();    // opened again after a pick with the filter on: field and rows agree
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof DeliveryAddressesFragment);
		shown(fresh, "Office\n");
		// On reopening, the filter field is empty and the Office row is listed again.
		assertEquals("", fresh.getTopBar().addressSearchField.getText().toString());
		tap(fresh, "Home\n");    // the second one saved at the same point as the first
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof MenusFragment);
		assertEquals("5 Lake Road", fresh.getTopBar().addressTextView.getText().toString());

		// the saved addresses of the "anywhere" service: its delete icon (DeliveriesAdapter) drops one
		FreshActivity anywhere = switchTo(fresh, "Anywhere");
		AppStart.waitFor(() -> anywhere.getCurrentFragment() instanceof AnywhereHomeFragment);
		shown(anywhere, "Name: -----");
		anywhere.findViewById(R.id.ivDeleteAddress).performClick();
		// The deletion is checked on the server, where the user's saved addresses fall from two to
		// one, and then in the deliveries list's adapter count.
		AppStart.waitFor(() -> app.server.state().usersByToken.get(Data.userData.accessToken).addresses.size() == 1);
		assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) anywhere.findViewById(R.id.rvDeliveries)).getAdapter().getItemCount());
	}

	/** Saves an address to the book from the list of saved ones that the address view opens, as the user types it. */
	private void saveAddress(FreshActivity fresh, View addressView, String label, String address) throws Exception {
		// The count is taken before the click, so the final wait can tell that this save reached
		// the server, whatever was saved before.
		int saved = app.server.state().usersByToken.get(Data.userData.accessToken).addresses.size();
		addressView.performClick();
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof DeliveryAddressesFragment);
		fresh.findViewById(R.id.bAddAddress).performClick();
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof com.mimevo.fragments.AddToAddressBookFragment);
		((TextView) fresh.findViewById(R.id.etLabel)).setText(label);
		((TextView) fresh.findViewById(R.id.etAddress)).setText(address);
		// The save is judged done by the stub server's record of the user's addresses, not by
		// anything on screen.
		fresh.findViewById(R.id.bSave).performClick();
		AppStart.waitFor(() -> app.server.state().usersByToken.get(Data.userData.accessToken).addresses.size() == saved + 1);
	}

	@Test
	public void searchRestaurants() throws Exception {
		FreshActivity fresh = open("Menus");
		shown(fresh, "Spice Route");
		fresh.getTopBar().searchButton.performClick();
		// Each idle lets the search bar open and then the typed query run before the result is
		// looked for.
		shadowOf(Looper.getMainLooper()).idle();
		fresh.getTopBar().searchEditText.setText("wok");
		shadowOf(Looper.getMainLooper()).idle();
		shown(fresh, "Dragon Wok");
		// A restaurant whose name lacks "wok" must be gone from the list, not just moved down.
		assertNull(find(fresh.getWindow().getDecorView(), "Spice Route"));
		tap(fresh, "Dragon Wok");    // a pick leaves the search: the bar with search, filter and cart is back
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof VendorMenuFragment);
		assertTrue(fresh.getTopBar().cartButton.isShown());
	}

	@Test
	public void sortAndFilter() throws Exception {
		FreshActivity fresh = open("Menus");
		shown(fresh, "Spice Route");
		fresh.getTopBar().filterButton.performClick();
		// The drawer moves only by the frames slide runs, both when the filter panel opens and
		// after Apply closes it.
		slide(fresh);
		tap(fresh, "Italian");
		tap(fresh, fresh.getString(R.string.apply));
		slide(fresh);
		AppStart.waitFor(() -> find(fresh.getWindow().getDecorView(), "Spice Route") == null);
		// The indicator on the filter button shows that a filter is in force.
		assertEquals(View.VISIBLE, fresh.getTopBar().filterIndicator.getVisibility());

		tap(fresh, "Pizza Piazza");
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof VendorMenuFragment);
		fresh.getTopBar().sortButton.performClick();
		tap(dialogWindow(), "Price: High to Low");
		// High to low puts Pepperoni first, and Garlic Bread third, among the vendor's items. Each
		// item is read through its toString.
		AppStart.waitFor(() -> ((AdapterView<?>) fresh.findViewById(R.id.lvItems)).getItemAtPosition(0).toString().startsWith("Pepperoni"));
		assertTrue(((AdapterView<?>) fresh.findViewById(R.id.lvItems)).getItemAtPosition(2).toString().startsWith("Garlic Bread"));
	}

	@Test
	public void sortFreshItems() throws Exception {
		FreshActivity fresh = open("Fresh");
		// The wait holds until the pager has built a page whose promo can be clicked.
		AppStart.waitFor(() -> ((androidx.viewpager.widget.ViewPager) fresh.findViewById(R.id.vpSuperCategories)).getChildCount() > 0);
		((androidx.viewpager.widget.ViewPager) fresh.findViewById(R.id.vpSuperCategories)).getChildAt(0).findViewById(R.id.ivPromo).performClick();
		shown(fresh, "Apple");
		AdapterView<?> items = fresh.findViewById(R.id.lvSubItems);
		// Apple heads the default order. After sorting low to high, Banana takes the first row.
		assertTrue(((TextView) items.getChildAt(0)).getText().toString().startsWith("Apple"));
		fresh.getTopBar().sortButton.performClick();
		tap(dialogWindow(), "Price: Low to High");
		AppStart.waitFor(() -> ((TextView) items.getChildAt(0)).getText().toString().startsWith("Banana"));
	}

	@Test
	public void addAndRemoveItems() throws Exception {
		FreshActivity fresh = menusCartWithPaneer();
		tap(fresh, "Butter Naan");
		shown(fresh, "(2 items)");
		// Paneer Tikka plus Butter Naan make 220 in the cart bar. Removing the naan leaves a
		// subtotal of 180, which puts the naan at 40.
		shown(fresh, "₹ 220");
		fresh.getCheckoutBar().performClick();
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof FreshCheckoutMergedFragment);
		// The naan's line at checkout reads name, two spaces, then its quantity. Tapping it
		// removes the single unit.
		tap(fresh, "Butter Naan  x1");
		AppStart.waitFor(() -> find(fresh.getWindow().getDecorView(), "Butter Naan") == null);
		shown(fresh, "Subtotal ₹ 180.0");
		// The second value of the cart summary is checked as the cart's count, now one dish.
		assertEquals(1, (int) fresh.getCartSummary().second);
	}

	@Test
	public void itemOfAnotherRestaurant() throws Exception {
		FreshActivity fresh = menusCartWithPaneer();
		fresh.getTopBar().imageViewBack.performClick();
		tap(fresh, "Dragon Wok");
		tap(fresh, "Spring Rolls");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();    // clear Spice Route's cart
		shadowOf(Looper.getMainLooper()).idle();
		shown(fresh, "₹ 120");    // and the tapped item is in the new one
		assertEquals(1, (int) fresh.getCartSummary().second);
	}

	@Test
	public void restaurantPage() throws Exception {
		FreshActivity fresh = open("Menus");
		tap(fresh, "Spice Route");
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof VendorMenuFragment);
		shown(fresh, "Butter Naan");
		tap(fresh, "Reviews");   // the header's link opens the restaurant's page
		tap(fresh, "Reviews");   // and that page its reviews
		shown(fresh, "Asha (5.0)\nLoved the food");
	}

	@Test
	public void restaurantInfoAndCall() throws Exception {
		FreshActivity fresh = open("Menus");
		tap(fresh, "Spice Route");
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof VendorMenuFragment);
		// The header shows a rating of 4.3, holds five children, and has a count line that starts
		// with the delivers_in text.
		assertEquals("4.3", fresh.deliveryLabel.getText().toString());    // the header's rating and delivery time
		assertEquals(5, fresh.headerLayout.getChildCount());
		assertTrue(fresh.itemCountText.getText().toString().startsWith(fresh.getString(R.string.delivers_in)));

		fresh.backIcon.performClick();    // the restaurant's picture opens its info
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof MerchantInfoFragment);
		// Tapping the restaurant's first number opens the call dialog.
		tap(fresh, "+15550201001");
		shown(dialogWindow(), "+15550301001");    // the call dialog lists both of its numbers
	}

	@Test
	public void pickStoreAndSlot() throws Exception {
		FreshActivity fresh = open("Fresh");
		AppStart.waitFor(() -> ((androidx.viewpager.widget.ViewPager) fresh.findViewById(R.id.vpSuperCategories)).getChildCount() > 0);
		((androidx.viewpager.widget.ViewPager) fresh.findViewById(R.id.vpSuperCategories)).getChildAt(0).findViewById(R.id.ivPromo).performClick();
		tap(fresh, "Delivered by Green Basket");
		tap(fresh, "Daily Fresh");
		shown(fresh, "Delivered by Daily Fresh");
		// Picking the other store changes the vendor id to 12.
		assertEquals(12, (int) fresh.getVendorId());

		tap(fresh, "Apple");
		fresh.getCheckoutBar().performClick();
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof FreshCheckoutMergedFragment);
		androidx.recyclerview.widget.RecyclerView slots = fresh.findViewById(R.id.rvSlots);
		// The stub offers three slots; picking the third makes 3 the slot id.
		AppStart.waitFor(() -> slots.getChildCount() == 3);
		slots.getChildAt(2).findViewById(R.id.relative).performClick();    // the third slot is always open
		assertEquals(3, (int) fresh.getSlot().getSlotId());
	}

	@Test
	public void categoriesBannersOffers() throws Exception {
		FreshActivity fresh = open("Menus");
		shown(fresh, "Spice Route");
		tap(fresh, "Desserts");
		// The Desserts category narrows the list until Spice Route is gone, and Sugar Rush's page
		// then shows its offer.
		AppStart.waitFor(() -> find(fresh.getWindow().getDecorView(), "Spice Route") == null);
		tap(fresh, "Sugar Rush");
		shown(fresh, "Free delivery on orders above ₹250");    // the restaurant's offer

		fresh.onBackPressed();    // back to the list, whose side menu opens
		FreshActivity fruits = switchTo(fresh, "Fresh");
		androidx.viewpager.widget.ViewPager pager = fruits.findViewById(R.id.vpSuperCategories);
		// The Fresh pager must hold three super categories before the first one's promo is
		// clicked.
		AppStart.waitFor(() -> pager.getAdapter().getCount() == 3);
		pager.getChildAt(0).findViewById(R.id.ivPromo).performClick();
		AppStart.waitFor(() -> fruits.getCurrentFragment() instanceof FreshFragment);
		shown(fruits, "Apple");
	}

	@Test
	public void checkoutUnpaid() throws Exception {
		FreshActivity fresh = menusCartWithPaneer();
		fresh.getCheckoutBar().performClick();
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof FreshCheckoutMergedFragment);
		// A subtotal of 180 plus delivery of 30 gives a total of 210.
		shown(fresh, "Subtotal ₹ 180.0, delivery ₹ 30.0, total ₹ 210.0");
		shown(fresh, RideRoutes.address(Data.latitude, Data.longitude));    // the device's place, until the user picks another

		deliverToParkStreet(fresh);
		tap(fresh, "Place order");
		AlertDialog options = dialog();
		options.getListView().performItemClick(null, 1, 1);    // Pay online
		Intent[] started = new Intent[1];
		AppStart.waitFor(() -> (started[0] = shadowOf(fresh).getNextStartedActivity()) != null);
		Intent razorpay = started[0];
		assertEquals("com.razorpay.CheckoutActivity", razorpay.getComponent().getClassName());

		// the payment can't be made here: the user leaves Razorpay's page, Razorpay reports an error, the server keeps the order unpaid
		Activity page = Robolectric.buildActivity(com.razorpay.CheckoutActivity.class, razorpay).setup().get();
		// Backing out of the checkout page sets its result. That result is then handed to
		// FreshActivity as if the page had returned it.
		page.onBackPressed();
		shadowOf(fresh).receiveResult(razorpay, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		// The result starts a callback service. onHandleIntent is called directly so its work runs
		// on the test thread, after which the failure alert is awaited.
		Intent callback = shadowOf(fresh).getNextStartedService();
		RazorpayCallbackService service = Robolectric.buildService(RazorpayCallbackService.class, callback).create().get();
		service.onHandleIntent(callback);
		AppStart.waitFor(() -> AppStart.alertWith("Payment failed") != null);
	}

	/** Checks out Paneer Tikka to 12 Park Street, paid with the option of that row (cash, online, UPI, the app's Pay). */
	private FreshActivity placeOrderPaidBy(int row) throws Exception {
		FreshActivity fresh = menusCartWithPaneer();
		fresh.getCheckoutBar().performClick();
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof FreshCheckoutMergedFragment);
		deliverToParkStreet(fresh);
		tap(fresh, "Place order");
		// The row is passed as both position and id in the payment options list: 0 cash, 1 online,
		// 2 UPI, 3 the app's Pay.
		dialog().getListView().performItemClick(null, row, row);
		return fresh;
	}

	/** At checkout the address opens the saved ones: the user saves 12 Park Street and picks it. */
	private void deliverToParkStreet(FreshActivity fresh) throws Exception {
		// The address is saved through the checkout's address field, which leads back to checkout;
		// that field is then opened again to pick the saved row.
		saveAddress(fresh, fresh.findViewById(R.id.tvDeliveryAddress), "Office", "12 Park Street");
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof FreshCheckoutMergedFragment);
		fresh.findViewById(R.id.tvDeliveryAddress).performClick();
		tap(fresh, "Office");
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof FreshCheckoutMergedFragment);
		shown(fresh, "12 Park Street");
	}

	@Test
	public void upiCheckout() throws Exception {
		FreshActivity fresh = placeOrderPaidBy(2);
		Intent[] started = new Intent[1];
		AppStart.waitFor(() -> (started[0] = shadowOf(fresh).getNextStartedActivity()) != null);
		assertEquals("com.razorpay.CheckoutActivity", started[0].getComponent().getClassName());
		// The options extra is JSON, and for row 2 its prefill.method must be upi.
		assertEquals("upi", new org.json.JSONObject(started[0].getStringExtra("OPTIONS")).getString("prefill.method"));
	}

	@Test
	public void payPinAnswerComesBack() throws Exception {
		FreshActivity fresh = placeOrderPaidBy(3);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Each poll takes the next activity started for result, so any started earlier are passed
		// over until the PIN screen comes up.
		AppStart.waitFor(() -> (started[0] = shadowOf(fresh).getNextStartedActivityForResult()) != null
				&& PayPinActivity.class.getName().equals(started[0].intent.getComponent().getClassName()));
		assertEquals(1011, started[0].requestCode);
		PayPinActivity pin = Robolectric.buildActivity(PayPinActivity.class, started[0].intent).setup().get();
		((TextView) pin.findViewById(R.id.etText)).setText("1234");
		pin.findViewById(R.id.bAction).performClick();
		// After a PIN is entered, the screen finishes. Its result is handed back to FreshActivity,
		// which must show the payment-not-completed alert, compared by its message text.
		assertTrue(pin.isFinishing());
		shadowOf(fresh).receiveResult(started[0].intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		assertEquals(fresh.getString(R.string.payment_not_completed), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void clearCart() throws Exception {
		FreshActivity fresh = menusCartWithPaneer();
		fresh.getCheckoutBar().performClick();
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof FreshCheckoutMergedFragment);
		tap(fresh, "Delete");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the delete dialog empties the cart, so the cart's count drops to zero.
		assertEquals(0, (int) fresh.getCartSummary().second);
	}

	@Test
	public void orderStatusPush() throws Exception {
		FreshActivity fresh = open("Menus");
		shown(fresh, "Spice Route");
		Intent[] got = new Intent[1];
		// A local receiver for the order status action catches the broadcast that the push should
		// lead to.
		LocalBroadcastManager.getInstance(fresh).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				got[0] = intent;
			}
		}, new android.content.IntentFilter("INTENT_ACTION_ORDER_STATUS_UPDATE"));
		AppStart.push("flag", PushFlags.MENUS_STATUS.getOrdinal(), "order_id", 7, "client_id", Config.getMenusClientId());
		AppStart.waitFor(() -> got[0] != null);
		// The order id sent in the push must come back unchanged in the broadcast.
		assertEquals(7, got[0].getIntExtra("order_id", 0));

		// a deep link push opens its screen: here the wallet
		Data.deepLinkIndex = AppLinkIndex.WALLET_TRANSACTIONS.getOrdinal();
		// Data.deepLinkIndex, set just before, names the wallet screen, so the push should start
		// PaymentActivity next.
		AppStart.push("flag", 122112);
		Intent next = shadowOf(fresh).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void pushDialogAndPromoHint() throws Exception {
		FreshActivity fresh = open("Delivery");
		shown(fresh, "Spice Route");
		AppStart.push("flag", PushFlags.DISPLAY_MESSAGE.getOrdinal(), "title", "Weekend treat",
				"message", "Your cash is waiting", "deepindex", AppLinkIndex.WALLET_TRANSACTIONS.getOrdinal());
		shown(dialogWindow(), "Your cash is waiting");
		dialogWindow().findViewById(R.id.bConfirm).performClick();    // the push's button opens its deep link
		// The dialog's confirm button follows the push's deep link index to the wallet screen.
		assertEquals(PaymentActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());

		tap(fresh, "5 restaurants deliver here");    // the hint above the cart opens the server's promotion
		assertEquals(ShareActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paytmRechargeRequest() throws Exception {
		FreshActivity fresh = open("Menus");
		shown(fresh, "Spice Route");
		// The user links Paytm (200 in it) from their other device; then someone asks them for a recharge.
		ServerState.User user = app.server.state().usersByToken.get(Data.userData.accessToken);
		// The test calls the stub server's wallet routes over HTTP with the user's access token.
		// It requests an OTP, then submits the one the server recorded for this user, linking the
		// wallet without the app's screens.
		String device = app.server.url() + "/paytm/%s?access_token=" + user.accessToken;
		new URL(String.format(device, "request_otp")).openStream().close();
		new URL(String.format(device, "login_with_otp") + "&otp=" + app.server.state().otps.get("paytm:" + user.userId)).openStream().close();
		AppStart.push("flag", PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal(), "message",
				HomeExtrasRoutes.requestPaytmRecharge(app.server.state(), user, "Asha", "+15550100077", 150));
		shown(dialogWindow(), "Asha");
		// The push stores recharge info on the user data, and confirming the dialog should clear
		// it, which the final wait polls for.
		assertNotNull(Data.userData.getPaytmRechargeInfo());
		tap(dialogWindow(), fresh.getString(R.string.ok));
		AppStart.waitFor(() -> Data.userData.getPaytmRechargeInfo() == null);
	}

	@Test
	public void smallJobs() throws Exception {
		FreshActivity fresh = open("Menus");
		shown(fresh, "Spice Route");
		AppStart.push("open_type", 1);
		Intent next = shadowOf(fresh).getNextStartedActivity();
		// A push with open_type 1 must start ShareActivity.
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void tutorialForNewUser() throws Exception {
		FreshActivity fresh = switchTo(app.home(), "Menus");    // the user's first start: they have just signed up
		NewUserFlow tutorial = AppStart.follow(fresh, NewUserFlow.class);
		// The first page's text comes from the new_user_flow_pages array. The loop then clicks the
		// action button until the activity finishes.
		shown(tutorial, tutorial.getResources().getStringArray(R.array.new_user_flow_pages)[0]);
		while (!tutorial.isFinishing()) tutorial.findViewById(R.id.bAction).performClick();    // its pages, then it closes
	}

	@Test
	public void feedPost() throws Exception {
		FreshActivity fresh = open("Feed");
		assertTrue(fresh.getCurrentFragment() instanceof FeedHomeFragment);
		assertEquals(Data.getFeedName(fresh), fresh.getTopBar().textViewTitle.getText().toString());
		// The feed's home keeps the side menu unlocked.
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, fresh.getDrawerLayout().getDrawerLockMode(Gravity.START));
		View addPost = fresh.findViewById(R.id.add_post);    // the feed's add-post bar
		AppStart.waitFor(addPost::isShown);
		addPost.performClick();
		AppStart.waitFor(() -> fresh.getCurrentFragment() instanceof FeedAddPostFragment);
		assertEquals(fresh.getString(R.string.add_post), fresh.getTopBar().textViewTitle.getText().toString());
		assertEquals(View.VISIBLE, fresh.getTopBar().imageViewBack.getVisibility());
		// The add-post screen shows a back arrow and locks the side menu closed.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, fresh.getDrawerLayout().getDrawerLockMode(Gravity.START));
	}

	@Test
	public void prosHome() throws Exception {
		FreshActivity fresh = open("Pros");
		assertTrue(fresh.getCurrentFragment() instanceof ProsHomeFragment);
		assertEquals(fresh.getString(R.string.pros), fresh.getTopBar().textViewTitle.getText().toString());
		// The booking button stays hidden on the Pros home screen.
		assertEquals(View.GONE, fresh.bRequestBooking.getVisibility());
		// The services line is formatted with the activity's current search text.
		shown(fresh, fresh.getString(R.string.pros_services_at_format, fresh.getSearchText()));
	}
}
