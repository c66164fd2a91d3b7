/*
 * Plays a whole game screen under Robolectric to check the tools around the seats: the game
 * history dialog, the talk timers, the random seat picker wheel, holding to see roles, and the
 * restart and leave menu actions. Each test saves a fixed six-seat role setup to the settings,
 * then plays the first night through GameTable's static helpers until it reaches the screen it
 * needs. So every check rests on the same seating: wolves on seats 1 and 2, the seer on 4, a
 * villager on 5 killed in the night. Dialogs are found by fragment tag and must be showing, and
 * the main looper is drained after every click so posted work runs before the next assertion.
 */
package com.drarodex.wwnotes.Activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.drarodex.wwnotes.Common.LuckyPanView;
import com.drarodex.wwnotes.Common.TalkingTimer;
import com.drarodex.wwnotes.Fragments.EnterNight;
import com.drarodex.wwnotes.Fragments.PlayerTalking;
import com.drarodex.wwnotes.Fragments.WolfSetting;
import com.drarodex.wwnotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.drarodex.wwnotes.Activities.GameTable.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tools around the table: history, timers, random pick, hold to see roles, restart and leave. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xxhdpi")
public class TableToolsTest {

    /** 2 wolves, 3 villagers and a seer, no witch or hunter (as the role setup saves them). */
    private static void roles(int talktime) {
        saveRoles(2, 3, false, 1, "seer_count");
        // The talk time and the witch and hunter counts go into the same settings file the role
        // counts use. commit() writes synchronously, so the values are stored before start()
        // builds the game.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.drarodex.wwnotes.settings", 0)
                .edit().putInt("talktime", talktime).putInt("witch_count", 0).putInt("hunter_count", 0).commit();
    }

    /** Wolves 1 and 2 kill 5. */
    private static void wolvesKill5(MainActivity a) {
        // Each press confirms the current night step and moves to the next one, so the taps
        // between presses land on whichever step is then shown.
        press(a, R.id.btn_enter_night_confirm);
        tap(a, 1, 2);
        press(a, R.id.btn_wolf_setting_confirm);
        tap(a, 5);
        press(a, R.id.btn_wolf_kill_confirm);
    }

    /** Wolves 1, 2 kill 5, seer 4 checks 1; ends at dawn (EnterDay). */
    private static MainActivity toDawn(int talktime) {
        roles(talktime);
        MainActivity a = start();
        wolvesKill5(a);
        // Seat 4 is named seer before its target is picked, and the seerCheck dialog must be
        // confirmed before the game moves on to dawn.
        tap(a, 4);
        press(a, R.id.btn_seer_setting_confirm);
        tap(a, 1);
        press(a, R.id.btn_seer_check_confirm);
        dialogButton(a, "seerCheck", true);
        return a;
    }

    private static MainActivity toTalk(int talktime) {
        MainActivity a = toDawn(talktime);
        press(a, R.id.btn_enter_day_confirm);
        // Confirming dawn must land on PlayerTalking, because the talk-screen controls that later
        // tests use only exist there.
        assertTrue(step(a) instanceof PlayerTalking);
        return a;
    }

    private static void menu(MainActivity a, int id) {
        // performIdentifierAction returns false when no menu item has the id, so a missing entry
        // fails here. idle() then lets the dialog the item opens attach.
        assertTrue(((Toolbar) a.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static <T extends DialogFragment> T dialog(MainActivity a, String tag) {
        // The cast is unchecked, so the caller's type argument decides the class. A wrong type
        // only fails where the result is used as that type.
        @SuppressWarnings("unchecked") T d = (T) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        // A fragment that is still found by tag but whose dialog is hidden, as after dismiss,
        // fails here, so the checks only see dialogs that are on screen.
        assertTrue(tag, d.getDialog().isShowing());
        return d;
    }

    private static void dialogButton(MainActivity a, String tag, boolean ok) {
        // Every dialog driven this way is expected to use the shared one-button layout, which
        // holds both the OK and the cancel ids.
        dialog(a, tag).getDialog().findViewById(ok ? R.id.dlg_one_button_btn_ok : R.id.dlg_one_button_btn_cancel).performClick();
        idle();
    }

    private static void click(View v) {
        // performClick would still run the listener of a hidden view, so visibility is checked
        // first to allow only what a user could tap.
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        idle();
    }

    private static void advance(int ms) {
        // idleFor moves the paused main looper's clock forward and runs every message due in that
        // span. This is how timer ticks and animations fire in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The resource ids of a seat's picture layers, bottom first. */
    private static List<Integer> layers(MainActivity a, int seat) {
        // Seat image views use the id 100000 plus the zero-based seat index, so seat 1 is 100000.
        // The shadow gives each layer's source resource, so pictures are compared by drawable id.
        LayerDrawable d = (LayerDrawable) ((android.widget.ImageView) a.findViewById(100000 + seat - 1)).getDrawable();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < d.getNumberOfLayers(); i++)
            ids.add(((ShadowDrawable) Shadow.extract(d.getDrawable(i))).getCreatedFromResId());
        return ids;
    }

    @Test
    public void gameHistoryShowsSurvivorsByCampAndEveryEvent() {
        MainActivity a = toDawn(90);
        menu(a, R.id.btn_game_history);
        View v = dialog(a, "GameHistoryDialog").getView();
        assertEquals("游戏记录", text(v, R.id.tv_game_history_title));
        // Seat 5 is a villager in this setup, so after its death the summary counts 2 wolves, the
        // seer as the single god, and 3 − 1 = 2 villagers.
        assertEquals("剩余玩家： 2狼人，1神，2平民", text(v, R.id.tv_status_summary));
        ListView list = v.findViewById(R.id.history_list);
        ListAdapter adapter = list.getAdapter();
        String[] events = {"狼人杀害了5号玩家", "4号玩家(预言家）查验了1号玩家"};
        // Each row is built straight from the adapter with no convertView, so the rows are checked
        // without laying out the list. There is one row per night event, in the order they
        // happened.
        assertEquals(events.length, adapter.getCount());
        for (int i = 0; i < events.length; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals("1", text(row, R.id.tv_col1));
            assertEquals(events[i], text(row, R.id.tv_col2));
        }
    }

    // The timers read System.currentTimeMillis; instrumenting them puts that on Robolectric's clock.
    @Test
    @Config(instrumentedPackages = "com.drarodex.wwnotes.Common")
    public void talkTimersCountDownFromTheSetTimeAndStop() {
        // A talk time of 30 is saved before the game starts, and both ways of opening the timer
        // prefill it.
        MainActivity a = toTalk(30);
        press(a, R.id.btn_talking_timer);
        View v = dialog(a, "newTalkingTimer").getView();
        EditText seconds = v.findViewById(R.id.editTextMinute);
        assertEquals("30", seconds.getText().toString());
        assertEquals("00:00:30", text(v, R.id.textViewTime));
        seconds.setText("20");
        click(v.findViewById(R.id.imageViewStartStop));
        assertFalse(seconds.isEnabled());
        advance(5700); // ticks every 500 ms, the last one at 5.5 s
        // From 20 s, the last tick at 5.5 s leaves 14.5 s, which shows as 00:00:14, so fractions
        // of a second are dropped.
        assertEquals("00:00:14", text(v, R.id.textViewTime));
        click(v.findViewById(R.id.imageViewStartStop));
        assertTrue(seconds.isEnabled());
        // While stopped, no tick runs, so three more seconds leave the display unchanged. The
        // seconds field becomes editable again.
        advance(3000);
        assertEquals("00:00:14", text(v, R.id.textViewTime));
        click(v.findViewById(R.id.imageViewStartStop)); // closed while it runs
        dialog(a, "newTalkingTimer").dismiss();
        idle();

        // the control beside the table opens it too, with the talk time again, and its first tap starts it
        click(a.findViewById(R.id.ib_talking_timer));
        v = dialog(a, "newTalkingTimer").getView();
        seconds = v.findViewById(R.id.editTextMinute);
        assertEquals("30", seconds.getText().toString());
        click(v.findViewById(R.id.imageViewStartStop));
        assertFalse(seconds.isEnabled());
        advance(31000); // runs out by itself: the field takes a new time, which starts a new countdown
        assertTrue(seconds.isEnabled());
        seconds.setText("10");
        click(v.findViewById(R.id.imageViewStartStop));
        assertFalse(seconds.isEnabled());
        advance(2700); // the last tick at 2.5 s
        // 10 s minus the 2.5 s at the last tick leaves 7.5 s, shown as 00:00:07.
        assertEquals("00:00:07", text(v, R.id.textViewTime));
        dialog(a, "newTalkingTimer").dismiss();

        // the older dialog, which nothing in the app opens
        TalkingTimer old = new TalkingTimer();
        Bundle args = new Bundle();
        // maxTime is read in seconds here: 75 shows as 1:15.
        args.putLong("maxTime", 75);
        old.setArguments(args);
        old.show(a.getSupportFragmentManager(), "old");
        idle();
        v = old.getView();
        assertEquals("1:15", text(v, R.id.tv_timer_msg));
        TextView control = v.findViewById(R.id.btn_timer_control);
        assertEquals("开始", control.getText().toString());
        click(control);
        assertEquals("停止", control.getText().toString());
        advance(10700);
        assertEquals("1:05", text(v, R.id.tv_timer_msg));
        click(control);
        assertEquals("开始", control.getText().toString());
        advance(10000);
        assertEquals("1:05", text(v, R.id.tv_timer_msg));
        click(control); // runs out by itself and stops at 0:00
        // 80 s is more than the 65 s left, so the countdown reaches zero and the control goes back
        // to its start label.
        advance(80000);
        assertEquals("0:00", text(v, R.id.tv_timer_msg));
        assertEquals("开始", control.getText().toString());
        click(control); // closed while it runs: its time stands still
        advance(2700);
        old.dismiss();
        idle();
        advance(3000);
        // After running out, a new start counts down from the full 75 s again, so 2.7 s in it
        // reads 1:13. The three seconds after dismissal leave that reading in place.
        assertEquals("1:13", text(v, R.id.tv_timer_msg));
    }

    /** Draws the wheel on a legacy canvas; returns its slice arcs and names. */
    private static ShadowLegacyCanvas drawWheel(LuckyPanView wheel) {
        // The bitmap matches the wheel's laid-out size. The legacy canvas shadow records each arc
        // and text drawn, not pixels, and those records are what the test reads.
        Canvas c = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        wheel.draw(c);
        return Shadow.extract(c);
    }

    @Test
    public void randomPickSpinsAndStopsOnALivingSeat() {
        MainActivity a = toTalk(90);
        // the talk controls' menu fans out with labels, a second tap folds it
        View more = a.findViewById(R.id.ib_more);
        int[] labels = {R.id.tv_more, R.id.tv_role_check, R.id.tv_talking_timer, R.id.tv_user_picker};
        // The labels start hidden. After a tap and a second of animation they all show, and the
        // three controls stack upward with the picker highest, meaning its translationY is the
        // most negative.
        for (int id : labels) assertEquals(View.GONE, a.findViewById(id).getVisibility());
        click(more);
        advance(1000);
        for (int id : labels) assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        assertTrue(a.findViewById(R.id.relativeLayout_user_picker).getTranslationY() < a.findViewById(R.id.relativeLayout_talking_timer).getTranslationY());
        assertTrue(a.findViewById(R.id.relativeLayout_talking_timer).getTranslationY() < a.findViewById(R.id.relativeLayout_role_check).getTranslationY());
        assertTrue(a.findViewById(R.id.relativeLayout_role_check).getTranslationY() < 0);
        click(a.findViewById(R.id.ib_user_picker));
        View v = dialog(a, "PlayerPicker").getView();
        LuckyPanView wheel = v.findViewById(R.id.id_luckypan);
        ShadowLegacyCanvas drawn = drawWheel(wheel);
        // There are five arcs and five names because seat 5 died in the night, so only the living
        // seats 1–4 and 6 get slices.
        int n = drawn.getArcPaintHistoryCount();
        assertEquals(5, n);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) names.add(drawn.getDrawnTextEvent(i).text);
        assertEquals(Arrays.asList("1", "2", "3", "4", "6"), names);

        View start = v.findViewById(R.id.id_start_btn);
        // The first tap starts the spin and the second asks it to end. A third tap while the wheel
        // slows leaves both flags as they were, so the spin does not restart.
        click(start);
        assertTrue(wheel.isStart());
        assertFalse(wheel.isShouldEnd());
        advance(500);
        click(start);
        assertTrue(wheel.isShouldEnd());
        click(start);
        assertTrue(wheel.isStart());
        assertTrue(wheel.isShouldEnd());
        // Four seconds is long enough for the slowdown to finish and clear isStart.
        advance(4000);
        assertFalse(wheel.isStart());
        drawn = drawWheel(wheel);
        float sweep = 360f / n;
        // The pointer sits at 270°, the top of the wheel, since canvas angles run clockwise from
        // three o'clock. The first slice's start angle is subtracted and the result folded into
        // 0–360, then divided by 72° per slice. For example, a start of 90° gives 180 / 72 = 2.5,
        // which is the middle of slice 2.
        float under = ((270 - drawn.getDrawnArc(0).startAngle) % 360 + 360) % 360 / sweep;
        int slice = (int) under;
        // The 0.3–0.7 window requires the wheel to settle near a slice centre rather than on a
        // border. The text drawn at the same index as that arc must be one of the living seats.
        assertTrue("pointer near the slice's middle: " + under, under - slice > 0.3 && under - slice < 0.7);
        assertTrue(names.contains(drawn.getDrawnTextEvent(slice).text));
        dialog(a, "PlayerPicker").dismiss();
        idle();

        // A second tap on the menu folds it: the labels hide and every translation returns to 0.
        click(more);
        advance(1000);
        for (int id : labels) assertEquals(View.GONE, a.findViewById(id).getVisibility());
        assertEquals(0f, a.findViewById(R.id.relativeLayout_user_picker).getTranslationY(), 0.01);

        // the talk screen's button opens the same wheel
        press(a, R.id.btn_player_picker);
        assertNotNull(dialog(a, "PlayerPicker"));
    }

    private static void hold(View v, MainActivity a, List<Integer> seat1Roles, List<Integer> seat5Roles) {
        // Seat 1 first shows only its photo layer. A long press swaps every seat's picture for its
        // role, and a killed seat keeps its death layer. A bare ACTION_UP touch ends the hold and
        // brings the photos back, with seat 5 keeping the death layer over its photo.
        List<Integer> photo = Arrays.asList(R.drawable.wenwen);
        assertEquals(photo, layers(a, 1));
        v.performLongClick();
        assertEquals(seat1Roles, layers(a, 1));
        assertEquals(Arrays.asList(R.drawable.seer), layers(a, 4));
        assertEquals(seat5Roles, layers(a, 5));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(photo, layers(a, 1));
        assertEquals(Arrays.asList(R.drawable.wenwen, R.drawable.death), layers(a, 5));
    }

    @Test
    public void holdingShowsRolesAndReleaseShowsPhotos() {
        // The hold is checked twice: from the dawn step's own button, and after dawn is confirmed,
        // from the control beside the table.
        MainActivity a = toDawn(90);
        List<Integer> wolf = Arrays.asList(R.drawable.wolf);
        List<Integer> deadVillager = Arrays.asList(R.drawable.villagers, R.drawable.death);
        hold(step(a).getView().findViewById(R.id.btn_hold_role_check), a, wolf, deadVillager);
        press(a, R.id.btn_enter_day_confirm);
        hold(a.findViewById(R.id.ib_role_check), a, wolf, deadVillager);
    }

    @Test
    public void restartBeginsAFreshGameAndLeaveAsksFirst() {
        roles(90);
        // The controller is kept so that c.get() returns the activity in place after the restart
        // recreates it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity a = c.get();
        wolvesKill5(a);
        // One history entry is expected: the wolves' kill.
        assertEquals(1, a.getGameHistory().size());

        menu(a, R.id.btn_game_restart);
        assertEquals("重新游戏", text(dialog(a, "gameRestart").getView(), R.id.dlg_one_button_tv_title));
        dialogButton(a, "gameRestart", true);
        // A different activity object, the EnterNight step, the first night's title and an empty
        // history together show that the game began again from scratch.
        MainActivity b = c.get();
        assertNotSame(a, b);
        assertTrue(step(b) instanceof EnterNight);
        assertEquals("第1天晚上", text(b.findViewById(R.id.my_toolbar), R.id.toolbarTextView));
        assertTrue(b.getGameHistory().isEmpty());
        // The new game still plays: confirming night reaches the wolf setting step.
        press(b, R.id.btn_enter_night_confirm);
        assertTrue(step(b) instanceof WolfSetting);

        menu(b, R.id.btn_end_game);
        // Cancelling the leave dialog removes it and leaves both the activity and the current step
        // untouched.
        dialogButton(b, "gameOver", false);
        assertNull(b.getSupportFragmentManager().findFragmentByTag("gameOver"));
        assertFalse(b.isFinishing());
        assertTrue(step(b) instanceof WolfSetting);
        Toolbar bar = b.findViewById(R.id.my_toolbar);
        // The toolbar's own button has no id to look up here, so every ImageButton child is
        // clicked. It must open the same gameOver dialog, whose OK finishes the activity.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        idle();
        dialogButton(b, "gameOver", true);
        assertTrue(b.isFinishing());
    }
}
