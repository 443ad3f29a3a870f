package product.clicklabs.jugnoo.room.apis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import product.clicklabs.jugnoo.room.database.SearchLocationDB
import product.clicklabs.jugnoo.room.model.SearchLocation

/**
 * Runs the recent-search writes off the main thread (Room refuses queries on it).
 */
object DBCoroutine {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    var searchLocationDB: SearchLocationDB? = null

    /**
     * Stores the place in the background, in [db] or else the screen's database set above; the row
     * may not be written yet when this returns.
     */
    fun insertSearchLocation(db: SearchLocationDB?, searchLocation: SearchLocation) {
        val database = db ?: searchLocationDB ?: return
        scope.launch {
            database.searchLocationDao().insert(searchLocation)
        }
    }
}
