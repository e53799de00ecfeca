package app.belmeren.ui.PersonalDetails;

import app.ui.click.ClickHandler;

import android.os.Bundle;
import android.widget.Button;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;

/**
 * Screen that wires a single submit button, with click handling delegated to ActivityClickListener
 * action 5.
 */
public class PersonalDetailsActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    public Button submitButton;

    // format bearer token
    public static String formatBearerToken(String jwt) {
        String token = jwt.trim();
        // If stored value already has "Bearer " prefix (case-insensitive), strip it first
        if (token.toLowerCase().startsWith("bearer ")) {
            // Drops the seven characters of "bearer " after a case-insensitive match, so "BEARER
            // abc" becomes "abc".
            token = token.substring(7).trim();
        }
        // If string is quoted like "token", remove enclosing quotes
        if (token.startsWith("\"") && token.endsWith("\"") && token.length() > 1) {
            token = token.substring(1, token.length() - 1).trim();
        }
        // Remove any inner escaped quotes or stray quotes
        token = token.replace("\\\"", "").replace("\"", "").trim();
        // Returns null instead of "Bearer " when nothing is left after trimming, e.g. for input
        // "\"\"".
        if (token == null || token.isEmpty()) return null;
        return "Bearer " + token;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_details);


        submitButton = findViewById(R.id.ed_submit);
        submitButton.setOnClickListener(new ClickHandler(5, this));
        submitButton.setAlpha(1.0f);
        submitButton.setEnabled(true);
    }
}
