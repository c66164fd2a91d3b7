/*
 * Shows the app's about text, parsed from an HTML string resource, under a toolbar whose back
 * arrow closes the screen.
 */
package com.drarodex.wwnotes.Activities;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarodex.wwnotes.R;

public class GameInfoActivity extends AppCompatActivity {

    private Spanned gameInfoText;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_info);

        Toolbar gameinfoToolbar = (Toolbar) findViewById(R.id.gameinfo_toolbar);
        setSupportActionBar(gameinfoToolbar);
        // Only the custom toolbar layout is shown, so the default title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        gameinfoToolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_black_24dp);

        TextView aboutText = (TextView) findViewById(R.id.about_text_view);
        // Uses the one-argument fromHtml, which is deprecated on newer APIs; the annotation above
        // silences that warning.
        gameInfoText = Html.fromHtml(getString(R.string.about_text));
        aboutText.setText(gameInfoText);
    }

    @Override
    public boolean onSupportNavigateUp() {

        //If you want to have back button function, you can use finish() too.
        onBackPressed();
        // Returning true tells the framework that the up action was handled.
        return true;
    }
}
