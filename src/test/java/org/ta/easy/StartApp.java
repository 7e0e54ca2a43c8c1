/*
 * Runs the app's screens in sequence for a person to read, not for assertions. It starts at
 * Loader, lets each screen settle, prints its visible texts, applies that screen's actions from
 * the taps property, and then builds whichever activity that screen started with an explicit
 * component. Settling answers the last permission request with a grant and then runs the main
 * looper for three seconds. The walk stops when no further screen is started, or after 12 screens.
 */
package org.ta.easy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.activity.Loader;

/**
 * Starts the app as its launcher would, with the taxi server stand-in running: every activity the
 * app starts is built the way Android builds it, and each screen reached is printed with what a
 * user sees on it. -Dtaps="a;b,c" acts on the screens in order (screens split by ',', actions by ';'):
 * "id=text" types into the view R.id.id (a country code into the country picker), "#id" taps it,
 * any other text taps the view showing it.
 * Not part of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestUtil.server();
        // "a;b,c" splits into taps[0] = "a;b" and taps[1] = "c". An empty or missing property
        // gives no actions at all.
        String[] taps = System.getProperty("taps", "").isEmpty() ? new String[0] : System.getProperty("taps").split(",");
        Activity activity = Robolectric.buildActivity(Loader.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The loop ends when no explicit intent was started, or after 12 screens, so a screen that
        // keeps restarting cannot loop forever.
        for (int screen = 0; activity != null && screen < 12; screen++) {
            settle(activity);
            show(activity);
            for (String action : screen < taps.length ? taps[screen].split(";") : new String[0]) {
                act(activity, action.trim());
                settle(activity);
                // Each action's toast is printed and then cleared, so show does not print it again
                // for the next screen.
                if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            Intent next = nextIntent(activity);
            activity = next == null ? null : build(next);
        }
    }

    private static void settle(Activity activity) {
        // Robolectric's last request is read again on every settle, so a request already answered
        // is granted and delivered once more.
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            // the user presses "Allow" in the permission dialog
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] results = new int[asked.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // Calls the activity's own handler with every result GRANTED, as if the user had
            // allowed all of them.
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
        }
        // Idles the main looper every 20 ms for three seconds, so posted work and callbacks from
        // background threads get to run. An interrupt ends the wait early.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static Intent nextIntent(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Intents without a component would go to another app. They are printed and skipped, and
        // the first explicit one is returned.
        while (next != null && next.getComponent() == null) {
            System.out.println("  (asks another app: " + next + ")");
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static Activity build(Intent intent) {
        try {
            // The class is loaded by the component's name and built the same way as Loader. An
            // unknown class name is rethrown as IllegalStateException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        System.out.println("=== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private static void print(View view, String indent) {
        // An invisible view returns before its children, so a whole hidden subtree is left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String line = view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null && text.getHint().length() > 0 ? " (hint: " + text.getHint() + ")" : "")
                    + (view.isEnabled() ? "" : " [disabled]");
            // A TextView with empty text is still printed when it has a hint. The hint part of the
            // line is added only when that hint is not empty.
            if (text.getText().length() > 0 || text.getHint() != null) System.out.println(indent + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static void act(Activity activity, String action) {
        System.out.println("  > " + action);
        // "#id" and "id=text" give the id name. Any other action gives null and is treated as
        // visible text to tap.
        String name = action.startsWith("#") ? action.substring(1) : action.contains("=") ? action.substring(0, action.indexOf('=')) : null;
        // getIdentifier resolves the name against the app's own package. When no view is found,
        // the action falls back to tapping by text.
        View view = name == null ? null : activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        if (view == null) {
            tap(activity.getWindow().getDecorView(), action);
        } else if (action.startsWith("#")) {
            view.performClick();
        } else if (view instanceof com.hbb20.CountryCodePicker) {
            ((com.hbb20.CountryCodePicker) view).setCountryForNameCode(action.substring(action.indexOf('=') + 1));
        } else {
            ((TextView) view).setText(action.substring(action.indexOf('=') + 1));
        }
    }

    /**
     * Depth first, the first shown TextView whose text equals the string exactly is tapped.
     * Returning true stops the search.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            // Inside a list, the click goes to the row through performItemClick, because item
            // listeners are not reached by the TextView's own click.
            for (View item = view; item.getParent() instanceof View; item = (View) item.getParent()) {
                if (item.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
                    // The ancestor that is a direct child of the AdapterView is the row, and its
                    // position gives the item id passed along.
                    int position = list.getPositionForView(item);
                    return list.performItemClick(item, position, list.getItemIdAtPosition(position));
                }
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
