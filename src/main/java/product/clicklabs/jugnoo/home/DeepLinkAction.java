/*
 * Sends the user to an app screen chosen by a deep-link index. Most indexes become a menu tag
 * passed to MenuAdapter.onClickAction, as if that menu item had been tapped. A few start an
 * activity directly, and some are skipped unless the matching per-service flag on Data.userData
 * allows them. consumePendingDeepLink reads the index stored on Data and resets it, so the call
 * order matters: navigate first, then clear.
 */
package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Intent;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JugnooStarSubscribedActivity;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;

public class DeepLinkAction {
    /**
     * Chat is opened only when the caller is a HomeActivity, since openChat lives there; any other
     * activity type makes this a no-op.
     */
    public static void openChatIfHome(Activity activity) {
        if (activity instanceof HomeActivity)
            ((HomeActivity) activity).openChat();
    }

    /**
     * The pending index is read from the shared Data field and set to -1 only after navigating. A
     * later call then works on the reset value instead of repeating the stored link.
     */
    public static void consumePendingDeepLink(Activity activity, LatLng location) {
        navigateToDeepLink(activity, location, Data.deepLinkIndex);
        Data.deepLinkIndex = -1;
    }

    /**
     * Compares dlIndex with each AppLinkIndex ordinal in turn and acts on the first match. An
     * index that matches no branch does nothing. If Data.userData or Data.autoData is null, the
     * exception is thrown inside the try and is caught below.
     */
    public static void navigateToDeepLink(final Activity activity, LatLng location, int dlIndex) {
        try {
            if (AppLinkIndex.INVITE_AND_EARN.getOrdinal() == dlIndex) {
                // The two zero arguments are the id slots that only the history branch fills.
                MenuAdapter.onClickAction(MenuInfoTags.FREE_RIDES.getTag(),
                        0, 0, activity, location);
            } else if (AppLinkIndex.JUGNOO_CASH.getOrdinal() == dlIndex) {
                MenuAdapter.onClickAction(MenuInfoTags.WALLET.getTag(),
                        0, 0, activity, location);
            } else if (AppLinkIndex.PROMOTIONS.getOrdinal() == dlIndex) {
                MenuAdapter.onClickAction(MenuInfoTags.OFFERS.getTag(),
                        0, 0, activity, location);
            } else if (AppLinkIndex.RIDE_HISTORY.getOrdinal() == dlIndex) {
                // This is the only branch that passes the order id and product type stored on Data
                // with the link, rather than zeros.
                MenuAdapter.onClickAction(MenuInfoTags.HISTORY.getTag(),
                        Data.deepLinkOrderId, Data.deepLinkProductType, activity, location);

            } else if (AppLinkIndex.SUPPORT.getOrdinal() == dlIndex) {
                MenuAdapter.onClickAction(MenuInfoTags.SUPPORT.getTag(),
                        0, 0, activity, location);
            } else if (AppLinkIndex.ABOUT.getOrdinal() == dlIndex) {
                MenuAdapter.onClickAction(MenuInfoTags.ABOUT.getTag(),
                        0, 0, activity, location);
            } else if (AppLinkIndex.ACCOUNT.getOrdinal() == dlIndex) {
                // The account screen goes through MenuAdapter.openAccount rather than a menu tag.
                MenuAdapter.openAccount(activity);
            } else if (AppLinkIndex.NOTIFICATION_CENTER.getOrdinal() == dlIndex) {
                MenuAdapter.onClickAction(MenuInfoTags.INBOX.getTag(),
                        0, 0, activity, location);
            } else if (AppLinkIndex.GAME_PAGE.getOrdinal() == dlIndex) {
                MenuAdapter.onClickAction(MenuInfoTags.GAME.getTag(),
                        0, 0, activity, location);
            } else if (AppLinkIndex.FRESH_PAGE.getOrdinal() == dlIndex) {
                // Service gate: the page opens when its flag equals 1 or all services are enabled.
                // For example, a fresh flag of 0 with isAllServicesEnabled false drops the link
                // with no feedback. The same pattern repeats for the meals, delivery, grocery,
                // menus, delivery-customer, feed and pros branches.
                if (Data.userData.getFreshEnabled()==1 || Data.userData.isAllServicesEnabled())
                MenuAdapter.onClickAction(MenuInfoTags.FRESH.getTag(), 0, 0, activity, location);
            } else if (AppLinkIndex.MEAL_PAGE.getOrdinal() == dlIndex) {
                if (Data.userData.getMealsEnabled()==1 || Data.userData.isAllServicesEnabled())
                MenuAdapter.onClickAction(MenuInfoTags.MEALS.getTag(), 0, 0, activity, location);
            }else if (AppLinkIndex.DELIVERY_PAGE.getOrdinal() == dlIndex) {
                if (Data.userData.getDeliveryEnabled()==1 || Data.userData.isAllServicesEnabled())
                MenuAdapter.onClickAction(MenuInfoTags.DELIVERY.getTag(), 0, 0, activity, location);
            }else if (AppLinkIndex.AUTO_PAGE.getOrdinal() == dlIndex) {
                    // Unlike the other service pages, the ride page has no enabled-flag check.
                    MenuAdapter.onClickAction(MenuInfoTags.GET_A_RIDE.getTag(), 0, 0, activity, location);
            }else if (AppLinkIndex.GROCERY_PAGE.getOrdinal() == dlIndex) {
                if (Data.userData.getGroceryEnabled()==1 || Data.userData.isAllServicesEnabled())
                    MenuAdapter.onClickAction(MenuInfoTags.GROCERY.getTag(), 0, 0, activity, location);
            }else if (AppLinkIndex.CHAT_PAGE.getOrdinal() == dlIndex) {
                // Both conditions are needed: an assigned driver must exist, and that driver's
                // chat flag must equal 1. Checking for null first prevents a NullPointerException
                // in the second test.
                if(Data.autoData.getAssignedDriverInfo()!=null && Data.autoData.getAssignedDriverInfo().getChatEnabled()==1)
                openChatIfHome(activity);
            } else if (AppLinkIndex.MENUS_PAGE.getOrdinal() == dlIndex) {
                if (Data.userData.getMenusEnabled()==1 || Data.userData.isAllServicesEnabled())
                    MenuAdapter.onClickAction(MenuInfoTags.MENUS.getTag(), 0, 0, activity, location);
            } else if (AppLinkIndex.DELIVERY_CUSTOMER_PAGE.getOrdinal() == dlIndex) {
                if (Data.userData.getDeliveryCustomerEnabled()==1 || Data.userData.isAllServicesEnabled())
                    MenuAdapter.onClickAction(MenuInfoTags.DELIVERY_CUSTOMER.getTag(), 0, 0, activity, location);
            } else if (AppLinkIndex.PAY_PAGE.getOrdinal() == dlIndex) {
                // The pay page checks only its own flag; isAllServicesEnabled does not open it.
                if (Data.userData.getPayEnabled() == 1) {
                    MenuAdapter.onClickAction(MenuInfoTags.PAY.getTag(),0, 0, activity, location);
                }
            } else if (AppLinkIndex.JUGNOO_STAR.getOrdinal() == dlIndex) {
                // Opens the subscribed screen directly with a right-in/right-out transition,
                // bypassing MenuAdapter.
                activity.startActivity(new Intent(activity, JugnooStarSubscribedActivity.class));
                activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);

            } else if (AppLinkIndex.SUBSCRIPTION_PLAN_OPTION_SCREEN.getOrdinal() == dlIndex) {
                // The plan-option link reuses the JUGNOO_STAR menu tag, while the JUGNOO_STAR link
                // itself opens the subscribed activity above.
                MenuAdapter.onClickAction(MenuInfoTags.JUGNOO_STAR.getTag(),
                        0, 0, activity, location);
            } else if (AppLinkIndex.WALLET_TRANSACTIONS.getOrdinal() == dlIndex) {
                // Builds an explicit intent to PaymentActivity with the WALLET path ordinal and
                // wallet_transactions set to 1, so the payment screen opens on the wallet path.
                Intent paymentIntent = new Intent();
                paymentIntent.setClass(activity, PaymentActivity.class);
                paymentIntent.putExtra("paymentActivityPath", PaymentActivityPath.WALLET.getOrdinal());
                paymentIntent.putExtra("wallet_transactions", 1);
                activity.startActivity(paymentIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            } else if (AppLinkIndex.FEED_PAGE.getOrdinal() == dlIndex) {
                if (Data.userData.getFeedEnabled() == 1 || Data.userData.isAllServicesEnabled())
                    MenuAdapter.onClickAction(MenuInfoTags.FEED.getTag(), 0, 0, activity, location);
            } else if (AppLinkIndex.PROS_PAGE.getOrdinal() == dlIndex) {
                if (Data.userData.getProsEnabled() == 1 || Data.userData.isAllServicesEnabled())
                    MenuAdapter.onClickAction(MenuInfoTags.PROS.getTag(), 0, 0, activity, location);
            } else if (AppLinkIndex.FUGU_SUPPORT.getOrdinal() == dlIndex) {
                MenuAdapter.onClickAction(MenuInfoTags.FUGU_SUPPORT.getTag(),
                        0, 0, activity, location);
            } else if (AppLinkIndex.TICKET_SUPPORT.getOrdinal() == dlIndex) {
                MenuAdapter.onClickAction(MenuInfoTags.TICKET_SUPPORT.getTag(),
                        0, 0, activity, location);
            } else if (AppLinkIndex.REINVITE_USERS.getOrdinal() == dlIndex) {
                // no screen is opened for this link
            }
        } catch (Exception e) {
            // The error is only printed, so a failed navigation leaves the caller on its current
            // screen.
            e.printStackTrace();
        }
    }
}
