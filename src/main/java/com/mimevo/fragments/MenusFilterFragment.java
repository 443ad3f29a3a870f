package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;

/**
 * Right drawer of the restaurants list: shows the filters in use (sort, cuisines, quick filters),
 * resets them, and closes the drawer, which makes the activity apply them.
 */
public class MenusFilterFragment extends Fragment {

    private FreshActivity activity;
    private TextView tvActiveFilters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menus_filter, container, false);
        activity = (FreshActivity) getActivity();
        tvActiveFilters = (TextView) rootView.findViewById(R.id.tvActiveFilters);
        rootView.findViewById(R.id.bResetFilters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFilters(true);
            }
        });
        rootView.findViewById(R.id.bApplyFilters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFilters(true);
            }
        });
        refreshFilters(false);
        return rootView;
    }

    /**
     * With reset, every filter of the activity is cleared first; the text then shows what is in use.
     */
    public void refreshFilters(boolean reset) {
        if (reset) {
            activity.setSelectedKeyValue(null);
            activity.getCuisineFilters().clear();
            activity.getFilterGroupOne().clear();
        }
        tvActiveFilters.setText(activity.hasActiveFilters()
                ? getString(R.string.active_filters_format,
                activity.getSelectedKeyValuePair() == null ? "-" : activity.getSelectedKeyValuePair().getKey(),
                activity.getCuisineFilters().size(), activity.getFilterGroupOne().size())
                : getString(R.string.no_filters_applied));
    }

    public void closeFilters(boolean apply) {
        if (apply) {
            activity.saveFilterPreferences();
        }
        activity.getDrawerLayout().closeDrawer(GravityCompat.END);
    }
}
