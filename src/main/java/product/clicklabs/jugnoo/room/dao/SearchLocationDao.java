/*
 * Room DAO over the search_location table: one insert, a read of every row in no set order, and
 * deletes of one row by id or of all rows.
 */
package product.clicklabs.jugnoo.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import product.clicklabs.jugnoo.room.model.SearchLocation;

/**
 * The recent searches: SearchLocationDao_Impl is Room's code for it.
 */
@Dao
public interface SearchLocationDao {

    /**
     * With REPLACE, an entity whose id already exists overwrites that row; an id of 0 lets
     * autoGenerate assign a new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SearchLocation model);

    @Query("SELECT * FROM search_location")
    List<SearchLocation> getAll();

    @Query("DELETE FROM search_location WHERE id = :id")
    void deleteById(int id);

    @Query("DELETE FROM search_location")
    void deleteAll();
}
