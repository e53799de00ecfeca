/*
 * Checks HelpActivity's title, address and description. Each of its three entries starts a chooser
 * around a mailto draft with its own subject, and Up finishes the activity. The second test makes
 * Robolectric refuse starts that no activity can handle. It then expects no started activity and
 * the help_no_email_app toast instead.
 */
package app.belmeren.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import app.belmeren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void eachEntryOpensAMailDraftAndUpCloses() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("Help and support", help.getSupportActionBar().getTitle().toString());
        assertEquals("support@belmeren.example", help.emailView.getText().toString());
        assertTrue(help.descriptionView.getText().length() > 0);
        // Entries and subjects match by index; the address view itself is the third entry.
        View[] entries = {help.supportButton, help.feedbackButton, help.emailView};
        String[] subjects = {"Support request", "Feedback", "Problem report"};
        for (int i = 0; i < 3; i++) {
            entries[i].performClick();
            Intent chooser = shadowOf(help).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the draft in EXTRA_INTENT, so action, address and subject are read
            // from the inner intent.
            Intent draft = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, draft.getAction());
            assertEquals("mailto:support@belmeren.example", draft.getDataString());
            assertEquals(subjects[i], draft.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        // A menu item with the home id stands for the Up button; handling it returns true.
        assertTrue(help.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(help.isFinishing());
    }

    @Test
    public void noMailAppShowsAMessage() {
        shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).checkActivities(true);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.supportButton.performClick();
        assertNull(shadowOf(help).getNextStartedActivity());
        assertEquals(help.getString(R.string.help_no_email_app), ShadowToast.getTextOfLatestToast());
    }
}
