/*
 * Declares the Room database that holds SearchLocation rows at schema version 1 with schema export
 * off; the concrete subclass supplies the DAO that searchLocationDao returns.
 */
package product.clicklabs.jugnoo.room.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import product.clicklabs.jugnoo.room.dao.SearchLocationDao;
import product.clicklabs.jugnoo.room.model.SearchLocation;

/**
 * The app's Room database of recent searches. Room.databaseBuilder finds SearchLocationDB_Impl.
 */
@Database(entities = {SearchLocation.class}, version = 1, exportSchema = false)
public abstract class SearchLocationDB extends RoomDatabase {

    public static final String DB_NAME = "search_location_db";

    public abstract SearchLocationDao searchLocationDao();
}
