/*
 * Settings screen that loads its layout after BaseActivity's setup and wires three buttons, each
 * starting one activity (language, help, about us) from this activity.
 */
package app.belmeren.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import app.belmeren.R;
import app.belmeren.ui.about.AboutUsActivity;
import app.belmeren.ui.base.BaseActivity;
import app.belmeren.ui.help.HelpActivity;
import app.belmeren.ui.language.LanguageActivity;

/** Settings: language, help and about us. */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_settings);
        findViewById(R.id.btnLanguage).setOnClickListener(v -> startActivity(new Intent(this, LanguageActivity.class)));
        findViewById(R.id.btnHelp).setOnClickListener(v -> startActivity(new Intent(this, HelpActivity.class)));
        findViewById(R.id.btnAbout).setOnClickListener(v -> startActivity(new Intent(this, AboutUsActivity.class)));
    }
}
