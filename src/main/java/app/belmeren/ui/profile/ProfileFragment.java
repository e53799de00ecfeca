/*
 * Shows the profile tab. The layout is inflated once, and on each resume the account button is
 * relabelled and re-pointed from the stored login state. The settings button always opens
 * SettingsActivity. The wiring in onResume relies on the view that onCreateView has already
 * created.
 */
package app.belmeren.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.belmeren.R;
import app.belmeren.ui.PersonalDetails.PersonalDetailsActivity;
import app.belmeren.ui.auth.LoginActivity;
import app.belmeren.ui.settings.SettingsActivity;
import app.belmeren.utils.Prefs;

/** Profile tab: login, or the personal details once logged in; and the settings. */
public class ProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a login finished elsewhere shows up here.
        boolean loggedIn = Prefs.isLoggedIn(requireContext());
        Button account = requireView().findViewById(R.id.btnAccount);
        // The label and the target below come from the same flag, so they cannot disagree: logged
        // in gives the personal details entry, logged out gives the login entry.
        account.setText(loggedIn ? R.string.profile_personal_details : R.string.profile_login);
        Class<?> target = loggedIn ? PersonalDetailsActivity.class : LoginActivity.class;
        // target is captured at this resume, and the next resume installs a fresh listener that
        // replaces this one.
        account.setOnClickListener(v -> startActivity(new Intent(requireContext(), target)));
        requireView().findViewById(R.id.btnSettings).setOnClickListener(v -> startActivity(new Intent(requireContext(), SettingsActivity.class)));
    }
}
