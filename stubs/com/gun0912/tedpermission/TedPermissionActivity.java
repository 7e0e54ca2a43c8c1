// Stand-in for TedPermission 2.x (gun0912.ted, not served in the registry): a transparent screen that asks the platform
// for the permissions, reports the answer to the listener and closes.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TedPermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    public static final int REQUEST_CODE = 2053;

    static PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Every asked permission the answer does not grant (an interrupted request answers none).
        List<String> denied = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)));
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                denied.remove(permissions[i]);
            }
        }
        PermissionListener answer = listener;
        listener = null;
        finish();
        if (answer != null) {
            if (denied.isEmpty()) {
                answer.onPermissionGranted();
            } else {
                answer.onPermissionDenied(denied);
            }
        }
    }
}
