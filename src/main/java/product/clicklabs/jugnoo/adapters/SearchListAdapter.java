/*
 * Watches the search field and, after each change, loads either recent places or geocoder matches
 * on a background thread, then puts them in the list on the main thread. search records the latest
 * text as query and reschedules the single searchRunnable, so fast typing leads to one lookup;
 * results for text that is no longer the query are dropped. Tapping a row reports the place
 * through the handler, which is told of an error instead when the place is not valid.
 */
package product.clicklabs.jugnoo.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.room.DBObject;
import product.clicklabs.jugnoo.room.model.SearchLocation;
import product.clicklabs.jugnoo.utils.Log;

/**
 * The place search's list. With an empty field it shows the user's recent places of this search's
 * kind (pickup or drop) from the search_location table; typing asks the server's geocoder for
 * places matching the text near the given point. A tap hands the place to the handler.
 */
public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

	private static final String TAG = SearchListAdapter.class.getSimpleName();
	/**
	 * Milliseconds to wait after a change to non-empty text before searching, so each keystroke
	 * does not start its own request.
	 */
	private static final long TYPING_DELAY = 300;

	/** What the screen that shows the search does with it. */
	public interface SearchListActionsHandler {
		void onPlaceClick(SearchResult searchResult);

		void onPlaceSearchPre();

		void onPlaceSearchPost(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode searchMode);

		void onPlaceSearchError();
	}

	private final Context context;
	private final LatLng searchNear;
	private final PlaceSearchListFragment.PlaceSearchMode searchMode;
	private final SearchListActionsHandler handler;
	private final ArrayList<SearchResult> results = new ArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written by search on the main thread and checked there when results come back; the
	 * background thread works only on its own copy.
	 */
	private String query = "";

	public SearchListAdapter(Context context, EditText editText, LatLng searchNear,
							 PlaceSearchListFragment.PlaceSearchMode searchMode, SearchListActionsHandler handler) {
		this.context = context;
		this.searchNear = searchNear;
		this.searchMode = searchMode;
		this.handler = handler;
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
		// Runs a first search for whatever the field already holds, so an empty field shows recent
		// places with no delay.
		search(editText.getText().toString().trim());
	}

	private final Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// Copied on the main thread, so the lookup and the later staleness check both use the
			// text that started this search.
			final String text = query;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<SearchResult> found = text.isEmpty() ? loadRecentPlaces() : geocode(text);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Drops stale answers. If "ab" is still being looked up when the user
							// types "abc", the "ab" results arrive while query is "abc" and are
							// discarded.
							if (text.equals(query)) {
								setResults(found);
							}
						}
					});
				}
			}).start();
		}
	};

	public void search(String text) {
		query = text;
		// Removing the pending runnable first means at most one search is waiting. For example,
		// typing "a", "ab" and "abc" within 300 ms starts a single lookup for "abc", while
		// clearing the field searches at once.
		mainHandler.removeCallbacks(searchRunnable);
		mainHandler.postDelayed(searchRunnable, text.isEmpty() ? 0 : TYPING_DELAY);
	}

	private void setResults(List<SearchResult> found) {
		results.clear();
		results.addAll(found);
		notifyDataSetChanged();
	}

	public List<SearchResult> getResults() {
		return results;
	}

	/** The latest recent places of this kind, newest first. */
	private List<SearchResult> loadRecentPlaces() {
		ArrayList<SearchResult> recent = new ArrayList<>();
		try {
			List<SearchLocation> locations = DBObject.INSTANCE.getSearchLocationDB().searchLocationDao().getAll();
			// Walks the table's rows from last to first and keeps only those whose type matches
			// this search's mode.
			for (int i = locations.size() - 1; i >= 0; i--) {
				SearchLocation location = locations.get(i);
				if (location.getType() == searchMode.getOrdinal()) {
					SearchResult searchResult = new SearchResult(location.getName(), location.getAddress(),
							location.getPlaceId(), location.getLatitude(), location.getLongitude());
					searchResult.setTime(location.getDate());
					recent.add(searchResult);
				}
			}
		} catch (Exception e) {
			// A database error ends the walk, and the places gathered so far are still returned.
			Log.e(TAG, "loadRecentPlaces " + e);
		}
		return recent;
	}

	/** Places matching text, from the server's geocoder (Google geocoding JSON). */
	private List<SearchResult> geocode(String text) {
		ArrayList<SearchResult> found = new ArrayList<>();
		HttpURLConnection connection = null;
		try {
			Uri.Builder uri = Uri.parse(Config.getAutosServerUrl() + "/geocode/json").buildUpon()
					.appendQueryParameter("address", text);
			if (searchNear != null) {
				// When a search point is given, it is sent as "lat,lng" in the location parameter.
				uri.appendQueryParameter("location", searchNear.latitude + "," + searchNear.longitude);
			}
			connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			JSONArray resultsJson = new JSONObject(out.toString("UTF-8")).optJSONArray("results");
			// A response without a results array gives an empty list rather than an error.
			for (int i = 0; resultsJson != null && i < resultsJson.length(); i++) {
				JSONObject result = resultsJson.getJSONObject(i);
				JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
				String address = result.optString("formatted_address");
				// Without a name field, the first part of the formatted address is used as the
				// name, so "12 High St, Springfield" gives "12 High St".
				found.add(new SearchResult(result.optString("name", address.split(",")[0]), address,
						result.optString("place_id"), location.getDouble("lat"), location.getDouble("lng")));
			}
		} catch (Exception e) {
			// Any network or parse failure is logged, and whatever was parsed before it is
			// returned, so the list may show partial results or none.
			Log.e(TAG, "geocode " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return found;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_search_result, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final SearchResult searchResult = results.get(position);
		holder.name.setText(searchResult.getName(context));
		holder.address.setText(searchResult.getAddress());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onResultClicked(searchResult);
			}
		});
	}

	private void onResultClicked(SearchResult searchResult) {
		// The handler hears of the click first, then of the search start, and only then of the
		// place or of an error.
		handler.onPlaceClick(searchResult);
		handler.onPlaceSearchPre();
		if (searchResult.isValid()) {
			handler.onPlaceSearchPost(searchResult, searchMode);
		} else {
			handler.onPlaceSearchError();
		}
	}

	@Override
	public int getItemCount() {
		return results.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView name, address;

		ViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.textViewSearchName);
			address = itemView.findViewById(R.id.textViewSearchAddress);
		}
	}
}
