package com.mimevo.feed.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Text views of the feed. */
public class TypeWriterTextView {

	/** The feed's "add a post" hint line (layout class com.mimevo.feed.ui.views.TypeWriterTextView$Typewriter). */
	public static class Typewriter extends AppCompatTextView {

		public Typewriter(Context context) {
			super(context);
		}

		public Typewriter(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
