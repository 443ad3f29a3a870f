/*
 * Declares the HTTP endpoints the app calls through Retrofit 1. A RestAdapter builds an
 * implementation at runtime that turns each method call into a request against its configured base
 * URL. Most methods send a map of form-encoded POST fields and return void, passing the converted
 * reply to a Callback asynchronously. Methods that return Response run synchronously on the
 * calling thread and hand back the unconverted reply. A few send a prebuilt multipart body, a JSON
 * object or query parameters, several paths are declared twice (once in each calling style), and
 * many endpoints share the same reply model types.
 */
package product.clicklabs.jugnoo.retrofit;

import com.mimevo.feed.models.FeedCommonResponse;
import com.mimevo.retrofit.model.PurchaseSubscriptionResponse;

import java.util.Map;

import product.clicklabs.jugnoo.datastructure.NotificationSettingResponseModel;
import product.clicklabs.jugnoo.datastructure.PromCouponResponse;
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRideResponse;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogReponse;
import product.clicklabs.jugnoo.promotion.models.ReferralTxnResponse;
import product.clicklabs.jugnoo.rentals.models.GetLockStatusResponse;
import product.clicklabs.jugnoo.retrofit.model.AddCardPayStackModel;
import product.clicklabs.jugnoo.retrofit.model.FareDetailsResponse;
import product.clicklabs.jugnoo.retrofit.model.FareEstimateResponse;
import product.clicklabs.jugnoo.retrofit.model.FetchActiveLocaleResponse;
import product.clicklabs.jugnoo.retrofit.model.FetchDocumentResponse;
import product.clicklabs.jugnoo.retrofit.model.FetchSubscriptionSavingsResponse;
import product.clicklabs.jugnoo.retrofit.model.FetchUserAddressResponse;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.retrofit.model.FindPokestopResponse;
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse;
import product.clicklabs.jugnoo.retrofit.model.LeaderboardActivityResponse;
import product.clicklabs.jugnoo.retrofit.model.LeaderboardResponse;
import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.retrofit.model.NotificationInboxResponse;
import product.clicklabs.jugnoo.retrofit.model.PayfortRequest;
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse;
import product.clicklabs.jugnoo.retrofit.model.ReferralClaimGift;
import product.clicklabs.jugnoo.retrofit.model.ScratchCard;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.retrofit.model.UploadDocumentResponse;
import product.clicklabs.jugnoo.stripe.model.StripeCardResponse;
import product.clicklabs.jugnoo.support.models.ShowPanelResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.QueryMap;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * Retrofit implements this interface with a dynamic proxy and parses each method's annotations
 * when that method is first invoked, so an invalid declaration, such as a form-encoded method with
 * no field parameter, fails at its first call rather than when the service is created.
 */
public interface ApiService {

    /**
     * Only these two named fields go into the form body, unlike the map-based methods, so sending
     * any other parameter to this endpoint means changing the signature. The reply is converted
     * into LeaderboardActivityResponse and delivered to the callback on the adapter's callback
     * executor.
     */
    @FormUrlEncoded
    @POST("/leaderboard/referrals/get_activity")
    void getLeaderboardActivity(@Field("access_token") String accessToken,
                                @Field("client_id") String clientId,
                                Callback<LeaderboardActivityResponse> callback);

    /**
     * Returning Response makes the call synchronous: it blocks the calling thread until the reply
     * arrives, so it must not run on Android's main thread. A non-2xx status is thrown as a
     * RetrofitError instead of being returned. The body is not passed through the converter.
     */
    @FormUrlEncoded
    @POST("/refresh_device_token")
    Response refreshDeviceToken(@FieldMap Map<String, String> map);

    /**
     * Each map entry becomes one form field. The reply is converted into SettleUserDebt, the reply
     * type shared by most endpoints here, so only what that class models reaches the callback.
     */
    @FormUrlEncoded
    @POST("/referral_user_event")
    void postReferralUserEvent(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/update_push_preference")
    void updatePushPreference(@FieldMap Map<String, String> map, Callback<NotificationInboxResponse> callback);

    /**
     * The callback's success receives the converted HistoryResponse. Network errors, conversion
     * errors and non-2xx statuses all arrive through failure with a RetrofitError.
     */
    @FormUrlEncoded
    @POST("/autos_integrated_order_history")
    void fetchAutosOrderHistory(@FieldMap Map<String, String> map, Callback<HistoryResponse> callback);

    @FormUrlEncoded
    @POST("/v3/customer/login_using_facebook")
    void loginUsingFacebook(@FieldMap Map<String, String> map, Callback<LoginResponse> callback);

    @FormUrlEncoded
    @POST("/app_update_lock_status")
    void updateAppLockStatus(@FieldMap Map<String, String> map, Callback<FeedCommonResponse> callback);

    @FormUrlEncoded
    @POST("/add_drop_location")
    void addDropLocation(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/register_using_email")
    void registerUsingEmail(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/integrated_fetch_push_preference")
    void fetchPushPreference(@FieldMap Map<String, String> map, Callback<NotificationSettingResponseModel> callback);

    /**
     * Like the other form endpoints, the server sees only the keys the caller puts in the map,
     * because the method adds no fields of its own.
     */
    @FormUrlEncoded
    @POST("/customer/scratch_coupon")
    void scratchCoupon(@FieldMap Map<String, String> map, Callback<ScratchCard> callback);

    /**
     * This is paired with cancelTheBid below; both take the same kind of field map and are parsed
     * into FeedCommonResponse.
     */
    @FormUrlEncoded
    @POST("/select_the_bid")
    void selectTheBid(@FieldMap Map<String, String> map, Callback<FeedCommonResponse> callback);

    @FormUrlEncoded
    @POST("/update_customer_ride_location")
    void updateCustomerRideLocation(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @POST("/customer/upload_document")
    void uploadDocument(@Body MultipartTypedOutput parts, Callback<UploadDocumentResponse> callback);

    @FormUrlEncoded
    @POST("/cancel_the_bid")
    void cancelTheBid(@FieldMap Map<String, String> map, Callback<FeedCommonResponse> callback);

    @FormUrlEncoded
    @POST("/freecharge/login_with_otp")
    void loginFreechargeWithOtp(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/emergency/send_ride_status_message")
    void sendEmergencyRideStatusMessage(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/fetch_offering_availability")
    void fetchOfferingAvailability(@FieldMap Map<String, String> map, Callback<OfferingsVisibilityResponse> callback);

    @FormUrlEncoded
    @POST("/show_panel")
    void showPanel(@FieldMap Map<String, String> map, Callback<ShowPanelResponse> callback);

    @FormUrlEncoded
    @POST("/customer/cancel_campaign")
    void cancelCampaign(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * This call is synchronous like refreshDeviceToken and blocks until the server replies. The
     * caller reads the raw Response body itself.
     */
    @FormUrlEncoded
    @POST("/update_user_installed_app")
    Response updateUserInstalledApp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/reload_my_profile")
    void reloadMyProfile(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/paytm/login_with_otp")
    void loginPaytmWithOtp(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/register_using_facebook")
    void registerUsingFacebook(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * Removing and listing pickup schedules (see showPickupSchedules) both convert into
     * UpcomingRideResponse.
     */
    @FormUrlEncoded
    @POST("/remove_pickup_schedule")
    void removePickupSchedule(@FieldMap Map<String, String> map, Callback<UpcomingRideResponse> callback);

    @FormUrlEncoded
    @POST("/logout_user")
    void logoutUser(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/customer/avail_campaign")
    void availCampaign(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * With Object as the target type, the converter has no model to fill. The callback receives
     * whatever untyped structure the converter produces, and callers must inspect it by key.
     */
    @FormUrlEncoded
    @POST("/fetch_user_corporates")
    void fetchUserCorporates(@FieldMap Map<String, String> map, Callback<Object> callback);

    @FormUrlEncoded
    @POST("/customer/fetch_documents")
    void fetchDocuments(@FieldMap Map<String, String> map, Callback<FetchDocumentResponse> callback);

    @FormUrlEncoded
    @POST("/get_coupons_and_promotions")
    void getCouponsAndPromotions(@FieldMap Map<String, String> map, Callback<PromCouponResponse> callback);

    @FormUrlEncoded
    @POST("/v3/customer/login_using_fb_account_kit")
    void loginUsingFbAccountKit(@FieldMap Map<String, String> map, Callback<LoginResponse> callback);

    /**
     * For a GET, the QueryMap entries are URL-encoded into the query string and no body is sent.
     * The call is also synchronous and returns the raw Response.
     */
    @GET("/get_ongoing_ride_path")
    Response getOngoingRidePath(@QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/send_email_invoice")
    void sendEmailInvoice(@FieldMap Map<String, String> map, Callback<FeedCommonResponse> callback);

    @FormUrlEncoded
    @POST("/mobikwik/add_money")
    void addMobikwikMoney(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * Card endpoints for Payfort, Paystack (delete) and Stripe, plus addCardToCustomerAccount, all
     * convert into StripeCardResponse, so that class must cover every provider's reply fields that
     * callers read.
     */
    @FormUrlEncoded
    @POST("/payfort/card/delete")
    void deletePayfortCard(@FieldMap Map<String, String> map, Callback<StripeCardResponse> callback);

    @FormUrlEncoded
    @POST("/update_client_id")
    void updateClientId(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/initiate_ride_end_payment")
    void initiateRideEndPayment(@FieldMap Map<String, String> map, Callback<PaymentResponse> callback);

    /**
     * The ride request is synchronous, so the caller must run it off the main thread and parse the
     * returned body itself. Failures surface as a thrown RetrofitError.
     */
    @FormUrlEncoded
    @POST("/request_ride")
    Response requestRide(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/freecharge/unlink")
    void unlinkFreecharge(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/rate_the_driver")
    void rateTheDriver(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/mobikwik/unlink")
    void unlinkMobikwik(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/request_dup_registration")
    void requestDupRegistration(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/emergency/contacts/delete")
    void deleteEmergencyContact(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/verify_my_contact_number")
    void verifyMyContactNumber(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/paytm/wallet/adjust_money")
    void adjustPaytmWalletMoney(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/cancel_ride_by_customer")
    void cancelRideByCustomer(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/push_tracking")
    void pushTracking(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/freecharge/add_money")
    void addFreechargeMoney(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/insert_user_T20_prediction")
    void insertUserT20Prediction(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/get_savings_meter_reading")
    void getSavingsMeterReading(@FieldMap Map<String, String> map, Callback<FetchSubscriptionSavingsResponse> callback);

    @FormUrlEncoded
    @POST("/v3/customer/login_using_google")
    void loginUsingGoogle(@FieldMap Map<String, String> map, Callback<LoginResponse> callback);

    /**
     * The same path is also declared as sendEmergencyAlertForResponse. This variant is
     * asynchronous with a SettleUserDebt callback, and both send the same kind of field map, so a
     * change to the request must be made in both.
     */
    @FormUrlEncoded
    @POST("/emergency/alert")
    void sendEmergencyAlert(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/get_transaction_history")
    void getTransactionHistory(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/topup_customer_jc")
    void topupCustomerJc(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/edit_driver_tip")
    void editDriverTip(@FieldMap Map<String, String> map, Callback<FeedCommonResponse> callback);

    /**
     * This call is synchronous and returns the unconverted Response, unlike the callback-based
     * payment methods around it.
     */
    @FormUrlEncoded
    @POST("/razor_pay_callback")
    Response razorPayCallback(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/customer/delete_document")
    void deleteDocument(@FieldMap Map<String, String> map, Callback<UploadDocumentResponse> callback);

    @FormUrlEncoded
    @POST("/paytm/request_otp")
    void requestPaytmOtp(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * Adding a Paystack card converts into AddCardPayStackModel, while deleting one
     * (deletePaystackCard) converts into StripeCardResponse.
     */
    @FormUrlEncoded
    @POST("/paystack/card/add")
    void addPaystackCard(@FieldMap Map<String, String> map, Callback<AddCardPayStackModel> callback);

    /**
     * This is a synchronous POST, so the calling thread waits for the tracking reply.
     */
    @FormUrlEncoded
    @POST("/menus_live_tracking")
    Response getMenusLiveTracking(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/customer/fetch_user_address")
    void fetchUserAddress(@FieldMap Map<String, String> map, Callback<FetchUserAddressResponse> callback);

    @FormUrlEncoded
    @POST("/cancel_the_request")
    void cancelTheRequest(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/customer/fetch_ride_log")
    void fetchRideLog(@FieldMap Map<String, String> map, Callback<TrackingLogReponse> callback);

    @FormUrlEncoded
    @POST("/fetch_referee_user_details")
    void fetchRefereeUserDetails(@FieldMap Map<String, String> map, Callback<ReferralClaimGift> callback);

    /**
     * This is an asynchronous GET: map entries go into the query string rather than a form body.
     */
    @GET("/allowed_auth_channels")
    void getAllowedAuthChannels(@QueryMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/refer_a_driver")
    void referADriver(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * The driver-location poll is synchronous and returns the raw Response. Callers must keep it
     * off the main thread.
     */
    @FormUrlEncoded
    @POST("/get_driver_current_location")
    Response getDriverCurrentLocation(@FieldMap Map<String, String> map);

    /**
     * Like uploadDocument, the prebuilt multipart body is sent unchanged, but the reply converts
     * into FeedCommonResponse.
     */
    @POST("/customer/insert_damage_report")
    void insertDamageReport(@Body MultipartTypedOutput parts, Callback<FeedCommonResponse> callback);

    @FormUrlEncoded
    @POST("/fetch_active_locales")
    void fetchActiveLocales(@FieldMap Map<String, String> map, Callback<FetchActiveLocaleResponse> callback);

    @FormUrlEncoded
    @POST("/emergency/contacts/add_multiple")
    void addMultipleEmergencyContacts(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/enter_code")
    void enterCode(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/save_customer_emergency_location")
    void saveCustomerEmergencyLocation(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/emergency/disable")
    void disableEmergency(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/send_new_number_otp_via_call")
    void sendNewNumberOtpViaCall(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/fetch_wallet_balance")
    void fetchWalletBalance(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/upgrade_subscription")
    void upgradeSubscription(@FieldMap Map<String, String> map, Callback<PurchaseSubscriptionResponse> callback);

    /**
     * The versioned path is part of the literal, so moving to another API version means editing
     * this annotation. The call is synchronous.
     */
    @FormUrlEncoded
    @POST("/v2/customer/get_current_user_status")
    Response getCurrentUserStatus(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/fetch_pushes_for_user")
    void fetchPushesForUser(@FieldMap Map<String, String> map, Callback<NotificationInboxResponse> callback);

    /**
     * This call is synchronous and unconverted; the caller parses the app list from the body.
     */
    @FormUrlEncoded
    @POST("/get_active_app_list")
    Response getActiveAppList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/paystack/card/delete")
    void deletePaystackCard(@FieldMap Map<String, String> map, Callback<StripeCardResponse> callback);

    @FormUrlEncoded
    @POST("/generate_support_ticket")
    void generateSupportTicket(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/catch_em_all")
    void catchEmAll(@FieldMap Map<String, String> map, Callback<FindPokestopResponse> callback);

    /**
     * verifyOtp and generateLoginOtp both sit under /v4 and convert into LoginResponse, the same
     * type the /v3 login methods use.
     */
    @FormUrlEncoded
    @POST("/v4/customer/verify_otp")
    void verifyOtp(@FieldMap Map<String, String> map, Callback<LoginResponse> callback);

    /**
     * This is the synchronous twin of sendEmergencyAlert on the same path. It blocks and returns
     * the raw Response, or throws RetrofitError on failure.
     */
    @FormUrlEncoded
    @POST("/emergency/alert")
    Response sendEmergencyAlertForResponse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/show_pickup_schedules")
    void showPickupSchedules(@FieldMap Map<String, String> map, Callback<UpcomingRideResponse> callback);

    @Multipart
    @POST("/customer/upload_ride_log")
    Response uploadRideLog(@Part("log_file") TypedFile file, @PartMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v3/customer/login_using_access_token")
    void loginUsingAccessToken(@FieldMap Map<String, String> map, Callback<LoginResponse> callback);

    @FormUrlEncoded
    @POST("/payfort/card/authorize")
    void authorizePayfortCard(@FieldMap Map<String, String> map, Callback<StripeCardResponse> callback);

    @FormUrlEncoded
    @POST("/renew_subscription")
    void renewSubscription(@FieldMap Map<String, String> map, Callback<PurchaseSubscriptionResponse> callback);

    @FormUrlEncoded
    @POST("/register_using_google")
    void registerUsingGoogle(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/freecharge/generate_otp")
    void generateFreechargeOtp(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/mobikwik/generate_otp")
    void generateMobikwikOtp(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * This shares its path with updateUserProfile, which form-encodes a field map, so the server
     * receives either multipart or form-encoded content for the same endpoint depending on which
     * method is called.
     */
    @POST("/update_user_profile")
    void updateUserProfileMultipart(@Body MultipartTypedOutput parts, Callback<SettleUserDebt> callback);

    /**
     * This is the synchronous form of getInformation on the same path. It returns the raw Response
     * instead of a SettleUserDebt callback.
     */
    @FormUrlEncoded
    @POST("/get_information")
    Response getInformationRaw(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/complete_user_paytm_recharge")
    void completeUserPaytmRecharge(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/customer/add_drivers_contacted_on_timeout")
    void addDriversContactedOnTimeout(@FieldMap Map<String, String> map, Callback<FeedCommonResponse> callback);

    /**
     * This is the synchronous twin of skipRatingByCustomer. Both declarations must change together
     * if the request changes.
     */
    @FormUrlEncoded
    @POST("/skip_rating_by_customer")
    Response skipRatingByCustomerRaw(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/insert_pickup_schedule")
    void insertPickupSchedule(@FieldMap Map<String, String> map, Callback<FeedCommonResponse> callback);

    /**
     * The reply converts into FetchUserAddressResponse, the same type fetchUserAddress uses, so
     * the callback can refresh the stored addresses from it.
     */
    @FormUrlEncoded
    @POST("/v2/add_home_and_work_address")
    void addHomeAndWorkAddress(@FieldMap Map<String, String> map, Callback<FetchUserAddressResponse> callback);

    @FormUrlEncoded
    @POST("/skip_rating_by_customer")
    void skipRatingByCustomer(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/change_contact_number_using_fb")
    void changeContactNumberUsingFb(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/log_google_api_hits")
    Response logGoogleApiHits(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/customer/show_rate_card")
    void showRateCard(@FieldMap Map<String, String> map, Callback<FareDetailsResponse> callback);

    @FormUrlEncoded
    @POST("/accept_app_rating_request")
    void acceptAppRatingRequest(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/mobikwik/login_with_otp")
    void loginMobikwikWithOtp(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/forgot_password")
    void forgotPassword(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/app_get_lock_status")
    void getAppLockStatus(@FieldMap Map<String, String> map, Callback<GetLockStatusResponse> callback);

    @FormUrlEncoded
    @POST("/purchase_subscription")
    void purchaseSubscription(@FieldMap Map<String, String> map, Callback<PurchaseSubscriptionResponse> callback);

    /**
     * This endpoint converts into SettleUserDebt, while the drop-location variant below converts
     * into FareEstimateResponse, so the two replies are read through different models.
     */
    @FormUrlEncoded
    @POST("/get_fare_estimate")
    void getFareEstimate(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/get_fare_estimate_with_new_drop_location")
    void getFareEstimateWithNewDropLocation(@FieldMap Map<String, String> map, Callback<FareEstimateResponse> callback);

    @FormUrlEncoded
    @POST("/v4/customer/generate_login_otp")
    void generateLoginOtp(@FieldMap Map<String, String> map, Callback<LoginResponse> callback);

    /**
     * As with getLeaderboardActivity, only access_token and client_id are sent as form fields.
     */
    @FormUrlEncoded
    @POST("/leaderboard/referrals/get_leaderboards")
    void getLeaderboards(@Field("access_token") String accessToken,
                         @Field("client_id") String clientId,
                         Callback<LeaderboardResponse> callback);


    @FormUrlEncoded
    @POST("/send_otp_via_call")
    void sendOtpViaCall(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/paytm/delete_paytm")
    void deletePaytm(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/add_card_to_customer_account")
    void addCardToCustomerAccount(@FieldMap Map<String, String> map, Callback<StripeCardResponse> callback);

    /**
     * This is the form-encoded counterpart of updateUserProfileMultipart on the same path.
     */
    @FormUrlEncoded
    @POST("/update_user_profile")
    void updateUserProfile(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/payfort/card/add_new")
    void addNewPayfortCard(@FieldMap Map<String, String> map, Callback<StripeCardResponse> callback);

    @FormUrlEncoded
    @POST("/get_information")
    void getInformation(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @Headers({"Content-Type:application/json"})
    @POST("/FortAPI/paymentPage")
    void submitPayfortPaymentPage(@Body PayfortRequest payfortRequest, Callback<FeedCommonResponse> callback);

    @FormUrlEncoded
    @POST("/fetch_customer_referral_info")
    void fetchCustomerReferralInfo(@FieldMap Map<String, String> map, Callback<ReferralTxnResponse> callback);

    /**
     * This asynchronous GET carries its parameters in the query string. The results arrive as
     * SettleUserDebt.
     */
    @GET("/emergency/contacts/list")
    void listEmergencyContacts(@QueryMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * The reply converts into FindADriverResponse and is delivered through the callback on the
     * adapter's callback executor.
     */
    @FormUrlEncoded
    @POST("/v2/customer/find_a_driver")
    void findADriver(@FieldMap Map<String, String> params, Callback<FindADriverResponse> callback);

    /**
     * This reuses ShowPanelResponse, the same model as showPanel, so changes to that class affect
     * both endpoints.
     */
    @FormUrlEncoded
    @POST("/get_ride_summary")
    void getRideSummary(@FieldMap Map<String, String> map, Callback<ShowPanelResponse> callback);

    @FormUrlEncoded
    @POST("/stripe/card/delete")
    void deleteStripeCard(@FieldMap Map<String, String> map, Callback<StripeCardResponse> callback);

    /**
     * Like most methods here, this one takes the caller's map as its only form fields and delivers
     * a SettleUserDebt or a RetrofitError through the callback.
     */
    @FormUrlEncoded
    @POST("/settle_user_debt")
    void settleUserDebt(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

}
