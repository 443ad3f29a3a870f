package com.mimevo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The custom action a chat message carries: a deep link (index) and what it points at. */
public class FuguCustomActionModel {

	@Expose
	@SerializedName("deepindex")
	private Integer deepIndex;
	@Expose
	@SerializedName("order_id")
	private Integer orderId;
	@Expose
	@SerializedName("deep_link_data")
	private String deepLinkData;

	public Integer getDeepIndex() {
		return deepIndex;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public String getDeepLinkData() {
		return deepLinkData;
	}
}
