/*
 * Builds a horizontal row of five equal-width star images. Tapping a star sets the score to that
 * star's number, redraws the row and tells the listener registered with setOnScoreChanged. Code
 * can set the score with setScore and pass notify as false, so the listener is not called.
 */
package com.mimevo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** Five tappable stars; the score is the number of the star tapped (1 to 5). */
public class RatingBarMenuFeedback extends LinearLayout {

	private static final int STARS = 5;
	private float score;
	private IRatingBarCallbacks callbacks;

	public RatingBarMenuFeedback(Context context) {
		this(context, null);
	}

	public RatingBarMenuFeedback(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < STARS; i++) {
			ImageView star = new ImageView(context);
			// This copy is made on each pass, so each listener keeps its own star number: the
			// third star's listener calls setScore(3, true).
			final int value = i + 1;
			star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setScore(value, true);
				}
			});
			// A width of 0 with a weight of 1 splits the row into five equal parts.
			addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		// Starts with every star off and calls no listener.
		setScore(0f, false);
	}

	/** Shows the score; notify tells the listener about it. */
	public void setScore(float score, boolean notify) {
		this.score = score;
		// Star i is lit when i is below the rounded score: a score of 2.6 rounds to 3 and lights
		// stars 0 to 2, and a score of 0 lights none.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i < Math.round(score)
					? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
		}
		if (notify && callbacks != null) {
			callbacks.scoreChanged(score);
		}
	}

	public float getScore() {
		return score;
	}

	public void setOnScoreChanged(IRatingBarCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public interface IRatingBarCallbacks {
		void scoreChanged(float score);
	}
}
