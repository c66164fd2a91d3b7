/*
 * Acts as a hub that sends each of four buttons to its own screen with a plain startActivity call.
 * Nothing is passed along and no result comes back, so each started screen reads what it needs
 * itself.
 */
package com.drarodex.wwnotes.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarodex.wwnotes.R;

/**
 * The app's entry screen: one button each for role setup, player setup, the game info page and a
 * new game.
 */
public class LauncherActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        Toolbar toolbar = findViewById(R.id.launcher_toolbar);
        setSupportActionBar(toolbar);
        // Only the title is hidden here; unlike the setup screens, no up arrow is enabled.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.launcher_toolbarTextView)).setText(getString(R.string.app_name));

        findViewById(R.id.btn_launcher_roles).setOnClickListener(this);
        findViewById(R.id.btn_launcher_players).setOnClickListener(this);
        findViewById(R.id.btn_launcher_info).setOnClickListener(this);
        findViewById(R.id.btn_launcher_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id maps to one destination, and any other view id is ignored.
        switch (v.getId()) {
            case R.id.btn_launcher_roles:
                startActivity(new Intent(this, GameRolesSetupActivity.class));
                break;
            case R.id.btn_launcher_players:
                startActivity(new Intent(this, GamePlayersActivity.class));
                break;
            case R.id.btn_launcher_info:
                startActivity(new Intent(this, GameInfoActivity.class));
                break;
            case R.id.btn_launcher_start:
                startActivity(new Intent(this, MainActivity.class));
                break;
            default:
                break;
        }
    }
}
