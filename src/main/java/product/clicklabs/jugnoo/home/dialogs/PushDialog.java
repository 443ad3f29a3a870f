/*
 * Builds a dialog from push JSON. Title or message is required, and image (or picture), video_url
 * and button_text are optional; the image loads with Picasso and the video starts playing at once.
 * After showing, it overwrites the saved "push_dialog_content" with "{}", which has neither title
 * nor message, so showing that stored value again returns null. The confirm button passes
 * deepindex, url and restaurant_id to the callback, defaulting to -1, "" and -1. The video methods
 * keep the playback position in videoTime across pause and resume.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.catride.customer.R;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The message of a push (saved as JSON under "push_dialog_content"): title, text, image or video
 * and a button that hands the push's deep index, link and restaurant id to the callback.
 */
public class PushDialog {

	private final Activity activity;
	private final Callback callback;
	/**
	 * Set by each successful show; dismiss and resumeVideo act on it.
	 */
	private Dialog dialog;
	/**
	 * Null unless the push had a video_url; every video method checks it first.
	 */
	private VideoView videoView;
	/**
	 * Playback position in milliseconds saved by saveVideoTime and used by resumeVideo.
	 */
	private int videoTime;

	public PushDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public Dialog show(String content) {
		try {
			final JSONObject jObj = new JSONObject(content);
			String title = jObj.optString("title", ""), message = jObj.optString("message", "");
			// Only when both are empty is nothing shown; either one alone is enough.
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
				return null;
			}
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_home_common);
			((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
			((TextView) dialog.findViewById(R.id.tvMessage)).setText(message);
			// The "image" key wins, and "picture" is read only when image is absent.
			String image = jObj.optString("image", jObj.optString("picture", ""));
			if (!TextUtils.isEmpty(image)) {
				ImageView ivImage = dialog.findViewById(R.id.ivImage);
				ivImage.setVisibility(View.VISIBLE);
				Picasso.with(activity).load(image).into(ivImage);
			}
			String video = jObj.optString("video_url", "");
			if (!TextUtils.isEmpty(video)) {
				videoView = dialog.findViewById(R.id.videoView);
				videoView.setVisibility(View.VISIBLE);
				videoView.setVideoURI(Uri.parse(video));
				// Playback starts before the dialog is shown, as soon as the URI is set.
				videoView.start();
			}
			Button bConfirm = dialog.findViewById(R.id.bConfirm);
			if (!TextUtils.isEmpty(jObj.optString("button_text", ""))) {
				bConfirm.setText(jObj.optString("button_text"));
			}
			bConfirm.setOnClickListener(v -> {
				// Closes without the fade animation before handing over the push's targets.
				dismiss(false);
				callback.onButtonClicked(jObj.optInt("deepindex", -1), jObj.optString("url", ""), jObj.optInt("restaurant_id", -1));
			});
			dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dismiss(false));
			dialog.show();
			// Written only after the dialog is shown; when parsing throws, the stored content
			// stays as it was.
			Prefs.with(activity).save("push_dialog_content", "{}");
			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** With fade true the dialog fades out instead of closing at once. */
	public void dismiss(boolean fade) {
		if (dialog != null && dialog.isShowing()) {
			if (fade) {
				// Sets the window's exit animation just before dismiss so the close fades.
				dialog.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
			}
			dialog.dismiss();
		}
	}

	public void saveVideoTime() {
		if (videoView != null) {
			videoTime = videoView.getCurrentPosition();
		}
	}

	public void pauseVideo() {
		if (videoView != null) {
			// Position is saved before pausing so resumeVideo can seek back to it.
			saveVideoTime();
			videoView.pause();
		}
	}

	public void resumeVideo() {
		// Resumes only while the dialog is still on screen; after it closes the video stays
		// paused.
		if (videoView != null && dialog.isShowing()) {
			videoView.seekTo(videoTime);
			videoView.start();
		}
	}

	public interface Callback {
		void onButtonClicked(int deepIndex, String link, int restaurantId);
	}
}
