/*
 * Tests of the SQLite content provider and BaseHelper on the app's database. The first test
 * writes, updates, deletes and reads a pair of rows in each table through the ContentResolver, and
 * checks that a table the schema lacks fails. The other two create an older database file by hand
 * at a given schema version, let the provider open it so that it upgrades, and read the data back
 * through BaseHelper. row and texts build rows from the TABLES description and read the text
 * column back ordered by key.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.utils.base.SQLiteContentProvider;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** Table, key column, text column, other NOT NULL columns. */
    private static final String[][] TABLES = {
            {"services", "srv_id", "srv_info", "web", "srv_ip", "srv_f"},
            {"user", "srv_id", "phone"},
            {"messages", "msg_id", "msg_text"},
            {"settings", "val", "title"},
            {"companies", "srv_id", "srv_json"},
    };

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void providerWritesAndReadsEveryTable() {
        // Registers the provider under its authority so that the resolver reaches it inside
        // Robolectric.
        Robolectric.setupContentProvider(SQLiteContentProvider.class, SQLiteContentProvider.AUTHORITY);
        for (String[] t : TABLES) {
            Uri uri = Uri.parse("content://" + SQLiteContentProvider.AUTHORITY + "/" + t[0]);
            // Keys 1 and 2 go in with texts a and b. Inserting key 1 again replaces that row
            // instead of adding a third. The trace runs a, b then c, b then c, d after the update,
            // and finally d alone after the delete.
            assertEquals(2, resolver.bulkInsert(uri, new ContentValues[]{row(t, "1", "a"), row(t, "2", "b")}));
            resolver.insert(uri, row(t, "1", "c"));
            ContentValues text = new ContentValues();
            text.put(t[2], "d");
            assertEquals(1, resolver.update(uri, text, t[1] + "=?", new String[]{"2"}));
            assertEquals(Arrays.asList("c", "d"), texts(uri, t));
            assertEquals(1, resolver.delete(uri, t[1] + "=?", new String[]{"1"}));
            assertEquals(Collections.singletonList("d"), texts(uri, t));
        }
        // A table the schema lacks, such as orders, makes the query throw SQLiteException instead
        // of returning an empty cursor.
        assertThrows(SQLiteException.class, () -> resolver.query(
                Uri.parse("content://" + SQLiteContentProvider.AUTHORITY + "/orders"), null, null, null, null));
    }

    @Test
    public void upgradeFromVersion7KeepsHelperDataReadable() {
        // The file is created under the name the provider opens, before the provider starts, so
        // the provider finds version 7 and upgrades it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("taxiadmin.db"), null);
        // The version-7 schema has a user table without a code column, a settings table keyed on
        // srv_id, and no companies or messages tables.
        old.execSQL("CREATE TABLE services (srv_id INTEGER PRIMARY KEY, web CHAR(8) NOT NULL, srv_ip TEXT NOT NULL,"
                + " srv_f CHAR(5) NOT NULL, srv_info CHAR(6) NOT NULL)");
        old.execSQL("CREATE TABLE user (srv_id INTEGER PRIMARY KEY, phone TEXT NOT NULL)");
        old.execSQL("CREATE TABLE settings (srv_id INTEGER PRIMARY KEY NOT NULL UNIQUE, title TEXT)");
        old.setVersion(7);
        // Closed so that the provider opens the file itself.
        old.close();
        Robolectric.setupContentProvider(SQLiteContentProvider.class, SQLiteContentProvider.AUTHORITY);
        BaseHelper helper = new BaseHelper(context);

        // With nothing saved, the stored service list reads back as the string -1.
        assertEquals("-1", helper.OpenServiceListJson());
        helper.SaveServiceListJson("[1]");
        // Saving a second time keeps only the last list.
        helper.SaveServiceListJson("[1,2]");
        assertEquals("[1,2]", helper.OpenServiceListJson());

        // The companies table, which version 7 lacked, works after the upgrade.
        helper.addCompany(new Gson().fromJson("{\"id\":2,\"name\":\"Odesa Taxi\"}", TaxiService.class));
        assertEquals("Odesa Taxi", helper.getCompanies(2).getName());
        // An id with no company row gives an empty TaxiService, not null, since isEmpty is called
        // on it directly.
        assertTrue(helper.getCompanies(1).isEmpty());

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // addExistUser copies id, phone and code from these prefs into the user table, which had
        // no code column at version 7.
        prefs.edit().putInt("id", 2).putString("phone", "0501234567").putString("code", "1234").commit();
        helper.addExistUser(prefs);
        Customer customer = helper.getCustomer(2);
        assertEquals("0501234567 1234", customer.getPhone() + " " + customer.getCode());
        // Service 1 has no user row, so its customer is not known.
        assertFalse(helper.getCustomer(1).isCustomerKnown());
    }

    @Test
    public void upgradeFromVersion21KeepsTheStoredUser() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("taxiadmin.db"), null);
        // At version 21 the user table already has a code column, and the upgrade must keep this
        // row.
        old.execSQL("CREATE TABLE user (srv_id INTEGER PRIMARY KEY, phone TEXT NOT NULL, code CHAR(8))");
        old.execSQL("INSERT INTO user VALUES (2, '0501234567', '1234')");
        old.setVersion(21);
        old.close();
        Robolectric.setupContentProvider(SQLiteContentProvider.class, SQLiteContentProvider.AUTHORITY);
        assertEquals("0501234567", new BaseHelper(context).getCustomer(2).getPhone());
    }

    /**
     * Puts the key and the text into their columns and x into every other NOT NULL column. For
     * services, row(t, "1", "a") gives srv_id=1, srv_info=a, and web, srv_ip and srv_f all set to
     * x.
     */
    private static ContentValues row(String[] table, String key, String text) {
        ContentValues values = new ContentValues();
        values.put(table[1], key);
        values.put(table[2], text);
        for (int i = 3; i < table.length; i++) values.put(table[i], "x");
        return values;
    }

    /**
     * Reads the text column of every row sorted by the key column, so keys 1 and 2 come back in
     * that order. The cursor is closed by try-with-resources.
     */
    private List<String> texts(Uri uri, String[] table) {
        List<String> texts = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, new String[]{table[2]}, null, null, table[1])) {
            while (cursor.moveToNext()) texts.add(cursor.getString(0));
        }
        return texts;
    }
}
