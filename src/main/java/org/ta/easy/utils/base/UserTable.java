/*
 * Defines the user table, which holds name fields, email, phone, code, picture and token keyed by
 * srv_id, and supplies its URI and a default projection. For target versions 20 and 21 the upgrade
 * switch drops the table and rebuilds it empty, with the same layout as onCreate. Every other
 * version only logs or does nothing.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class UserTable extends SQLiteTableProvider {

  protected static final String TABLE_NAME = "user";
  private static final String TRIGGER = "prevent_duplicate_keys";
  private static final String TAG = UserTable.class.getSimpleName();
  public static final String AUTHORITY = "leshykonskoe.taxi.provider";
  public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

  //interface de Columns
  public interface Columns {
    // Columns names
    String ROWID = "rowid";
    String ID = "srv_id";
    String FNAME = "fname";
    String LNAME = "lname";
    String MNAME = "mname";
    String EMAIL = "email";
    String PHONE = "phone";
    String CODE = "code";
    String PICTURE = "ava";
    String TOKEN = "token";
  }

  UserTable (){ super(TABLE_NAME, true); }

  /**
   * Leaves out srv_id and the picture blob, so reads with this projection never load image data.
   */
  public static String[] getProjection (){
    return (new String[]{
        Columns.PHONE, Columns.CODE, Columns.TOKEN,
        Columns.FNAME, Columns.LNAME, Columns.MNAME, Columns.EMAIL
    });
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE IF NOT EXISTS ").append("[" + TABLE_NAME + "]");
    builder.append(" (");
    // Because srv_id is declared INTEGER PRIMARY KEY, SQLite makes it an alias of the rowid.
    builder.append("[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY UNIQUE,");
    builder.append("[" + Columns.FNAME + "] TEXT,");
    builder.append("[" + Columns.LNAME + "] TEXT,");
    builder.append("[" + Columns.MNAME + "] TEXT,");
    builder.append("[" + Columns.EMAIL + "] TEXT,");
    // Phone is the only NOT NULL column besides srv_id, so every insert must supply it.
    builder.append("[" + Columns.PHONE + "] TEXT NOT NULL,");
    builder.append("[" + Columns.CODE + "] CHAR(8),");
    builder.append("[" + Columns.PICTURE + "] BLOB,");
    builder.append("[" + Columns.TOKEN + "] TEXT");
    builder.append(");");

    db.execSQL(builder.toString());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // For example, from stored version 19 to 23, targets 20 and 21 each drop and recreate the
    // table, while 22 and 23 do nothing. From a stored version of 21 or higher, neither case runs.
    switch (newVersion) {
      case 0:
      case 1:
        Log.i(TAG, "Database version 1 or less is not updatable.");
        break;
      case 2:
        Log.i(TAG, "Database version 2 or less is not updatable.");
        break;
        case 20:
        case 21:
          // IF EXISTS keeps this from failing when the table is missing, and it clears the name so
          // the plain CREATE below cannot clash with an existing table.
          db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
          db.execSQL("CREATE TABLE " + "[" + TABLE_NAME + "]" + " (" +
              "[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY UNIQUE,"  +
              "[" + Columns.FNAME + "] TEXT,"  +
              "[" + Columns.LNAME + "] TEXT,"  +
              "[" + Columns.MNAME + "] TEXT,"  +
              "[" + Columns.EMAIL + "] TEXT,"  +
              "[" + Columns.PHONE + "] TEXT NOT NULL," +
              "[" + Columns.CODE + "] CHAR(8)," +
              "[" + Columns.PICTURE + "] BLOB," +
              "[" + Columns.TOKEN + "] TEXT"  +
              ");"
          );
          break;
      default:
    }
  }

  @Override
  public Uri getBaseUri() { return CONTENT_URI; }
  public static String getTableName(){ return TABLE_NAME; }
}
