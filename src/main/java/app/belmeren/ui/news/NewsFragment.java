package app.belmeren.ui.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.belmeren.R;

/** News tab: the news items shipped in the resources, or the empty state when there are none. */
public class NewsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        ListView list = view.findViewById(R.id.newsList);
        // With an empty news_items array, the list hides and this view shows instead.
        list.setEmptyView(view.findViewById(R.id.newsEmpty));
        // requireContext holds because the fragment is attached during onCreateView. Each string
        // is one row, shown as it is.
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.news_items)));
        return view;
    }
}
