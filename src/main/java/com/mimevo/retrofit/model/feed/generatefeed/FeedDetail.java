/*
 * Gson model of a feed post holding only its id, which can be set here but has no getter.
 */
package com.mimevo.retrofit.model.feed.generatefeed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A post of the feed. */
public class FeedDetail {

	@Expose
	@SerializedName("post_id")
	private int postId;

	public void setPostId(int postId) {
		this.postId = postId;
	}
}
