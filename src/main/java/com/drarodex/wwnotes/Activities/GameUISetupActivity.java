/*
 * Edits four small integer settings, each shown as a radio group whose checked button's position
 * is the stored value. onCreate reads each key from the gameui preferences file and checks the
 * child at that position, defaulting to the first. Confirm writes the checked positions back under
 * the same keys, commits, and finishes with RESULT_OK so the caller can read them again. Cancel
 * and the up arrow finish without writing, which leaves the file as it was.
 */
package com.drarodex.wwnotes.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarodex.wwnotes.R;

/**
 * Seat layout settings: pattern, icon size, icon shape and direction, one radio group each. The
 * n-th button of a group stands for the value n; confirm saves them to the "gameui" file.
 */
public class GameUISetupActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The order of KEYS must match the order in which onCreate fills groups, since entry i of one
     * is paired with entry i of the other on both read and write.
     */
    private static final String[] KEYS = {"seatmode", "iconSize", "iconShape", "seatDirection"};
    private final RadioGroup[] groups = new RadioGroup[KEYS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_ui_setup);

        Toolbar toolbar = findViewById(R.id.gameui_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);            //设置返回按键可用
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_black_24dp);
        ((TextView) toolbar.findViewById(R.id.gameui_toolbarTextView)).setText("座位设置");

        groups[0] = findViewById(R.id.rg_seatmode);
        groups[1] = findViewById(R.id.rg_icon_size);
        groups[2] = findViewById(R.id.rg_icon_shape);
        groups[3] = findViewById(R.id.rg_seat_direction);
        SharedPreferences prefs = getSharedPreferences("com.drarodex.wwnotes.gameui", MODE_PRIVATE);
        for (int i = 0; i < KEYS.length; ++i) {
            // A missing key gives 0, so with no saved settings the first button of every group is
            // checked.
            groups[i].check(groups[i].getChildAt(prefs.getInt(KEYS[i], 0)).getId());
        }

        findViewById(R.id.btn_gameui_confirm).setOnClickListener(this);
        findViewById(R.id.btn_gameui_cancel).setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gameui_confirm:
                SharedPreferences.Editor editor = getSharedPreferences("com.drarodex.wwnotes.gameui", MODE_PRIVATE).edit();
                for (int i = 0; i < KEYS.length; ++i) {
                    // Stores the checked button's position among the group's children, the reverse
                    // of the lookup in onCreate: checking the third button saves 2.
                    editor.putInt(KEYS[i], groups[i].indexOfChild(groups[i].findViewById(groups[i].getCheckedRadioButtonId())));
                }
                // commit writes before finish, so a caller handling RESULT_OK reads the new
                // values.
                editor.commit();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_gameui_cancel:
                finish();
                break;
            default:
                break;
        }
    }
}
