/*
 * Shows the course named by the extra and wires three buttons to the type choice, video and theory
 * screens. Only the type screen receives the course.
 */
package app.belmeren.ui.courses;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;

/**
 * The course named by the "course_id" extra, with its type choice, video and theory screens.
 */
public class CourseDetailsActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);

        // A missing extra gives null. TextView shows it as empty text, and the type screen
        // receives null as its "course_id".
        String courseName = getIntent().getStringExtra("course_id");
        ((TextView) findViewById(R.id.courseTitle)).setText(courseName);
        findViewById(R.id.btnChooseType).setOnClickListener(v ->
                startActivity(new Intent(this, CourseTypeActivity.class).putExtra("course_id", courseName)));
        findViewById(R.id.btnWatchVideo).setOnClickListener(v ->
                startActivity(new Intent(this, YouTubePlayerActivity.class)));
        findViewById(R.id.btnTheoryQuiz).setOnClickListener(v ->
                startActivity(new Intent(this, TheoryAndQuizActivity.class)));
    }
}
