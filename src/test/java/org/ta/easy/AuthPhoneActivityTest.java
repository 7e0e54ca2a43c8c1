package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.activity.AuthPhoneActivity;
import org.ta.easy.activity.AuthSmsActivity;
import org.ta.easy.instances.TaxiService;

@RunWith(RobolectricTestRunner.class)
public class AuthPhoneActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the phone screen as Loader does for the service, with Ukraine picked in the country picker. */
    private AuthPhoneActivity open(TaxiService service, String... errorPhone) {
        // The activity and the extra read the same singleton, so the service is set there first.
        TaxiService.getInstance().changeTaxi(service);
        Intent intent = new Intent(app, AuthPhoneActivity.class).putExtra("NUMBER_PARAMS", TaxiService.getInstance());
        // Only the first extra argument is used. It is the number a previous attempt failed with.
        if (errorPhone.length > 0) intent.putExtra(AuthPhoneActivity.BUNDLE_ERROR_PHONE_KEY, errorPhone[0]);
        AuthPhoneActivity activity = Robolectric.buildActivity(AuthPhoneActivity.class, intent).setup().get();
        // the number field formats only once the service info has come
        TestUtil.waitUntil(() -> type(activity, "1") != null);
        ((CountryCodePicker) activity.findViewById(R.id.ccp)).setCountryForNameCode("UA");
        return activity;
    }

    private static TaxiService directoryService(int index) {
        return new Gson().fromJson(TestUtil.server().services.get(index), TaxiService.class);
    }

    /** Types the number and answers the helper's hint, which shows the number the code goes to. */
    private static CharSequence type(AuthPhoneActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.numberField)).setText(number);
        // The hint stays null until the service info has come, which is what open waits on.
        return ((TextView) activity.findViewById(R.id.helper)).getHint();
    }

    private String send(AuthPhoneActivity activity, String number) {
        // The reset keeps a toast from an earlier send from being taken as this send's answer.
        ShadowToast.reset();
        type(activity, number);
        activity.findViewById(R.id.action).performClick();
        // Both outcomes end the wait: a toast when the number is refused, or the next screen when
        // it is accepted.
        TestUtil.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
        // Null means no toast was shown, so the next screen was started.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signsInWithThePhoneNumber() {
        AuthPhoneActivity activity = open(directoryService(0));
        View action = activity.findViewById(R.id.action);

        // Kyiv Taxi has a privacy policy to agree to, and Google sign-in
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container02).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.privacy)).getText().toString().contains("privacy policy"));
        // The action stays disabled until the privacy box is ticked.
        assertFalse(action.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_google).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.auth_fb).getVisibility());
        ((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
        assertTrue(action.isEnabled());

        // An empty number is refused on the screen itself.
        assertEquals(app.getString(R.string.phone_empty), send(activity, ""));
        // "05012" with Ukraine becomes +3805012. That is too short, and the message quotes it
        // formatted.
        assertEquals(app.getString(R.string.phone_valid_error, "+3805012"), send(activity, "05012"));
        // the number as the phone formats it (en-US here) is sent, and the server refuses it
        assertEquals("The phone number +3801 (234) 5 is not valid", send(activity, "12345"));
        // A valid number gives no toast and goes on to the code screen.
        assertEquals(null, send(activity, "0501234567"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthSmsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+380501234567", next.getStringExtra("PHONE_NUMBER"));
        // The code sent along with the number has four digits.
        assertTrue(next.getStringExtra("AUTH_SMS").matches("\\d{4}"));
    }

    @Test
    public void passesTheRecaptchaTheServiceRequires() {
        // Odesa Taxi has no privacy policy, asks for reCAPTCHA and dials operator numbers
        AuthPhoneActivity activity = open(directoryService(1));
        // With no policy to agree to, the action is enabled at once.
        assertTrue(activity.findViewById(R.id.action).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.social_auth).getVisibility());

        assertEquals(null, send(activity, "0501234567"));
        // The reCAPTCHA token is stored on the singleton before the next screen opens.
        assertTrue(TaxiService.getInstance().get_UserResponseToken().startsWith("odesa-site-key."));
        // For this service the number goes on as typed, without the country code.
        assertEquals("0501234567", shadowOf(activity).getNextStartedActivity().getStringExtra("PHONE_NUMBER"));

        // sent back with the number that failed, the screen sends that number as it is
        activity = open(directoryService(1), "0671112233");
        // The click comes with nothing typed, so the number from the extra is what gets sent.
        activity.findViewById(R.id.action).performClick();
        // This effectively final copy lets the lambda use the screen.
        AuthPhoneActivity screen = activity;
        TestUtil.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("0671112233", shadowOf(screen).getNextStartedActivity().getStringExtra("PHONE_NUMBER"));
    }

    @Test
    public void formatsTheNumberPerTheServicePhoneFormat() {
        // Each format rewrites the national number 0501234567. "+" gives +380501234567, "0038"
        // gives 00380501234567, "0" keeps 0501234567, and an empty format gives 380501234567.
        String[][] cases = {
                // phone format, typed, the number the code goes to
                {"+", "0501234567", "+380501234567"},
                {"0038", "380501234567", "00380501234567"},
                {"0038", "0501234567", "00380501234567"},
                {"0", "380501234567", "0501234567"},
                {"", "0501234567", "380501234567"},
        };
        for (String[] c : cases) {
            // id 9 is no service of the server, so the screen keeps the phone format it was given
            TaxiService service = new Gson().fromJson("{\"id\":9,\"ip\":\"127.0.0.1:18080\",\"phoneFormat\":\"" + c[0] + "\"}", TaxiService.class);
            AuthPhoneActivity activity = open(service);
            // The format is used as the assertion message, so a failure names the case.
            assertEquals(c[0], app.getString(R.string.phone_confirmation, c[2]), type(activity, c[1]).toString());
        }
    }
}
