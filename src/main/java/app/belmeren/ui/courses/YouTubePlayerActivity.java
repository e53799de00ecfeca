/*
 * Shows the player layout. Because it extends AppCompatActivity rather than BaseActivity, it does
 * not apply the saved language itself.
 */
package app.belmeren.ui.courses;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.belmeren.R;

public class YouTubePlayerActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
    }
}
