package product.clicklabs.jugnoo;

import android.content.Intent;

/**
 * The base of the screens that take an online payment: it counts the payments tried from the
 * screen, so that a screen opens the payment by itself only before the first one.
 */
public class RazorpayBaseActivity extends BaseFragmentActivity {

	/** The request code the online payment screen is opened with. */
	public static final int REQUEST_CODE_PAYMENT = 9999;

	private int paymentAttemptCount;

	public int getPaymentAttemptCount() {
		return paymentAttemptCount;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PAYMENT) {
			paymentAttemptCount++;
		}
	}
}
