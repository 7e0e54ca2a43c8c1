package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The chosen taxi services, one row per service id holding the service as Gson JSON.
 */
public class CompanyTable extends SQLiteTableProvider {

  protected static final String TABLE_NAME = "companies";
  public static final String AUTHORITY = "leshykonskoe.taxi.provider";
  public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

  //interface de Columns
  public interface Columns {
    // Columns names
    String ROWID = "rowid";
    String ID = "srv_id";
    String JSON = "srv_json";
  }

  /**
   * true marks the table writable, so the provider accepts inserts, updates and deletes on it.
   */
  CompanyTable (){ super(TABLE_NAME, true); }

  @Override
  public void onCreate(SQLiteDatabase db) {

    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE IF NOT EXISTS ").append("[" + TABLE_NAME + "]");
    builder.append(" (");
    // One row per service id; with insert's replace, a second row for the same id overwrites the
    // first.
    builder.append("[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY UNIQUE,");
    // A null JSON breaks NOT NULL, so replace returns -1 and insert throws.
    builder.append("[" + Columns.JSON + "] TEXT NOT NULL");
    builder.append(");");

    db.execSQL(builder.toString());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The table came with version 23; older databases get it on the way up.
    switch (newVersion) {
      case 23:
        onCreate(db);
        break;
      default:
        break;
    }
  }

  @Override
  public Uri getBaseUri() { return CONTENT_URI; }
  public static String getTableName(){ return TABLE_NAME; }
}
