/*
 * Wires the views of StripeAddCardFragment's inflated layout into its fields. Clicks on the
 * add-card button and on the back image both go to the fragment's onViewClicked, which receives
 * the clicked view so it can tell them apart. The two clickable views are kept here so unbind can
 * detach their listeners.
 */
package product.clicklabs.jugnoo.stripe;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.catride.customer.R;
import com.stripe.android.view.CardNumberEditText;
import com.stripe.android.view.ExpiryDateEditText;
import com.stripe.android.view.StripeEditText;

/**
 * All bindings are made once in the constructor against the inflated source view, and unbind() undoes
 * them exactly once.
 */
public class StripeAddCardFragment_ViewBinding implements Unbinder {
  private StripeAddCardFragment target;

  private View viewBtnAddCard;

  private View viewImageViewBack;

  public StripeAddCardFragment_ViewBinding(final StripeAddCardFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id. The description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_add_card, "field 'btnAddCard' and method 'onViewClicked'");
    target.btnAddCard = Utils.castView(view, R.id.btn_add_card, "field 'btnAddCard'", Button.class);
    viewBtnAddCard = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, which helps keep a double tap from submitting twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.edtCardNumber = Utils.findRequiredViewAsType(source, R.id.edt_card_number, "field 'edtCardNumber'", CardNumberEditText.class);
    target.edtDate = Utils.findRequiredViewAsType(source, R.id.edt_date, "field 'edtDate'", ExpiryDateEditText.class);
    target.edtCvv = Utils.findRequiredViewAsType(source, R.id.edt_cvv, "field 'edtCvv'", StripeEditText.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.edtCardHolderName = Utils.findRequiredViewAsType(source, R.id.edtCardHolderName, "field 'edtCardHolderName'", EditText.class);
    // The back image gets only a click binding and no field on the fragment, so unbind clears only
    // its listener.
    view = Utils.findRequiredView(source, R.id.imageViewBack, "method 'onViewClicked'");
    viewImageViewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    StripeAddCardFragment target = this.target;
    // Calling unbind a second time throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the fragment release views from a layout that is being torn down.
    target.btnAddCard = null;
    target.edtCardNumber = null;
    target.edtDate = null;
    target.edtCvv = null;
    target.textViewTitle = null;
    target.edtCardHolderName = null;

    // The listeners capture target, so removing them stops the views from keeping the fragment
    // reachable.
    viewBtnAddCard.setOnClickListener(null);
    viewBtnAddCard = null;
    viewImageViewBack.setOnClickListener(null);
    viewImageViewBack = null;
  }
}
