/*
 * First-run language picker. It lays itself out in the saved language and direction. Each button
 * switches the app to "en" or "fa", stores the code under key_lang in planet_prefs, and hands over
 * to MainActivity. Because it extends AppCompatActivity, it wraps its own context through
 * LocaleHelper instead of relying on BaseActivity.
 */
package app.belmeren.ui.language;

import locale.LocaleHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.belmeren.R;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

import java.util.Locale;

public class LanguageActivity extends AppCompatActivity {
    public Button firstLanguageButton;
    public Button secondLanguageButton;

    @Override
    public final void attachBaseContext(Context newBase) {
        String savedLang = Prefs.getLang(newBase);
        Context context = LocaleHelper.wrap(newBase, savedLang);
        super.attachBaseContext(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String lang = Prefs.getLang(this);
        Locale locale = new Locale(lang);
        // The direction comes from the locale: a saved "fa" gives RTL and "en" gives LTR. It is
        // set on the decor view before the layout is inflated.
        boolean isRTL = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
        getWindow().getDecorView().setLayoutDirection(isRTL ? android.util.LayoutDirection.RTL : android.util.LayoutDirection.LTR);

        setContentView(R.layout.activity_language);

        TextView titleText = findViewById(R.id.titleText);
        firstLanguageButton = findViewById(R.id.firstLanguageButton);
        secondLanguageButton = findViewById(R.id.secondLanguageButton);

        firstLanguageButton.setOnClickListener(v -> {
            Locale selectedLocale = new Locale("en");
            Locale.setDefault(selectedLocale);

            Context context = LocaleHelper.wrap(this, "en");
            // This updates the activity's current resources in place, because the context wrapped
            // in attachBaseContext still holds the old language.
            getResources().updateConfiguration(context.getResources().getConfiguration(),getResources().getDisplayMetrics());

            // apply writes to disk in the background but updates the in-memory preferences at
            // once. MainActivity's BaseActivity therefore sees the new key_lang when it attaches.
            getSharedPreferences("planet_prefs", MODE_PRIVATE)
                    .edit()
                    .putString("key_lang", "en")
                    .apply();

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish(); // Finish this activity
        });

        secondLanguageButton.setOnClickListener(v -> {
            Locale selectedLocale = new Locale("fa");
            Locale.setDefault(selectedLocale);

            Context context = LocaleHelper.wrap(this, "fa");
            getResources().updateConfiguration(context.getResources().getConfiguration(),getResources().getDisplayMetrics());

            // Setting direction to RTL directly
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            getSharedPreferences("planet_prefs", MODE_PRIVATE)
                    .edit()
                    .putString("key_lang", "fa")
                    .apply();

            // MainActivity now finds key_lang set and shows its layout instead of sending the user
            // back here.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish(); // Finish this activity
        });
    }
}
