/*
 * Wraps TedPermission's callback in the app's own listener, so callers get the denied permissions
 * as a String array instead of a List. The permissions are set once at construction, and each
 * getCheckPermission call asks for the same set.
 */
package org.ta.easy;

import android.app.Activity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

/**
 * A permission query built by BaseAuthorizationActivity.getQueryPermission: getCheckPermission
 * checks the permissions (asking for the missing ones) through TedPermission and answers the
 * listener.
 */
public class PermissionApplication {

    private final String[] mPermissions;

    /**
     * Only the reference is stored, so a later change to the caller's array changes what the next
     * check asks for.
     */
    public PermissionApplication(String[] permissions) {
        mPermissions = permissions;
    }

    public void getCheckPermission(Activity activity, final OnPermissionListener listener) {
        TedPermission.with(activity)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        listener.onPermissionGranted();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        // toArray(new String[0]) makes an array sized to the list and keeps its
                        // order, e.g. two denied permissions give a String[2].
                        listener.onPermissionDenied(deniedPermissions.toArray(new String[0]));
                    }
                })
                .setPermissions(mPermissions)
                .check();
    }

    /**
     * The app-side callback that getCheckPermission forwards TedPermission's answer to.
     */
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] permissions);
    }
}
