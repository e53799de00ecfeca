/*
 * Store tab with two entry buttons. The inflated view gets its click listeners before it is
 * returned: one starts ShopActivity and the other CoursesActivity.
 */
package app.belmeren.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.belmeren.R;
import app.belmeren.ui.courses.CoursesActivity;

/** Store tab: entries to the shop and to the courses. */
public class StoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        // requireContext is called at click time, while the fragment is attached, not when the
        // listener is created.
        view.findViewById(R.id.btnShop).setOnClickListener(v -> startActivity(new Intent(requireContext(), ShopActivity.class)));
        view.findViewById(R.id.btnCourses).setOnClickListener(v -> startActivity(new Intent(requireContext(), CoursesActivity.class)));
        return view;
    }
}
