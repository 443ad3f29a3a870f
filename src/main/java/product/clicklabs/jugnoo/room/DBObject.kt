package product.clicklabs.jugnoo.room

import androidx.room.Room
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.room.database.SearchLocationDB

/**
 * Holds the app's one Room database, opened on first use.
 */
object DBObject {

    val searchLocationDB: SearchLocationDB by lazy {
        Room.databaseBuilder(MyApplication.getInstance(), SearchLocationDB::class.java, SearchLocationDB.DB_NAME).build()
    }
}
