/*
 * Help screen with an up arrow in the toolbar, plus a description and a support address read from
 * string resources. Tapping the address, the support button or the feedback button goes through
 * sendEmail with the same address and body but a different subject. If no mail app is installed, a
 * toast reports it.
 */
package app.belmeren.ui.help;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;

public class HelpActivity extends BaseActivity {

    public TextView descriptionView, emailView;
    public Button supportButton, feedbackButton;

    public String email;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before getSupportActionBar can return it
        // for the up arrow and title.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.help_support));
        }

        descriptionView = findViewById(R.id.description);
        emailView = findViewById(R.id.emailText);
        supportButton = findViewById(R.id.btnSupport);
        feedbackButton = findViewById(R.id.btnFeedback);

        email = getString(R.string.help_email);
        emailView.setText(email);
        emailView.setOnClickListener(v -> sendEmail(email,getString(R.string.help_report_problem)));
        supportButton.setOnClickListener(v -> sendEmail(email, getString(R.string.help_support_email_subject)));
        feedbackButton.setOnClickListener(v -> sendEmail(email, getString(R.string.help_feedback_email_subject)));
        descriptionView.setText(getString(R.string.help_description));
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the choice to apps that handle email. The subject
     * and the resource body go in as the standard extras.
     */
    public final void sendEmail(String email, String subject) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.help_email_body));

            startActivity(Intent.createChooser(intent, getString(R.string.help_send_email)));
        } catch (ActivityNotFoundException ex) {
            // This runs when no activity can take the intent, so the tap shows a message instead
            // of crashing the screen.
            Toast.makeText(this, getString(R.string.help_no_email_app), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id reported by the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish(); // Go back to the previous screen
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
