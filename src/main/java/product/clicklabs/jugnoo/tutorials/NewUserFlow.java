/*
 * Steps through the pages of a string array in one text view. Each tap shows the next page, and a
 * tap on the last page closes the screen.
 */
package product.clicklabs.jugnoo.tutorials;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.catride.customer.R;

/**
 * The new user's first steps: a few pages shown one after the other; the last one closes.
 */
public class NewUserFlow extends AppCompatActivity {

	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_simple);
		final String[] pages = getResources().getStringArray(R.array.new_user_flow_pages);
		final TextView tvText = findViewById(R.id.tvText);
		final Button bAction = findViewById(R.id.bAction);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.welcome);
		tvText.setText(pages[page]);
		// A single page starts with "get started" at once.
		bAction.setText(pages.length > 1 ? R.string.next : R.string.get_started);
		bAction.setOnClickListener(v -> {
			// With three pages, taps move page to 1, then to 2, the last, where the button turns
			// to "get started". The next tap makes it 3, past the end, and the screen finishes.
			if (++page >= pages.length) {
				finish();
				return;
			}
			tvText.setText(pages[page]);
			if (page == pages.length - 1) {
				bAction.setText(R.string.get_started);
			}
		});
	}
}
