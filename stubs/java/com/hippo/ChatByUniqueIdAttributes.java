package com.hippo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Hippo chat SDK's ChatByUniqueIdAttributes (the SDK can't be had). It keeps the
 * chat that the app asks to open: channel id, user id, channel name, tags and first messages. The
 * app calls the SDK's minified builder names, which this stand-in keeps.
 */
public class ChatByUniqueIdAttributes {

    private final String transactionId;
    private final String userUniqueKey;
    private final String channelName;
    private final List<String> tags;
    private final List<String> messages;

    private ChatByUniqueIdAttributes(Builder builder) {
        transactionId = builder.transactionId;
        userUniqueKey = builder.userUniqueKey;
        channelName = builder.channelName;
        tags = builder.tags;
        messages = builder.messages;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUserUniqueKey() {
        return userUniqueKey;
    }

    public String getChannelName() {
        return channelName;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getMessages() {
        return messages;
    }

    public static class Builder {
        private String transactionId;
        private String userUniqueKey;
        private String channelName;
        private List<String> tags = new ArrayList<>();
        private List<String> messages = new ArrayList<>();

        /** The channel (transaction) id. */
        public Builder p(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /** The user's unique key. */
        public Builder q(String userUniqueKey) {
            this.userUniqueKey = userUniqueKey;
            return this;
        }

        /** The channel's name. */
        public Builder k(String channelName) {
            this.channelName = channelName;
            return this;
        }

        /** The channel's tags. */
        public Builder o(List<String> tags) {
            this.tags = tags == null ? new ArrayList<String>() : new ArrayList<>(tags);
            return this;
        }

        /** The messages that open the chat. */
        public Builder m(String[] messages) {
            this.messages = messages == null ? new ArrayList<String>() : Arrays.asList(messages);
            return this;
        }

        /** build() */
        public ChatByUniqueIdAttributes j() {
            return new ChatByUniqueIdAttributes(this);
        }
    }
}
