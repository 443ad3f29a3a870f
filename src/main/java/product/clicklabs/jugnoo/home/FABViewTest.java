/*
 * Wraps a floating service-switcher layout. The constructor finds the layout in the root view or
 * inflates and adds it, wires one item per service to switch to that service's client id at the
 * current location, and applies the user's service flags. Item visibility comes from two sources,
 * updateFabVisibility from the login data and setOfferingsVisibility from a location's offerings,
 * and whichever runs last wins. setFabVisibility hides the whole layout unless the user has the
 * button enabled, and closes the menu whenever the layout is not visible.
 */
package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.retrofit.OfferingsVisibilityResponse;
import product.clicklabs.jugnoo.utils.ASSL;

/**
 * The floating button that switches between the app's services (rides, fresh, meals, grocery,
 * menus, delivery). It is put into the given layout; its menu shows one item for each service the
 * user has enabled, and an item opens that service at the user's location.
 */
public class FABViewTest {

	private final Activity activity;
	private final View fabLayout;
	/**
	 * Public so screens can work the menu directly.
	 */
	public FabMenu fabMenu;
	private final ProgressBar progressBar;
	private final TextView autosItem, freshItem, mealsItem, groceryItem, menusItem, deliveryItem;

	public FABViewTest(Activity activity, View rootView) {
		this.activity = activity;
		View layout = rootView.findViewById(R.id.rlFabView);
		// The root may already hold the layout; otherwise it is inflated and added, which needs
		// rootView to be a ViewGroup.
		if (layout == null) {
			layout = LayoutInflater.from(activity).inflate(R.layout.layout_fab_view, (ViewGroup) rootView, false);
			((ViewGroup) rootView).addView(layout);
		}
		fabLayout = layout;
		fabMenu = fabLayout.findViewById(R.id.fabMenu);
		progressBar = fabLayout.findViewById(R.id.pbFab);
		// Each item's client id is fixed when the item is set up; only the location is read at
		// click time.
		autosItem = setupItem(R.id.tvFabAutos, Config.getAutosClientId());
		freshItem = setupItem(R.id.tvFabFresh, Config.getFreshClientId());
		mealsItem = setupItem(R.id.tvFabMeals, Config.getMealsClientId());
		groceryItem = setupItem(R.id.tvFabGrocery, Config.getGroceryClientId());
		menusItem = setupItem(R.id.tvFabMenus, Config.getMenusClientId());
		deliveryItem = setupItem(R.id.tvFabDelivery, Config.getDeliveryCustomerClientId());
		fabLayout.findViewById(R.id.ivFabToggle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fabMenu.toggle();
			}
		});
		updateFabVisibility();
	}

	private TextView setupItem(int id, final String clientId) {
		TextView item = fabLayout.findViewById(id);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is closed with its fade before the switch starts; the location passed
				// is Data's last known one at the moment of the tap.
				fabMenu.close(true, false);
				MyApplication.getInstance().getAppSwitcher().switchApp(activity, clientId, null,
						new LatLng(Data.latitude, Data.longitude), null);
			}
		});
		return item;
	}

	public View getFabLayout() {
		return fabLayout;
	}

	public void setFabVisibility(int visibility) {
		// A request to show becomes GONE when there is no user data or the fab flag is not 1;
		// requests to hide are applied as they come.
		if (visibility == View.VISIBLE && (Data.userData == null || Data.userData.getFabEnabled() != 1)) {
			visibility = View.GONE;
		}
		fabLayout.setVisibility(visibility);
		// Any hidden state also closes the menu, without animation.
		if (visibility != View.VISIBLE) {
			fabMenu.close(false, false);
		}
	}

	/** Items for the services the user has, from the login data. */
	public void updateFabVisibility() {
		// Without user data the items keep whatever visibility they had.
		if (Data.userData == null) {
			return;
		}
		// The rides item always shows here; only setOfferingsVisibility can hide it.
		autosItem.setVisibility(View.VISIBLE);
		freshItem.setVisibility(Data.userData.getFreshEnabled() == 1 ? View.VISIBLE : View.GONE);
		mealsItem.setVisibility(Data.userData.getMealsEnabled() == 1 ? View.VISIBLE : View.GONE);
		groceryItem.setVisibility(Data.userData.getGroceryEnabled() == 1 ? View.VISIBLE : View.GONE);
		menusItem.setVisibility(Data.userData.getMenusEnabled() == 1 ? View.VISIBLE : View.GONE);
		deliveryItem.setVisibility(Data.userData.getDeliveryCustomerEnabled() == 1 ? View.VISIBLE : View.GONE);
	}

	public void refreshFab() {
		updateFabVisibility();
		// Reapplies the current visibility against the fresh flags, e.g. VISIBLE with the fab flag
		// now 0 becomes GONE.
		setFabVisibility(fabLayout.getVisibility());
	}

	/** Items for the services offered at the location; true when any item changed. */
	public boolean setOfferingsVisibility(OfferingsVisibilityResponse.OfferingsVisibilityData offering) {
		boolean changed = setItemVisibility(autosItem, offering.getAutosEnabled());
		// The non-short-circuit |= still updates every item after the first change; with || the
		// rest would be skipped.
		changed |= setItemVisibility(freshItem, offering.getFreshEnabled());
		changed |= setItemVisibility(mealsItem, offering.getMealsEnabled());
		changed |= setItemVisibility(groceryItem, offering.getGroceryEnabled());
		changed |= setItemVisibility(menusItem, offering.getMenusEnabled());
		changed |= setItemVisibility(deliveryItem, offering.getDeliveryCustomerEnabled());
		return changed;
	}

	private boolean setItemVisibility(View item, int enabled) {
		int visibility = enabled == 1 ? View.VISIBLE : View.GONE;
		// Change is measured against the item's current state, e.g. an item GONE with enabled 1
		// becomes VISIBLE and counts; any value but 1 hides it.
		boolean changed = item.getVisibility() != visibility;
		item.setVisibility(visibility);
		return changed;
	}

	/** margin in the screen's design pixels. */
	public void setBottomMargin(float margin) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fabLayout.getLayoutParams();
		// Scaled to the screen with ASSL and truncated to whole pixels, e.g. 100 with a y scale of
		// 1.5 gives 150.
		params.bottomMargin = (int) (margin * ASSL.yScale());
		fabLayout.setLayoutParams(params);
	}

	public void setTopMargin(float margin) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fabLayout.getLayoutParams();
		// Same scaling as the bottom margin.
		params.topMargin = (int) (margin * ASSL.yScale());
		fabLayout.setLayoutParams(params);
	}

	public void setBottomPadding(int padding) {
		// Only the bottom padding changes, in raw pixels with no scaling.
		fabMenu.setPadding(fabMenu.getPaddingLeft(), fabMenu.getPaddingTop(), fabMenu.getPaddingRight(), padding);
	}

	public void setMenuOpen(boolean open) {
		if (open) {
			fabMenu.open();
		} else {
			fabMenu.close(true, false);
		}
	}

	// The names the delivery screens use.
	public void setMenuExpanded(boolean expanded) { setMenuOpen(expanded); }
	public void setFabBottomMargin(float margin) { setBottomMargin(margin); }

	/** While the menu is open the user is choosing: the screen leaves the button as it is. */
	public boolean isLocked() {
		return fabMenu.isOpened();
	}

	public void closeMenu() {
		fabMenu.close(true, false);
	}

	public boolean isExpanded() {
		return fabMenu.isOpened();
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	public void animateIn() {
		fabLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
	}

	/** The menu of service items above the toggle button; closed, only the button shows. */
	public static class FabMenu extends LinearLayout {

		private boolean opened;

		public FabMenu(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public boolean isOpened() {
			return opened;
		}

		public void open() {
			setItemsVisible(true);
		}

		public void toggle() {
			setItemsVisible(!opened);
		}

		/** animate: fade the items out; keepButton is unused by this menu, whose button always stays. */
		public void close(boolean animate, boolean keepButton) {
			// The fade plays only when the menu was open and animate is set; the items are hidden
			// either way.
			if (animate && opened) {
				startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
			}
			setItemsVisible(false);
		}

		private void setItemsVisible(boolean visible) {
			opened = visible;
			// The item container is looked up on each change; without it only the opened flag
			// changes.
			View items = findViewById(R.id.llFabItems);
			if (items != null) {
				items.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}
}
