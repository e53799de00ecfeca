/*
 * Hosts the app's main tabs. When force_update is set it first runs an ErrorRunnable. Users with
 * no saved language are sent to LanguageActivity; everyone else sees StoreFragment or
 * ProfileFragment in one container, with the matching tab highlighted. The left icon opens the
 * cart. When launched with the fetchProfile extra and a stored user id, it builds a profile URL
 * from that id and queues an AuthorizedRequest through Volley.
 */
package app.belmeren.ui.main;

import errors.ErrorRunnable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.Volley;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.belmeren.PreferencesUtil;
import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;
import app.belmeren.ui.cart.CartActivity;
import app.belmeren.ui.language.LanguageActivity;
import app.belmeren.ui.profile.ProfileFragment;
import app.belmeren.ui.shop.StoreFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import main.AuthorizedRequest;
import main.UserIdCallback;

public class MainActivity extends BaseActivity {

    public View storeTab, profileTab, cartTab;
    public ImageView leftIcon, rightIcon;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("planet_prefs", MODE_PRIVATE);
        boolean forceUpdate = prefs.getBoolean("force_update", false);

        if(forceUpdate) {
            // runOnUiThread runs the task at once when called on the main thread, as it is here.
            // onCreate then carries on rather than returning.
            runOnUiThread(new ErrorRunnable(6, this, this));
        }

        // Check if language is already set
        String lang = getSharedPreferences("planet_prefs", MODE_PRIVATE).getString("key_lang", null);

        // Reading with a null default separates "never chosen" from the "en" fallback that
        // BaseActivity already used when it attached the context.
        if (lang == null) {
            // Language not set -> redirect to LanguageActivity
            Intent intent = new Intent(this, LanguageActivity.class);
            startActivity(intent);
            // finish and return stop the layout from being inflated, so this instance's view
            // fields stay null.
            finish();
            return;
        }

        // Set layout only if language is already set
        setContentView(R.layout.activity_main);

        // Initialize views
        storeTab = findViewById(R.id.storeTab);
        profileTab = findViewById(R.id.profileTab);
        cartTab = findViewById(R.id.cartTab);
        leftIcon = findViewById(R.id.leftIcon);
        rightIcon = findViewById(R.id.rightIcon);

        // Set default fragment
        if (savedInstanceState == null) {
            // This only runs on a fresh start. After recreation, the fragment manager restores the
            // previous fragment by itself.
            showFragment(new StoreFragment());
            highlightTab(storeTab);
        } else {
            // The restored fragment keeps its tab highlighted.
            highlightTab(getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ProfileFragment ? profileTab : storeTab);
        }

        storeTab.setOnClickListener(v -> {
            showFragment(new StoreFragment());
            highlightTab(storeTab);
        });

        cartTab.setOnClickListener(v -> {
        });

        profileTab.setOnClickListener(v -> {
            showFragment(new ProfileFragment());
            highlightTab(profileTab);
        });

        leftIcon.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, CartActivity.class);
            startActivity(intent);
        });

        rightIcon.setOnClickListener(v -> {
        });

        boolean fetchProfile = getIntent().getBooleanExtra("fetchProfile", false);
        if (fetchProfile) {
            // Both values come from PreferencesUtil. Only a non-empty user id triggers the
            // request, and the provider may be null.
            String provider = PreferencesUtil.getProvider(this);
            String identifier = PreferencesUtil.getUserId(this);
            if (identifier != null && !identifier.isEmpty()) {
                String profileUrl;
                try {
                    // E-mail identifiers use the mail service, anything else is treated as a phone number
                    if (provider != null && provider.equalsIgnoreCase("email") || identifier.contains("@")) {
                        String clean = identifier.trim().toLowerCase();
                        profileUrl = "https://accounts-mailer.example/profile/" + URLEncoder.encode(clean, "UTF-8");
                    } else {
                        // This keeps only digits and plus signs, so "+98 912-345" becomes
                        // "+98912345".
                        String phone = identifier.replaceAll("[^+\\d]", "");
                        profileUrl = "https://api.profiles.example/profile/" + phone;
                    }
                } catch (UnsupportedEncodingException e) {
                    // In this fallback, the raw identifier goes onto the phone endpoint without
                    // cleaning or encoding.
                    profileUrl = "https://api.profiles.example/profile/" + identifier;
                }

                AuthorizedRequest profileRequest = new AuthorizedRequest(
                        this,
                        profileUrl,
                        new UserIdCallback(this),
                        new UserIdCallback(this),
                        provider
                );

                // Sets a 10000 ms timeout on the request before it is queued.
                profileRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The retry count and backoff multiplier keep Volley's defaults. A new request
                // queue is created for this one request, and adding the request to it starts
                // dispatch.
                Volley.newRequestQueue(this).add(profileRequest);
            }
        }

    }

    /**
     * replace removes whatever fragment is in the container before adding the new one. commit
     * schedules the change rather than running it at once.
     */
    public final void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces the fragment in the container
        transaction.replace(R.id.fragmentContainer, fragment);
        transaction.commit();
    }

    public final void highlightTab(View selected) {
        float alphaSelected = 1.0f;
        float alphaUnselected = 0.6f;
        // Every tab is dimmed to 0.6 first, then only the selected view is raised to 1.0. After
        // tapping profile, for example, store and cart read 0.6 and profile reads 1.0. Null views
        // are skipped.
        View[] all = { storeTab, profileTab, cartTab };
        for (View v : all) {
            if (v != null) v.setAlpha(alphaUnselected);
        }
        if (selected != null) selected.setAlpha(alphaSelected);
    }

}
