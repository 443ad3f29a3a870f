package com.jugnoo.pay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.catride.customer.R;

import org.json.JSONObject;

/**
 * The Pay PIN screen: the user confirms a payment of the app's Pay (extras order_id, amount,
 * currency) with the PIN. It answers its caller with the "message" extra that PaySDKUtils reads
 * (status, order_id, amount, message). No bank can be reached from here, so the payment answers
 * unpaid; leaving the screen answers nothing.
 */
public class PayPinActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_simple);
		final int orderId = getIntent().getIntExtra("order_id", 0);
		final double amount = getIntent().getDoubleExtra("amount", 0);
		((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.pay_amount_format,
				getIntent().getStringExtra("currency"), String.valueOf(amount)));
		final EditText etPin = findViewById(R.id.etText);
		etPin.setVisibility(View.VISIBLE);
		etPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		etPin.setHint(R.string.enter_your_pin);
		Button bPay = findViewById(R.id.bAction);
		bPay.setText(R.string.pay);
		bPay.setOnClickListener(v -> {
			if (!etPin.getText().toString().matches("\\d{4}|\\d{6}")) {
				etPin.setError(getString(R.string.enter_your_pin));
				return;
			}
			try {
				JSONObject message = new JSONObject().put("status", "unpaid").put("order_id", orderId).put("amount", amount)
						.put("message", getString(R.string.payment_not_completed));
				setResult(RESULT_OK, new Intent().putExtra("message", message.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		});
	}
}
