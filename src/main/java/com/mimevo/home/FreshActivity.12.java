package com.mimevo.home;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.analytics.GAUtils;
import com.mimevo.commoncalls.ApiFetchRestaurantMenu;
import com.mimevo.datastructure.CheckoutSaveData;
import com.mimevo.datastructure.VendorDirectSearch;
import com.mimevo.fragments.DeliveryAddressesFragment;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MenusFilterFragment;
import com.mimevo.fragments.MenusFragment;

import org.json.JSONArray;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.ApiAddHomeWorkAddress;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.MenuBar;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.utils.Prefs;

public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener, FeedbackFragment.ParentActivityMethods,
        ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {
    public boolean isReady = false;

    private boolean hasCartUpdate;
    private boolean appBarCollapsed;
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    private RelativeLayout fragmentContainer, headerLayout2;
    private MenuBar menuBar;
    private MenusCartSelectedLayout cartSelectedLayout;
    private DeliveryAddressModel deliveryAddressModel;
    private ApiFetchRestaurantMenu menuFetcher;
    private ApiAddHomeWorkAddress homeWorkAddressApi;
    private Gson gson;
    private SearchResult searchResult;
    private int lastSelectedIndex;
    private String analyticsLabel;

    public void refreshUi() {

    }

    @Override
    public void onSafetyInfoDismissed() {

    }

    public void loadRestaurantMenu(final int storeId, final boolean fromFabClick, final JSONArray categoryIdsArray, final LatLng selectedLatlng,
                                   final int anywhereRestId, final String anywhereStoreName, final VendorDirectSearch directSearch) {
        // The fetcher and its callback are built once and reused for every later menu load.
        if (menuFetcher == null) {
            menuFetcher = new ApiFetchRestaurantMenu(this, new ApiFetchRestaurantMenu.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onRetry(View view, int storeId, boolean fromFabClick) {
                    loadRestaurantMenu(storeId, fromFabClick, categoryIdsArray,
                            selectedLatlng, anywhereRestId, anywhereStoreName, directSearch);
                }

                @Override
                public void onNoRetry(View view) {

                }
            });
        }
        // The callback made on the first call is kept, so a retry always reuses the category ids,
        // selected LatLng, anywhere-restaurant fields and direct search captured by that first
        // call; only storeId and fromFabClick come from the retry itself.
        menuFetcher.fetchMenu(storeId, getCurrentLatLng().latitude, getCurrentLatLng().longitude, fromFabClick, categoryIdsArray,
                selectedLatlng, anywhereRestId, anywhereStoreName, directSearch);
    }

    public MenusCartSelectedLayout getCartSelectedLayout() {
        return cartSelectedLayout;
    }

    /**
     * Builds the address API and its callback on the first call only; later calls reuse them and
     * only pass new arguments to saveAddress.
     */
    public void updateHomeWorkAddress(SearchResult searchResult, boolean selected, int addId, boolean delete, int position) {
        if (homeWorkAddressApi == null) {
            homeWorkAddressApi = new ApiAddHomeWorkAddress(this, new ApiAddHomeWorkAddress.Callback() {
                @Override
                public void onAddressSaved(SearchResult searchResult, String latCity, boolean openMyLocation, String defAddress) {
                    try {
                        DeliveryAddressesFragment deliveryAddressesFragment = findDeliveryAddressesFragment();
                        if (deliveryAddressesFragment != null) {

                            // Pops the back stack back to the delivery addresses entry; flag 1
                            // also removes that entry, so the list closes after an address is
                            // saved.
                            getSupportFragmentManager().m(DeliveryAddressesFragment.class.getName(), 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        int appType = Prefs.with(FreshActivity.this).getInt("sp_apptype", Data.defaultAppType);

                        // Without openMyLocation the new address becomes the search mode only when
                        // no anywhere home fragment is showing; otherwise the current selection is
                        // left alone.
                        if(!openMyLocation) {
                            if (getAnywhereHomeFragment() == null) {
                                setSearchMode(searchResult.getId());
                                saveLastAddress(appType);
                            }
                        } else {
                            // With openMyLocation the search address, LatLng, mode and label are
                            // cleared before saving, so the stored last address for this app type
                            // holds the cleared state.
                            setSearchAddress("");
                            setSearchLatLng(null);
                            setSearchMode(0);
                            setLastAddressLabel("");
                            setAddressSelected(true);
                            saveLastAddress(appType);

                            openVendorOrItem(Prefs.with(FreshActivity.this).getInt("sp_apptype", Data.defaultAppType));

                            try {
                                // When the saved address id is the one checkout is using, the
                                // checkout's delivery address is reset to id 0 and an empty string
                                // so that stale address is not sent with the order.
                                if (getUserCheckoutResponse() != null
                                        && getUserCheckoutResponse().getDeliveryAddress().getAddressId().equals(searchResult.getId())) {
                                    getUserCheckoutResponse().getDeliveryAddress().setAddressId(0);
                                    getUserCheckoutResponse().getDeliveryAddress().setAddress("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            FreshCheckoutMergedFragment freshCheckoutFragment = getFreshCheckoutMergedFragment();
                            // Only one checkout screen is told about the change: the merged fresh
                            // checkout wins over the pros checkout when both exist.
                            if (freshCheckoutFragment != null) {
                                getFreshCheckoutMergedFragment().onDeliveryAddressChanged();
                                GAUtils.trackEvent(getAnalyticsLabel(), "Checkout ", "Delivery Address Modified ");
                            } else if (getProsCheckoutFragment() != null) {
                                {
                                    getProsCheckoutFragment().onDeliveryAddressChanged();
                                    GAUtils.trackEvent(getAnalyticsLabel(), "Checkout ", "Delivery Address Modified ");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onNoRetry(View view) {

                }

                @Override
                public void onRetry(View view) {

                }
            });
        }
        homeWorkAddressApi.saveAddress(searchResult, selected, addId, delete, position);
    }

    /**
     * Persists checkout state under a key picked by the saved app type; clear writes a fresh
     * CheckoutSaveData instead of deleting the key.
     */
    public void saveCheckoutData(boolean clear) {
        Gson gson = new Gson();

        int appType = Prefs.with(this).getInt("sp_apptype", Data.defaultAppType);
        CheckoutSaveData checkoutSaveData;

        if (clear) {
            checkoutSaveData = new CheckoutSaveData();
        } else {
            checkoutSaveData = new CheckoutSaveData(getPaymentOption().getOrdinal(), getSearchQuery(),
                    getSearchText(), getCurrentLatLng(), getCurrentPage(), getLastOrderId());
            // The restaurant id is stored only in menus mode with a selected vendor, so other
            // modes keep the default from CheckoutSaveData.
            if (isMenusMode() && getSelectedVendor() != null) {
                checkoutSaveData.setRestaurantId(getSelectedVendor().getRestaurantId());
            }
        }

        // Types 4 and 8 share the menus key, so saving one overwrites the other; any type not
        // listed here saves nothing.
        if (appType == 1) {
            Prefs.with(this).save("sp_fresh_checkout_save_data", gson.toJson(checkoutSaveData, CheckoutSaveData.class));
        } else if (appType == 2) {
            Prefs.with(this).save("sp_meals_checkout_save_data", gson.toJson(checkoutSaveData, CheckoutSaveData.class));
        } else if (appType == 3) {
            Prefs.with(this).save("sp_grocery_checkout_save_data", gson.toJson(checkoutSaveData, CheckoutSaveData.class));
        } else if (appType == 4) {
            Prefs.with(this).save("sp_menus_checkout_save_data", gson.toJson(checkoutSaveData, CheckoutSaveData.class));
        } else if (appType == 8) {
            Prefs.with(this).save("sp_menus_checkout_save_data", gson.toJson(checkoutSaveData, CheckoutSaveData.class));
        }
    }

    private void resetState() {
    }

    public void setMenuSource(int source) {
        this.lastSelectedIndex = source;
    }

    /**
     * Returns null when no fragment has that tag; a fragment of another type under the tag would
     * cause a ClassCastException.
     */
    public MenusFilterFragment getMenusFilterFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MenusFilterFragment.class.getName());
        if (fragment != null) {
            return (MenusFilterFragment) fragment;
        }
        return null;
    }

    public static class OrderViaChatData {
        private String chatMessage;
        private LatLng location;
        private String addressLine;
        private int itemCount;
        private String channelId;

        public OrderViaChatData(LatLng location, String addressLine, String channelId, String chatMessage, int itemCount) {
            this.location = location;
            this.addressLine = addressLine;
            this.channelId = channelId;
            this.chatMessage = chatMessage;
            this.itemCount = itemCount;
        }

        public String getChatMessage() {
            return chatMessage;
        }

        public String getAddressLine() {
            return addressLine;
        }

        public LatLng getLocation() {
            return location;
        }

        public int getItemCount() {
            return itemCount;
        }

        public String getChannelId() {
            return channelId;
        }

        /**
         * chatMessage is left null when this constructor is used.
         */
        public OrderViaChatData(LatLng location, String addressLine, String channelId, int itemCount) {
            this.location = location;
            this.addressLine = addressLine;
            this.channelId = channelId;
            this.itemCount = itemCount;
        }
    }

    /**
     * getCurrentPage() and getLastOrderId() are passed as the id and type arguments of
     * saveDeliveryAddress.
     */
    public void saveCurrentDeliveryAddress() {
        saveDeliveryAddress(getSearchText(), getCurrentLatLng(), getCurrentPage(), getLastOrderId());
    }

    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public class DeliveryAddressModel {
        @Expose
        @SerializedName("address")
        private String address;
        @Expose
        @SerializedName("latitude")
        private Double latitude;
        @Expose
        @SerializedName("longitude")
        private Double longitude;
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("type")
        private String type;

        /**
         * latLng must not be null, because its latitude and longitude are read at once.
         */
        public DeliveryAddressModel(String address, LatLng latLng, int id, String type) {
            this.address = address;
            this.latitude = latLng.latitude;
            this.longitude = latLng.longitude;
            this.id = id;
            this.type = type;
        }

        public String getAddress() {
            return address;
        }

        public int getId2() {
            return id;
        }

        /**
         * Builds a new LatLng on every call from the stored boxed values, so it throws when either
         * one is null, as after parsing JSON without them.
         */
        public LatLng getLatLng() {
            return new LatLng(latitude, longitude);
        }

        public String getType() {
            return type;
        }
    }

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Unlike getMenusFilterFragment, the cast is applied directly, so a missing fragment yields
     * null.
     */
    public MenusFragment getMenusFragment() {
        return (MenusFragment) getSupportFragmentManager().findFragmentByTag(MenusFragment.class.getName());
    }

    public interface CityChangeCallback {
        public void onCityChangeCancelled();

        public void onCityChangeCancelled2();
    }

    /**
     * The model is stored on the activity before the save runs, so it stays current in memory even
     * when writing to prefs throws.
     */
    public void saveDeliveryAddress(String address, LatLng latLng, int id, String type) {
        deliveryAddressModel = new DeliveryAddressModel(address, latLng, id, type);
        try {
            // Types 8 and 2 share one cart address key, while type 4 has its own and every other
            // type falls back to the fresh key.
            if (getAppType() == 4) {
                Prefs.with(this).save("sp_menus_cart_address", gson.toJson(deliveryAddressModel, DeliveryAddressModel.class));
            } else if (getAppType() == 8) {
                Prefs.with(this).save("sp_delivery_customer_cart_address", gson.toJson(deliveryAddressModel, DeliveryAddressModel.class));

            } else if (getAppType() == 2) {
                Prefs.with(this).save("sp_delivery_customer_cart_address", gson.toJson(deliveryAddressModel, DeliveryAddressModel.class));

            } else {
                Prefs.with(this).save("sp_fresh_cart_address", gson.toJson(deliveryAddressModel, DeliveryAddressModel.class));
            }
        } catch (Exception e) {

        }
    }
}
