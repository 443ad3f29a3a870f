/*
 * Each MenuInfo becomes a row showing its name. A tap first tells the Callback, then runs the
 * static onClickAction for the row's tag. onClickAction compares the tag, ignoring case, with
 * MenuInfoTags. Some tags build an Intent that opens an app screen with the right-in slide
 * animation. Some support tags are handled directly, and the remaining tags go through getClientId
 * to the app switcher. The static methods let other screens and deep links reach the same actions
 * without an adapter instance.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.hippo.HippoConfig;

import java.util.ArrayList;

import product.clicklabs.jugnoo.AccountActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JugnooStarSubscribedActivity;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.home.DeepLinkAction;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;

/**
 * The side menu's rows, from the menu the server sent at login; a tap runs the row's action, the
 * same action a deep link to it runs.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

	private final Activity activity;
	/**
	 * The list is kept by reference, so later changes to it appear only after the adapter is
	 * notified.
	 */
	private final ArrayList<MenuInfo> menuList;
	private final Callback callback;

	public interface Callback {
		void onMenuItemClicked(MenuInfo menuInfo);
	}

	public MenuAdapter(Activity activity, ArrayList<MenuInfo> menuList, Callback callback) {
		this.activity = activity;
		this.menuList = menuList;
		this.callback = callback;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final MenuInfo menuInfo = menuList.get(position);
		holder.textViewMenu.setText(menuInfo.getName());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback hears of the tap before the row's action starts, and both run on
				// every tap.
				callback.onMenuItemClicked(menuInfo);
				// A menu tap always passes orderId and productType as 0, so SUPPORT or HISTORY
				// opens the general screen rather than a single order. The location is Data's
				// latitude and longitude, read at the moment of the tap.
				onClickAction(menuInfo.getTag(), 0, 0, activity, new LatLng(Data.latitude, Data.longitude));
			}
		});
	}

	@Override
	public int getItemCount() {
		return menuList.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView textViewMenu;

		ViewHolder(View itemView) {
			super(itemView);
			textViewMenu = itemView.findViewById(R.id.textViewMenu);
		}
	}

	/** Runs a pending deep link, at the user's location. */
	public static void handleDeepLink(Activity activity) {
		DeepLinkAction.consumePendingDeepLink(activity, new LatLng(Data.latitude, Data.longitude));
	}

	// The other names callers use for the deep link and the menu action.
	public static void onDeepLinkReceived(Activity activity) { handleDeepLink(activity); }
	public static void openMenuItem(String tag, int orderId, int productType, Activity activity, LatLng latLng) { onClickAction(tag, orderId, productType, activity, latLng); }

	public static void openAccount(Activity activity) {
		activity.startActivity(new Intent(activity, AccountActivity.class));
		activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	/**
	 * The action of the menu row with this tag: a screen of the app, the support chat, or another
	 * of the app's services at latLng. orderId and productType pick one order in history.
	 */
	public static void onClickAction(String tag, int orderId, int productType, Activity activity, LatLng latLng) {
		// Stays null for tags handled without an Intent (FUGU_SUPPORT, TICKET_SUPPORT, other
		// services) and for unknown tags, so nothing is started for those.
		Intent intent = null;
		if (MenuInfoTags.WALLET.getTag().equalsIgnoreCase(tag)) {
			intent = new Intent(activity, PaymentActivity.class);
			intent.putExtra("paymentActivityPath", PaymentActivityPath.WALLET.getOrdinal());
		} else if (MenuInfoTags.FREE_RIDES.getTag().equalsIgnoreCase(tag) || MenuInfoTags.FREE_RIDES_NEW.getTag().equalsIgnoreCase(tag)) {
			intent = new Intent(activity, ShareActivity.class);
		} else if (MenuInfoTags.SUPPORT.getTag().equalsIgnoreCase(tag) || MenuInfoTags.HISTORY.getTag().equalsIgnoreCase(tag)) {
			intent = new Intent(activity, SupportActivity.class);
			// Only a positive orderId picks one order. For example, orderId 0 from a menu tap adds
			// no extras, while orderId 42 with productType 1 adds engagement_id 42 and
			// product_type 1.
			if (orderId > 0) {
				intent.putExtra("engagement_id", orderId);
				intent.putExtra("product_type", productType);
			}
		} else if (MenuInfoTags.JUGNOO_STAR.getTag().equalsIgnoreCase(tag)) {
			intent = new Intent(activity, JugnooStarSubscribedActivity.class);
		} else if (MenuInfoTags.FUGU_SUPPORT.getTag().equalsIgnoreCase(tag)) {
			HippoConfig.R().o0(activity, Data.getSupportTitle());
		} else if (MenuInfoTags.TICKET_SUPPORT.getTag().equalsIgnoreCase(tag)) {
			// Both ids are stored as strings in autoData and must parse as integers at this point.
			HomeUtil.openSupportTicket(activity, Integer.parseInt(Data.autoData.getSupportTicketId()),
					Integer.parseInt(Data.autoData.getSupportCategoryId()));
		} else {
			// Any other tag is tried as a service tag. If it matches none, getClientId returns
			// null and the tap does nothing further.
			String clientId = getClientId(tag);
			if (clientId != null) {
				MyApplication.getInstance().getAppSwitcher().switchApp(activity, clientId, null, latLng, null);
			}
		}
		// Every Intent branch shares this single start and right-in slide animation.
		if (intent != null) {
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
	}

	/**
	 * Checks tags in order, ignoring case, and the first match wins. A null result means the tag
	 * names no service.
	 */
	private static String getClientId(String tag) {
		if (MenuInfoTags.GET_A_RIDE.getTag().equalsIgnoreCase(tag)) return Config.getAutosClientId();
		if (MenuInfoTags.FRESH.getTag().equalsIgnoreCase(tag)) return Config.getFreshClientId();
		if (MenuInfoTags.MEALS.getTag().equalsIgnoreCase(tag)) return Config.getMealsClientId();
		if (MenuInfoTags.GROCERY.getTag().equalsIgnoreCase(tag)) return Config.getGroceryClientId();
		if (MenuInfoTags.MENUS.getTag().equalsIgnoreCase(tag)) return Config.getMenusClientId();
		if (MenuInfoTags.DELIVERY.getTag().equalsIgnoreCase(tag)) return Config.getDeliveryStoresClientId();
		if (MenuInfoTags.DELIVERY_CUSTOMER.getTag().equalsIgnoreCase(tag)) return Config.getDeliveryCustomerClientId();
		if (MenuInfoTags.PAY.getTag().equalsIgnoreCase(tag)) return Config.getPayClientId();
		if (MenuInfoTags.FEED.getTag().equalsIgnoreCase(tag)) return Config.getFeedClientId();
		if (MenuInfoTags.PROS.getTag().equalsIgnoreCase(tag)) return Config.getProsClientId();
		if (MenuInfoTags.ANYWHERE.getTag().equalsIgnoreCase(tag)) return Config.getAnywhereClientId();
		return null;
	}
}
