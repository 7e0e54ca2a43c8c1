/*
 * Defines the services table: its content URI, column names and CREATE statement. The provider
 * uses it to create the table and calls its upgrade switch on each version step, where it only
 * logs for versions 0 to 2.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public final class ServicesTable extends SQLiteTableProvider {

  /**
   * The same string is the URI path and the provider's SCHEMA key.
   */
  protected static final String TABLE_NAME = "services";
  private static final String TRIGGER = "prevent_duplicate_keys";
  private static final String TAG = ServicesTable.class.getSimpleName();
  public static final String AUTHORITY = "leshykonskoe.taxi.provider";
  public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

  //interface de Columns
  public interface Columns {
    // Columns names
    String ROWID = "rowid";
    /**
     * The column names differ from the constant names, so queries should be built from these
     * constants rather than from literal strings.
     */
    String ID = "srv_id";
    String PROTOCOL = "web";
    String IP = "srv_ip";
    String FORMAT = "srv_f";
    String DETAIL = "srv_info";
  }

  ServicesTable (){ super(TABLE_NAME, true); }

  @Override
  public void onCreate(SQLiteDatabase db) {

    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE IF NOT EXISTS ").append("[" + TABLE_NAME + "]");
    builder.append(" (");
    // Because srv_id is declared INTEGER PRIMARY KEY, SQLite makes it an alias of the rowid.
    builder.append("[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY UNIQUE,");
    builder.append("[" + Columns.PROTOCOL + "] CHAR (8) NOT NULL,");
    builder.append("[" + Columns.IP + "] TEXT NOT NULL,");
    builder.append("[" + Columns.FORMAT + "] CHAR(5) NOT NULL,");
    builder.append("[" + Columns.DETAIL + "] CHAR(6) NOT NULL");
    builder.append(");");

    db.execSQL(builder.toString());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only logs for target versions 0 to 2. The provider's loop calls this for every version after
    // the stored one, so a schema change needs a new case with its version number.
    switch (newVersion) {
      case 0:
      case 1:
        Log.i(TAG, "Database version 1 or less is not updatable.");
        break;
      case 2:
        Log.i(TAG, "Database version 2 or less is not updatable.");
        break;
      default:
        break;
    }
  }

  @Override
  public Uri getBaseUri() {
    return CONTENT_URI;
  }

  public static String getTableName(){
    return TABLE_NAME;
  }
}
