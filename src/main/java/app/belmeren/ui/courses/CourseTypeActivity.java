/*
 * Offers two ways to take the course named by the "course_id" extra. Each button gets the same
 * listener class with a different mode number: 0 for sessions, 1 for self-paced.
 */
package app.belmeren.ui.courses;

import android.os.Bundle;
import android.widget.Button;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;

import listeners.AddToCartClickListener;

public class CourseTypeActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_type);

        // This is null when the launching intent has no such extra, and it is passed to both
        // listeners as is.
        String courseName = getIntent().getStringExtra("course_id");
        Button btnSessions = findViewById(R.id.btnSessions);
        Button btnSelfPaced = findViewById(R.id.btnselfpaced);

        btnSessions.setOnClickListener(new AddToCartClickListener(0, this, courseName));
        btnSelfPaced.setOnClickListener(new AddToCartClickListener(1, this, courseName));

    }

}
