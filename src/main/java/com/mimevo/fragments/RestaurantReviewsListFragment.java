/*
 * Loads the reviews of the restaurant whose id comes in the arguments from the delivery API and
 * lists them as text rows. A no-reviews label is shown when the answer holds none. The list is
 * fetched once when the view is created, with a loading dialog. fetchFeedback can be called again,
 * with or without the dialog, and replaces the rows each time it succeeds. The write button opens
 * RestaurantAddReviewFragment over this list on the back stack, so back returns to it.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.DeliveryRestClient;
import com.mimevo.retrofit.model.menus.FetchFeedbackResponse;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.utils.DialogPopup;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reviews of the restaurant ("restaurant_id"), and the way to write a new one.
 */
public class RestaurantReviewsListFragment extends Fragment {

    private FreshActivity activity;
    private ArrayAdapter<String> reviewsAdapter;
    private TextView tvNoReviews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restaurant_reviews_list, container, false);
        activity = (FreshActivity) getActivity();
        tvNoReviews = (TextView) rootView.findViewById(R.id.tvNoReviews);
        reviewsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) rootView.findViewById(R.id.lvReviews)).setAdapter(reviewsAdapter);
        rootView.findViewById(R.id.bWriteReview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The review fragment is added and this one hidden rather than replaced, so this
                // list and its rows survive. Popping the back stack unhides it, and
                // onHiddenChanged then restores the toolbar.
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.add(activity.getFragmentContainer().getId(), new RestaurantAddReviewFragment(), RestaurantAddReviewFragment.class.getName());
                ft.addToBackStack(RestaurantAddReviewFragment.class.getName());
                ft.hide(RestaurantReviewsListFragment.this);
                ft.commit();
            }
        });
        fetchFeedback(true);
        activity.setupToolbarForFragment(this);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
        }
    }

    public void fetchFeedback(boolean loader) {
        if (loader) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        // Missing arguments send restaurant id 0.
        params.put("restaurant_id", String.valueOf(getArguments() == null ? 0 : getArguments().getInt("restaurant_id")));
        DeliveryRestClient.getApiService().fetchFeedback(params, new Callback<FetchFeedbackResponse>() {
            @Override
            public void success(FetchFeedbackResponse feedbackResponse, Response response) {
                // The dialog is dismissed on every answer, success or failure, even when loader
                // was false and no dialog was shown.
                DialogPopup.dismissLoadingDialog();
                if (feedbackResponse.getFlag() != null && feedbackResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    // Rows are cleared only on a complete answer, so an error answer keeps the
                    // earlier reviews on screen.
                    reviewsAdapter.clear();
                    for (FetchFeedbackResponse.Review review : feedbackResponse.getReviews()) {
                        // Each row shows the user name with the rating in brackets, then the
                        // review text on a second line; a rating of 4 gives "name (4)" above the
                        // text.
                        reviewsAdapter.add(review.getUserName() + " (" + review.getRating() + ")\n" + review.getReviewDesc());
                    }
                    // The label shows only when the successful answer held no reviews.
                    tvNoReviews.setVisibility(reviewsAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    DialogPopup.alertPopup(activity, "", feedbackResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
            }
        });
    }
}
