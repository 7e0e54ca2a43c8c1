package org.ta.easy.utils.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;

/**
 * Reads and stores the app's data through SQLiteContentProvider: the cached service list (a
 * setting), the chosen services (companies) and their customers (user).
 */
public class BaseHelper {

    private static final String SERVICES_SETTING = "services";

    private final ContentResolver mResolver;

    public BaseHelper(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * The row is keyed by the "services" type, so a new list is filed under the same key as the
     * old one.
     */
    public void SaveServiceListJson(String json) {
        ContentValues values = new ContentValues();
        values.put(SettingsTable.Columns.TYPE, SERVICES_SETTING);
        values.put(SettingsTable.Columns.JSON, json);
        mResolver.insert(SettingsTable.CONTENT_URI, values);
    }

    /**
     * The cached list's JSON, or "-1" when none is stored.
     */
    public String OpenServiceListJson() {
        String json = readFirst(SettingsTable.CONTENT_URI, SettingsTable.Columns.JSON, SettingsTable.Columns.TYPE, SERVICES_SETTING);
        // Callers must test for the "-1" marker, not for null.
        return json == null ? "-1" : json;
    }

    /**
     * The stored service of that id, or an empty one.
     */
    public TaxiService getCompanies(int id) {
        String json = readFirst(CompanyTable.CONTENT_URI, CompanyTable.Columns.JSON, CompanyTable.Columns.ID, String.valueOf(id));
        // Never null: a missing id yields a fresh TaxiService rather than an error.
        return json == null ? new TaxiService() : new Gson().fromJson(json, TaxiService.class);
    }

    /**
     * srv_id is the primary key, so storing a service again overwrites its earlier JSON.
     */
    public void addCompany(TaxiService service) {
        ContentValues values = new ContentValues();
        values.put(CompanyTable.Columns.ID, service.getId());
        values.put(CompanyTable.Columns.JSON, new Gson().toJson(service));
        mResolver.insert(CompanyTable.CONTENT_URI, values);
    }

    /**
     * The customer stored for that service id, or an unknown one.
     */
    public Customer getCustomer(int id) {
        Customer customer = new Customer();
        String[] projection = {UserTable.Columns.PHONE, UserTable.Columns.CODE};
        // try-with-resources closes the cursor and also accepts a null cursor from the provider.
        try (Cursor cursor = mResolver.query(UserTable.CONTENT_URI, projection, UserTable.Columns.ID + "=?", new String[]{String.valueOf(id)}, null)) {
            // With no row for that id, phone and code keep the defaults of a new Customer.
            if (cursor != null && cursor.moveToFirst()) {
                customer.setPhone(cursor.getString(0));
                customer.setCode(cursor.getString(1));
            }
        }
        return customer;
    }

    public void addUser(int serviceId, Customer customer) {
        ContentValues values = new ContentValues();
        values.put(UserTable.Columns.ID, serviceId);
        values.put(UserTable.Columns.PHONE, customer.getPhone());
        values.put(UserTable.Columns.CODE, customer.getCode());
        mResolver.insert(UserTable.CONTENT_URI, values);
    }

    /**
     * The customer kept in the preferences ("phone", "code"); a known one is stored for the
     * preferences' service "id".
     */
    public Customer addExistUser(SharedPreferences preferences) {
        Customer customer = new Customer();
        // Missing keys read as "".
        customer.setPhone(preferences.getString("phone", ""));
        customer.setCode(preferences.getString("code", ""));
        // A missing "id" files the customer under service 0. An unknown customer is returned but
        // not stored.
        if (customer.isCustomerKnown()) addUser(preferences.getInt("id", 0), customer);
        return customer;
    }

    /**
     * Returns the first matching row's column, or null when nothing matches or there is no cursor.
     * The key goes in as a bound argument, not into the SQL text.
     */
    private String readFirst(Uri uri, String column, String keyColumn, String key) {
        try (Cursor cursor = mResolver.query(uri, new String[]{column}, keyColumn + "=?", new String[]{key}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
