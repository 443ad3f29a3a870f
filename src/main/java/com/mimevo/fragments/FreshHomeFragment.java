/*
 * Shows the super categories available at the current location as pages of a ViewPager.
 * refreshData requests them, stores the result on the activity and feeds the pager adapter, whose
 * list starts empty. A message view appears when the response holds no pages. Tapping a page adds
 * a FreshFragment for that super category on the back stack and hides this fragment; when the user
 * returns, onHiddenChanged re-applies its toolbar.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.catride.customer.R;
import com.mimevo.adapters.CustomPagerAdapter;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.DeliveryRestClient;
import com.mimevo.retrofit.model.SuperCategoriesData;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.utils.DialogPopup;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fresh home: one page per super category of the current location; a tap opens
 * that super category's products (FreshFragment).
 */
public class FreshHomeFragment extends Fragment {

    private FreshActivity activity;
    private ScrollView svFreshHome;
    private CustomPagerAdapter pagerAdapter;
    private TextView tvMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fresh_home, container, false);
        activity = (FreshActivity) getActivity();

        svFreshHome = (ScrollView) rootView.findViewById(R.id.svFreshHome);
        tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
        ViewPager vpSuperCategories = (ViewPager) rootView.findViewById(R.id.vpSuperCategories);
        // The adapter starts with an empty list and is filled only by a successful refreshData.
        pagerAdapter = new CustomPagerAdapter(activity, new ArrayList<SuperCategoriesData.SuperCategory>(), new CustomPagerAdapter.Callback() {
            @Override
            public void onSuperCategoryClick(int position, SuperCategoriesData.SuperCategory superCategory) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                // newInstance puts the super category id into the arguments that FreshFragment's
                // request reads.
                ft.add(activity.getFragmentContainer().getId(), FreshFragment.newInstance(superCategory), FreshFragment.class.getName());
                ft.addToBackStack(FreshFragment.class.getName());
                // Hiding keeps this fragment and its pages alive underneath, so going back needs
                // no new request.
                ft.hide(FreshHomeFragment.this);
                ft.commit();
            }
        });
        vpSuperCategories.setAdapter(pagerAdapter);

        activity.setupToolbarForFragment(this);
        // The first load shows the blocking dialog; other callers may pass false to refresh
        // silently.
        refreshData(true);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
        }
    }

    /**
     * Exposes the scroll view itself to callers outside this fragment.
     */
    public View getScrollContainer() {
        return svFreshHome;
    }

    /**
     * Fetches the super categories for the current location; they become the activity's and are
     * paged here.
     */
    public void refreshData(boolean loader) {
        // Without a location no request is made, no dialog is shown, and the pager keeps what it
        // had (empty on first load).
        if (activity.getCurrentLatLng() == null) {
            return;
        }
        // Both callbacks dismiss the loading dialog even when it was not shown.
        if (loader) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("latitude", String.valueOf(activity.getCurrentLatLng().latitude));
        params.put("longitude", String.valueOf(activity.getCurrentLatLng().longitude));
        DeliveryRestClient.getApiService().fetchSuperCategories(params, new Callback<SuperCategoriesData>() {
            @Override
            public void success(SuperCategoriesData superCategoriesData, Response response) {
                DialogPopup.dismissLoadingDialog();
                // Checked for null first because the flag is unboxed in the comparison.
                if (superCategoriesData.getFlag() != null && superCategoriesData.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    activity.setSuperCategories(superCategoriesData);
                    pagerAdapter.setCategories(superCategoriesData.getSuperCategories());
                    // getCount is read after setCategories, so an empty result, e.g. zero super
                    // categories, shows the message and hides it otherwise.
                    tvMessage.setVisibility(pagerAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    // On a non-success flag the pager keeps its previous pages and only the
                    // server's message is shown.
                    DialogPopup.alertPopup(activity, "", superCategoriesData.getMessage());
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
