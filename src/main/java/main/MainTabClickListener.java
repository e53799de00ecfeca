/*
 * Handles a tap on one bottom tab, chosen by the index given at construction.
 */
package main;

import android.content.Intent;
import android.view.View;

import app.belmeren.ui.courses.CoursesFragment;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.ui.news.NewsFragment;
import app.belmeren.ui.profile.ProfileActivity;
import app.belmeren.ui.settings.SettingsActivity;
import app.belmeren.ui.shop.StoreFragment;

public final class MainTabClickListener implements View.OnClickListener {
  public final int tabIndex;
  public final MainActivity activity;

  public MainTabClickListener(MainActivity activity, int tabIndex) {
    this.tabIndex = tabIndex;
    this.activity = activity;
  }

  @Override
	public final void onClick(View view) {
    MainActivity activity = this.activity;
    // Indices 0 to 2 swap the shown fragment for a new instance and highlight the tapped view.
    // Index 3 opens the profile screen, and any other value, including negatives, opens settings.
    // Neither activity launch changes the highlight.
    switch(this.tabIndex) {
      case 0:
        activity.showFragment(new StoreFragment());
        activity.highlightTab(view);
        break;
      case 1:
        activity.showFragment(new CoursesFragment());
        activity.highlightTab(view);
        break;
      case 2:
        activity.showFragment(new NewsFragment());
        activity.highlightTab(view);
        break;
      case 3:
        activity.startActivity(new Intent(activity, ProfileActivity.class));
        break;
      default:
        activity.startActivity(new Intent(activity, SettingsActivity.class));
        break;
    }
  }
}
