/*
 * Checkout screen for the activity's cart, which takes one of two shapes: restaurant Items in
 * menus mode and SubItems otherwise. Each showing rebuilds the cart rows and the local total. When
 * a current location exists, it then posts the cart as JSON to the checkout endpoint and replaces
 * the total and slot strip with the server's figures. Paying picks a PaymentOption in a dialog,
 * places the order, and then either finishes it (cash), opens a PIN screen (Pay) or opens
 * Razorpay. The static methods let the activity reuse this flow for an order already placed, and
 * results come back through handleRazorpayResponse and handleMessageRequest.
 */
package com.mimevo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.jugnoo.pay.activities.PayPinActivity;
import com.jugnoo.pay.models.MessageRequest;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.DeliveryRestClient;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Checkout of the active cart (restaurant items in menus mode, sub items otherwise): the server's
 * charges and delivery slots for the cart, the delivery address, the cart rows (a tap on a row
 * takes one unit off), and placing the order paid by cash or online with Razorpay.
 */
public class FreshCheckoutMergedFragment extends Fragment {

    private FreshActivity activity;
    private TextView tvDeliveryAddress, tvTotal;
    private RecyclerView rvSlots;
    private ArrayAdapter<String> cartAdapter;
    /**
     * Holds Item or SubItem objects in the same order as the cartAdapter strings, so a row click
     * can map its position to an object. In menus mode one Item can appear several times, once for
     * each selection with quantity above zero.
     */
    private final ArrayList<Object> cartRows = new ArrayList<>();
    /**
     * The host sets this through setAddressChanged while the screen is hidden. onHiddenChanged
     * passes it to updateAddressView, which resets it.
     */
    private boolean addressChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fresh_checkout_merged, container, false);
        activity = (FreshActivity) getActivity();

        tvDeliveryAddress = (TextView) rootView.findViewById(R.id.tvDeliveryAddress);
        tvTotal = (TextView) rootView.findViewById(R.id.tvTotal);
        cartAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView lvCartItems = (ListView) rootView.findViewById(R.id.lvCartItems);
        lvCartItems.setAdapter(cartAdapter);
        lvCartItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap removes one unit. An Item always goes through changeQuantity(-1); a
                // SubItem loses one only if the activity says it may be removed.
                Object row = cartRows.get(position);
                if (row instanceof Item) {
                    ((Item) row).changeQuantity(-1);
                    // Called for its effect on the activity; the returned summary is not read
                    // here.
                    activity.getCartSummary();
                } else if (activity.isItemRemovable(-1, (SubItem) row)) {
                    ((SubItem) row).setQuantity(((SubItem) row).getQuantity() - 1);
                    activity.updateCartAfterItemChange((SubItem) row);
                }
                // Both branches reach this line, so the rows, the local total and the server
                // charges refresh after every tap, even when nothing was removed.
                fetchCheckoutData();
            }
        });
        rvSlots = (RecyclerView) rootView.findViewById(R.id.rvSlots);
        // A horizontal strip whose adapter is set only after the server returns slots.
        rvSlots.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        tvDeliveryAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onDeliveryAddressClicked();
            }
        });
        rootView.findViewById(R.id.bDeleteCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDeleteCartDialog();
            }
        });
        rootView.findViewById(R.id.bPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no delivery address, payment stops with an alert. When
                // getCartSummary().second is not above 0, the tap does nothing.
                if (TextUtils.isEmpty(activity.getSearchText())) {
                    DialogPopup.alertPopup(activity, "", getString(R.string.please_select_a_delivery_address));
                } else if (activity.getCartSummary().second > 0) {
                    UserCheckoutResponse checkoutResponse = activity.getUserCheckoutResponse();
                    // The last checkout response supplies the amount and currency. Without one
                    // (none fetched yet, or the last fetch failed), the local cart total and the
                    // default currency string are used instead. The activity is the Razorpay
                    // result listener, and the null order means a new order is placed.
                    openPaymentScreen(activity, getPaymentOptions(activity, null), null, activity,
                            checkoutResponse != null ? checkoutResponse.getAmount() : activity.getCartSummary().first,
                            checkoutResponse != null ? checkoutResponse.getCurrencyCode() : getString(R.string.default_currency),
                            checkoutResponse != null ? checkoutResponse.getCurrency() : getString(R.string.default_currency));
                }
            }
        });

        // false only shows the address. The fetch follows on the next line anyway.
        updateAddressView(false);
        fetchCheckoutData();
        activity.setupToolbarForFragment(this);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
            // Applies an address change made while the screen was hidden and clears the flag.
            updateAddressView(addressChanged);
            fetchCheckoutData();
        }
    }

    /**
     * The open service's client id (saved by the activity when it switched to it).
     */
    private static String getClientId(FreshActivity activity) {
        // Returns an empty string when nothing was saved under that key.
        return Prefs.with(activity).getString("last_opened_client_id", "");
    }

    /**
     * The cart as the server takes it: {"vendor_id", "items": [{"restaurant_item_id" or
     * "sub_item_id", "quantity"}]}.
     */
    private static String getCartJson(FreshActivity activity) {
        // For example, in sub item mode with vendor 7 and sub item 42 at quantity 2, the result is
        // {"vendor_id":7,"items":[{"sub_item_id":42,"quantity":2}]}.
        JSONObject cart = new JSONObject();
        JSONArray items = new JSONArray();
        try {
            if (activity.isMenusMode()) {
                // Sends vendor_id 0 when no vendor is selected.
                cart.put("vendor_id", activity.getSelectedVendor() == null ? 0 : activity.getSelectedVendor().getRestaurantId());
                if (activity.getVendorMenuResponse() != null) {
                    for (Item item : activity.getVendorMenuResponse().getAllItems()) {
                        // Uses the item's total across all its selections, so an item chosen twice
                        // is sent as a single entry.
                        if (item.getTotalQuantity() > 0) {
                            items.put(new JSONObject().put("restaurant_item_id", item.getRestaurantItemId()).put("quantity", item.getTotalQuantity()));
                        }
                    }
                }
            } else {
                cart.put("vendor_id", activity.getVendorId());
                for (SubItem subItem : activity.getCartSubItems()) {
                    if (subItem.getQuantity() > 0) {
                        items.put(new JSONObject().put("sub_item_id", subItem.getSubItemId()).put("quantity", subItem.getQuantity()));
                    }
                }
            }
            cart.put("items", items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cart.toString();
    }

    /**
     * Rebuilds the rows from scratch. In menus mode there is one row per selection, with that
     * selection's quantity and total price. A SubItem gets one row priced at quantity times unit
     * price; for example, a price of 40 at quantity 3 shows x3 and 3 × 40 = 120 in the price
     * format.
     */
    private void showCart() {
        cartRows.clear();
        cartAdapter.clear();
        if (activity.isMenusMode()) {
            if (activity.getVendorMenuResponse() != null) {
                for (Item item : activity.getVendorMenuResponse().getAllItems()) {
                    // Each row stores the Item, not the selection, so a tap on any of its rows
                    // calls changeQuantity on the whole Item.
                    for (ItemSelected itemSelected : item.getItemSelectedList()) {
                        if (itemSelected.getQuantity() > 0) {
                            cartRows.add(item);
                            cartAdapter.add(item.getItemName() + "  x" + itemSelected.getQuantity() + "  "
                                    + activity.getString(R.string.rupees_value_format, String.valueOf(itemSelected.getTotalPrice())));
                        }
                    }
                }
            }
        } else {
            for (SubItem subItem : activity.getCartSubItems()) {
                if (subItem.getQuantity() > 0) {
                    cartRows.add(subItem);
                    cartAdapter.add(subItem.getSubItemName() + "  x" + subItem.getQuantity() + "  "
                            + activity.getString(R.string.rupees_value_format, String.valueOf(subItem.getQuantity() * subItem.getPrice())));
                }
            }
        }
    }

    /**
     * Asks the server what the cart costs delivered to the current location (charges, total and
     * slots), and shows it with the cart rows.
     */
    private void fetchCheckoutData() {
        showCart();
        // The local total is shown first, so there is a figure on screen even when there is no
        // location or the request fails.
        tvTotal.setText(activity.getString(R.string.rupees_value_format, String.valueOf(activity.getCartSummary().first)));
        // Without a current location the server is not asked, and the local total stays.
        if (activity.getCurrentLatLng() == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("client_id", getClientId(activity));
        params.put("cart", getCartJson(activity));
        params.put("latitude", String.valueOf(activity.getCurrentLatLng().latitude));
        params.put("longitude", String.valueOf(activity.getCurrentLatLng().longitude));
        DeliveryRestClient.getApiService().userCheckoutData(params, new Callback<UserCheckoutResponse>() {
            @Override
            public void success(UserCheckoutResponse checkoutResponse, Response response) {
                // When the fragment is no longer attached, the flag is missing, or the flag is
                // anything other than complete, the screen and the stored checkout response are
                // left as they were.
                if (!isAdded() || checkoutResponse.getFlag() == null
                        || checkoutResponse.getFlag() != ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    return;
                }
                // Stored so the pay button can use the server's amount and currency.
                activity.setCheckoutResponse(checkoutResponse);
                tvTotal.setText(getString(R.string.checkout_total_format, checkoutResponse.getCurrency(),
                        String.valueOf(checkoutResponse.getSubTotal()), String.valueOf(checkoutResponse.getDeliveryCharges()),
                        String.valueOf(checkoutResponse.getAmount())));
                // Copied into a new list so the adapter does not share the response's own list.
                ArrayList<Slot> slots = checkoutResponse.getSlots() == null ? new ArrayList<Slot>() : new ArrayList<>(checkoutResponse.getSlots());
                rvSlots.setAdapter(new DeliverySlotsAdapter(activity, slots, new DeliverySlotsAdapter.Callback() {
                    @Override
                    public void onSlotSelected(int position, Slot slot) {
                        activity.setSlot(slot);
                    }
                }));
                // The strip is hidden when the server offers no slots.
                rvSlots.setVisibility(slots.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                // Cleared on failure, so the pay button falls back to the local total and the
                // default currency.
                activity.setCheckoutResponse(null);
            }
        });
    }

    /**
     * Cash on delivery is always offered; Razorpay pays online (UPI too), and the app's Pay where
     * the user has it (as the wallet shows it).
     */
    public static ArrayList<PaymentOption> getPaymentOptions(FreshActivity activity, PlaceOrderResponse placeOrderResponse) {
        // This order sets the order of the payment dialog: cash, online, UPI, then Pay when it is
        // offered.
        ArrayList<PaymentOption> paymentOptions = new ArrayList<>();
        paymentOptions.add(PaymentOption.CASH);
        paymentOptions.add(PaymentOption.RAZOR_PAY);
        paymentOptions.add(PaymentOption.UPI_RAZOR_PAY);
        // Pay is added only when both the user's flag and the Pay config flag equal 1. Any other
        // value, or missing data, leaves it out.
        if (Data.userData != null && Data.userData.getPayEnabled() == 1 && Data.getPayData() != null
                && Data.getPayData().getPayConfig() != null && Data.getPayData().getPayConfig().getEnabled() == 1) {
            paymentOptions.add(PaymentOption.PAY);
        }
        return paymentOptions;
    }

    /**
     * Asks how to pay the amount, then places the order of the active cart (unless an order is
     * given). A cash order is done; a Razorpay order opens Razorpay's checkout, whose result goes
     * to the activity (the listener) and comes back through handleRazorpayResponse.
     */
    public static void openPaymentScreen(final FreshActivity activity, final ArrayList<PaymentOption> paymentOptions,
                                         final PlaceOrderResponse placeOrderResponse, final PaymentResultWithDataListener listener,
                                         final Double amount, final String currencyCode, final String currencySymbol) {
        // The labels run parallel to paymentOptions, so the clicked index picks the same option.
        // Any option other than the three named ones, RAZOR_PAY here, gets the generic online
        // label.
        String[] names = new String[paymentOptions.size()];
        for (int i = 0; i < names.length; i++) {
            PaymentOption option = paymentOptions.get(i);
            names[i] = activity.getString(option == PaymentOption.CASH ? R.string.cash : option == PaymentOption.UPI_RAZOR_PAY ? R.string.upi
                    : option == PaymentOption.PAY ? R.string.pay : R.string.pay_online);
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.pay_amount_format, currencySymbol, String.valueOf(amount)))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen option is stored on the activity first, because placeOrder
                        // and payOrder read it back from there.
                        activity.setPaymentOption(paymentOptions.get(which));
                        if (placeOrderResponse != null) {
                            payOrder(activity, placeOrderResponse, currencyCode);
                        } else {
                            // currencySymbol serves only the dialog title; the currency code is
                            // what goes on with the order.
                            placeOrder(activity, currencyCode);
                        }
                    }
                })
                .show();
    }

    private static void placeOrder(final FreshActivity activity, final String currencyCode) {
        DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("client_id", getClientId(activity));
        params.put("cart", getCartJson(activity));
        // payment_mode is sent as the option's getOrdinal value.
        params.put("payment_mode", String.valueOf(activity.getPaymentOption().getOrdinal()));
        params.put("delivery_address", activity.getSearchText() == null ? "" : activity.getSearchText());
        if (activity.getCurrentLatLng() != null) {
            params.put("latitude", String.valueOf(activity.getCurrentLatLng().latitude));
            params.put("longitude", String.valueOf(activity.getCurrentLatLng().longitude));
        }
        // The slot is optional. Without one, no slot_id is sent.
        if (activity.getSlot() != null) {
            params.put("slot_id", String.valueOf(activity.getSlot().getSlotId()));
        }
        DeliveryRestClient.getApiService().placeOrder(params, new Callback<PlaceOrderResponse>() {
            @Override
            public void success(PlaceOrderResponse placeOrderResponse, Response response) {
                DialogPopup.dismissLoadingDialog();
                if (placeOrderResponse.getFlag() != null && placeOrderResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    // Kept on the activity, then payment starts for the order the server just
                    // created.
                    activity.setPlaceOrderResponse(placeOrderResponse);
                    payOrder(activity, placeOrderResponse, currencyCode);
                } else {
                    // A refused order shows the server's own message.
                    DialogPopup.alertPopup(activity, "", placeOrderResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
            }
        });
    }

    /**
     * Cash orders are placed as they are; Razorpay orders are paid for their amount in the
     * smallest currency unit; the app's Pay asks for the PIN, whose answer comes back to the
     * activity as request 1011.
     */
    private static void payOrder(FreshActivity activity, PlaceOrderResponse placeOrderResponse, String currencyCode) {
        // Without payment info there is nothing to pay online, so even a non-cash order ends here
        // the way cash does, with the server message and a reset.
        if (activity.getPaymentOption() == PaymentOption.CASH || placeOrderResponse.getPaymentInfo() == null) {
            DialogPopup.alertPopup(activity, "", placeOrderResponse.getMessage());
            activity.resetFreshState();
            return;
        }
        if (activity.getPaymentOption() == PaymentOption.PAY) {
            // The PIN screen receives the order id, the server's payment amount and the currency
            // code.
            activity.startActivityForResult(new Intent(activity, PayPinActivity.class).putExtra("order_id", placeOrderResponse.getOrderId())
                    .putExtra("amount", placeOrderResponse.getPaymentInfo().getAmount()).putExtra("currency", currencyCode), 1011);
            return;
        }
        try {
            JSONObject options = new JSONObject();
            // Razorpay takes the smallest currency unit. For example, 249.5 becomes
            // Math.round(24950.0) = 24950, and the rounding also absorbs floating-point error such
            // as 24949.999.
            options.put("amount", Math.round(placeOrderResponse.getPaymentInfo().getAmount() * 100));
            options.put("currency", currencyCode);
            options.put("description", activity.getString(R.string.app_name));
            options.put("auth_order_id", placeOrderResponse.getPaymentInfo().getAuthOrderId());
            options.put("user_email", Data.userData.userEmail);
            options.put("phone_no", Data.userData.phoneNo);
            // The boolean asks for the UPI flow when that option was picked.
            activity.startRazorpayPayment(options, activity.getPaymentOption() == PaymentOption.UPI_RAZOR_PAY);
        } catch (Exception e) {
            // Any exception while building the options is only logged, and no payment screen
            // opens.
            e.printStackTrace();
        }
    }

    /**
     * Result of the Razorpay callback sent to the server; null means the payment did not go
     * through.
     */
    public void handleRazorpayResponse(JSONObject response) {
        // optInt gives 0 for a missing flag, so only an explicit complete flag counts as success.
        if (response != null && response.optInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
            DialogPopup.alertPopup(activity, "", response.optString("message", getString(R.string.payment_successful)));
            // The cart and checkout state are reset only on success; a failed payment leaves them
            // as they were.
            activity.resetFreshState();
        } else {
            DialogPopup.alertPopup(activity, "", response == null ? getString(R.string.payment_failed)
                    : response.optString("message", getString(R.string.payment_failed)));
        }
    }

    /**
     * Result of the Pay PIN confirmation (its own message, if any); null means it was not confirmed.
     */
    public void handleMessageRequest(MessageRequest messageRequest) {
        // With no message, a null request shows payment_failed and a non-null one shows
        // payment_under_process.
        DialogPopup.alertPopup(activity, "", messageRequest != null && !TextUtils.isEmpty(messageRequest.getMessage()) ? messageRequest.getMessage()
                : getString(messageRequest == null ? R.string.payment_failed : R.string.payment_under_process));
    }

    public void setAddressChanged(boolean addressChanged) {
        this.addressChanged = addressChanged;
    }

    /**
     * Shows the delivery address; when it changed, the charges and slots are asked for again.
     */
    public void updateAddressView(boolean addressChanged) {
        // An empty search text shows the prompt in place of an address.
        tvDeliveryAddress.setText(TextUtils.isEmpty(activity.getSearchText())
                ? getString(R.string.please_select_a_delivery_address) : activity.getSearchText());
        // The flag is cleared before the fetch, so a pending change is used only once.
        this.addressChanged = false;
        if (addressChanged) {
            fetchCheckoutData();
        }
    }

    public void onDeliveryAddressChanged() {
        // Shows the new address and fetches the checkout data again straight away.
        updateAddressView(true);
    }

    /**
     * Sets every quantity of the active cart to 0, so the activity's totals and bar follow.
     */
    public void clearAllCartItems() {
        if (activity.isMenusMode()) {
            if (activity.getVendorMenuResponse() != null) {
                for (Item item : activity.getVendorMenuResponse().getAllItems()) {
                    // Clearing an Item's selection list drops all of its quantities to 0.
                    item.getItemSelectedList().clear();
                }
            }
            activity.getCartSummary();
        } else {
            // The loop runs over a copy, so it is not disturbed if updateCartAfterItemChange
            // alters the activity's list.
            for (SubItem subItem : new ArrayList<>(activity.getCartSubItems())) {
                subItem.setQuantity(0);
                activity.updateCartAfterItemChange(subItem);
            }
        }
        // Only the rows are rebuilt here; the total and server data are not fetched again.
        showCart();
    }

    public void deleteCart() {
        clearAllCartItems();
        // Pops up to and including this fragment's own back-stack entry, so screens stacked above
        // it close too. This relies on the fragment having been added under its class name as the
        // back-stack name.
        activity.getSupportFragmentManager().popBackStack(FreshCheckoutMergedFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
