/*
 * Builds the home screen's bottom panel. It inflates the panel layout into the sliding layout's
 * parent, makes the header both the drag handle and a tap toggle, sets up a three-tab pager and
 * adds the ride options fragment to the activity. After that the screen drives the panel through
 * update(), openOffers() and updateRegionCount() and reads its views through the getters. Several
 * getters return the same fragment or layout under different names.
 */
package product.clicklabs.jugnoo.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.catride.customer.R;
import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import product.clicklabs.jugnoo.home.fragments.RequestRideOptionsFragment;
import product.clicklabs.jugnoo.home.fragments.SlidingBottomCashFragment;
import product.clicklabs.jugnoo.home.fragments.SlidingBottomFareFragment;
import product.clicklabs.jugnoo.home.fragments.SlidingBottomOffersFragment;

/**
 * The home screen's bottom panel (layout layout_sliding_bottom_panel, put into the sliding layout's
 * panel): a header with the payment mode and base fare that opens and closes it, the ride options
 * strip (RequestRideOptionsFragment) and three pages: payment (0), fare (1) and offers (2).
 */
public class SlidingBottomPanelV4 {

	/**
	 * Typed as HomeActivity because the pager and the options fragment need its
	 * getSupportFragmentManager.
	 */
	private final HomeActivity activity;
	private final SlidingUpPanelLayout slidingUpPanelLayout;
	private final View toggleView;
	private final ImageView imageViewPaymentMode, surgeView;
	private final TextView textViewPaymentModeValue, textViewMinFareValue, textViewRegionCount;
	private final ViewPager viewPager;
	/**
	 * The one options fragment that update() and every options getter refer to.
	 */
	private final RequestRideOptionsFragment requestRideOptionsFragment;

	public SlidingBottomPanelV4(HomeActivity activity, View rootView) {
		this.activity = activity;
		slidingUpPanelLayout = rootView.findViewById(R.id.slidingLayout);
		ViewGroup panelParent = rootView.findViewById(R.id.relativeLayoutSlidingBottomParent);
		View panel = LayoutInflater.from(activity).inflate(R.layout.layout_sliding_bottom_panel, panelParent, false);
		// Inflated with attachToRoot false and then added by hand, so the panel takes its layout
		// params from panelParent.
		panelParent.addView(panel);

		toggleView = panel.findViewById(R.id.linearLayoutPanelHeader);
		imageViewPaymentMode = panel.findViewById(R.id.imageViewPanelPaymentMode);
		textViewPaymentModeValue = panel.findViewById(R.id.textViewPanelPaymentModeValue);
		textViewMinFareValue = panel.findViewById(R.id.textViewPanelMinFareValue);
		textViewRegionCount = panel.findViewById(R.id.textViewPanelRegionCount);
		surgeView = panel.findViewById(R.id.imageViewPanelSurge);
		viewPager = panel.findViewById(R.id.viewPagerPanel);
		TabLayout tabLayout = panel.findViewById(R.id.tabLayoutPanel);

		// The collapsed height comes from resources, so only the header strip shows until the
		// panel is dragged or tapped open.
		slidingUpPanelLayout.setPanelHeight(activity.getResources().getDimensionPixelSize(R.dimen.sliding_panel_collapsed_height));
		// With the header as the only drag handle, swipes on the pager do not move the panel.
		slidingUpPanelLayout.setDragView(toggleView);
		toggleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between two states only: any state other than EXPANDED opens the panel
				// fully.
				slidingUpPanelLayout.setPanelState(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
						? SlidingUpPanelLayout.PanelState.COLLAPSED : SlidingUpPanelLayout.PanelState.EXPANDED);
			}
		});

		viewPager.setAdapter(new PanelPagerAdapter());
		// A limit of 2 with 3 pages keeps every page alive, so switching tabs does not recreate
		// fragments.
		viewPager.setOffscreenPageLimit(2);
		// Tab titles are taken from the adapter's getPageTitle, so this call must come after
		// setAdapter.
		tabLayout.setupWithViewPager(viewPager);

		requestRideOptionsFragment = new RequestRideOptionsFragment();
		// commitAllowingStateLoss does not throw if the activity has already saved its state. The
		// transaction runs asynchronously, so the fragment's views may not exist yet when the
		// constructor returns.
		activity.getSupportFragmentManager().beginTransaction()
				.add(R.id.frameLayoutRequestRideOptions, requestRideOptionsFragment, RequestRideOptionsFragment.class.getName())
				.commitAllowingStateLoss();
	}

	private class PanelPagerAdapter extends FragmentPagerAdapter {

		PanelPagerAdapter() {
			// Only the page on screen reaches the resumed state; the other pages stay started.
			super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when the manager has no fragment for that position yet. Any position
			// other than 0 or 1 gives the offers page.
			if (position == 0) {
				return new SlidingBottomCashFragment();
			} else if (position == 1) {
				return new SlidingBottomFareFragment();
			}
			return new SlidingBottomOffersFragment();
		}

		@Override
		public int getCount() {
			// Must agree with getItem and getPageTitle; openOffers relies on index 2 existing.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Uses the same 0, 1, else mapping as getItem.
			return activity.getString(position == 0 ? R.string.payment : position == 1 ? R.string.fare : R.string.nl_offers);
		}
	}

	/** The ride options, regions and offers again, after new data. */
	public void update() {
		// The selected region is set up first, then the payment, offer count and fare views are
		// refreshed.
		requestRideOptionsFragment.initSelectedRegion();
		requestRideOptionsFragment.updatePaymentOption();
		requestRideOptionsFragment.updateOffersCount();
		requestRideOptionsFragment.updateFareViews();
	}

	/** Opens the panel on the offers page. */
	public void openOffers(View offersView) {
		// The pager switches to index 2 before the panel expands, so the panel opens on offers.
		viewPager.setCurrentItem(2);
		slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
	}

	/** The number of regions, shown when there is a choice. */
	public void updateRegionCount(int size) {
		// The text is set even when it is hidden. For example, size 3 shows the formatted count,
		// while size 1 or 0 hides it.
		textViewRegionCount.setText(activity.getString(R.string.vehicles_count_format, size));
		textViewRegionCount.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
	}

	public RequestRideOptionsFragment getRequestRideOptionsFragment() {
		return requestRideOptionsFragment;
	}

	public SlidingUpPanelLayout getSlidingUpPanelLayout() {
		return slidingUpPanelLayout;
	}

	// The other names the screen's code calls the ride options and the sliding layout by.
	public RequestRideOptionsFragment getRequestRideOptions() { return requestRideOptionsFragment; }
	/**
	 * These aliases return the same instance as getRequestRideOptionsFragment.
	 */
	public RequestRideOptionsFragment getRideOptions() { return requestRideOptionsFragment; }
	public RequestRideOptionsFragment getOptionsFragment() { return requestRideOptionsFragment; }
	public RequestRideOptionsFragment getRideOptionsFragment() { return requestRideOptionsFragment; }
	public SlidingUpPanelLayout getPanelLayout() { return slidingUpPanelLayout; }

	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * A click listener a caller sets on this view replaces the expand and collapse toggle set in
	 * the constructor.
	 */
	public View getToggleView() {
		return toggleView;
	}

	public ImageView getImageViewPaymentMode() {
		return imageViewPaymentMode;
	}

	public TextView getTextViewPaymentModeValue() {
		return textViewPaymentModeValue;
	}

	public TextView getTextViewMinFareValue() {
		return textViewMinFareValue;
	}

	public ImageView getSurgeView() {
		return surgeView;
	}
}
