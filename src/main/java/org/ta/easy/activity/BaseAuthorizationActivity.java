package org.ta.easy.activity;

import android.content.SharedPreferences;

import org.ta.easy.PermissionApplication;
import org.ta.easy.instances.Customer;
import org.ta.easy.utils.auth.OnSocialAuthListener;
import org.ta.easy.utils.auth.Social;

/**
 * Screens that lead to sign-in: the app's preferences, the permission query, the social sign-ins
 * (answered to the activity as OnSocialAuthListener) and the choice between the signed-in path
 * and the registration path.
 */
public abstract class BaseAuthorizationActivity extends BaseActivity {

    public abstract void baseAuthorized();

    public abstract void baseRegistrationLoad();

    public SharedPreferences getPreferences() {
        // This is the same "prefs" file the other screens read and write.
        return getSharedPreferences("prefs", MODE_PRIVATE);
    }

    /**
     * Only the Customer singleton decides. An empty phone or code leads to registration.
     */
    public void Authorization() {
        if (Customer.getInstance().isCustomerKnown()) {
            baseAuthorized();
        } else {
            baseRegistrationLoad();
        }
    }

    public PermissionApplication getQueryPermission(String[] permissions) {
        return new PermissionApplication(permissions);
    }

    public void getGoogleSignIn() {
        // These casts throw ClassCastException unless the subclass implements
        // OnSocialAuthListener.
        Social.signIn("Google", (OnSocialAuthListener) this);
    }

    public void getFaceBookSignIn() {
        Social.signIn("Facebook", (OnSocialAuthListener) this);
    }

    public void getInstagramSignIn() {
        Social.signIn("Instagram", (OnSocialAuthListener) this);
    }
}
