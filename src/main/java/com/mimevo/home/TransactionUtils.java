/*
 * Every screen opener builds an arguments Bundle under fixed keys and passes it to openFragment
 * with a new fragment. openFragment adds that fragment over the container and hides the screen
 * below. Objects such as feed posts and feedback data travel as Gson JSON strings, while ids and
 * positions go in as plain values. openCampaignPopup works apart from the fragment stack: it
 * inflates a card straight into a view group.
 */
package com.mimevo.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.catride.customer.R;
import com.mimevo.feed.ui.fragments.FeedAddPostFragment;
import com.mimevo.feed.ui.fragments.FeedPostDetailFragment;
import com.mimevo.fragments.DeliveryAddressesFragment;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.FreshSearchFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MealAddonItemsFragment;
import com.mimevo.fragments.MenusItemCustomizeFragment;
import com.mimevo.fragments.MenusSearchFragment;
import com.mimevo.fragments.MerchantInfoFragment;
import com.mimevo.fragments.RestaurantImageFragment;
import com.mimevo.fragments.RestaurantReviewsListFragment;
import com.mimevo.fragments.VendorMenuFragment;
import com.mimevo.retrofit.model.feed.generatefeed.FeedDetail;
import com.mimevo.retrofit.model.menus.MenusResponse;


import product.clicklabs.jugnoo.retrofit.model.LoginResponse;

/**
 * Opens the delivery screens (fragments) over the one on top, in the given container. Each
 * fragment is tagged and back-stacked with its class name, which is how FreshActivity finds it
 * again. What a screen needs is handed over in its arguments Bundle.
 */
public class TransactionUtils {

	/**
	 * Uses add rather than replace, so the screen below keeps its views and state and is only
	 * hidden. Popping the back stack reverses the hide, which makes the lower fragment get
	 * onHiddenChanged(false).
	 */
	private void openFragment(FragmentActivity activity, View container, Fragment fragment, Bundle args) {
		// Nothing is opened once the activity is finishing.
		if (activity.isFinishing()) {
			return;
		}
		if (args != null) {
			fragment.setArguments(args);
		}
		// The tag and the back-stack name are both the class name, so the name of the last
		// back-stack entry can later be used to look up its fragment.
		String tag = fragment.getClass().getName();
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The new screen fades in while the old one holds still. On back, the lower screen holds
		// and the popped one fades out.
		ft.setCustomAnimations(R.anim.fade_in, R.anim.hold, R.anim.hold, R.anim.fade_out);
		ft.add(container.getId(), fragment, tag);
		ft.addToBackStack(tag);
		// The screen to hide is the fragment tagged with the latest back-stack entry's name. With
		// an empty back stack nothing is hidden, so the base screen stays visible under the first
		// pushed fragment.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			Fragment top = fragmentManager.findFragmentByTag(fragmentManager
					.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
			if (top != null) {
				ft.hide(top);
			}
		}
		// This commits even after the activity's state was saved. In that case the transaction can
		// be missing when the activity is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * search_text carries the query, and the vendor_menu_search flag is not set.
	 */
	public void openMenusSearchFragment(FreshActivity activity, View container, String searchText) {
		Bundle args = new Bundle();
		args.putString("search_text", searchText);
		openFragment(activity, container, new MenusSearchFragment(), args);
	}

	/** The dish search inside the open restaurant's menu. */
	public void openVendorMenuSearchFragment(FreshActivity activity, View container) {
		Bundle args = new Bundle();
		args.putBoolean("vendor_menu_search", true);
		openFragment(activity, container, new MenusSearchFragment(), args);
	}

	/**
	 * The super category and city ids go to the search screen as plain ints.
	 */
	public void openSearchFragment(FreshActivity activity, View container, int superCategoryId, int cityId) {
		Bundle args = new Bundle();
		args.putInt("super_category_id", superCategoryId);
		args.putInt("city_id", cityId);
		openFragment(activity, container, new FreshSearchFragment(), args);
	}

	public void openDeliveryAddressFragment(FreshActivity activity, View container, boolean fromMenus) {
		Bundle args = new Bundle();
		args.putBoolean("from_menus", fromMenus);
		openFragment(activity, container, new DeliveryAddressesFragment(), args);
	}

	/** The cart is looked at on the checkout screen. */
	public void openCartFragment(FreshActivity activity, View container) {
		// Cart and checkout are the same fragment class, so both share one tag and back-stack
		// name.
		openCheckoutMergedFragment(activity, container);
	}

	public void openCheckoutMergedFragment(FreshActivity activity, View container) {
		openFragment(activity, container, new FreshCheckoutMergedFragment(), null);
	}

	/** Opens the fragment class named by "fragment_class" in the bundle, with the bundle as its arguments. */
	public void openFragmentWithArgs(FreshActivity activity, View container, Bundle bundle) {
		// The bundle must hold a fully qualified fragment class name under fragment_class. The
		// activity's fragment factory creates it through its public no-argument constructor and
		// throws if the class cannot be made. The same bundle, with the class name still in it,
		// becomes the fragment's arguments.
		Fragment fragment = activity.getSupportFragmentManager().getFragmentFactory()
				.instantiate(activity.getClassLoader(), bundle.getString("fragment_class"));
		openFragment(activity, container, fragment, bundle);
	}

	public void openFeedPostFragment(FreshActivity activity, View container, FeedDetail feedDetail) {
		Bundle args = new Bundle();
		// A null post is passed as a null string; any other post goes in as JSON.
		args.putString("feed_detail", feedDetail == null ? null : new com.google.gson.Gson().toJson(feedDetail));
		openFragment(activity, container, new FeedAddPostFragment(), args);
	}

	public void openFeedPostDetailFragment(FreshActivity activity, View container, FeedDetail feedDetail, int position,
										   boolean openKeyboard, int clubId) {
		Bundle args = new Bundle();
		// Unlike openFeedPostFragment, the post is serialized without a null check.
		args.putString("feed_detail", new com.google.gson.Gson().toJson(feedDetail));
		args.putInt("position", position);
		args.putBoolean("open_keyboard", openKeyboard);
		args.putInt("club_id", clubId);
		openFragment(activity, container, new FeedPostDetailFragment(), args);
	}

	public void openFeedbackFragment(FreshActivity activity, View container, String clientId,
									 LoginResponse.FeedbackData feedbackData, boolean fromOrder) {
		Bundle args = new Bundle();
		args.putString("client_id", clientId);
		// Null feedback data is passed as a null string rather than JSON.
		args.putString("feedback_data", feedbackData == null ? null : new com.google.gson.Gson().toJson(feedbackData));
		args.putBoolean("from_order", fromOrder);
		openFragment(activity, container, new FeedbackFragment(), args);
	}

	public void openRestaurantReviewsFragment(FreshActivity activity, View container, int restaurantId, float rating) {
		Bundle args = new Bundle();
		args.putInt("restaurant_id", restaurantId);
		args.putFloat("rating", rating);
		openFragment(activity, container, new RestaurantReviewsListFragment(), args);
	}

	public void openItemDetailFragment(FreshActivity activity, View container, int position) {
		Bundle args = new Bundle();
		args.putInt("position", position);
		openFragment(activity, container, new ItemDetailFragment(), args);
	}

	/**
	 * The three positions point at the item within its subcategory and category.
	 */
	public void openItemOptionsFragment(FreshActivity activity, View container, int itemPosition,
										int subcategoryPosition, int categoryPosition) {
		Bundle args = new Bundle();
		args.putInt("item_position", itemPosition);
		args.putInt("subcategory_position", subcategoryPosition);
		args.putInt("category_position", categoryPosition);
		openFragment(activity, container, new MenusItemCustomizeFragment(), args);
	}

	public void openVendorInfoFragment(FreshActivity activity, View container) {
		openFragment(activity, container, new MerchantInfoFragment(), null);
	}

	public void openRestaurantFeed(FreshActivity activity, View container, MenusResponse.Vendor vendor) {
		Bundle args = new Bundle();
		// Only the restaurant id is passed, so vendor must not be null.
		args.putInt("restaurant_id", vendor.getRestaurantId());
		openFragment(activity, container, new RestaurantImageFragment(), args);
	}

	public void openMealAddonItemsFragment(FreshActivity activity, View container) {
		openFragment(activity, container, new MealAddonItemsFragment(), null);
	}

	/** The selected restaurant's menu (FreshActivity holds the menu and the vendor). */
	public void openVendorMenuFragment(FreshActivity activity, View container) {
		openFragment(activity, container, new VendorMenuFragment(), null);
	}

	/**
	 * The sign-up campaign card over the screen, closed with its button; productType says which
	 * service the campaign is for.
	 */
	public void openCampaignPopup(final Activity activity, final ViewGroup container, int productType) {
		// If the container already holds a view with the popup's id, nothing is added, which keeps
		// the card from being stacked twice.
		if (container.findViewById(R.id.rlCampaignPopup) != null) {
			return;
		}
		// The card is inflated against the container without attaching it, so it gets the
		// container's layout params and is then added once.
		final View popup = LayoutInflater.from(activity).inflate(R.layout.layout_campaign_popup, container, false);
		// productType is kept as the card's tag.
		popup.setTag(productType);
		popup.findViewById(R.id.ivCampaignClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button removes the card from the same container it was added to.
				container.removeView(popup);
			}
		});
		container.addView(popup);
	}
}
