/*
 * Stores and reads SearchLocation rows in the search_location table through a Room database. The
 * constructor builds one insert-or-replace adapter and two reusable delete statements, and every
 * call shares them. Each write first checks it is not inside a suspending transaction, runs its
 * statement in a transaction, marks it successful, and then ends the transaction and returns the
 * shared statement in a finally block. getAll reads every row through a cursor, finds each column
 * by name, and sets the id on each built object afterwards.
 */
package product.clicklabs.jugnoo.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.room.model.SearchLocation;

public final class SearchLocationDao_Impl implements SearchLocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SearchLocation> __insertionAdapterOfSearchLocation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SearchLocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchLocation = new EntityInsertionAdapter<SearchLocation>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an object that was never saved can be
        // inserted with its default id. OR REPLACE overwrites a row that clashes on a key or
        // unique constraint instead of failing.
        return "INSERT OR REPLACE INTO `search_location` (`id`,`latitude`,`longitude`,`name`,`address`,`placeId`,`date`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchLocation value) {
        // Bind indexes 1 to 8 follow the column order in the query above. Reordering either side
        // without the other puts values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        // The nullable text fields are bound with bindNull when absent because bindString cannot
        // take null. Latitude, longitude, date and type are primitives and are always bound.
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
        if (value.getPlaceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlaceId());
        }
        stmt.bindLong(7, value.getDate());
        stmt.bindLong(8, value.getType());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM search_location WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM search_location";
        return _query;
      }
    };
  }

  @Override
  public void deleteById(int id) {
    __db.assertNotSuspendingTransaction();
    // The statement is shared between calls. It is bound fresh on each call and released in
    // finally so the next caller can reuse it, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so an id that matches no row does nothing and
      // raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void insert(SearchLocation model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With OR REPLACE, inserting a model whose id already exists replaces that row instead of
      // adding a duplicate.
      __insertionAdapterOfSearchLocation.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The query has no WHERE clause, so every row in search_location is removed in one
      // statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<SearchLocation> getAll() {
    final String _sql = "SELECT * FROM search_location";
    // The second argument is the number of bind parameters, which is zero here because the query
    // takes none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop. The lookup throws if the table
      // lacks a column, so a schema mismatch fails here instead of while reading rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // The list is sized to the row count up front. A table with no rows yields an empty list,
      // never null.
      final List<SearchLocation> _result = new ArrayList<SearchLocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpPlaceId;
        _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final SearchLocation _item;
        // The constructor has no id parameter, so the id is read separately and applied through
        // setId. NULL text columns come back as null strings.
        _item = new SearchLocation(_tmpLatitude,_tmpLongitude,_tmpName,_tmpAddress,_tmpPlaceId,_tmpDate,_tmpType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query object in finally happens even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
