/*
 * Makes every subclass screen use the language saved under key_lang in planet_prefs, and falls
 * back to "en" when nothing is saved.
 */
package app.belmeren.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    @Override
    public final void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("planet_prefs", MODE_PRIVATE);
        String lang = prefs.getString("key_lang", "en");

        Locale locale = new Locale(lang);
        // This also changes the process-wide default locale, so formatting done outside these
        // resources follows the same choice.
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.setLocale(locale);

        super.attachBaseContext(newBase.createConfigurationContext(config));
    }
}
