/*
 * Drives MainActivity under Robolectric through whole games by tapping seats and pressing step
 * buttons, then checks the step shown, its prompt, the visible buttons, toasts, dialogs and the
 * history log. Each test saves a role set with saveRoles, starts the activity, and calls go once
 * per step in the exact order the asserted prompts show, so one missing or extra call shifts every
 * later step. State is read back through the activity's getters, the fragment manager by dialog
 * tag, and reflection for MainActivity's static survive map and playerContainer.
 */
package com.drarodex.wwnotes.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodex.wwnotes.Common.CircleImageView;
import com.drarodex.wwnotes.Common.SeatList;
import com.drarodex.wwnotes.Common.myAlertDialog;
import com.drarodex.wwnotes.Common.player;
import com.drarodex.wwnotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.drarodex.wwnotes.Activities.GameTable.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game table, its night and day steps to game over, and the rules MainActivity runs them by. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xxhdpi")
public class GameFlowTest {

    /** Taps the seats, presses the button, and tells the step then shown with its prompt. */
    private static String go(MainActivity a, int button, int... seats) {
        // Seats are tapped before the press, so a step that reads its selection on confirm sees
        // them; the string returned names the step shown afterwards, e.g.
        // "EnterNight:天黑请闭眼，点击确定开始夜晚".
        tap(a, seats);
        press(a, button);
        return step(a).getClass().getSimpleName() + ":" + prompt(a);
    }

    /** Presses a button that must be refused: the step stays and its toast is told. */
    private static String refused(MainActivity a, int button, int... seats) {
        // Captured before the press so the assertion proves a refused press leaves both the step
        // and its prompt unchanged.
        String before = step(a).getClass().getSimpleName() + ":" + prompt(a);
        // Reset first so a toast from an earlier step can never be returned as this refusal's
        // text.
        ShadowToast.reset();
        assertEquals(before, go(a, button, seats));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a seat that must be refused and tells the toast. */
    private static String refusedTap(MainActivity a, int seat) {
        // Unlike refused, the step is not compared; only the toast raised by the tap is returned.
        ShadowToast.reset();
        tap(a, seat);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the step screen's buttons that show, as "确定 不使用". */
    private static String buttons(MainActivity a) {
        // Every child of ll_step_buttons is cast to TextView and hidden ones are skipped, so the
        // text follows the layout's child order, e.g. "确定 不使用" for the rescue's confirm and
        // decline.
        ViewGroup row = step(a).getView().findViewById(R.id.ll_step_buttons);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i).getVisibility() == View.VISIBLE)
                sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.getChildAt(i)).getText());
        return sb.toString();
    }

    private static myAlertDialog dialog(MainActivity a, String tag) {
        // findFragmentByTag returns null while no dialog with that tag is shown, which the
        // assertNull checks before a win rely on.
        return (myAlertDialog) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String message(MainActivity a, String tag) {
        // The dialog with this tag must already be shown, otherwise dialog returns null and this
        // read fails.
        return ((TextView) dialog(a, tag).getDialog().findViewById(R.id.dlg_one_button_tv_message)).getText().toString();
    }

    private static String history(MainActivity a) {
        StringBuilder sb = new StringBuilder();
        // Each entry becomes "time:content" on its own line; the time prints as the day, e.g.
        // "1:狼人杀害了9号玩家".
        for (HashMap<String, String> item : a.getGameHistory())
            sb.append(item.get("time")).append(':').append(item.get("content")).append('\n');
        return sb.toString();
    }

    private static player seat(MainActivity a, int seat) {
        // Seats are counted from 1 on the board and in prompts, the list from 0: seat 1 is index
        // 0.
        return a.getGamePlayers().get(seat - 1);
    }

    private static Object field(Object owner, String name) throws Exception {
        // A Class owner reads a static field with a null receiver; any other owner reads an
        // instance field declared on its own runtime class, since getDeclaredField does not search
        // superclasses.
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    private static boolean talkControlsShown(MainActivity a) {
        // True only when all four day controls show; the tests expect them hidden during the
        // hunter's shot and at night, and shown while players talk.
        return a.findViewById(R.id.relativeLayout_more).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.relativeLayout_role_check).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.relativeLayout_talking_timer).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.relativeLayout_user_picker).getVisibility() == View.VISIBLE;
    }

    /**
     * Night 1 of an 8-seat game: wolves 1 and 2, villagers 3 and 4, seat 5 the cupid (when lovers
     * are given) or the idiot, seer 6 checking seat 1, witch 7 (poisoning when poisoned > 0),
     * hunter 8.
     */
    private static void nightOne(MainActivity a, int killed, int poisoned, int... lovers) {
        // Seat 5 is the cupid or the idiot by role set; the cupid's three steps come before the
        // wolves, and the idiot step comes last and only when no lovers are given. The rescue is
        // always declined, so the killed seat stays dead.
        go(a, R.id.btn_enter_night_confirm);
        if (lovers.length > 0) {
            // The cupid sits at 5, and the two lover seats given, e.g. 3 and 6, are tapped on the
            // pair step.
            go(a, R.id.btn_cupid_setting_confirm, 5);
            go(a, R.id.btn_cupid_pair_confirm, lovers);
            go(a, R.id.btn_lover_confirm);
        }
        go(a, R.id.btn_wolf_setting_confirm, 1, 2);
        go(a, R.id.btn_wolf_kill_confirm, killed);
        go(a, R.id.btn_witch_setting_confirm, 7);
        go(a, R.id.btn_witch_rescue_cancel);
        // A positive seat is poisoned; zero or less declines the poison.
        if (poisoned > 0) go(a, R.id.btn_witch_poise_confirm, poisoned);
        else go(a, R.id.btn_witch_poise_cancel);
        go(a, R.id.btn_seer_setting_confirm, 6);
        go(a, R.id.btn_seer_check_confirm, 1);
        go(a, R.id.btn_hunter_setting_confirm, 8);
        go(a, R.id.btn_hunter_shootmsg_confirm);
        if (lovers.length == 0) go(a, R.id.btn_idiot_setting_confirm, 5);
    }

    /** A later night of a game with wolves, witch, seer and hunter: only the kill; tells the dawn. */
    private static String laterNight(MainActivity a, int killed) {
        // Roles were set on night one, so the night opens straight on the wolves' kill; the seer's
        // check and the hunter's message are skipped, and callers expect the string returned to be
        // the EnterDay dawn.
        go(a, R.id.btn_enter_night_confirm);
        go(a, R.id.btn_wolf_kill_confirm, killed);
        go(a, R.id.btn_witch_rescue_cancel);
        go(a, R.id.btn_witch_poise_cancel);
        go(a, R.id.btn_seer_check_skip_id);
        return go(a, R.id.btn_hunter_shootmsg_skip_id);
    }

    @Test
    public void gameTablePlotsOneSeatEachFromTheSeatList() throws Exception {
        // A 7×5 PNG gives a picture whose size tells it apart from the default one.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ann.png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Two saved players: Ann's icon file exists, Bob's path with ".gone" appended does not,
        // and seats 3 to 6 have no saved entry.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.drarodex.wwnotes.playersingame", 0).edit()
                .putInt("size", 2).putString("name_0", "Ann").putString("icon_0", photo.getPath())
                .putString("name_1", "Bob").putString("icon_1", photo.getPath() + ".gone").commit();
        saveRoles(2, 2, false, 1, "seer_count", "witch_count");
        MainActivity a = start();

        ViewGroup board = a.findViewById(R.id.player_container);
        // Six seats for this role set, one view each in the container.
        assertEquals(6, board.getChildCount());
        // Expected positions come from a SeatList built with the board's own size, so seat i must
        // sit at seats.get(i) within half a pixel and inside the board.
        List<Point> seats = new SeatList(6, 0, board.getWidth(), board.getHeight(), 150).getSeats();
        for (int i = 0; i < 6; i++) {
            CircleImageView seat = (CircleImageView) board.getChildAt(i);
            // Ids run from 100000 by seat index: seat 1 is 100000.
            assertEquals(100000 + i, seat.getId());
            assertEquals(seats.get(i).x, seat.getX(), 0.5);
            assertEquals(seats.get(i).y, seat.getY(), 0.5);
            assertTrue(seat.getX() >= 0 && seat.getX() + seat.getLayoutParams().width <= board.getWidth());
            assertTrue(seat.getY() >= 0 && seat.getY() + seat.getLayoutParams().height <= board.getHeight());
            // The text field holds "seat:name", and a seat with no saved name shows 玩家 and its
            // number, e.g. "3:玩家3".
            assertEquals((i + 1) + ":" + (i == 0 ? "Ann" : i == 1 ? "Bob" : "玩家" + (i + 1)), field(seat, "text"));
            // The photo from the icon file where it exists, the default picture elsewhere.
            BitmapDrawable face = (BitmapDrawable) ((LayerDrawable) seat.getDrawable()).getDrawable(0);
            assertEquals(i == 0, face.getBitmap().getWidth() == 7 && face.getBitmap().getHeight() == 5);
        }
    }

    @Test
    public void nightStepsSetRolesOnNightOneThenOnlyActions() {
        saveRoles(3, 1, true, 1, "thief_count", "cupid_count", "nightmare_count", "white_wolf_count",
                "witch_count", "seer_count", "hunter_count", "savior_count", "idiot_count");
        // The toolbar shows the first night before any step is pressed.
        MainActivity a = start();
        assertEquals("第1天晚上", ((TextView) a.findViewById(R.id.toolbarTextView)).getText().toString());
        assertEquals("ThiefSetting:盗贼请睁眼，请点击盗贼的座位，然后点击确定", go(a, R.id.btn_enter_night_confirm));
        // Confirm with no seat tapped is refused with a toast and the thief step stays.
        assertEquals("请选择盗贼", refused(a, R.id.btn_thief_setting_confirm));
        assertEquals("CupidSetting:盗贼请闭眼，丘比特请睁眼，请点击丘比特的座位，然后点击确定",
                go(a, R.id.btn_thief_setting_confirm, 13));
        assertEquals("LoversSetting:丘比特请选择两名情侣：请点击两位情侣的座位，然后点击确定",
                go(a, R.id.btn_cupid_setting_confirm, 5));
        // Only seat 1 is tapped, so the pair is refused, yet seat 1 stays selected: tapping 11
        // next makes the lovers 1 and 11, as the roles line below shows with wolf+lover and
        // villager+lover.
        assertEquals("情侣数量设置不正确", refused(a, R.id.btn_cupid_pair_confirm, 1));
        assertEquals("LoversConfirm:丘比特请闭眼，情侣请睁眼，互相确认身份，然后点击确定",
                go(a, R.id.btn_cupid_pair_confirm, 11));
        assertEquals("NightmareSetting:情侣请闭眼，梦魇请睁眼，请点击梦魇的座位，然后点击确定", go(a, R.id.btn_lover_confirm));
        assertEquals("NightmareScare:第1晚：请点击要恐吓的玩家的座位，然后点击确定，或点击不使用",
                go(a, R.id.btn_nightmare_setting_confirm, 4));
        assertEquals("请选择恐吓的玩家", refused(a, R.id.btn_nightmare_scare_confirm));
        // Seat 8 is scared; the hunter step below finds him scared.
        assertEquals("WolfSetting:第1晚：狼人请睁眼，请点击狼人的座位，然后点击确定", go(a, R.id.btn_nightmare_scare_confirm, 8));
        assertEquals("狼人数量设置不正确", refused(a, R.id.btn_wolf_setting_confirm));
        // After an empty refused press, wolves 1, 2 and 3 are marked.
        assertEquals("WhitewolfSetting:白狼王请示意身份：请点击白狼王的座位（须为狼人），然后点击确定",
                go(a, R.id.btn_wolf_setting_confirm, 1, 2, 3));
        // The white wolf goes only over a wolf: the tap on the cupid (5) changes nothing.
        // The nightmare, a wolf, stays awake for the kill: no close-eyes prompt for her.
        assertEquals("WolvesKill:第1晚：狼人请睁眼，请点击要杀的玩家的座位，然后点击确定，或点击空刀",
                go(a, R.id.btn_whitewolf_setting_confirm, 5, 3));
        assertEquals("请选择要杀得玩家", refused(a, R.id.btn_wolf_kill_confirm));
        // Seat 9 is killed after an empty refused press.
        assertEquals("WitchSetting:第1晚：狼人请闭眼，女巫请睁眼，请点击女巫的座位，然后点击确定", go(a, R.id.btn_wolf_kill_confirm, 9));
        // With the witch at 6, the rescue prompt names the killed seat 9.
        assertEquals("WitchRescue:第1晚：今晚被杀的是9号玩家，要使用解药吗？救人请点击确定，否则点击不使用",
                go(a, R.id.btn_witch_setting_confirm, 6));
        // Rescued tonight, so the poison prompt takes its rescued branch and skip alone leads on.
        assertEquals("WitchPoise:女巫今晚已使用解药，不能再使用毒药，请点击跳过", go(a, R.id.btn_witch_rescue_confirm));
        assertEquals("SeerSetting:第1晚：女巫请闭眼，预言家请睁眼，请点击预言家的座位，然后点击确定", go(a, R.id.btn_witch_poise_skip_id));
        assertEquals("SeerCheck:第1晚：请点击要查验的玩家的座位，然后点击确定", go(a, R.id.btn_seer_setting_confirm, 7));
        assertEquals("请选择要查验的玩家", refused(a, R.id.btn_seer_check_confirm));
        assertEquals("HunterSetting:第1晚：预言家请闭眼，猎人请睁眼，请点击猎人的座位，然后点击确定", go(a, R.id.btn_seer_check_confirm, 1));
        // Seat 1 is a wolf, so the seer's dialog reports a bad player.
        assertEquals("你查验的玩家身份是: \n坏人", message(a, "seerCheck"));
        // The hunter was scared tonight, so he may not shoot.
        assertEquals("HunterShootMsg:第1晚：猎人今晚不可以开枪，请点击确定", go(a, R.id.btn_hunter_setting_confirm, 8));
        assertEquals("SaviorSetting:第1晚：猎人请闭眼，守卫请睁眼，请点击守卫的座位，然后点击确定", go(a, R.id.btn_hunter_shootmsg_confirm));
        // The savior at 9 protects 12 after an empty refused press.
        assertEquals("SaviorProtect:第1晚：请点击要守护的玩家的座位，然后点击确定，或点击不使用", go(a, R.id.btn_savior_setting_confirm, 9));
        assertEquals("请选择要守护的玩家", refused(a, R.id.btn_savior_protect_confirm));
        assertEquals("IdiotSetting:第1晚：守卫请闭眼，白痴请睁眼，请点击白痴的座位，然后点击确定", go(a, R.id.btn_savior_protect_confirm, 12));
        // The idiot at 10 is the last night step; the sheriff vote follows.
        assertEquals("SheriffVote:竞选警长：请点击当选警长的玩家的座位，然后点击确定；平票请点击平票，有狼人自爆请点击自爆",
                go(a, R.id.btn_idiot_setting_confirm, 10));
        assertEquals("请选择当选警长的玩家", refused(a, R.id.btn_sheriff_vote_confirm));
        // Seat 9 was killed and rescued, so the dawn reports a peaceful night.
        assertEquals("EnterDay:天亮了，第1晚是平安夜。点击确定继续，有狼人自爆请点击自爆",
                go(a, R.id.btn_sheriff_vote_confirm, 10));

        // Lover and sheriff marks are appended to each role in seat order; the thief's seat 13
        // ends as a villager.
        StringBuilder roles = new StringBuilder();
        for (player p : a.getGamePlayers())
            roles.append(p.getPlayerRole()).append(p.getPlayerLoverStatus() ? "+lover" : "")
                    .append(p.getPlayerSheriffStatus() ? "+sheriff" : "").append(' ');
        assertEquals("wolf+lover wolf white_wolf nightmare cupid witch seer hunter savior idiot+sheriff "
                + "villager+lover villager villager ", roles.toString());
        // Only actions are logged: setting steps and refused presses leave no entry.
        assertEquals("1:4号玩家(梦魇）恐吓了8号玩家\n1:狼人杀害了9号玩家\n1:6号玩家(女巫）解救了9号玩家\n"
                + "1:7号玩家(预言家）查验了1号玩家\n1:8号玩家(猎人)不可以开枪\n1:9号玩家(守卫）守护了12号玩家\n"
                + "1:10号玩家当选警长\n", history(a));

        // A later night: the action steps only, each opened after the close-eyes prompt of the step before.
        go(a, R.id.btn_enter_day_confirm);
        // Voting out seat 13 ends day 1 and opens night 2.
        go(a, R.id.btn_player_talking_end);
        assertEquals("EnterNight:天黑请闭眼，点击确定开始夜晚", go(a, R.id.btn_player_vote_confirm, 13));
        // On night 2 the setting steps are gone and the nightmare's scare comes first, with her
        // own open-eyes prompt.
        assertEquals("NightmareScare:第2晚：梦魇请睁眼，请点击要恐吓的玩家的座位，然后点击确定，或点击不使用",
                go(a, R.id.btn_enter_night_confirm));
        // Seat 8 was scared on night 1, so tapping him again is refused with a toast.
        assertEquals("梦魇不能连续两晚恐吓同一个人", refusedTap(a, 8));
        assertEquals("WolvesKill:第2晚：狼人请睁眼，请点击要杀的玩家的座位，然后点击确定，或点击空刀",
                go(a, R.id.btn_nightmare_scare_confirm, 12));
        // The empty kill still gets the used-up message because WitchRescue checks the antidote
        // before the killed seat.
        assertEquals("WitchRescue:第2晚：狼人请闭眼，女巫请睁眼，女巫的解药已用完，请点击跳过", go(a, R.id.btn_wolf_kill_cancel));
        // Confirming a rescue with no kill is refused.
        assertEquals("无人死亡，女巫不能使用解药", refused(a, R.id.btn_witch_rescue_confirm));
        assertEquals("WitchPoise:女巫要使用毒药吗？请点击要毒的玩家的座位，然后点击确定，或点击不使用",
                go(a, R.id.btn_witch_rescue_skip_id));
        assertEquals("请选择要下毒的玩家", refused(a, R.id.btn_witch_poise_confirm));
        // Wolf 2 is poisoned after an empty refused press.
        assertEquals("SeerCheck:第2晚：女巫请闭眼，预言家请睁眼，请点击要查验的玩家的座位，然后点击确定",
                go(a, R.id.btn_witch_poise_confirm, 2));
        // The scare moved to 12, so tonight the hunter may shoot.
        assertEquals("HunterShootMsg:第2晚：预言家请闭眼，猎人请睁眼，猎人今晚可以开枪，请点击确定", go(a, R.id.btn_seer_check_confirm, 5));
        assertEquals("你查验的玩家身份是: \n好人", message(a, "seerCheck"));
        assertEquals("SaviorProtect:第2晚：猎人请闭眼，守卫请睁眼，请点击要守护的玩家的座位，然后点击确定，或点击不使用",
                go(a, R.id.btn_hunter_shootmsg_confirm));
        // Seat 12 was protected last night, so a second night is refused; 9 is protected instead.
        assertEquals("守卫不能连续两晚守护同一个人", refusedTap(a, 12));
        // No kill was made, so only the poisoned 2 dies.
        assertEquals("EnterDay:天亮了，第2晚死亡的是2号玩家。点击确定继续，有狼人自爆请点击自爆",
                go(a, R.id.btn_savior_protect_confirm, 9));
        assertTrue(history(a).endsWith("2:4号玩家(梦魇）恐吓了12号玩家\n2:6号玩家(女巫）毒害了2号玩家\n"
                + "2:7号玩家(预言家）查验了5号玩家\n2:8号玩家(猎人)可以开枪\n2:9号玩家(守卫）守护了9号玩家\n"));
    }

    @Test
    public void withNoSavedRulesTheWitchMayNotSaveHerself() {
        // Seat 4 is both the killed player and the witch; after her rescue confirm the history
        // holds the kill but no rescue entry.
        MainActivity a = start(); // 3 wolves, 3 villagers, seer, witch and hunter by default
        go(a, R.id.btn_enter_night_confirm);
        go(a, R.id.btn_wolf_setting_confirm, 1, 2, 3);
        go(a, R.id.btn_wolf_kill_confirm, 4);
        go(a, R.id.btn_witch_setting_confirm, 4);
        go(a, R.id.btn_witch_rescue_confirm);
        assertEquals("1:狼人杀害了4号玩家\n", history(a));
    }

    @Test
    public void dayStepsRunToTheGoodSideWinningAndLeaving() {
        // wolves 1 and 2, white wolf 3, witch 4, seer 5, hunter 6, idiot 7, villagers 8 and 9
        saveRoles(3, 1, true, 1, "white_wolf_count", "witch_count", "seer_count", "hunter_count", "idiot_count");
        MainActivity a = start();
        go(a, R.id.btn_enter_night_confirm);
        go(a, R.id.btn_wolf_setting_confirm, 1, 2, 3);
        go(a, R.id.btn_whitewolf_setting_confirm, 3);
        // The wolves kill the hunter at 6, so the day opens with his shot.
        go(a, R.id.btn_wolf_kill_confirm, 6);
        go(a, R.id.btn_witch_setting_confirm, 4);
        go(a, R.id.btn_witch_rescue_cancel);
        go(a, R.id.btn_witch_poise_cancel);
        go(a, R.id.btn_seer_setting_confirm, 5);
        go(a, R.id.btn_seer_check_confirm, 1);
        go(a, R.id.btn_hunter_setting_confirm, 6);
        go(a, R.id.btn_hunter_shootmsg_confirm);
        go(a, R.id.btn_idiot_setting_confirm, 7);
        // Seat 5 wins the sheriff vote, and the dawn reports the hunter's death.
        assertEquals("EnterDay:天亮了，第1晚死亡的是6号玩家。点击确定继续，有狼人自爆请点击自爆",
                go(a, R.id.btn_sheriff_vote_confirm, 5));
        // After the dawn the toolbar counts day 2.
        assertEquals("第2天白天", ((TextView) a.findViewById(R.id.toolbarTextView)).getText().toString());

        // The killed hunter shoots, then the day talk and a vote tied twice lead to the next night.
        assertTrue(go(a, R.id.btn_enter_day_confirm).startsWith("HunterShoot:猎人发动技能"));
        // The shot needs a target; the talk controls stay hidden until PlayerTalking shows.
        assertEquals("请选择带走的玩家", refused(a, R.id.btn_hunter_shoot_confirm));
        assertFalse(talkControlsShown(a));
        assertTrue(go(a, R.id.btn_hunter_shoot_confirm, 1).startsWith("PlayerTalking:请玩家依次发言"));
        assertTrue(talkControlsShown(a));
        assertTrue(go(a, R.id.btn_player_talking_end).startsWith("PlayerVote:放逐投票"));
        // Two tied votes end the day with nobody voted out.
        assertTrue(go(a, R.id.btn_player_vote_even).startsWith("PlayerVote2:平票玩家再次投票"));
        assertTrue(go(a, R.id.btn_player_vote2_even).startsWith("EnterNight:"));
        assertFalse(talkControlsShown(a));
        assertEquals("第2天晚上", ((TextView) a.findViewById(R.id.toolbarTextView)).getText().toString());
        // Seat 1 is out by the hunter's shot.
        assertFalse(seat(a, 1).getPlayerFinalStatus());

        // The killed sheriff passes the badge; the idiot is voted but stays.
        assertTrue(laterNight(a, 5).startsWith("EnterDay:天亮了，第2晚死亡的是5号玩家"));
        // Night 2 killed the sheriff at 5, so the dawn opens the badge pass, here to seat 4.
        assertTrue(go(a, R.id.btn_enter_day_confirm).startsWith("PassSheriff:警长移交警徽"));
        assertTrue(go(a, R.id.btn_sheriff_pass_confirm, 4).startsWith("PlayerTalking:"));
        assertTrue(seat(a, 4).getPlayerSheriffStatus());
        go(a, R.id.btn_player_talking_end);
        // Idiot 7 is voted; a dialog says he cannot be voted out and he stays in.
        assertTrue(go(a, R.id.btn_player_vote_confirm, 7).startsWith("EnterNight:"));
        assertEquals("白痴无法投票出局", message(a, "idiotVote2"));
        assertTrue(seat(a, 7).getPlayerFinalStatus());

        // A villager is refused self-destruct; the white wolf self-destructs from the dawn, takes
        // the sheriff, who destroys the badge; the last wolf is voted out and the good side wins.
        laterNight(a, 8);
        // Night 3 killed villager 8; the dawn's jump button opens the self-destruct step.
        assertTrue(go(a, R.id.btn_enter_day_jump).startsWith("WolfJump:狼人自爆"));
        // Seat 7, the idiot, is refused self-destruct with a toast.
        assertEquals("该玩家不能自爆", refusedTap(a, 7));
        // Seat 3, the white wolf, self-destructs and is asked to take a player.
        assertTrue(go(a, R.id.btn_wolf_jump_comfirm, 3).startsWith("WhitewolfTake:白狼王自爆"));
        // Taking 4, the sheriff, opens the badge step.
        assertTrue(go(a, R.id.btn_whitewolf_taken_comfirm, 4).startsWith("PassSheriff:"));
        // Destroying the badge leaves no sheriff and leads to the talk.
        assertTrue(go(a, R.id.btn_sheriff_destroy_confirm).startsWith("PlayerTalking:"));
        go(a, R.id.btn_player_talking_end);
        // No winner yet: wolf 2 still lives.
        assertNull(dialog(a, "goodWin"));
        // Voting out 2, the last wolf, ends the game with the good side winning.
        go(a, R.id.btn_player_vote_confirm, 2);
        assertEquals("1:狼人杀害了6号玩家\n1:5号玩家(预言家）查验了1号玩家\n1:6号玩家(猎人)可以开枪\n1:5号玩家当选警长\n"
                + "1:6号玩家(猎人）带走1号玩家\n2:狼人杀害了5号玩家\n2:5号玩家把警徽传递给4号玩家\n"
                + "2:7号玩家(白痴)无法投票出局\n3:狼人杀害了8号玩家\n3:3号玩家(狼人）自爆\n3:3号玩家(白狼王）自爆带走4号玩家\n"
                + "3:4号玩家(警长）撕毁警徽\n3:2号玩家投票出局\n", history(a));
        assertEquals("好人胜利\n再来一局吗？", message(a, "goodWin"));
        // Cancel on the win dialog closes the activity once idle has run the queued work.
        dialog(a, "goodWin").getDialog().findViewById(R.id.dlg_one_button_btn_cancel).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void loversDieTogetherAndWinAsTheThirdCamp() throws Exception {
        // Lovers a villager and the seer, who is sheriff: when the villager is voted out, the seer
        // is out at the next night and passes the badge first.
        saveRoles(2, 2, true, 1, "cupid_count", "seer_count", "witch_count", "hunter_count");
        MainActivity a = start();
        // Kill 4, no poison, lovers 3 and 6.
        nightOne(a, 4, 0, 3, 6);
        // The seer at 6, a lover, becomes sheriff.
        go(a, R.id.btn_sheriff_vote_confirm, 6);
        go(a, R.id.btn_enter_day_confirm);
        go(a, R.id.btn_player_talking_end);
        // No lovers dialog before the vote.
        assertNull(dialog(a, "lvoerOut"));
        // Voting out 3 puts lover 6 out at once, and since 6 held the badge the pass step follows.
        assertTrue(go(a, R.id.btn_player_vote_confirm, 3).startsWith("PassSheriff:"));
        assertEquals("3号玩家和6号玩家出局", message(a, "lvoerOut"));
        assertFalse(seat(a, 6).getPlayerFinalStatus());
        go(a, R.id.btn_sheriff_pass_confirm, 7);
        assertTrue(history(a).endsWith("1:6号玩家把警徽传递给7号玩家\n"));
        // Villagers 3 and 4 are both out, so the wolves win right after the badge passes.
        assertEquals("狼人胜利\n再来一局吗？", message(a, "wolfWin"));

        // Lovers a wolf and a villager: with the other wolf, the other villager and the gods out,
        // the lovers win; playing again starts a fresh game at night 1.
        saveRoles(2, 2, false, 1, "cupid_count", "seer_count", "witch_count", "hunter_count");
        a = start();
        // Kill the hunter 8, poison the seer 6, lovers wolf 1 and villager 3.
        nightOne(a, 8, 6, 1, 3);
        // No sheriff vote is called here; night one leads straight to the dawn.
        go(a, R.id.btn_enter_day_confirm);
        // The hunter takes villager 4; the vote then puts out wolf 2.
        go(a, R.id.btn_hunter_shoot_confirm, 4);
        go(a, R.id.btn_player_talking_end);
        go(a, R.id.btn_player_vote_confirm, 2);
        assertNull(dialog(a, "loverWin"));
        // Night 2 kills the witch 7, leaving only the lovers and the cupid.
        laterNight(a, 7);
        assertEquals("情侣胜利\n再来一局吗？", message(a, "loverWin"));
        // OK on the win dialog starts a new MainActivity, reached through the context of
        // MainActivity's static playerContainer view; the old one is destroyed.
        dialog(a, "loverWin").getDialog().findViewById(R.id.dlg_one_button_btn_ok).performClick();
        idle();
        MainActivity again = (MainActivity) ((View) field(MainActivity.class, "playerContainer")).getContext();
        assertNotSame(a, again);
        assertTrue(a.isDestroyed());
        assertEquals("第1天晚上", ((TextView) again.findViewById(R.id.toolbarTextView)).getText().toString());
        // The fresh seats have role NA until steps set them, and with no thief in this role set
        // the cupid's step comes first.
        assertEquals("NA", seat(again, 1).getPlayerRole());
        assertTrue(go(again, R.id.btn_enter_night_confirm).startsWith("CupidSetting:"));
    }

    /**
     * Sets each seat as "role", "+" marking a lover and "x" a dead seat, then counts the camps as
     * MainActivity.checkSurvivePlayers does.
     */
    private static String camps(MainActivity a, String... seats) throws Exception {
        // Each listed seat is reset with reinit before its role is set, so marks from an earlier
        // call do not carry over; seats past the list keep their state.
        for (int i = 0; i < seats.length; i++) {
            player p = a.getGamePlayers().get(i);
            p.reinit(R.drawable.dark_people, false);
            p.setPlayerRole(seats[i].replaceAll("[+x]", ""));
            if (seats[i].contains("+")) p.setRole("lovers", R.drawable.lovers, false, true);
            if (seats[i].contains("x")) p.setPlayerOldStatus("dead");
        }
        // checkSurvivePlayers fills MainActivity's static survive map, read here by reflection.
        a.checkSurvivePlayers();
        Map<?, ?> survive = (Map<?, ?>) field(MainActivity.class, "survive");
        return "wolf " + survive.get("wolf") + ", villager " + survive.get("villager")
                + ", god " + survive.get("god") + ", third " + survive.get("third");
    }

    @Test
    public void survivorCampsAndTheThreeEndings() throws Exception {
        saveRoles(2, 2, false, 1, "cupid_count", "seer_count");
        MainActivity a = start();
        // A wolf and a villager as lovers: they and the cupid are the third camp, the wolves and
        // villagers count their non-lovers only.
        assertEquals("wolf 1, villager 1, god 1, third 3", camps(a, "wolf+", "wolf", "villager+", "villager", "cupid", "seer"));
        // Lovers without a wolf are no third camp; the cupid counts among the gods.
        assertEquals("wolf 2, villager 2, god 2, third 0", camps(a, "wolf", "wolf", "villager+", "villager", "cupid", "seer+"));

        // With every seat alive no side has won.
        assertFalse(a.checkGameStatus());
        // The beauty wolf is a wolf: the good side has not won while she lives.
        assertEquals("wolf 1, villager 2, god 1, third 0", camps(a, "wolf_beauty", "wolfx", "villager", "villager", "cupidx", "seer"));
        assertFalse(a.checkGameStatus());
        // The wolves do not win while the third camp lives.
        camps(a, "wolf+", "wolf", "villager+", "villagerx", "cupid", "seerx");
        assertFalse(a.checkGameStatus());
        // Only the lovers and the cupid live: the third camp wins.
        camps(a, "wolf+", "wolfx", "villager+", "villagerx", "cupid", "seerx");
        assertTrue(a.checkGameStatus());
        // Both wolves dead: the good side wins.
        camps(a, "wolfx", "wolfx", "villager", "villager", "cupidx", "seer");
        assertTrue(a.checkGameStatus());
        // A wolf lives and both gods, the cupid and the seer, are dead: the wolves win though both
        // villagers live.
        camps(a, "wolf", "wolfx", "villager", "villager", "cupidx", "seerx");
        assertTrue(a.checkGameStatus());
        // Each true result queued its dialog; after idle all three show under their tags,
        // loverWin, goodWin and wolfWin.
        idle();
        assertEquals("情侣胜利\n再来一局吗？", message(a, "loverWin"));
        assertEquals("好人胜利\n再来一局吗？", message(a, "goodWin"));
        assertEquals("狼人胜利\n再来一局吗？", message(a, "wolfWin"));
    }

    @Test
    public void sheriffTiesAndSelfDestructFromTheDawn() {
        saveRoles(2, 2, true, 1, "idiot_count", "seer_count", "witch_count", "hunter_count");
        MainActivity a = start();
        // Kill 3, no poison, no lovers, so seat 5 is the idiot.
        nightOne(a, 3, 0);
        // A sheriff vote tied twice leaves the game without a sheriff.
        assertTrue(go(a, R.id.btn_sheriff_vote_even).startsWith("SheriffVote:"));
        assertEquals("现在平票，请重新投票\n", message(a, "sheriffVoteRound1"));
        // A second tie ends the election with no sheriff.
        assertTrue(go(a, R.id.btn_sheriff_vote_even).startsWith("EnterDay:"));
        assertEquals("平票，本局没有警长\n", message(a, "sheriffVoteRound"));

        // The self-destructed wolf is no death of the dawn.
        go(a, R.id.btn_enter_day_jump);
        // Tapping wolf 1 on the jump screen puts him out at once, yet the dead list keeps only 3,
        // the night's kill.
        tap(a, 1);
        assertFalse(seat(a, 1).getPlayerFinalStatus());
        assertEquals("3", a.getDeadPlayers());
        // Confirming the self-destruct skips talk and vote and opens the night.
        assertTrue(go(a, R.id.btn_wolf_jump_comfirm).startsWith("EnterNight:"));
    }

    @Test
    public void selfDestructFromTheVoteHunterSheriffNotShootingBadgePassAndIdiotRevote() {
        saveRoles(2, 2, true, 1, "idiot_count", "seer_count", "witch_count", "hunter_count");
        MainActivity a = start();
        nightOne(a, 3, 0);
        // The hunter at 8 becomes sheriff.
        go(a, R.id.btn_sheriff_vote_confirm, 8);
        go(a, R.id.btn_enter_day_confirm);
        go(a, R.id.btn_player_talking_end);
        // Seat 6 tapped on the vote screen lives on after a wolf self-destructs.
        assertTrue(go(a, R.id.btn_player_jump_in_vote, 6).startsWith("WolfJump:"));
        // Wolf 1 self-destructs, and the night opens without a vote.
        assertTrue(go(a, R.id.btn_wolf_jump_comfirm, 1).startsWith("EnterNight:"));
        assertTrue(seat(a, 6).getPlayerFinalStatus());

        // The killed hunter, who is sheriff, does not shoot and then passes the badge, not to himself.
        laterNight(a, 8);
        go(a, R.id.btn_enter_day_confirm);
        // Declining the shot leads straight to the badge, since he is sheriff.
        assertTrue(go(a, R.id.btn_hunter_shoot_cancel).startsWith("PassSheriff:"));
        // Passing the badge needs a tapped seat.
        assertEquals("请选择传递警徽的玩家", refused(a, R.id.btn_sheriff_pass_confirm));
        assertTrue(go(a, R.id.btn_sheriff_pass_confirm, 4).startsWith("PlayerTalking:"));
        assertTrue(seat(a, 4).getPlayerSheriffStatus());

        // A tied vote, then the revote falls on the idiot, who stays.
        go(a, R.id.btn_player_talking_end);
        // A tied vote opens the revote.
        go(a, R.id.btn_player_vote_even);
        // The revote also needs a tapped seat.
        assertEquals("请选择投票出局玩家", refused(a, R.id.btn_player_vote2_confirm));
        // The revote falls on the idiot 5, who stays in.
        assertTrue(go(a, R.id.btn_player_vote2_confirm, 5).startsWith("EnterNight:"));
        assertEquals("白痴无法投票出局", message(a, "idiotVote4"));
        assertTrue(seat(a, 5).getPlayerFinalStatus());
        assertEquals("1:狼人杀害了3号玩家\n1:6号玩家(预言家）查验了1号玩家\n1:8号玩家(猎人)可以开枪\n1:8号玩家当选警长\n"
                + "1:1号玩家(狼人）自爆\n2:狼人杀害了8号玩家\n2:8号玩家把警徽传递给4号玩家\n2:5号玩家(白痴)无法投票出局\n", history(a));
    }

    @Test
    public void roleDrawFromTheMenuLeavesTheGameRolesAsTheyWere() {
        saveRoles(2, 3, false, 1, "seer_count", "witch_count");
        // Seven named seats with empty icon paths.
        SharedPreferences.Editor seats = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.drarodex.wwnotes.playersingame", 0).edit().putInt("size", 7);
        for (int i = 0; i < 7; i++) seats.putString("name_" + i, "P" + (i + 1)).putString("icon_" + i, "");
        seats.commit();
        MainActivity a = start();
        // The menu's role setting starts DrawRoleActivity for a result; that intent starts the
        // chain of draw screens.
        shadowOf(a).clickMenuItem(R.id.btn_role_setting);
        Intent draw = shadowOf(a).getNextStartedActivityForResult().intent, next = draw;
        shadowOf(a).clearNextStartedActivities();
        // Each draw screen is built from the intent the one before started; a long press and one
        // second of looper time leave the check button ending in "(1)", and the fab starts the
        // next screen, with none after the seventh.
        for (int player = 1; next != null; player++) {
            DrawRoleActivity d = Robolectric.buildActivity(DrawRoleActivity.class, next).setup().get();
            d.findViewById(R.id.btn_draw_role_check).performLongClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("查看身份（1)", ((TextView) d.findViewById(R.id.btn_draw_role_check)).getText().toString());
            d.findViewById(R.id.fab_draw_role).performClick();
            next = shadowOf(d).getNextStartedActivity();
            assertEquals(player == 7, next == null);
        }
        // The draw returns OK with an empty intent.
        shadowOf(a).receiveResult(draw, Activity.RESULT_OK, new Intent());

        // After the draw the night runs on the roles the steps set: wolves 1 and 2 kill 5, the
        // witch at 6 sees that kill, and seer 7 finds seat 1 bad.
        go(a, R.id.btn_enter_night_confirm);
        go(a, R.id.btn_wolf_setting_confirm, 1, 2);
        go(a, R.id.btn_wolf_kill_confirm, 5);
        assertEquals("WitchRescue:第1晚：今晚被杀的是5号玩家，要使用解药吗？救人请点击确定，否则点击不使用",
                go(a, R.id.btn_witch_setting_confirm, 6));
        go(a, R.id.btn_witch_rescue_cancel);
        go(a, R.id.btn_witch_poise_confirm, 3);
        go(a, R.id.btn_seer_setting_confirm, 7);
        // With no hunter in this role set, the seer's check leads straight to a dawn naming both
        // deaths, poisoned 3 and killed 5.
        assertTrue(go(a, R.id.btn_seer_check_confirm, 1).startsWith("EnterDay:天亮了，第1晚死亡的是3,5号玩家"));
        assertEquals("你查验的玩家身份是: \n坏人", message(a, "seerCheck"));
        // The game is not over after these two deaths.
        assertNull(dialog(a, "goodWin"));
        assertEquals("1:狼人杀害了5号玩家\n1:6号玩家(女巫）毒害了3号玩家\n1:7号玩家(预言家）查验了1号玩家\n", history(a));
    }

    @Test
    public void stepScreensShowOnlyTheButtonsOfARoleThatCanActTonight() {
        // wolves 1 and 2, villagers 3 and 4, idiot 5, seer 6, witch 7, hunter 8
        saveRoles(2, 2, false, 1, "idiot_count", "seer_count", "witch_count", "hunter_count");
        MainActivity a = start();
        go(a, R.id.btn_enter_night_confirm);
        go(a, R.id.btn_wolf_setting_confirm, 1, 2);
        go(a, R.id.btn_wolf_kill_confirm, 3);
        go(a, R.id.btn_witch_setting_confirm, 7);
        // A kill with the antidote unused lets the witch confirm or decline.
        assertEquals("确定 不使用", buttons(a));
        go(a, R.id.btn_witch_rescue_confirm);
        // Rescued tonight, so the poison shows skip alone.
        assertEquals("跳过", buttons(a));
        go(a, R.id.btn_witch_poise_skip_id);
        go(a, R.id.btn_seer_setting_confirm, 6);
        // The living seer's check shows confirm alone, as does the hunter's message.
        assertEquals("确定", buttons(a));
        go(a, R.id.btn_seer_check_confirm, 1);
        go(a, R.id.btn_hunter_setting_confirm, 8);
        assertEquals("确定", buttons(a));
        go(a, R.id.btn_hunter_shootmsg_confirm);
        go(a, R.id.btn_idiot_setting_confirm, 5);
        go(a, R.id.btn_enter_day_confirm);
        go(a, R.id.btn_player_talking_end);
        // Villager 4 is voted out, ending day 1.
        go(a, R.id.btn_player_vote_confirm, 4);

        // Night 2, the antidote used: the witch can only skip the rescue, then poisons the seer.
        go(a, R.id.btn_enter_night_confirm);
        // Night 2 opens on the kill; with the antidote spent the rescue shows skip alone.
        assertEquals("WitchRescue:第2晚：狼人请闭眼，女巫请睁眼，女巫的解药已用完，请点击跳过", go(a, R.id.btn_wolf_kill_confirm, 7));
        assertEquals("跳过", buttons(a));
        go(a, R.id.btn_witch_rescue_skip_id);
        // Poison unused and no rescue tonight, so confirm and decline both show.
        assertEquals("确定 不使用", buttons(a));
        // The seer is poisoned, yet still does her check tonight; the dawn names both 6 and 7.
        go(a, R.id.btn_witch_poise_confirm, 6);
        go(a, R.id.btn_seer_check_confirm, 1);
        assertTrue(go(a, R.id.btn_hunter_shootmsg_confirm).startsWith("EnterDay:天亮了，第2晚死亡的是6,7号玩家"));
        go(a, R.id.btn_enter_day_confirm);
        go(a, R.id.btn_player_talking_end);
        // Two ties end day 2 with nobody voted out.
        go(a, R.id.btn_player_vote_even);
        go(a, R.id.btn_player_vote2_even);

        // Night 3, the witch dead: skip alone; the dead seer keeps 确定 for the check answered "过".
        go(a, R.id.btn_enter_night_confirm);
        // The witch is dead, so the rescue prompt says so and shows skip alone, as the poison does
        // next.
        assertEquals("WitchRescue:第3晚：狼人请闭眼，女巫请睁眼，女巫已死亡，请点击跳过", go(a, R.id.btn_wolf_kill_cancel));
        assertEquals("跳过", buttons(a));
        go(a, R.id.btn_witch_rescue_skip_id);
        assertEquals("跳过", buttons(a));
        go(a, R.id.btn_witch_poise_skip_id);
        assertEquals("确定 跳过", buttons(a));
        assertEquals("1:狼人杀害了3号玩家\n1:7号玩家(女巫）解救了3号玩家\n1:6号玩家(预言家）查验了1号玩家\n"
                + "1:8号玩家(猎人)可以开枪\n1:4号玩家投票出局\n2:狼人杀害了7号玩家\n2:7号玩家(女巫）毒害了6号玩家\n"
                + "2:6号玩家(预言家）查验了1号玩家\n2:8号玩家(猎人)可以开枪\n", history(a));
    }
}
