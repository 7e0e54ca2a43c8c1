package org.ta.easy.activity.lng;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;

/**
 * Lists the languages the app has strings for. A pick is stored in the preference "lang", which
 * BaseActivity applies to every screen, and the activity named by the extra "activity" (a class of
 * org.ta.easy.activity, e.g. "Loader") starts again in it.
 */
public class LangActivity extends BaseActivity {

    private static final String[] LANGUAGES = {"English", "Русский"};
    /**
     * This array runs parallel to LANGUAGES: a pick at one position stores the code at the same
     * position.
     */
    private static final String[] CODES = {"en", "ru"};

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang);
        setTitle(R.string.lang_title);

        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LANGUAGES));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // commit writes before the restart, so the new activity's attachBaseContext reads the
            // new language.
            getSharedPreferences("prefs", MODE_PRIVATE).edit().putString("lang", CODES[position]).commit();

            Intent intent = new Intent();
            // The extra must be the simple name of a class in org.ta.easy.activity.
            intent.setClassName(this, "org.ta.easy.activity." + getIntent().getStringExtra("activity"));
            // Clearing the task recreates every screen, so all of them take the new locale.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
