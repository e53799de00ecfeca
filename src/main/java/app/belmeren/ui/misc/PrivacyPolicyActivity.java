/*
 * Shows a static screen of policy text. Its Up arrow finishes the activity and returns to
 * whichever screen started it.
 */
package app.belmeren.ui.misc;

import android.os.Bundle;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;

/** Shows the privacy policy text; Up closes it. */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // getSupportActionBar is null when the theme has no action bar, and then no Up arrow is
        // shown.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
