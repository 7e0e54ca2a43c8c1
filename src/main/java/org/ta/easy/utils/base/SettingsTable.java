/*
 * Defines the settings table, which stores one JSON text per setting type, and rebuilds the table
 * during upgrades. In the current layout val is unique and title may be null. The upgrade switch
 * runs once per target version from the provider's loop and relies on fall-through between cases.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class SettingsTable extends SQLiteTableProvider {

  protected static final String TABLE_NAME = "settings";
  private static final String TRIGGER = "prevent_duplicate_keys";
  private static final String TAG = SettingsTable.class.getSimpleName();
  public static final String AUTHORITY = "leshykonskoe.taxi.provider";
  public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

  //interface de Columns
  public interface Columns {
    // Columns names
    String ROWID = "rowid";
    @Deprecated // a setting is unique by its type
    String ID = "srv_id";
    String TYPE = "val";
    String JSON = "title";
  }

  SettingsTable (){ super(TABLE_NAME, true); }

  /**
   * Returns only the JSON column, for reads that need the stored text by itself.
   */
  public static String[] getProjection (){
    return (new String[]{ Columns.JSON });
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE IF NOT EXISTS ").append("[" + TABLE_NAME + "]");
    builder.append(" (");
    // UNIQUE on val allows at most one row per setting type; SQLite does not enforce the CHAR(10)
    // length.
    builder.append("[" + Columns.TYPE + "] CHAR (10) NOT NULL UNIQUE,");
    builder.append("[" + Columns.JSON + "] TEXT");
    builder.append(");");

    db.execSQL(builder.toString());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Trace from stored version 8 to 23. Target 9 drops the table and recreates it with srv_id,
    // val and title, then falls into case 11, which drops it again and recreates it with val and
    // title. Target 11 then repeats that, so the existing settings do not survive.
    switch (newVersion) {
      case 0:
      case 1:
        Log.i(TAG, "Database version 1 or less is not updatable.");
      // Cases 0 and 1 have no break, so they reach this case too; CREATE IF NOT EXISTS leaves an
      // existing table as it is.
      case 7:
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "]" + " (" +
            "[" + Columns.ID + "]  INTEGER PRIMARY KEY NOT NULL UNIQUE,"  +
            "[" + Columns.JSON + "] TEXT" +
            ");"
        );
        break;
      case 9:
        // The table must exist: without IF EXISTS this statement throws, and the helper's
        // transaction rolls back the upgrade.
        db.execSQL("DROP TABLE " + TABLE_NAME + ";");
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "]" + " (" +
            "[" + Columns.ID + "]  INTEGER PRIMARY KEY NOT NULL UNIQUE"  + "," +
            "[" + Columns.TYPE + "] CHAR (10) NOT NULL ," +
            "[" + Columns.JSON + "] TEXT" +
            ");"
        );
      // Case 9 has no break, so target 9 also runs this case.
      case 11:
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "]" + " (" +
            "[" + Columns.TYPE + "] CHAR (10) NOT NULL UNIQUE,"  +
            "[" + Columns.JSON + "] TEXT" +
            ");"
        );
        break;
      default:
        break;
    }
  }

  @Override
  public Uri getBaseUri() { return CONTENT_URI; }
  public static String getTableName(){ return TABLE_NAME; }

}
