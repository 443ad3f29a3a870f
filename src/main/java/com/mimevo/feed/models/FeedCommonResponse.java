package com.mimevo.feed.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Common part of the server's answers: the flag, and the message or error to show.
 */
public class FeedCommonResponse {

    @SerializedName("flag")
    @Expose
    private int flag;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("error")
    @Expose
    private String error;

    public int getFlag() {
        return flag;
    }

    /**
     * The error text when the server sent one, else the message.
     */
    public String getServerMessage() {
        return error != null && !error.isEmpty() ? error : message;
    }
}
