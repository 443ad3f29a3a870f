package com.mimevo.feed.ui.api;

/**
 * What ApiCommon reports. The boolean methods return true when the caller has dealt with the
 * case itself; on false ApiCommon shows its own message.
 */
public abstract class APICommonCallback<T> {

	public abstract void onSuccess(T t, String message, int flag);

	public abstract boolean onError(T t, String message, int flag);

	public boolean onNotConnected() {
		return false;
	}

	public boolean onException(Exception exception) {
		return false;
	}

	public boolean onFailure(Exception exception) {
		return false;
	}

	public void onFinish() {
	}
}
