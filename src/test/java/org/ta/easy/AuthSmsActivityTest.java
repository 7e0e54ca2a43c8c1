/*
 * Robolectric test of the SMS code screen. It stores service 1 at the test server as the chosen
 * service and opens the screen with a phone number and the expected code. A wrong code must show a
 * toast and keep the screen open; the right one must store phone and code in the prefs and the
 * helper database and restart Loader. That Loader is then run with an empty Customer singleton,
 * and the test waits through SignedInLoader until it reaches its signed-in path, which shows that
 * the stored customer was read back.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.activity.AuthSmsActivity;
import org.ta.easy.activity.Loader;
import org.ta.easy.instances.Customer;
import org.ta.easy.utils.base.BaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AuthSmsActivityTest {

    /** Loader as the app starts it, telling when it takes the signed-in path. */
    public static class SignedInLoader extends Loader {
        /**
         * Polled by TestUtil.waitUntil until Loader reaches its signed-in step.
         */
        boolean authorized;

        /**
         * The override does not call super, so Loader's own signed-in step is replaced by setting
         * the flag.
         */
        @Override
        public void baseAuthorized() {
            authorized = true;
        }
    }

    @Test
    public void theRightCodeSignsTheCustomerIn() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // firstrunn false marks the first run as done, and id 1 with the test server's ip selects
        // the stored service. commit writes synchronously, so the Loader built later reads these
        // values.
        prefs.edit().putBoolean("firstrunn", false).putInt("id", 1).putString("ip", "127.0.0.1:18080").commit();
        // Loader runs below with location allowed, as it does when the app is started normally.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // Called only for its effect: the test server must be up when Loader runs below.
        TestUtil.server();

        // AUTH_SMS carries the code the screen compares against, so 4321 is the right code and
        // 1234 is wrong.
        Intent intent = new Intent(app, AuthSmsActivity.class).putExtra("PHONE_NUMBER", "+380501234567").putExtra("AUTH_SMS", "4321");
        AuthSmsActivity activity = Robolectric.buildActivity(AuthSmsActivity.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.phone)).getText().toString().contains("+380501234567"));
        EditText code = activity.findViewById(R.id.code);

        code.setText("1234");
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(app.getString(R.string.auth_sms_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        code.setText("4321");
        activity.findViewById(R.id.confirm).performClick();
        // The right code finishes the screen and saves phone and code in the prefs and in the user
        // row of service 1.
        assertTrue(activity.isFinishing());
        assertEquals("+380501234567", prefs.getString("phone", ""));
        assertEquals("4321", prefs.getString("code", ""));
        assertEquals("4321", new BaseHelper(app).getCustomer(1).getCode());

        // the app starts again knowing nobody until Loader has read the stored customer
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(Loader.class.getName(), again.getComponent().getClassName());
        // Emptying the singleton means the phone read below can only come from what Loader loads
        // back.
        Customer.getInstance().changeClient(new Customer());
        SignedInLoader loader = Robolectric.buildActivity(SignedInLoader.class, again).setup().get();
        TestUtil.waitUntil(() -> loader.authorized);
        assertEquals("+380501234567", Customer.getInstance().getPhone());
    }
}
