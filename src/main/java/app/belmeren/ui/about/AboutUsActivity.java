/*
 * Shows a fixed about screen. The saved language sets the window's layout direction, then the
 * layout is inflated and its text views are filled from string resources under a toolbar whose up
 * arrow closes the screen. The direction is set before setContentView so the inflated views take
 * it on.
 */
package app.belmeren.ui.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;
import app.belmeren.utils.Prefs;

public class AboutUsActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apply locale before view creation to ensure correct direction
        String lang = Prefs.getLang(this);
        java.util.Locale locale = new java.util.Locale(lang);
        // The direction comes from the language's script. A right-to-left language mirrors the
        // decor view, and every other code, including one the platform does not know, falls back
        // to left-to-right.
        int direction = TextUtils.getLayoutDirectionFromLocale(locale);
        int layoutDir = (direction == View.LAYOUT_DIRECTION_RTL) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        getWindow().getDecorView().setLayoutDirection(layoutDir);

        setContentView(R.layout.layout_aboutus);

        Toolbar toolbar = findViewById(R.id.toolbarAbout);
        toolbar.setTitle(R.string.lbl_about_us);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow is only enabled when a bar is
        // actually attached.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView productLogo = findViewById(R.id.productLogo);
        TextView appName = findViewById(R.id.appName);
        TextView description = findViewById(R.id.appDescription);
        TextView headingEng = findViewById(R.id.heading_eng);
        TextView headingAr = findViewById(R.id.heading_ar);
        TextView copyright = findViewById(R.id.appCopyright);

        appName.setText(R.string.app_name);
        description.setText(R.string.tt_product_desc);
        headingEng.setText(getString(R.string.lbl_product_description_eng));
        headingAr.setText(getString(R.string.lbl_product_description_arb));
        copyright.setText(getString(R.string.lbl_product_copyright));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
