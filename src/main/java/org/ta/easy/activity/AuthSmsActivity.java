/*
 * Confirms a phone number by comparing the typed code with the one given in the launching intent.
 * On a match it records the customer in three places in turn: shared preferences, the database
 * through BaseHelper, and the Customer singleton. It then restarts Loader as a fresh task.
 */
package org.ta.easy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import es.dmoral.toasty.Toasty;

import org.ta.easy.R;
import org.ta.easy.instances.Customer;
import org.ta.easy.utils.base.BaseHelper;

/**
 * Takes the SMS code sent to PHONE_NUMBER and checks it against AUTH_SMS. The right code stores
 * the customer (user table under the service's id, preferences "phone" and "code") and starts
 * Loader again, which then finds the customer known.
 */
public class AuthSmsActivity extends BaseActivity {

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_sms);
        setTitle(R.string.auth_sms_title);

        // Either extra may be absent; a null authCode makes every non-empty code fail the equals
        // check below.
        final String phone = getIntent().getStringExtra("PHONE_NUMBER");
        final String authCode = getIntent().getStringExtra("AUTH_SMS");
        final EditText codeField = findViewById(R.id.code);

        ((TextView) findViewById(R.id.phone)).setText(getString(R.string.auth_sms_sent, phone));

        findViewById(R.id.confirm).setOnClickListener(v -> {
            String code = codeField.getText().toString().trim();
            // The empty check stops an empty field from counting as a match. The trimmed input
            // must equal the code exactly, so "123 4" does not match "1234".
            if (code.isEmpty() || !code.equals(authCode)) {
                Toasty.warning(this, R.string.auth_sms_wrong).show();
                return;
            }

            Customer customer = new Customer();
            customer.setPhone(phone);
            customer.setCode(code);

            SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);
            // commit() writes synchronously, so the values are stored before Loader starts.
            preferences.edit().putString("phone", phone).putString("code", code).commit();
            // The user row is keyed by the service id under "id", which reads as 0 when no service
            // has been stored.
            new BaseHelper(this).addUser(preferences.getInt("id", 0), customer);
            Customer.getInstance().changeClient(customer);

            Intent intent = new Intent(this, Loader.class);
            // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so back does
            // not lead to sign-in again.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
