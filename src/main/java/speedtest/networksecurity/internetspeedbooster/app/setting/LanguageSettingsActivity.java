/*
 * Single-choice list of languages backed by two parallel arrays: languages holds the labels, and
 * language_codes holds the values saved under KEY_LANGUAGE.
 */
package speedtest.networksecurity.internetspeedbooster.app.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.booster.networkbooster.R;

import java.util.Arrays;

import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.app.BaseActivity;

/**
 * Lists the languages; the one chosen is saved and applied at once.
 */
public class LanguageSettingsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Indexed by list position, so it must match the languages array in length and order.
     */
    private String[] languageCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        initToolbar(R.string.language_title);

        languageCodes = getResources().getStringArray(R.array.language_codes);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.languages)));
        String saved = AppSettings.getStringPref(this, SettingsInitializer.KEY_LANGUAGE);
        // A missing or unknown saved code gives -1. Math.max raises it to 0, so the first entry is
        // checked.
        listView.setItemChecked(Math.max(0, Arrays.asList(languageCodes).indexOf(saved)), true);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saves first, so that SettingsInitializer.init reads the new code and updates the
        // application context's resources.
        AppSettings.putStringPref(this, SettingsInitializer.KEY_LANGUAGE, languageCodes[position]);
        SettingsInitializer.init(getApplicationContext());
    }
}
