/*
 * Checks, under Robolectric at the xhdpi qualifier, what ThemeMetrics reports when it is built
 * from the application context after AppTheme is set on it. Compact layout is off, card padding,
 * spacing and radius add up to zero, and density is 2.0.
 */
package app.belmeren.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ThemeMetricsTest {
    @Test
    @Config(qualifiers = "xhdpi")
    public void attributesTheThemeLacksFallBackToTheirDefaults() {
        Context context = ApplicationProvider.getApplicationContext();
        context.setTheme(app.belmeren.R.style.AppTheme);
        ThemeMetrics metrics = new ThemeMetrics(context);
        assertFalse(metrics.useCompactLayout);
        assertEquals(0, metrics.cardPadding + metrics.spacing + metrics.radius);
        // The density comes from the xhdpi qualifier on this test, which Android maps to 2.0, so
        // it does not depend on the theme; the zero delta demands an exact match.
        assertEquals(2.0f, metrics.density, 0f);
    }
}
