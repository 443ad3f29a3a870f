/*
 * Fills one compact history row from either a completed ride or a past order. The constructor
 * finds the child views in the given row view and sets their fonts once. Bind then writes text,
 * icons and sizes from whichever data object is non-null, checking the ride first. Ride data shows
 * the driver photo and the start and end section; order data collapses the photo column and shows
 * the order address section instead.
 */
package product.clicklabs.jugnoo.support;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.catride.customer.R;
import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;

import product.clicklabs.jugnoo.datastructure.EndRideData;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;

public class RideOrderShortView {
    private Context context;
    private LinearLayout orderDataLayout;
    private RelativeLayout issueWithRideLayout, driverImageLayout, startEndLayout;
    private TextView issueWithRide, status, orderAddress,
            start, end, startValue, endValue, date, tripTotal, tripTotalValue, driverName, driverCarNumber;
    private ImageView driverImage, productTypeImage;

    /**
     * Whether the issue prompt row is visible is fixed here, and bind never changes it.
     */
    public RideOrderShortView(Context context, View convertView, boolean showFinalIssueLayout){
        this.context = context;
        bindViews(convertView, showFinalIssueLayout);
    }

    /**
     * The row view must contain each of these ids, since a missing text view makes its setTypeface
     * call throw before the rest are found.
     */
    private void bindViews(View convertView, boolean showFinalIssueLayout) {
        productTypeImage = convertView.findViewById(R.id.imageViewProductType);

        driverImage = convertView.findViewById(R.id.imageViewDriver);

        driverName = convertView.findViewById(R.id.textViewDriverName);
        driverName.setTypeface(Fonts.primaryFont(context));

        driverCarNumber = convertView.findViewById(R.id.textViewDriverCarNumber);
        driverCarNumber.setTypeface(Fonts.secondaryFont(context));

        tripTotal = convertView.findViewById(R.id.textViewTripTotal);
        tripTotal.setTypeface(Fonts.primaryFont(context));

        tripTotalValue = convertView.findViewById(R.id.textViewTripTotalValue);
        tripTotalValue.setTypeface(Fonts.emphasisFont(context));

        date = convertView.findViewById(R.id.textViewDate);
        date.setTypeface(Fonts.secondaryFont(context));

        start = convertView.findViewById(R.id.textViewStart);
        start.setTypeface(Fonts.secondaryFont(context));

        startValue = convertView.findViewById(R.id.textViewStartValue);
        startValue.setTypeface(Fonts.primaryFont(context));

        end = convertView.findViewById(R.id.textViewEnd);
        end.setTypeface(Fonts.secondaryFont(context));

        endValue = convertView.findViewById(R.id.textViewEndValue);
        endValue.setTypeface(Fonts.primaryFont(context));

        status = convertView.findViewById(R.id.textViewStatus);
        status.setTypeface(Fonts.secondaryFont(context));
        orderAddress = convertView.findViewById(R.id.textViewOrderAddress);
        orderAddress.setTypeface(Fonts.primaryFont(context));
        issueWithRide = convertView.findViewById(R.id.textViewIssueWithRide);
        issueWithRide.setTypeface(Fonts.secondaryFont(context));
        driverImageLayout = convertView.findViewById(R.id.relativeLayoutDriverImage);
        startEndLayout = convertView.findViewById(R.id.relativeLayoutStartEnd);
        issueWithRideLayout = convertView.findViewById(R.id.relativeLayoutIssueWithRide);
        orderDataLayout = convertView.findViewById(R.id.linearLayoutOrderData);
        if(showFinalIssueLayout) {
            issueWithRideLayout.setVisibility(View.VISIBLE);
        } else{
            issueWithRideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ride data takes priority when both arguments are non-null. When both are null nothing
     * changes. Any exception stops binding part way, with earlier fields already set.
     */
    public void bind(EndRideData endRideData, HistoryResponse.Datum datum) {
        try {
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            DecimalFormat integerFormat = new DecimalFormat("#");

            if (endRideData != null) {
                productTypeImage.setImageResource(R.drawable.ic_auto_grey);
                issueWithRide.setText(context.getString(R.string.issue_with_the_recent_ride));
                driverName.setText(endRideData.driverName);
                driverCarNumber.setText(endRideData.driverCarNumber);
                tripTotal.setText(R.string.trip_total);
                // An empty currency symbol formats the fare by the currency code. Any other
                // symbol, including null (the equality check is then false), formats by that
                // symbol.
                if ("".equalsIgnoreCase(endRideData.getCurrencySymbol())) {
                    tripTotalValue.setText(Utils.formatCurrencyAmount(endRideData.currency, endRideData.getFare()));
                } else {
                    tripTotalValue.setText(Utils.formatCurrencyAmount(endRideData.getFare(), null, endRideData.getCurrencySymbol()));
                }
                date.setText(context.getString(R.string.date_colon_format, endRideData.getDate()));

                // Both times are appended after whatever text the labels already hold, separated
                // by a space, rather than replacing it.
                start.append(" " + endRideData.pickupTime);
                end.append(" " + endRideData.dropTime);
                startValue.setText(endRideData.pickupAddress);
                endValue.setText(endRideData.dropAddress);
                // An empty image URL skips the photo load and leaves the image view as it was.
                if (!"".equalsIgnoreCase(endRideData.driverImage)) {
                    // The side length scales a base of 94 by the smaller of the two screen scale
                    // factors so the photo stays square; for example, scales 1.5 and 1.2 give 1.2
                    // * 94 = 112.8, truncated to 112 px.
                    float imageWidth = Math.min(ASSL.xScale(), ASSL.yScale());
                    RequestCreator rc = Picasso.with(context)
                            .load(endRideData.driverImage)
                            .transform(new CircleTransform());
                    int length = (int) (imageWidth * 94.0f);
                    rc.resize(length, length).centerCrop().into(driverImage);
                }
                // The photo column is sized from a base of 96, two units wider than the photo; for
                // example, scale 1.2 gives 115 px.
                float imageWidth = Math.min(ASSL.xScale(), ASSL.yScale());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) driverImageLayout.getLayoutParams();
                layoutParams.width = (int) (imageWidth * 96.0f);
                driverImageLayout.setLayoutParams(layoutParams);

                // Ride rows show the start and end block and hide the order block; the order
                // branch does the reverse.
                startEndLayout.setVisibility(View.VISIBLE);
                orderDataLayout.setVisibility(View.GONE);
            } else if (datum != null) {
                // The icon is chosen by comparing the product type with each enum ordinal in turn,
                // and a type that matches none keeps the icon from any earlier bind.
                if (datum.getProductType() == ProductType.FRESH.getOrdinal()) {
                    productTypeImage.setImageResource(R.drawable.ic_grocery_grey_vector);
                } else if (datum.getProductType() == ProductType.MEALS.getOrdinal()) {
                    productTypeImage.setImageResource(R.drawable.ic_meals_grey);
                } else if (datum.getProductType() == ProductType.GROCERY.getOrdinal()) {
                    productTypeImage.setImageResource(R.drawable.ic_fresh_grey);
                } else if (datum.getProductType() == ProductType.MENUS.getOrdinal()) {
                    productTypeImage.setImageResource(R.drawable.ic_menus_grey);
                } else if (datum.getProductType() == ProductType.DELIVERY_CUSTOMER.getOrdinal()) {
                    productTypeImage.setImageResource(R.drawable.ic_menus_grey);
                } else if (datum.getProductType() == ProductType.PAY.getOrdinal()) {
                    productTypeImage.setImageResource(R.drawable.ic_pay_grey);
                }
                issueWithRide.setText(context.getString(R.string.issue_with_the_recent_order));
                // Menus and delivery orders show an order date label with its colon removed, plus
                // the order time converted from UTC to local. Other types show the delivery date
                // string as received.
                if (datum.getProductType() == ProductType.MENUS.getOrdinal() || datum.getProductType() == ProductType.DELIVERY_CUSTOMER.getOrdinal()) {
                    driverName.setText(context.getString(R.string.order_date_colon).replace(":", ""));
                    driverCarNumber.setText(DateOperations.formatDate(DateOperations.utcToLocal(datum.getOrderTime())));
                } else {
                    driverName.setText(context.getString(R.string.delivery_date));
                    driverCarNumber.setText(datum.getDeliveryDate());
                }
                tripTotal.setText(R.string.order_total);
                // The amount goes through the shared money format before being placed into the
                // rupees template.
                tripTotalValue.setText(context.getString(R.string.rupees_value_format, Utils.getMoneyDecimalFormat().format(datum.getOrderAmount())));
                status.setText(datum.getOrderStatus());
                // A missing or unparseable color string throws inside parseColor. The exception is
                // swallowed, so the status text keeps its current color and binding goes on.
                try {
                    status.setTextColor(Color.parseColor(datum.getOrderStatusColor()));
                } catch (Exception e) {
                }
                orderAddress.setText(datum.getOrderAddress());


                // Zero width collapses the photo column, since orders have no driver photo.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) driverImageLayout.getLayoutParams();
                layoutParams.width = 0;
                driverImageLayout.setLayoutParams(layoutParams);

                startEndLayout.setVisibility(View.GONE);
                orderDataLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
