/*
 * Collects first name, last name, age, gender and city, validates them, and posts them as a
 * UserProfile. The backend is chosen from the provider extra of the launching Intent.
 * attachBaseContext applies the saved language before resources load, so the layout and every
 * toast use that locale. On a successful response, saveProfile records login and
 * profile-completion flags in several preference stores and then opens MainActivity as a fresh
 * task. The save button stays disabled while a request is in flight.
 */
package app.belmeren.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.belmeren.R;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteProfileActivity extends AppCompatActivity {

    private static final String TAG = "CompleteProfileActivity";

    private EditText etFirstName, etLastName, etAge, etCity;
    private Spinner spinnerGender;
    private Button btnSaveProfile;
    private String userId;
    /**
     * Stays "email" unless onCreate sees a provider other than email; it is passed to
     * ApiClient.getInstance.
     */
    private String backendType = "email";   // "phone" یا "email"
    /**
     * Trimmed provider extra. It may be null and decides whether the profile carries a provider
     * field.
     */
    private String provider;

    @Override
    public void attachBaseContext(Context newBase) {
        // 🔹 زبان ذخیره‌شده را از Prefs می‌خوانیم
        String lang = Prefs.getLang(newBase);
        // An empty or blank saved language falls back to "fa", so the block below always runs once
        // a base context exists.
        if (lang == null || lang.trim().isEmpty()) lang = "fa";

        Context wrapped = newBase;

        if (wrapped != null && lang != null && !lang.trim().isEmpty()) {
            Locale locale = new Locale(lang);
            // Setting the default locale is process-wide, so it also changes formatting for other
            // code running afterwards.
            Locale.setDefault(locale);

            Resources res = wrapped.getResources();
            Configuration config = new Configuration(res.getConfiguration());

            // From API 24 on, a new configured context is built and attached. Older versions
            // instead mutate the shared Resources in place.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                config.setLocale(locale);
                wrapped = wrapped.createConfigurationContext(config);
            } else {
                config.locale = locale;
                // deprecated اما برای APIهای پایین
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }

        super.attachBaseContext(wrapped);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);

        // 🔹 شناسایی ویوها
        etFirstName   = findViewById(R.id.etFirstName);
        etLastName    = findViewById(R.id.etLastName);
        etAge         = findViewById(R.id.etAge);
        spinnerGender = findViewById(R.id.spinnerGender);
        etCity        = findViewById(R.id.etCity);
        btnSaveProfile= findViewById(R.id.btnSaveProfile);

        // 🔹 دریافت userId از Intent
        userId = getIntent().getStringExtra("user_id");

        // 🔹 دریافت provider و تعیین backendType مناسب
        provider = getIntent().getStringExtra("provider");
        // For example, " Email " trims to "email" and picks the email backend, "phone" or any
        // other text picks phone, and a missing extra keeps email.
        if (provider != null) {
            provider = provider.trim();
            if ("email".equalsIgnoreCase(provider)) {
                backendType = "email";
            } else {
                backendType = "phone";
            }
        } else {
            backendType = "email";
        }

        // تنظیم spinner جنسیت
        setupGenderSpinner();

        // کلیک روی دکمه ذخیره
        btnSaveProfile.setOnClickListener(this::onSaveButtonClicked);
    }

    /** handler کلیک ذخیره پروفایل */
    public void onSaveButtonClicked(View v) {
        saveProfile();
    }

    /** ارسال پروفایل کاربر به سرور */
    private void saveProfile() {
        // Every field is trimmed, so a field holding only spaces counts as empty in the check
        // below.
        String firstName = etFirstName.getText() != null ? etFirstName.getText().toString().trim() : "";
        String lastName  = etLastName.getText()  != null ? etLastName.getText().toString().trim() : "";
        String ageString = etAge.getText()       != null ? etAge.getText().toString().trim() : "";
        String city      = etCity.getText()      != null ? etCity.getText().toString().trim() : "";
        String gender    = spinnerGender.getSelectedItem() != null ?
                spinnerGender.getSelectedItem().toString().trim() : "";

        // 🔴 بررسی مقادیر پروفایل
        if (firstName.isEmpty() || lastName.isEmpty() || ageString.isEmpty()
                || gender.isEmpty() || city.isEmpty()) {

            Toast.makeText(this, getString(R.string.toast_please_fill_all_fields),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        int ageInt;
        try {
            // Text such as "25" parses. Text such as "25a", or digits beyond the int range, throws
            // and shows the age toast without sending anything.
            ageInt = Integer.parseInt(ageString);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.toast_age_must_be_number),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 🟢 ساخت داده‌ی پروفایل
        UserProfile profile;
        // Only the email path includes the provider. Phone and other providers use the
        // six-argument constructor.
        if ("email".equalsIgnoreCase(provider)) {
            profile = new UserProfile(userId, firstName, lastName,
                    gender, ageInt, city, provider);
        } else {
            // برای phone یا سایر تأییدها، provider رو لازم نداریم
            profile = new UserProfile(userId, firstName, lastName,
                    gender, ageInt, city);
        }

        // 🟢 ارسال به سرور
        ApiService apiService = ApiClient.getInstance(backendType);
        Call<ApiResponse> call = apiService.saveProfile(profile);

        // غیرفعال کردن دکمه تا اسپم نشه
        btnSaveProfile.setEnabled(false);

        // On Android, Retrofit delivers these callbacks on the main thread, which is why they can
        // touch views and show toasts directly.
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                btnSaveProfile.setEnabled(true);

                // Success needs an HTTP 2xx status, a parsed body, and that body's success flag
                // all together; anything else shows the failure toast.
                if (response.isSuccessful()
                        && response.body() != null
                        && response.body().isSuccess()) {

                    // ⭐ ۱) ثبت کامل بودن پروفایل و userId در PreferencesUtil
                    try {
                        // Each storage step sits in its own try block that swallows any Throwable,
                        // so a failure in one step still lets the later steps and the navigation
                        // run.
                        if (userId != null) {
                            app.belmeren.PreferencesUtil.saveUserId(CompleteProfileActivity.this, userId);
                        }
                        app.belmeren.PreferencesUtil.setProfileCompleted(CompleteProfileActivity.this, true);
                    } catch (Throwable ignore) { /* noop */ }

                    // ⭐ ۲) فلگ لاگین را هم در Prefs ست کن
                    try {
                        Prefs.setLoggedIn(CompleteProfileActivity.this, true);
                    } catch (Throwable ignore) { /* noop */ }

                    // ⭐ ۳) همهٔ فلگ‌های ممکنی را در چند SharedPrefs مختلف هم ست می‌کنیم
                    try {
                        writeAllFallbackFlags(userId);
                    } catch (Throwable ignore) { /* noop */ }

                    Toast.makeText(CompleteProfileActivity.this,
                            getString(R.string.toast_profile_saved_successfully), Toast.LENGTH_SHORT).show();

                    // ⭐ ۴) رفتن به MainActivity
                    Intent intent = new Intent(CompleteProfileActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes this activity and everything
                    // beneath it, so Back does not return to the profile form.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else {
                    Toast.makeText(CompleteProfileActivity.this,
                            getString(R.string.toast_failed_to_save_profile), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                btnSaveProfile.setEnabled(true);
                Toast.makeText(CompleteProfileActivity.this,
                        getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** تنظیم spinner جنسیت از آرایه‌ی منابع */
    private void setupGenderSpinner() {
        ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(
                this,
                R.array.gender_options,
                android.R.layout.simple_spinner_item
        );
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(genderAdapter);
    }

    // نوشتن فلگ‌ها در چند SharedPreferences مختلف تا با هر مکانیزم ذخیره‌سازی سازگار شود
    private void writeAllFallbackFlags(String userId) {
        // Writes to four preference files, with six boolean keys each, for 24 true flags in all,
        // plus user_id in each file when it is not null.
        final String[] prefNames = new String[] {
                "app.belmeren.PREFS",
                "planet_prefs",
                "app_prefs",
                "default_prefs"
        };
        final String[] boolKeys = new String[] {
                "logged_in",
                "is_logged_in",
                "profile_completed",
                "profileCompleted",
                "user_logged_in",
                "has_profile"
        };

        for (String name : prefNames) {
            try {
                SharedPreferences sp = getSharedPreferences(name, MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                for (String key : boolKeys) {
                    ed.putBoolean(key, true);
                }
                if (userId != null) {
                    ed.putString("user_id", userId);
                }
                // apply writes asynchronously, and each file is wrapped separately, so an error on
                // one file does not stop the rest.
                ed.apply();
            } catch (Exception e) {
                // اگر هر کدام خطا دادند، آروم رد می‌شویم
            }
        }
    }
}
