package product.clicklabs.jugnoo.home;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;

/**
 * The home screen's top bar (layout layout_home_top_bar, put at the top of the map's layout): menu or
 * back, the title, help, schedule-a-ride and the bids header. HomeActivity shows and hides its
 * views per screen mode; the bar wires its own clicks.
 */
public class TopBar {

	private final HomeActivity activity;
	private final DrawerLayout drawerLayout;

	public RelativeLayout topRl;
	public View shadowView, dividerView;
	public LinearLayout titleLayout, bidsHeaderView, bidTimerLayout;
	public TextView title, hintView, infoView, scheduleRideTutorial;
	public ImageView imageViewMenu, menuIcon, menuButton, imageViewBack, backButton, imageViewHelp, scheduleRideButton, bidsButton, rightIcon, actionButton;

	public TopBar(HomeActivity activity, DrawerLayout drawerLayout) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;

		topRl = drawerLayout.findViewById(R.id.topRl);
		if (topRl == null) {
			ViewGroup mainLayout = drawerLayout.findViewById(R.id.passengerMainLayout);
			topRl = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_home_top_bar, mainLayout, false);
			mainLayout.addView(topRl);
		}
		shadowView = drawerLayout.findViewById(R.id.vTopBarShadow);
		dividerView = drawerLayout.findViewById(R.id.vTopBarDivider);
		titleLayout = drawerLayout.findViewById(R.id.llTopBarTitle);
		title = drawerLayout.findViewById(R.id.textViewTitle);
		hintView = drawerLayout.findViewById(R.id.tvTopBarHint);
		infoView = drawerLayout.findViewById(R.id.tvTopBarInfo);
		imageViewMenu = drawerLayout.findViewById(R.id.imageViewMenu);
		imageViewBack = drawerLayout.findViewById(R.id.imageViewBack);
		menuIcon = menuButton = imageViewMenu;
		backButton = imageViewBack;
		imageViewHelp = drawerLayout.findViewById(R.id.imageViewHelp);
		rightIcon = drawerLayout.findViewById(R.id.ivTopBarRight);
		actionButton = drawerLayout.findViewById(R.id.ivTopBarAction);
		scheduleRideButton = drawerLayout.findViewById(R.id.ivScheduleRide);
		scheduleRideTutorial = drawerLayout.findViewById(R.id.tvScheduleRideTutorial);
		bidsButton = drawerLayout.findViewById(R.id.ivBids);
		bidsHeaderView = drawerLayout.findViewById(R.id.llBidsHeader);
		bidTimerLayout = drawerLayout.findViewById(R.id.llTopBidTimer);

		imageViewMenu.setOnClickListener(clickListener);
		imageViewBack.setOnClickListener(clickListener);
		imageViewHelp.setOnClickListener(clickListener);
		scheduleRideButton.setOnClickListener(clickListener);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.imageViewMenu) {
				drawerLayout.openDrawer(Gravity.START);
			} else if (id == R.id.imageViewBack) {
				activity.onBackPressed();
			} else if (id == R.id.imageViewHelp) {
				// In a ride (driver on the way, arrived, riding) help is the ride's Help popup: emergency mode,
				// ride status to contacts, support; elsewhere the support chat.
				PassengerScreenMode mode = HomeActivity.passengerScreenMode;
				if (PassengerScreenMode.P_REQUEST_FINAL == mode || PassengerScreenMode.P_DRIVER_ARRIVED == mode || PassengerScreenMode.P_IN_RIDE == mode) {
					activity.showEmergencyDialog(activity);
				} else {
					activity.openSupportChat(false);
				}
			} else if (id == R.id.ivScheduleRide) {
				openScheduleRide();
			}
		}
	};

	/** Adds the schedule-a-ride screen over the map, once. */
	private void openScheduleRide() {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(ScheduleRideFragment.class.getName());
		if (fragment == null || fragment.isRemoving()) {
			activity.findViewById(R.id.scheduleRideContainer).setVisibility(View.VISIBLE);
			// Places picked from now on go to the schedule screen until it closes.
			activity.isScheduleRideShown = true;
			activity.getSupportFragmentManager().beginTransaction()
					.add(R.id.scheduleRideContainer, new ScheduleRideFragment(), ScheduleRideFragment.class.getName())
					.addToBackStack(ScheduleRideFragment.class.getName())
					.commitAllowingStateLoss();
		}
	}

	/** normal: the menu button and the screen's own title; else back and the given title. */
	public void setTopBarState(boolean normal, String titleText) {
		imageViewMenu.setVisibility(normal ? View.VISIBLE : View.GONE);
		imageViewBack.setVisibility(normal ? View.GONE : View.VISIBLE);
		if (!normal) {
			title.setText(titleText);
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	/** The chosen service's name as the title. */
	public void selectServiceType(ServiceType serviceType, boolean showTitle) {
		if (serviceType != null && serviceType.getName() != null) {
			title.setText(serviceType.getName());
		}
		titleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
	}
}
