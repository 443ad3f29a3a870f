/*
 * Fills the shared simple layout with the referral title and text from the ride data, falling back
 * to bundled strings only when the ride data is null. Its two buttons call the ReferralActions
 * share methods.
 */
package product.clicklabs.jugnoo.promotion;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.catride.customer.R;

import product.clicklabs.jugnoo.Data;

/**
 * Invite friends: the referral title and text, shared on WhatsApp or through any app.
 */
public class ShareActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_simple);
		((TextView) findViewById(R.id.tvTitle)).setText(Data.autoData != null ? Data.autoData.getReferralTitle() : getString(R.string.invite_friends));
		((TextView) findViewById(R.id.tvText)).setText(Data.autoData != null ? Data.autoData.getReferralText() : getString(R.string.referral_share_text));
		Button bAction = findViewById(R.id.bAction), bSecondary = findViewById(R.id.bSecondary);
		bAction.setText(R.string.invite_friends);
		// Passing null makes the chooser share the cached referral invite rather than custom text.
		bAction.setOnClickListener(v -> ReferralActions.openGenericShareIntent(this, null));
		// The second button is made visible here to offer WhatsApp.
		bSecondary.setVisibility(View.VISIBLE);
		bSecondary.setText(R.string.share_on_whatsapp);
		bSecondary.setOnClickListener(v -> ReferralActions.shareViaWhatsapp(this));
	}
}
