package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.widget.TextView;

import com.catride.customer.R;

/**
 * Tells a subscribed member about the membership, opened from a deep link.
 */
public class JugnooStarSubscribedActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star_subscribed);
		((TextView) findViewById(R.id.textViewSubscribed)).setText(R.string.star_subscribed);
	}
}
