package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleHelper {
    private LocaleHelper() {
    }

    /** A context whose resources (and layout direction) follow the given language. */
    public static Context wrap(Context context, String lang) {
        // Copied, so the configuration of the given context is not changed.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // A language-only tag such as "de" gives a locale with no country.
        config.setLocale(new Locale(lang));
        return context.createConfigurationContext(config);
    }
}
