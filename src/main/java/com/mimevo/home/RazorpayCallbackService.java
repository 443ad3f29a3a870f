package com.mimevo.home;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Log;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Tells the server how a Razorpay payment of an order ended (payment id and signature, or "-1"
 * for a failed one), off the main thread, and hands the server's answer back to FreshActivity as
 * the local broadcast INTENT_ACTION_RAZOR_PAY_CALLBACK ("response" is empty when it failed).
 */
public class RazorpayCallbackService extends IntentService {

	private static final String TAG = RazorpayCallbackService.class.getSimpleName();

	public RazorpayCallbackService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String responseStr = "";
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", intent.getStringExtra("access_token"));
			params.put("razorpay_payment_id", intent.getStringExtra("razorpay_payment_id"));
			params.put("razorpay_signature", intent.getStringExtra("razorpay_signature"));
			params.put("order_id", String.valueOf(intent.getIntExtra("order_id", 0)));
			params.put("auth_order_id", String.valueOf(intent.getIntExtra("auth_order_id", 0)));
			Response response = RestClient.getApiService().razorPayCallback(params);
			responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
			Log.i(TAG, "razorPayCallback response = " + responseStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent result = new Intent("INTENT_ACTION_RAZOR_PAY_CALLBACK");
		result.putExtra("response", responseStr);
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
	}
}
