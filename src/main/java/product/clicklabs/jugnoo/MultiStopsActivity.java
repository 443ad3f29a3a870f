/*
 * Keeps a list view in step with the shared stop list in Data.autoData. Every change to that list,
 * whether a removal on tap or an addition from the search fragment's callback, is followed by
 * showStops, which rebuilds the rows from it. The search fragment is attached in onCreate in drop
 * mode with its own hint and reports a chosen place through onPlaceSearchPost. Done only sets
 * RESULT_OK, because the stops themselves live in the shared list the caller reads.
 */
package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;

/**
 * The stops of the ride, in order. A place picked in the search below the list is added as the
 * last stop; tapping a stop not reached yet removes it; Done returns to the home screen, which
 * sends the changed ride on.
 */
public class MultiStopsActivity extends BaseFragmentActivity implements SearchListAdapter.SearchListActionsHandler {

	/**
	 * Holds only the address text of each stop, in the same order as the shared stop list.
	 */
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_stops);
		ListView listViewStops = (ListView) findViewById(R.id.listViewStops);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listViewStops.setAdapter(adapter);
		// The tapped row's position is used directly as an index into the shared list, which holds
		// only because showStops adds rows in list order; a stop whose getReached() is not 0 is
		// left in place.
		listViewStops.setOnItemClickListener((parent, view, position, id) -> {
			if (Data.autoData.getMultiDestList().get(position).getReached() == 0) {
				Data.autoData.getMultiDestList().remove(position);
				showStops();
			}
		});
		findViewById(R.id.buttonDone).setOnClickListener(v -> {
			setResult(RESULT_OK);
			finish();
		});
		Bundle args = new Bundle();
		args.putString("search_field_hint", getString(R.string.add_a_stop));
		// The fragment receives the mode as its ordinal, not as the enum.
		args.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameLayoutSearchStop, PlaceSearchListFragment.newInstance(args)).commit();
		showStops();
	}

	@Override
	public void onPlaceSearchPost(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode searchMode) {
		// A picked place always goes to the end, so it becomes the last stop; the search text is
		// then emptied for the next one.
		Data.autoData.getMultiDestList().add(new AutoData.MultiDestData(searchResult.getName(this), searchResult.getLatLng()));
		((EditText) findViewById(R.id.editTextSearch)).setText("");
		showStops();
	}

	@Override
	public void onPlaceClick(SearchResult searchResult) {
	}

	@Override
	public void onPlaceSearchPre() {
	}

	@Override
	public void onPlaceSearchError() {
	}

	private void showStops() {
		// Clearing first keeps rows from doubling, since every call re-adds the whole list.
		adapter.clear();
		for (AutoData.MultiDestData stop : Data.autoData.getMultiDestList()) {
			adapter.add(stop.getAddress());
		}
	}
}
