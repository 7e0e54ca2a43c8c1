package org.ta.easy.utils.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.sql.SQLException;

/**
 * One table of SQLiteContentProvider: its schema steps and the operations the provider routes to
 * it. A row whose unique key is already stored replaces the stored one.
 */
public abstract class SQLiteTableProvider {

  private final String mName;
  private final boolean mIsTable;

  public SQLiteTableProvider(String name, boolean isTable) {
    mName = name;
    mIsTable = isTable;
  }

  /**
   * False for a read-only handler: the provider refuses every write on it.
   */
  public boolean isTable() {
    return mIsTable;
  }

  public abstract Uri getBaseUri();

  public abstract void onCreate(SQLiteDatabase db);

  public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

  public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // No grouping or having; the provider passes its arguments straight through.
    return db.query(mName, projection, selection, selectionArgs, null, null, sortOrder);
  }

  /**
   * java.sql.SQLException is checked, so every caller must catch or declare it.
   */
  public void insert(SQLiteDatabase db, ContentValues values) throws SQLException {
    // replace returns -1 instead of throwing when the row breaks a constraint
    if (db.replace(mName, null, values) < 0)
      throw new SQLException("Failed to insert a row into " + mName);
  }

  /**
   * All rows go in or none: the first failing row rolls the others back.
   */
  public int bulkInsert(SQLiteDatabase db, ContentValues[] values) throws SQLException {
    // A throwing row skips setTransactionSuccessful, so endTransaction rolls back every row and
    // the exception propagates.
    db.beginTransaction();
    try {
      for (ContentValues row : values) insert(db, row);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    // Always the input length, as any failure has thrown already. An empty array commits nothing
    // and returns 0.
    return values.length;
  }

  public int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
    // Returns the number of rows changed; a null selection updates every row.
    return db.update(mName, values, selection, selectionArgs);
  }

  public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
    // Returns the number of rows removed; a null selection deletes every row.
    return db.delete(mName, selection, selectionArgs);
  }
}
