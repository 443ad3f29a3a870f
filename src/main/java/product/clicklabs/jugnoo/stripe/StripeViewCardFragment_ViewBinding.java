/*
 * Links a StripeViewCardFragment's view fields to views found in a root view, and sends clicks on
 * the more icon and the back icon to the fragment's onViewClicked. The constructor looks up each
 * required view and keeps the clickable ones. Unbind must then run once to clear the fragment's
 * fields and detach the listeners.
 */
package product.clicklabs.jugnoo.stripe;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.catride.customer.R;

public class StripeViewCardFragment_ViewBinding implements Unbinder {
    private StripeViewCardFragment target;

    private View ivMoreView;
    private View imageViewBackView;

    public StripeViewCardFragment_ViewBinding(final StripeViewCardFragment target, View source) {
        this.target = target;

        View view;
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ivMore, "field 'ivMore' and method 'onViewClicked'");
        target.ivMore = Utils.castView(view, R.id.ivMore, "field 'ivMore'", ImageView.class);
        // Kept so that unbind can still detach this view's listener after the fragment field is
        // cleared.
        ivMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.cardsRecycler = Utils.findRequiredViewAsType(source, R.id.cards_view_recycler, "field 'cardsRecycler'", RecyclerView.class);
        // The back icon has no field on the fragment and only its click handler is bound, so this
        // reference is the only way unbind can reach it.
        view = Utils.findRequiredView(source, R.id.imageViewBack, "method 'onViewClicked'");
        imageViewBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        StripeViewCardFragment target = this.target;
        // A second call to unbind throws, because the first call set the target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewTitle = null;
        target.ivMore = null;
        target.cardsRecycler = null;

        ivMoreView.setOnClickListener(null);
        ivMoreView = null;
        imageViewBackView.setOnClickListener(null);
        imageViewBackView = null;
    }
}
