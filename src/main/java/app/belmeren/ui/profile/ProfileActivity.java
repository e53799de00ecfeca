/*
 * Screen that only hosts ProfileFragment in its profileContainer view.
 */
package app.belmeren.ui.profile;

import android.os.Bundle;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;

public class ProfileActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding another would place a second one on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.profileContainer, new ProfileFragment()).commit();
        }
    }
}
