/*
 * Shows the theory and quiz screen and returns to MainActivity when the finish button is tapped.
 */
package app.belmeren.ui.courses;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;
import app.belmeren.ui.main.MainActivity;

public class TheoryAndQuizActivity extends BaseActivity {

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_theory_quiz);


            Button btnFinish = findViewById(R.id.btnFinish);
            // The null check keeps the screen usable if the layout has no btnFinish.
            if (btnFinish != null) {
                btnFinish.setOnClickListener(view -> {
                    // No fetchProfile extra is set, so MainActivity does not request the profile
                    // again.
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                });
            }
        }

}
