package com.jugnoo.pay.activities;

import android.content.Intent;

import com.google.gson.Gson;
import com.jugnoo.pay.models.MessageRequest;

/** Reads what the Pay screen returned (its "message" extra, JSON) into a MessageRequest. */
public class PaySDKUtils {

	public MessageRequest parseMessageRequest(Intent data) {
		String message = data.getStringExtra("message");
		if (message == null) {
			return null;
		}
		return new Gson().fromJson(message, MessageRequest.class);
	}
}
