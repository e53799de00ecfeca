/*
 * Shows one course card whose label is picked by the saved language, and opens
 * CourseDetailsActivity when the card is tapped.
 */
package app.belmeren.ui.courses;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.belmeren.R;
import app.belmeren.utils.Prefs;

public class CoursesFragment extends Fragment {

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_courses, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        LinearLayout itemCard = view.findViewById(R.id.itemCard);
        TextView labelText = view.findViewById(R.id.labelText);
        String lang = Prefs.getLang(requireContext());
        // Any value other than "fa", including null, falls back to the English label.
        if (lang != null && lang.equals("fa")) {
            labelText.setText("آموزش پایتون مقدماتی");
        } else {
            labelText.setText("Python Beginner Course");
        }

        itemCard.setOnClickListener(v -> {
            Intent i = new Intent(requireContext(), CourseDetailsActivity.class);
            // The course id sent is the displayed label text, so the same course gets a different
            // id in each language.
            i.putExtra("course_id", String.valueOf(labelText.getText()));
            startActivity(i);
        });
    }
}
