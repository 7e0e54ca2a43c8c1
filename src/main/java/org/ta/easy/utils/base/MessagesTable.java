/*
 * Defines the messages table that the content provider serves under its authority, with a unique
 * integer id, text and an integer date per row. onCreate builds the table, and onUpgrade builds it
 * only when the target version is 22. Since the constructor marks it as a table, the provider
 * accepts writes, and an insert whose msg_id is already stored replaces that row.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MessagesTable extends SQLiteTableProvider {

  protected static final String TABLE_NAME = "messages";
  public static final String AUTHORITY = "leshykonskoe.taxi.provider";
  public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

  //interface de Columns
  public interface Columns {
    // Columns names
    String ROWID = "rowid";
    String ID = "msg_id";
    String TEXT = "msg_text";
    String DATE = "msg_date";
  }

  /**
   * Passing true makes isTable true, so the provider lets writes through to this table.
   */
  MessagesTable (){ super(TABLE_NAME, true); }

  @Override
  public void onCreate(SQLiteDatabase db) {

    StringBuilder builder = new StringBuilder();
    // The square brackets quote the table and column names for SQLite, and IF NOT EXISTS lets
    // onCreate run again on an existing database without error.
    builder.append("CREATE TABLE IF NOT EXISTS ").append("[" + TABLE_NAME + "]");
    builder.append(" (");
    // msg_id is the key that replace matches on, so storing a message again under the same id
    // overwrites it.
    builder.append("[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY UNIQUE,");
    builder.append("[" + Columns.TEXT + "] TEXT,");
    builder.append("[" + Columns.DATE + "] INTEGER");
    builder.append(");");

    db.execSQL(builder.toString());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The table came with version 22; older databases get it on the way up.
    switch (newVersion) {
      // A step to any other version leaves this table untouched.
      case 22:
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
