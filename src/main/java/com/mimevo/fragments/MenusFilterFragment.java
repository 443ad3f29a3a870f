/*
 * Lets the user tick quick filters and cuisines from the last restaurants response stored in
 * FreshActivity, and shows which sort and filters are in use. The ticked choices live in the
 * activity's filter group and cuisine list, not in this fragment. showOptions rebuilds one
 * multiple-choice list: quick filters first, then cuisines, so a position below the filter count
 * is a filter and the rest are cuisines offset by that count. Each tap toggles the activity's
 * lists, marks MenusFragment's filtersChanged and redraws the summary and ticks. Reset clears all
 * choices, and apply saves preferences and closes the drawer; MenusFragment fetches again when it
 * sees the flag in updateCartLayout.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.mimevo.datastructure.FilterCuisine;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.menus.MenusResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Right drawer of the restaurants list: the server's quick filters and cuisines to tick, the filters
 * in use (sort, cuisines, quick filters), reset, and closing the drawer, which makes the activity
 * apply them.
 */
public class MenusFilterFragment extends Fragment {

    private FreshActivity activity;
    private TextView tvActiveFilters;
    private ListView lvFilterOptions;
    /**
     * They mirror the list rows in order: with 3 filters and 4 cuisines there are 7 rows, and row
     * 5 is cuisine 5 - 3 = 2.
     */
    private final List<MenusResponse.KeyValuePair> filterOptions = new ArrayList<>(), cuisineOptions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menus_filter, container, false);
        activity = (FreshActivity) getActivity();
        tvActiveFilters = (TextView) rootView.findViewById(R.id.tvActiveFilters);
        lvFilterOptions = (ListView) rootView.findViewById(R.id.lvFilterOptions);
        // Multiple choice lets showOptions tick several rows at once.
        lvFilterOptions.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvFilterOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The toggle runs first so that the summary and ticks redrawn next are read from
                // the updated activity lists.
                toggleOption(position);
                refreshFilters(false);
            }
        });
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
            // A null sort counts as none and shows as "-" in the summary.
            activity.setSelectedKeyValue(null);
            activity.getCuisineFilters().clear();
            activity.getFilterGroupOne().clear();
            // MenusFragment may not exist yet; when it does, the flag makes its next
            // updateCartLayout fetch the restaurants again.
            if (activity.getMenusFragment() != null) {
                activity.getMenusFragment().filtersChanged = true;
            }
        }
        // The format gets the sort key, the number of cuisine entries and the number of quick
        // filter entries.
        tvActiveFilters.setText(activity.hasActiveFilters()
                ? getString(R.string.active_filters_format,
                activity.getSelectedKeyValuePair() == null ? "-" : activity.getSelectedKeyValuePair().getKey(),
                activity.getCuisineFilters().size(), activity.getFilterGroupOne().size())
                : getString(R.string.no_filters_applied));
        showOptions();
    }

    /** The quick filters, then the cuisines, of the last restaurants response; ticked when in use. */
    private void showOptions() {
        MenusResponse menusResponse = activity.getMenusResponse();
        // Cleared before refilling so rows don't pile up across rebuilds; with no response both
        // stay empty and the list has no rows.
        filterOptions.clear();
        cuisineOptions.clear();
        if (menusResponse != null) {
            filterOptions.addAll(menusResponse.getFilters());
            cuisineOptions.addAll(menusResponse.getCuisines());
        }
        ArrayList<String> names = new ArrayList<>();
        for (MenusResponse.KeyValuePair option : filterOptions) {
            names.add(option.getValue());
        }
        for (MenusResponse.KeyValuePair option : cuisineOptions) {
            names.add(option.getValue());
        }
        // Position and pixel offset of the top row are read before the adapter is replaced, which
        // resets the scroll; restoring them keeps the list in place on every tap. For example, row
        // 4 scrolled 20 px above the top padding gives firstTop -20.
        int firstVisible = lvFilterOptions.getFirstVisiblePosition();
        View firstChild = lvFilterOptions.getChildAt(0);
        int firstTop = firstChild == null ? 0 : firstChild.getTop() - lvFilterOptions.getPaddingTop();
        lvFilterOptions.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_multiple_choice, names));
        lvFilterOptions.setSelectionFromTop(firstVisible, firstTop);
        // Ticks come from the activity's lists, not from the tap, so after a reset every row is
        // unticked.
        for (int i = 0; i < names.size(); i++) {
            lvFilterOptions.setItemChecked(i, i < filterOptions.size() ? findFilter(filterOptions.get(i).getKey()) != null
                    : findCuisine(cuisineOptions.get(i - filterOptions.size()).getKey()) != null);
        }
    }

    /** Ticks or unticks the option; the restaurants are fetched again when the drawer closes. */
    private void toggleOption(int position) {
        // Positions below the filter count are quick filters; the rest index cuisines after
        // subtracting that count.
        if (position < filterOptions.size()) {
            MenusResponse.KeyValuePair filter = findFilter(filterOptions.get(position).getKey());
            if (filter != null) {
                activity.getFilterGroupOne().remove(filter);
            } else {
                // The response's own pair is stored; findFilter matches by key, so a pair kept
                // from an earlier response with the same key still counts as ticked.
                activity.getFilterGroupOne().add(filterOptions.get(position));
            }
        } else {
            String cuisine = cuisineOptions.get(position - filterOptions.size()).getKey();
            FilterCuisine filterCuisine = findCuisine(cuisine);
            if (filterCuisine != null) {
                activity.getCuisineFilters().remove(filterCuisine);
            } else {
                // New cuisine entries are stored with selected 1, the value MenusFragment requires
                // before it sends a cuisine.
                activity.getCuisineFilters().add(new FilterCuisine(cuisine, 1));
            }
        }
        if (activity.getMenusFragment() != null) {
            activity.getMenusFragment().filtersChanged = true;
        }
    }

    /**
     * Returns the first entry of the activity's filter group whose key equals the given key, or
     * null.
     */
    private MenusResponse.KeyValuePair findFilter(String key) {
        for (MenusResponse.KeyValuePair filter : activity.getFilterGroupOne()) {
            if (filter.getKey().equals(key)) {
                return filter;
            }
        }
        return null;
    }

    /**
     * Compares the cuisine keys of the response with the stored names and returns the first match,
     * or null.
     */
    private FilterCuisine findCuisine(String name) {
        for (FilterCuisine filterCuisine : activity.getCuisineFilters()) {
            if (filterCuisine.getName().equals(name)) {
                return filterCuisine;
            }
        }
        return null;
    }

    /**
     * apply only decides whether the preferences are saved; the ticked choices are already in the
     * activity's lists either way.
     */
    public void closeFilters(boolean apply) {
        if (apply) {
            activity.saveFilterPreferences();
        }
        // END is the trailing side: the right drawer in a left-to-right layout.
        activity.getDrawerLayout().closeDrawer(GravityCompat.END);
    }
}
