/*
 * Lets the rider write an issue and opens it in a mail app as a draft to the support address. The
 * rider's id and phone are added below the text, and the app itself sends nothing.
 */
package product.clicklabs.jugnoo.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.catride.customer.R;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Support by e-mail: the rider writes the issue and it opens in a mail app, addressed to support,
 * with the rider's id and phone.
 */
public class SupportMailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_simple);
		((TextView) findViewById(R.id.tvTitle)).setText(Data.getSupportTitle());
		((TextView) findViewById(R.id.tvText)).setText(getString(R.string.support_email));
		final EditText etText = findViewById(R.id.etText);
		etText.setVisibility(View.VISIBLE);
		Button bAction = findViewById(R.id.bAction);
		bAction.setText(R.string.send);
		bAction.setOnClickListener(v -> {
			String text = etText.getText().toString().trim();
			// Blank text marks the field required and opens no mail app.
			if (TextUtils.isEmpty(text)) {
				etText.setError(getString(R.string.required));
				return;
			}
			// ACTION_SENDTO with a mailto: URI is answered only by mail apps. A blank line
			// separates the rider's text from the id and phone.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)))
					.putExtra(Intent.EXTRA_SUBJECT, Data.getSupportTitle())
					.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + Data.userData.userId + ", " + Data.userData.phoneNo);
			try {
				startActivity(intent);
				// The screen closes only once a mail app has opened. With none installed,
				// startActivity throws and the screen stays, showing a toast.
				finish();
			} catch (ActivityNotFoundException e) {
				Utils.showToast(this, getString(R.string.no_mail_app));
			}
		});
	}
}
