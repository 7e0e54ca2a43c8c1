package org.ta.easy.utils.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SQLiteContentProvider extends ContentProvider {

  private static final String TAG = SQLiteContentProvider.class.getSimpleName();

  /**
   * The table classes declare the same string in their CONTENT_URI constants, and uriMatcher only
   * matches URIs with this authority, so the copies must stay equal.
   */
  public static final String AUTHORITY = "leshykonskoe.taxi.provider";

  /**
   * Column used in the selection that query, update and delete build when the URI ends in a
   * numeric id.
   */
  static final String GLOB_TABLES_ID = "_id";
  static final String GLOB_TABLES_ROWID = "rowid";

  // Используемые в провайдере MIME типы
  public static final String SERVICES_MIME_TYPE =
      String.format("vnd.android.cursor.dir/vnd.%s.services", AUTHORITY);
  public static final String USERS_MIME_TYPE =
      String.format("vnd.android.cursor.dir/vnd.%s.user", AUTHORITY);
  public static final String MESSAGES_MIME_TYPE =
      String.format("vnd.android.cursor.dir/vnd.%s.msg", AUTHORITY);
  public static final String SETTINGS_MIME_TYPE =
      String.format("vnd.android.cursor.dir/vnd.%s.prefs", AUTHORITY);
  public static final String COMPANY_MIME_TYPE =
      String.format("vnd.android.cursor.dir/vnd.%s.company", AUTHORITY);

  // UriMatcher, используемый этим контентпровайдером
  private static final UriMatcher uriMatcher;

  // Типы шаблонов URI, которые обрабатывает данный контентпровайдер
  private static final int AUTH = 100;
  /**
   * Codes returned by uriMatcher.match; each one selects a table name in getTableName and a MIME
   * type in getType.
   */
  private static final int SERVICES = 101;
  private static final int USER = 102;
  private static final int MESSAGES = 103;
  private static final int SETTINGS = 104;
  private static final int COMPANIES = 105;

  /**
   * Static, so all instances of the provider share one helper, and each run of onCreate replaces
   * it.
   */
  private static SQLiteOpenHelper mHelper;
  /**
   * When this exceeds the stored version, SQLiteOpenHelper calls onUpgrade on the next open, and
   * every table then steps through each version in between.
   */
  private static final int DATABASE_VERSION = 23;
  private static final String DATABASE_NAME = "taxiadmin.db";
  /**
   * Keyed by table name. The keys must equal the strings getTableName returns, because every CRUD
   * method and both helper callbacks look a table up by that string. A missing key raises "No such
   * table" in CRUD calls, and create and upgrade skip it without an error.
   */
  private static final Map<String, SQLiteTableProvider> SCHEMA = new ConcurrentHashMap<>();

  private Context mContext;

  static {

    // Database contract
    SCHEMA.put(ServicesTable.TABLE_NAME, new ServicesTable());
    SCHEMA.put(UserTable.TABLE_NAME, new UserTable());
    SCHEMA.put("messages", new MessagesTable());
    SCHEMA.put(SettingsTable.TABLE_NAME, new SettingsTable());
    SCHEMA.put("companies", new CompanyTable());

    // Exposed URIs даются из блока Authority и блока Path, используемых для каждой таблицы
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI(AUTHORITY, ServicesTable.getTableName(), SERVICES);
    uriMatcher.addURI(AUTHORITY, UserTable.getTableName(), USER);
    uriMatcher.addURI(AUTHORITY, "messages", MESSAGES);
    uriMatcher.addURI(AUTHORITY, SettingsTable.getTableName(), SETTINGS);
    uriMatcher.addURI(AUTHORITY, "companies", COMPANIES);
  }

  /**
   * Resolves a URI to its table name through uriMatcher. An unmatched URI throws SQLiteException,
   * so callers never get a null name.
   */
  private static String getTableName (Uri uri) {
    String table;
    switch (uriMatcher.match(uri)) {
      case SERVICES:
        table = ServicesTable.getTableName();
        break;
      case USER:
        table = UserTable.getTableName();
        break;
      case MESSAGES:
        table = "messages";
        break;
      case SETTINGS:
        table = SettingsTable.getTableName();
        break;
      case COMPANIES:
        table = "companies";
        break;
      default:
        // Если не удалось сопоставить с URI создаем исключение
        throw new SQLiteException ( "Unknown URI " + uri + " with match " + uriMatcher.match(uri));
    }
    return table;
  }

  /**
   * True only when the path has exactly two segments and the second one is all digits. For
   * example, /user/42 gives the segments [user, 42] and returns true, while /user returns false.
   */
  private static boolean hasID (Uri uri) {
    return (
        uri.getPathSegments() != null && uri.getPathSegments().size() == 2 &&
            TextUtils.isDigitsOnly(uri.getPathSegments().get(1))
    );
  }


  /**
   * Returns the directory-type MIME string for the matched table. Unlike getTableName, it throws
   * IllegalStateException for an unknown URI.
   */
  @Override
  public String getType(Uri uri) {
    final int match = uriMatcher.match(uri);

    switch (match) {
      case SERVICES:
        return SERVICES_MIME_TYPE;
      case USER:
        return USERS_MIME_TYPE;
      case MESSAGES:
        return MESSAGES_MIME_TYPE;
      case SETTINGS:
        return SETTINGS_MIME_TYPE;
      case COMPANIES:
        return COMPANY_MIME_TYPE;
      default:
        // Если не удалось сопоставить с URI создаем исключение
        throw new IllegalStateException ( "Unknown URI " + uri + " with match " + match);
    }
  }

  /**
   * Building the helper does not open the database; that happens on the first getReadableDatabase
   * or getWritableDatabase call, which is also when the helper's onCreate or onUpgrade runs. Any
   * exception thrown here is rethrown as SQLiteException with the same message.
   */
  @Override
  public boolean onCreate() {
    try{
      mContext = getContext();
      mHelper = new SQLiteOpenHelperImpl(getContext());
      return true;
    } catch (Exception e) {
      throw new SQLiteException(e.getMessage());
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    Cursor cursor;
    String table = getTableName(uri);
    SQLiteTableProvider provider = SCHEMA.get(table);
    if (provider != null){
      // A numeric last segment replaces the caller's selection and arguments entirely with a match
      // on _id.
      if (hasID(uri)){
        selectionArgs = new String[]{uri.getLastPathSegment()};
        selection = GLOB_TABLES_ID + "=?";
      }
      cursor = provider.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs, sortOrder);
      // Registers the cursor on the requested URI, so a later notifyChange on that URI tells the
      // cursor's observers to reload.
      cursor.setNotificationUri(mContext.getContentResolver(), uri);
    }else{
      throw new SQLiteException ( "No such table " + table);
    }
    return cursor;
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {

    int rowCount = 0;
    String table = getTableName(uri);
    SQLiteTableProvider provider = SCHEMA.get(table);
    if (provider != null){
      // Only providers whose isTable() returns true accept writes; query is the only call that
      // accepts the others.
      if (provider.isTable()){
        try {
          // Observers of the table's base URI, not the request URI, are notified, and only when at
          // least one row was inserted.
          rowCount = provider.bulkInsert(mHelper.getWritableDatabase(), values);
          if (rowCount > 0)
            mContext.getContentResolver().notifyChange(provider.getBaseUri(), null);
        }catch (SQLException e) {
          // The exception is logged and rowCount stays 0, so the caller gets 0 instead of an
          // exception.
          Log.e(TAG, "" + e.getMessage());
        }
      }else{
        throw new SQLiteException ( "The action 'bulkInsert' is unacceptable on " + table);
      }
    }else{
      throw new SQLiteException ( "No such table " + table);
    }

    return rowCount;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {

    String table = getTableName(uri);
    SQLiteTableProvider provider = SCHEMA.get(table);
    if (provider != null){
      if (provider.isTable()){
        try{
          // The new row id is discarded; the method returns the request URI unchanged.
          provider.insert(mHelper.getWritableDatabase(), values);
        }catch (SQLException e) {
          Log.e(TAG, "" + e.getMessage());
        } finally {
          // This runs in finally, so the base URI is notified whether or not the insert threw.
          mContext.getContentResolver().notifyChange(provider.getBaseUri(), null);
        }
      }else{
        throw new SQLiteException ( "The action 'insert' is unacceptable on " + table);
      }
    }else{
      throw new SQLiteException ( "No such table " + table);
    }

    return uri;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {

    int count = 0;

    String table = getTableName(uri);
    SQLiteTableProvider provider = SCHEMA.get(table);
    if (provider != null){
      if (provider.isTable()){
        if (hasID(uri)){
          selectionArgs = new String[]{uri.getLastPathSegment()};
          selection = GLOB_TABLES_ID + "=?";
        }
        // The request URI is notified only when at least one row was removed; a count of 0 sends
        // no notification.
        count = provider.delete(mHelper.getWritableDatabase(), selection, selectionArgs);
        if (count > 0)
          mContext.getContentResolver().notifyChange(uri, null);
      }else{
        throw new SQLiteException ( "The action 'delete' is unacceptable on " + table);
      }
    }else{
      throw new SQLiteException ( "No such table " + table);
    }

    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    int count = 0;

    String table = getTableName(uri);
    SQLiteTableProvider provider = SCHEMA.get(table);
    if (provider != null){
      if (provider.isTable()){
        if (hasID(uri)){
          selectionArgs = new String[]{uri.getLastPathSegment()};
          selection = GLOB_TABLES_ID + "=?";
        }
        // As in delete, the request URI is notified only when the count is above 0.
        count = provider.update(mHelper.getWritableDatabase(), values, selection, selectionArgs);
        if (count > 0)
          mContext.getContentResolver().notifyChange(uri, null);
      }else{
        throw new SQLiteException ( "The action 'update' is unacceptable on " + table);
      }
    }else{
      throw new SQLiteException ( "No such table " + table);
    }

    return count;
  }


  /**
   * Creates or upgrades every table in SCHEMA inside a single transaction, so a failure in any one
   * table rolls back the changes to all of them.
   */
  private static final class SQLiteOpenHelperImpl extends SQLiteOpenHelper {
    SQLiteOpenHelperImpl(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.beginTransaction();
      try {
        doTableCreate(ServicesTable.TABLE_NAME, db);
        doTableCreate(UserTable.TABLE_NAME, db);
        doTableCreate("messages", db);
        doTableCreate(SettingsTable.TABLE_NAME, db);
        doTableCreate("companies", db);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

      Log.i(TAG, "onUpgrade: ver:" + oldVersion + " to: " + newVersion);

      db.beginTransaction();
      try {

        doTableUpgrade(ServicesTable.TABLE_NAME, db, oldVersion, newVersion);
        doTableUpgrade(UserTable.TABLE_NAME, db, oldVersion, newVersion);
        doTableUpgrade("messages", db, oldVersion, newVersion);
        doTableUpgrade(SettingsTable.TABLE_NAME, db, oldVersion, newVersion);
        doTableUpgrade("companies", db, oldVersion, newVersion);

        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }

    /**
     * Names missing from SCHEMA are skipped, so a table with no provider is not created.
     */
    private void doTableCreate(String tableName, SQLiteDatabase db){
      if (SCHEMA.containsKey(tableName)){
        SQLiteTableProvider provider = SCHEMA.get(tableName);
        if (provider != null) provider.onCreate(db);
      }
    }

    private void doTableUpgrade(String tableName, SQLiteDatabase db, int cur, int max){
      if (SCHEMA.containsKey(tableName)){
        SQLiteTableProvider provider = SCHEMA.get(tableName);
        // Calls onUpgrade once for each version after the old one up to the new one, inclusive;
        // e.g. 20 to 23 calls with 21, 22, 23. Handlers switch on the third argument, so the
        // starting version's case, already applied, does not run again.
        if (provider != null)
          for (int i = cur + 1; i <= max; i++) provider.onUpgrade(db, cur, i);
      }
    }
  }
}
