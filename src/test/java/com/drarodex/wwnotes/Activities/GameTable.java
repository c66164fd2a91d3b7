/*
 * Saves the role settings and drives a freshly built MainActivity in Robolectric. Every tap or
 * press runs the main looper afterwards, so the next step screen is already in place when step or
 * prompt reads it. Seats are found by generated view ids, and buttons are looked up only inside
 * the fragment now in fragment_container.
 */
package com.drarodex.wwnotes.Activities;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarodex.wwnotes.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives MainActivity as the moderator does: role settings saved as GameRolesSetupActivity saves
 * them, then taps on the seats and on the step screens' buttons.
 */
final class GameTable {
    private GameTable() {}

    /** Saves the role settings as GameRolesSetupActivity does; specials are the roles in play, e.g. "seer_count". */
    static void saveRoles(int wolves, int villagers, boolean sheriff, int rescueMode, String... specials) {
        // Clearing first means nothing from an earlier call or test survives in the settings file.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.drarodex.wwnotes.settings", 0).edit().clear();
        // The total is taken before the white wolf adjustment below, so the white wolf counts
        // inside the given wolves: saveRoles(3, 3, true, 1, "white_wolf_count", "seer_count")
        // saves total 8 and wolves_count 2.
        int total = wolves + villagers + specials.length;
        for (String role : new String[]{"wolf_beauty", "white_wolf", "nightmare", "seer", "witch", "hunter",
                "savior", "thief", "idiot", "succubus", "cupid"})
            editor.putInt(role + "_count", 0);
        for (String special : specials) {
            editor.putInt(special, 1);
            if (special.equals("white_wolf_count")) wolves--;
        }
        editor.putInt("wolves_count", wolves).putInt("villagers_count", villagers)
                .putInt("total_player_count", total).putBoolean("bSheriff", sheriff)
                .putInt("rescue_mode", rescueMode).commit();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the seats, 1-based as the screen labels them. */
    static void tap(MainActivity activity, int... seats) {
        for (int seat : seats)
            activity.findViewById(100000 + seat - 1).performClick();
        // One idle after all the taps lets the screen settle once before the caller checks it.
        idle();
    }

    /** Taps a button of the step screen shown now. */
    static void press(MainActivity activity, int id) {
        View button = step(activity).getView().findViewById(id);
        // Fails with the current fragment's class name, so a test pressing on the wrong step says
        // which screen was showing.
        if (button == null) throw new AssertionError("no such button on " + step(activity).getClass().getSimpleName());
        button.performClick();
        idle();
    }

    static Fragment step(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String prompt(MainActivity activity) {
        return ((TextView) step(activity).getView().findViewById(R.id.tv_step_prompt)).getText().toString();
    }
}
