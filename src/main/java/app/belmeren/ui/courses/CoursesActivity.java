/*
 * Shows the courses layout, with the saved language already applied by BaseActivity before any
 * view is inflated.
 */
package app.belmeren.ui.courses;

import android.os.Bundle;

import app.belmeren.R;
import app.belmeren.ui.base.BaseActivity;

public class CoursesActivity extends BaseActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);
    }
}
