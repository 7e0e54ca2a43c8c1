package org.ta.easy.activity;

import android.content.Intent;
import android.os.Bundle;

import org.ta.easy.R;

/**
 * Opened by Loader for result 111 when there is no network: "try again" answers RESULT_OK, "give
 * up" answers RESULT_OK with InternetControlActivityCancel=true, which closes the app.
 */
public class NetControl extends BaseActivity {

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        // No up arrow; the answer comes from the two buttons.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_control);

        // Loader reads the answer's extras, so even "try again" answers with an Intent.
        findViewById(R.id.try_again).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent());
            finish();
        });

        findViewById(R.id.give_up).setOnClickListener(v -> {
            // Both buttons answer RESULT_OK; only this extra tells Loader to close the app.
            setResult(RESULT_OK, new Intent().putExtra("InternetControlActivityCancel", true));
            finish();
        });
    }
}
