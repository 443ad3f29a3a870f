/*
 * Shows the tutorial banner text saved in prefs under a title chosen by the position extra. The
 * only button closes the screen.
 */
package product.clicklabs.jugnoo.tutorials.newtutorials.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.catride.customer.R;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The tutorial the server's banner text tells of, opened at a position ("FIRST_LOGIN", ...).
 */
public class TutorialActivites extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_simple);
		// The extra's key is the class's simple name followed by "position", so callers must build
		// it the same way. Only "FIRST_LOGIN" gives the welcome title; any other value, or none,
		// gives "how it works".
		String position = getIntent().getStringExtra(TutorialActivites.class.getSimpleName() + "position");
		((TextView) findViewById(R.id.tvTitle)).setText("FIRST_LOGIN".equals(position) ? R.string.welcome : R.string.how_it_works);
		((TextView) findViewById(R.id.tvText)).setText(Prefs.with(this).getString("customer_tutorial_banner_text", ""));
		Button bAction = findViewById(R.id.bAction);
		bAction.setText(R.string.got_it);
		bAction.setOnClickListener(v -> finish());
	}
}
