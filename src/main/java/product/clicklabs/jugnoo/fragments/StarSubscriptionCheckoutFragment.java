/*
 * Shows the amount due and one radio button for each payment mode in the arguments that matches a
 * PaymentOption. The pay button then asks HomeActivity to start the ride-end payment with the
 * engagement id and the chosen mode, so the host must be a HomeActivity for pay to work.
 */
package product.clicklabs.jugnoo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Pays an ended ride online: the amount due and the payment modes the ride allows; pay starts the
 * ride-end payment in the chosen mode.
 */
public class StarSubscriptionCheckoutFragment extends Fragment {

	public static StarSubscriptionCheckoutFragment newInstance(int engagementId, double toPay, String currency, ArrayList<Integer> paymentModes) {
		StarSubscriptionCheckoutFragment fragment = new StarSubscriptionCheckoutFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("engagement_id", engagementId);
		bundle.putDouble("to_pay", toPay);
		bundle.putString("currency", currency);
		bundle.putIntegerArrayList("payment_modes", paymentModes);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home_summary, container, false);
		final Bundle args = requireArguments();
		((TextView) root.findViewById(R.id.tvTitle)).setText(R.string.pay_online);
		((TextView) root.findViewById(R.id.tvText)).setText(Utils.formatCurrencyAmount(args.getString("currency"), args.getDouble("to_pay")));
		final RadioGroup rgOptions = root.findViewById(R.id.rgOptions);
		ArrayList<Integer> paymentModes = args.getIntegerArrayList("payment_modes");
		// With no payment_modes list there are no buttons, and pay then only shows the choose-mode
		// toast.
		if (paymentModes != null) {
			for (Integer mode : paymentModes) {
				for (PaymentOption option : PaymentOption.values()) {
					// A mode with no matching PaymentOption gets no button; the button's id is the
					// mode itself, so the checked id is the chosen mode.
					if (option.getOrdinal() == mode) {
						RadioButton radioButton = new RadioButton(getActivity());
						radioButton.setId(mode);
						// The label is the enum constant's name with underscores turned into
						// spaces.
						radioButton.setText(option.name().replace('_', ' '));
						rgOptions.addView(radioButton);
					}
				}
			}
		}
		Button bAction = root.findViewById(R.id.bAction);
		bAction.setText(R.string.pay);
		bAction.setOnClickListener(v -> {
			// -1 is the value RadioGroup gives when nothing is checked.
			if (rgOptions.getCheckedRadioButtonId() == -1) {
				Utils.showToast(getActivity(), getString(R.string.choose_payment_mode));
			} else {
				((HomeActivity) requireActivity()).initiateRideEndPayment(String.valueOf(args.getInt("engagement_id")),
						rgOptions.getCheckedRadioButtonId());
			}
		});
		return root;
	}
}
