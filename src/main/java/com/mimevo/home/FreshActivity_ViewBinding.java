/*
 * Copies seventeen views out of the activity's window into its fields and later clears them. The
 * binding keeps the activity between the two steps. It has to be built after the activity's layout
 * is in the window, because every lookup must find its view. unbind clears the fields and can run
 * only once.
 */
package com.mimevo.home;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.catride.customer.R;

/**
 * Binds FreshActivity's @BindView fields, written in the form Butterknife generates (no annotation
 * processor runs in this build). ButterKnife.bind(activity) finds it by name.
 */
public class FreshActivity_ViewBinding implements Unbinder {
    private FreshActivity target;

    public FreshActivity_ViewBinding(FreshActivity target) {
        // The activity's decor view is the search root, so any view in its content layout can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Looks up every view once at construction; a missing required id throws here.
     */
    public FreshActivity_ViewBinding(FreshActivity target, View source) {
        // The activity is kept so that unbind can reach the same fields later. It is also how
        // unbind tells a first call from a second one.
        this.target = target;

        // Each lookup needs the id to exist under source and the view to be of the given class. If
        // not, the lookup throws, and the quoted field name goes into the error message.
        target.bRequestBooking = Utils.findRequiredViewAsType(source, R.id.bRequestBooking, "field 'bRequestBooking'", Button.class);
        target.buttonPlaceOrder = Utils.findRequiredViewAsType(source, R.id.buttonPlaceOrder, "field 'buttonPlaceOrder'", Button.class);
        target.llAddToCart = Utils.findRequiredViewAsType(source, R.id.llAddToCart, "field 'llAddToCart'", LinearLayout.class);
        target.llCheckoutBar = Utils.findRequiredViewAsType(source, R.id.llCheckoutBar, "field 'llCheckoutBar'", LinearLayout.class);
        target.llPayViewContainer = Utils.findRequiredViewAsType(source, R.id.llPayViewContainer, "field 'llPayViewContainer'", LinearLayout.class);
        target.llRightDrawer = Utils.findRequiredViewAsType(source, R.id.llRightDrawer, "field 'llRightDrawer'", LinearLayout.class);
        target.relativeLayoutSlider = Utils.findRequiredViewAsType(source, R.id.relativeLayoutSlider, "field 'relativeLayoutSlider'", RelativeLayout.class);
        target.rlAddToCart = Utils.findRequiredViewAsType(source, R.id.rlAddToCart, "field 'rlAddToCart'", RelativeLayout.class);
        target.rlSliderContainer = Utils.findRequiredViewAsType(source, R.id.rlSliderContainer, "field 'rlSliderContainer'", RelativeLayout.class);
        target.sliderText = Utils.findRequiredViewAsType(source, R.id.sliderText, "field 'sliderText'", TextView.class);
        target.tvCartAmount = Utils.findRequiredViewAsType(source, R.id.tvCartAmount, "field 'tvCartAmount'", TextView.class);
        target.tvCheckoutItemsCount = Utils.findRequiredViewAsType(source, R.id.tvCheckoutItemsCount, "field 'tvCheckoutItemsCount'", TextView.class);
        target.tvFeedHyperLink = Utils.findRequiredViewAsType(source, R.id.tvFeedHyperLink, "field 'tvFeedHyperLink'", TextView.class);
        target.tvItemTotalValue = Utils.findRequiredViewAsType(source, R.id.tvItemTotalValue, "field 'tvItemTotalValue'", TextView.class);
        target.tvSlide = Utils.findRequiredViewAsType(source, R.id.tvSlide, "field 'tvSlide'", TextView.class);
        // The shadow and alpha views are taken as plain View, so any view class under these ids
        // fits.
        target.vCheckoutShadow = Utils.findRequiredViewAsType(source, R.id.vCheckoutShadow, "field 'vCheckoutShadow'", View.class);
        target.viewAlpha = Utils.findRequiredViewAsType(source, R.id.viewAlpha, "field 'viewAlpha'", View.class);
    }

    @Override
    public void unbind() {
        FreshActivity target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops the activity first, so it no longer holds it even if nulling the
        // fields fails partway.
        this.target = null;

        // After this point every bound field reads null. Any code that touches these views after
        // unbind fails with a NullPointerException.
        target.bRequestBooking = null;
        target.buttonPlaceOrder = null;
        target.llAddToCart = null;
        target.llCheckoutBar = null;
        target.llPayViewContainer = null;
        target.llRightDrawer = null;
        target.relativeLayoutSlider = null;
        target.rlAddToCart = null;
        target.rlSliderContainer = null;
        target.sliderText = null;
        target.tvCartAmount = null;
        target.tvCheckoutItemsCount = null;
        target.tvFeedHyperLink = null;
        target.tvItemTotalValue = null;
        target.tvSlide = null;
        target.vCheckoutShadow = null;
        target.viewAlpha = null;
    }
}
