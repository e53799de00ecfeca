/*
 * Code-entry screen. It reads the phone and a for_result flag from the intent and hands the verify
 * button to ClickHandler action 11. It also offers a static helper that normalizes a contact
 * value.
 */
package app.belmeren.ui.auth;

import app.ui.click.ClickHandler;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;

public class VerifyCodeActivity extends BaseActivity {
    public EditText codeInput;
    public Button verifyButton;
    public String phone;

    public final String baseUrl = "https://api.backend-host.example/";

    public boolean forResult = false;

    /**
     * Null or blank input returns null. Anything containing '@' counts as an email and is
     * lower-cased. Otherwise every non-digit is dropped, so "+1 (555) 010-0199" becomes
     * "15550100199".
     */
    public static String normalizeContact(String contact) {
        if (contact == null) return null;
        String c = contact.trim();
        if (c.isEmpty()) return null;

        if (c.contains("@")) {
            return c.toLowerCase();
        }

        return c.replaceAll("[^0-9]", "");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_verifycode);

        codeInput = findViewById(R.id.ed_code);
        verifyButton = findViewById(2131296387);

        // A missing phone extra becomes empty, and for_result defaults to false when it is absent.
        phone = getIntent().getStringExtra("phone");
        if (phone == null) phone = "";
        forResult = getIntent().getBooleanExtra("for_result", false);

        verifyButton.setOnClickListener(new ClickHandler(11, this));
    }

}
