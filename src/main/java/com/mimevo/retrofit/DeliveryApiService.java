package com.mimevo.retrofit;

import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.SuperCategoriesData;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.FetchFeedbackResponse;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.VendorMenuResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Retrofit 1.x interface of the delivery services (fresh, meals, grocery, menus, delivery
 * customer): listings, menus, checkout and orders. Every call takes the access_token in the map.
 */
public interface DeliveryApiService {

	/** Restaurants near latitude/longitude, with the category grid; category_id, sort_by, filters narrow it. */
	@FormUrlEncoded
	@POST("/menus/fetch_vendors")
	void fetchVendors(@FieldMap Map<String, String> params, Callback<MenusResponse> callback);

	/** Restaurants and dishes matching search_text near latitude/longitude. */
	@FormUrlEncoded
	@POST("/menus/search")
	void searchVendors(@FieldMap Map<String, String> params, Callback<MenusResponse> callback);

	/** The menu of restaurant_id. */
	@FormUrlEncoded
	@POST("/menus/fetch_vendor_menu")
	void fetchVendorMenu(@FieldMap Map<String, String> params, Callback<VendorMenuResponse> callback);

	/** Reviews of restaurant_id. */
	@FormUrlEncoded
	@POST("/menus/fetch_feedback")
	void fetchFeedback(@FieldMap Map<String, String> params, Callback<FetchFeedbackResponse> callback);

	/** The fresh home (super categories) for latitude/longitude. */
	@FormUrlEncoded
	@POST("/fresh/fetch_super_categories")
	void fetchSuperCategories(@FieldMap Map<String, String> params, Callback<SuperCategoriesData> callback);

	/** Products of super_category_id (or of the client_id's store) with the stores that deliver them. */
	@FormUrlEncoded
	@POST("/fresh/fetch_products")
	void fetchProducts(@FieldMap Map<String, String> params, Callback<ProductsResponse> callback);

	/** Products matching search_text in city_id (and super_category_id unless -1). */
	@FormUrlEncoded
	@POST("/fresh/search")
	void searchProducts(@FieldMap Map<String, String> params, Callback<ProductsResponse> callback);

	/** Charges, slots and address for a cart: client_id, cart (JSON), latitude, longitude. */
	@FormUrlEncoded
	@POST("/checkout/user_checkout_data")
	void userCheckoutData(@FieldMap Map<String, String> params, Callback<UserCheckoutResponse> callback);

	/** Places the order of a cart: client_id, cart (JSON), payment_mode, delivery_address, slot_id. */
	@FormUrlEncoded
	@POST("/checkout/place_order")
	void placeOrder(@FieldMap Map<String, String> params, Callback<PlaceOrderResponse> callback);
}
