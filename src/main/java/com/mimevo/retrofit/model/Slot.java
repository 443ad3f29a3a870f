/*
 * Gson model of one checkout delivery slot: its id, day and time labels and an active flag.
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A delivery time slot offered at checkout. */
public class Slot {

	@Expose
	@SerializedName("slot_id")
	private Integer slotId;
	@Expose
	@SerializedName("day_name")
	private String dayName;
	@Expose
	@SerializedName("time_text")
	private String timeText;
	/**
	 * getIsActiveSlot reads a missing flag as 0. The other getters return null for missing keys.
	 */
	@Expose
	@SerializedName("is_active_slot")
	private Integer isActiveSlot;

	public Integer getSlotId() {
		return slotId;
	}

	public String getDayName() {
		return dayName;
	}

	public String getTimeText() {
		return timeText;
	}

	public Integer getIsActiveSlot() {
		return isActiveSlot == null ? 0 : isActiveSlot;
	}
}
