/*
 * Shows a YouTube embed page in the layout's WebView, with JavaScript on and autoplay requested.
 * The layout's action button becomes a skip that records a preference and closes the screen.
 * Callers build the start intent with createIntent.
 */
package product.clicklabs.jugnoo.youtube;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.catride.customer.R;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Plays a tutorial video from YouTube (its embed page); skip stops the tutorial for good.
 */
public class YoutubeVideoActivity extends AppCompatActivity {

	private static final String KEY_VIDEO_ID = "video_id";

	public static Intent createIntent(Context context, String videoId) {
		return new Intent(context, YoutubeVideoActivity.class).putExtra(KEY_VIDEO_ID, videoId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_simple);
		WebView webView = findViewById(R.id.webView);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		// The id sits between the embed path and the autoplay query, so an id of abc gives a path
		// ending in embed/abc?autoplay=1.
		webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra(KEY_VIDEO_ID) + "?autoplay=1");
		Button bAction = findViewById(R.id.bAction);
		bAction.setText(R.string.skip);
		bAction.setOnClickListener(v -> {
			// The flag is saved before finish, so it is stored even though the screen closes right
			// after.
			Prefs.with(this).save("sp_youtube_tutorial_skipped", true);
			finish();
		});
	}
}
