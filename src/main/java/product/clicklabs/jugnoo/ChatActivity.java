/*
 * Shows the assigned driver's name. The Send button hands the typed text to the device's messaging
 * app, addressed to the driver's phone number, rather than sending it from here.
 */
package product.clicklabs.jugnoo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.catride.customer.R;

import product.clicklabs.jugnoo.datastructure.DriverInfo;

/**
 * Chat with the driver of the ride: a message is sent to the driver's phone as a text message.
 */
public class ChatActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		final DriverInfo driverInfo = Data.autoData.getAssignedDriverInfo();
		((TextView) findViewById(R.id.textViewTitle)).setText(driverInfo.name);
		final EditText editTextMessage = (EditText) findViewById(R.id.editTextMessage);
		findViewById(R.id.buttonSend).setOnClickListener(v -> {
			String message = editTextMessage.getText().toString().trim();
			// Blank or whitespace-only text sends nothing.
			if (!TextUtils.isEmpty(message)) {
				// The smsto scheme with sms_body opens a messaging app with the number and text
				// filled in, and the user sends it from there.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + driverInfo.phoneNumber));
				intent.putExtra("sms_body", message);
				startActivity(intent);
				// The field is cleared as soon as the messaging app starts, whether or not the
				// text is sent there.
				editTextMessage.setText("");
			}
		});
	}
}
