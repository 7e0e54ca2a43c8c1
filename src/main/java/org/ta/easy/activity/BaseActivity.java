package org.ta.easy.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import java.util.Locale;

import org.ta.easy.R;

/**
 * Every screen: the language chosen on LangActivity (preference "lang"), and the layout's
 * R.id.toolbar, when it has one, as the action bar with the back arrow the subclass asks for.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    public abstract boolean setDisplayHomeAsUpEnabled();

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so the locale has to go into the base context here. An empty
        // "lang" keeps the device's language.
        String lang = base.getSharedPreferences("prefs", MODE_PRIVATE).getString("lang", "");
        if (!lang.isEmpty()) {
            // The configuration is copied, so the one the Resources hold stays unchanged.
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(new Locale(lang));
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // A layout without R.id.toolbar keeps whatever action bar the theme gives.
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(setDisplayHomeAsUpEnabled());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back, so it returns to the previous screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /** Paints the button in the colour, with black or white text, whichever reads on it. */
    public void set_buttons(Button button, int colour) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(colour));
        // Above 0.5 the colour is light and gets black text. The default 0xFF1565C0 has a
        // luminance of about 0.13, so its text is white.
        button.setTextColor(ColorUtils.calculateLuminance(colour) > 0.5 ? Color.BLACK : Color.WHITE);
    }
}
