/*
 * Hosts a search field and a result list. Its SearchListAdapter gets the field, a point to search
 * near, the pickup-or-drop mode and the host activity as its action handler. The arguments fill
 * the field's hint and text and choose the mode, and the adapter is built again each time the view
 * is created. The host reaches the progress wheel and the adapter through the getters, which
 * return null until onCreateView has run.
 */
package product.clicklabs.jugnoo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.utils.ProgressWheel;

/**
 * Search for a pickup or drop place: a search field over the list of matches (recent places
 * while the field is empty). The screen it is shown on handles the picked place.
 * Arguments: search_field_text, search_field_hint, search_mode (PlaceSearchMode ordinal).
 */
public class PlaceSearchListFragment extends Fragment {

	public enum PlaceSearchMode {
		PICKUP(0),
		DROP(1);

		private final int ordinal;

		PlaceSearchMode(int ordinal) {
			this.ordinal = ordinal;
		}

		public int getOrdinal() {
			return ordinal;
		}

		public static PlaceSearchMode fromOrdinal(int ordinal) {
			// Only DROP's ordinal 1 maps to DROP; 0, a missing value or anything else such as 5
			// gives PICKUP.
			return ordinal == DROP.ordinal ? DROP : PICKUP;
		}
	}

	private SearchListAdapter.SearchListActionsHandler searchListActionsHandler;
	private ProgressWheel progressWheel;
	private SearchListAdapter searchListAdapter;

	public static PlaceSearchListFragment newInstance(Bundle args) {
		PlaceSearchListFragment fragment = new PlaceSearchListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement SearchListActionsHandler; any other host fails here
		// with a ClassCastException.
		searchListActionsHandler = (SearchListAdapter.SearchListActionsHandler) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_place_search_list, container, false);
		// Without arguments an empty Bundle is used, so the field starts blank with no hint and
		// the mode is PICKUP.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		final EditText searchField = rootView.findViewById(R.id.editTextSearch);
		progressWheel = rootView.findViewById(R.id.progressWheelSearch);
		RecyclerView searchList = rootView.findViewById(R.id.recyclerViewSearch);

		searchField.setHint(args.getString("search_field_hint", ""));
		searchField.setText(args.getString("search_field_text", ""));
		// Puts the cursor after the prefilled text.
		searchField.setSelection(searchField.getText().length());
		rootView.findViewById(R.id.imageViewSearchCross).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchField.setText("");
			}
		});

		// Searches near the chosen pickup when one is set, and otherwise near the last known
		// location held in Data.
		LatLng searchNear = Data.autoData != null && Data.autoData.getPickupLatLng() != null
				? Data.autoData.getPickupLatLng() : new LatLng(Data.latitude, Data.longitude);
		PlaceSearchMode searchMode = PlaceSearchMode.fromOrdinal(args.getInt("search_mode", PlaceSearchMode.PICKUP.getOrdinal()));
		searchList.setLayoutManager(new LinearLayoutManager(getActivity()));
		searchListAdapter = new SearchListAdapter(getActivity(), searchField, searchNear, searchMode, searchListActionsHandler);
		searchList.setAdapter(searchListAdapter);
		return rootView;
	}

	public ProgressWheel getProgressWheel() {
		return progressWheel;
	}

	public SearchListAdapter getSearchListAdapter() {
		return searchListAdapter;
	}
}
