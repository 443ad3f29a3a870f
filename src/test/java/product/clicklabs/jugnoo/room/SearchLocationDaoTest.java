/*
 * Checks the recent-search table through SearchLocationDao, running every DAO call on a worker
 * thread via off. Rows come back in insertion order, and inserting a row whose id already exists
 * replaces it. deleteById and deleteAll remove rows.
 */
package product.clicklabs.jugnoo.room;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import product.clicklabs.jugnoo.room.dao.SearchLocationDao;
import product.clicklabs.jugnoo.room.model.SearchLocation;

/** The recent searches kept by SearchLocationDao_Impl in the app's Room database (off the main thread, as Room requires). */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationDaoTest {

	/**
	 * Runs the work on a new single-thread executor and blocks for its result; a failure comes
	 * back wrapped in an ExecutionException.
	 */
	private static <T> T off(Callable<T> work) throws Exception {
		return Executors.newSingleThreadExecutor().submit(work).get();
	}

	@Test
	public void insertReplaceReadBackAndDelete() throws Exception {
		SearchLocationDao dao = DBObject.INSTANCE.getSearchLocationDB().searchLocationDao();
		List<SearchLocation> rows = off(() -> {
			// The database is shared through DBObject, so the table is emptied first for the
			// counts below to hold.
			dao.deleteAll();
			// Arguments, by the getters checked below: latitude, longitude, name, address, place
			// id, date, type.
			dao.insert(new SearchLocation(30.71, 76.80, "", "Sector 17", "0", 1000L, 0));
			dao.insert(new SearchLocation(30.72, 76.81, "", "Elante Mall", "p2", 2000L, 1));
			return dao.getAll();
		});
		assertEquals(2, rows.size());
		assertEquals("Sector 17", rows.get(0).getAddress());
		assertEquals(76.81, rows.get(1).getLongitude(), 1e-9);
		assertEquals(2000L, rows.get(1).getDate());
		assertEquals(1, rows.get(1).getType());

		SearchLocation replaced = new SearchLocation(30.73, 76.82, "Home", "Sector 22", "p3", 3000L, 0);
		// Giving it the first row's id makes the insert replace that row: there are still two
		// rows, and the first is now Sector 22.
		replaced.setId(rows.get(0).getId());
		// Copied out of rows, which is reassigned and so cannot be used inside the lambda.
		int keptId = rows.get(1).getId();
		rows = off(() -> {
			dao.insert(replaced);
			return dao.getAll();
		});
		assertEquals(2, rows.size());
		assertEquals("Sector 22", rows.get(0).getAddress());
		assertEquals("Home", rows.get(0).getName());

		rows = off(() -> {
			dao.deleteById(keptId);
			return dao.getAll();
		});
		assertEquals(1, rows.size());
		assertEquals("p3", rows.get(0).getPlaceId());
		assertEquals(0, (int) off(() -> {
			dao.deleteAll();
			return dao.getAll().size();
		}));
	}
}
