package product.clicklabs.jugnoo.adapters;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.HomeActivity;

/**
 * Saved and recent addresses offered in the place search.
 */
public class AddressAdapter {

	/** A chosen address is set as the place being searched, as a search result would be. */
	public static void handleSearchResult(HomeActivity activity, SearchResult searchResult, int position) {
		activity.onPlaceSearchPre();
		activity.onPlaceClick(searchResult);
		activity.onPlaceSearchPost(searchResult, null);
	}
}
