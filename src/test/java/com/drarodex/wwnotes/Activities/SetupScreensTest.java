/*
 * Drives each setup screen through Robolectric and checks three things: what the screen shows,
 * what it writes to the com.drarodex.wwnotes.* SharedPreferences files, and which activity or
 * result it passes on. Screens start through start, which runs setup and then settle. Each tap is
 * followed by settle, so posted work and animations finish before the next assertion. State moves
 * between screens only through those preference files and the intents the shadows record. Results
 * go back to the caller by hand through receiveResult. The two nested shadows are registered in
 * @Config, so they apply to every test here.
 */
package com.drarodex.wwnotes.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarodex.wwnotes.Common.RoleSetup;
import com.drarodex.wwnotes.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The screens before and around the game table: launcher, setups, roster, role draw, game info and seat layout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xxhdpi",
        shadows = {SetupScreensTest.FdDecoderShadow.class, SetupScreensTest.ChangeOnlySpinnerShadow.class})
public class SetupScreensTest {

    /** ImageDecoder.nCreate(FileDescriptor, ...) is not shadowed on SDK 35; ImageView.setImageURI needs it. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdDecoderShadow extends ShadowImageDecoder {
        /**
         * Wraps the descriptor in a stream and passes it, with a 16 KiB scratch buffer, to the
         * stream-based nCreate that ShadowImageDecoder already handles; it applies only from SDK
         * 34 upward.
         */
        @Implementation(minSdk = 34)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) throws IOException {
            return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
        }
    }

    /** Robolectric fires onItemSelected on every setSelection; a device fires it only on a change. */
    @Implements(AbsSpinner.class)
    public static class ChangeOnlySpinnerShadow extends ShadowAbsSpinner {
        @RealObject AbsSpinner spinner;

        @Implementation
        protected void setSelection(int position) {
            // The old position has to be read before the real call changes it; otherwise the
            // comparison below could never see a change.
            int old = spinner.getSelectedItemPosition();
            // The @Direct reflector calls AbsSpinner's own setSelection and skips this shadow, so
            // the call does not loop back here.
            reflector(SpinnerReflector.class, spinner).setSelection(position);
            AdapterView.OnItemSelectedListener l = getItemSelectedListener();
            // Passes a null view and uses the position as the id. Selecting the position already
            // shown, or a spinner with no listener, fires nothing.
            if (old != position && l != null) l.onItemSelected(spinner, null, position, position);
        }
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }

    // This is the Robolectric application for the running test, so every preference file opened
    // through it starts empty in each test.
    private final Context app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs posted work, layout passes and animations. */
    private static void settle() {
        // idleFor moves the looper clock forward two seconds, so delayed posts and animation
        // frames run as well as work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
            // Settling after each id, and not once at the end, lets each tap's screen change
            // finish before the next id is clicked.
            settle();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    private SharedPreferences prefs(String name) {
        // The name is a suffix: prefs("players") opens "com.drarodex.wwnotes.players", the same
        // file GameTable.saveRoles writes for "settings".
        return app.getSharedPreferences("com.drarodex.wwnotes." + name, Context.MODE_PRIVATE);
    }

    /** Writes the "players" roster as name, icon pairs. */
    private void roster(String... nameIcon) {
        // The size is the number of pairs, with integer division, so an odd trailing name without
        // an icon is dropped; roster("a", "/a.jpg", "b", "") gives size 2, with name_1 "b" and
        // icon_1 "".
        SharedPreferences.Editor e = prefs("players").edit().clear().putInt("size", nameIcon.length / 2);
        for (int i = 0; i < nameIcon.length / 2; i++)
            e.putString("name_" + i, nameIcon[2 * i]).putString("icon_" + i, nameIcon[2 * i + 1]);
        e.commit();
    }

    /** Role settings with the given counts and total, and that many seated players P1..Pn. */
    private void seedGame(int wolves, int villagers, int thief) {
        // The 3 stands for the seer, witch and hunter set to one each below; seedGame(3, 3, 0)
        // gives 9, which is the "/9" the draw tests expect.
        int total = wolves + villagers + 3 + thief;
        prefs("settings").edit().putInt("wolves_count", wolves).putInt("villagers_count", villagers)
                .putInt("seer_count", 1).putInt("witch_count", 1).putInt("hunter_count", 1)
                .putInt("thief_count", thief).putInt("total_player_count", total).commit();
        SharedPreferences.Editor e = prefs("playersingame").edit().putInt("size", total);
        // Seated players are named P1..Pn with empty icons, so the draw screen title for index 0
        // reads "P1(...)".
        for (int i = 0; i < total; i++) e.putString("name_" + i, "P" + (i + 1)).putString("icon_" + i, "");
        e.commit();
    }

    private static Intent drawIntent(Context c, int index, int total, ArrayList<String> roles) {
        return new Intent(c, DrawRoleActivity.class).putExtra("index", index).putExtra("total", total)
                .putExtra("roles", roles);
    }

    private static void clickToolbarUp(Toolbar toolbar) {
        // The toolbar's navigation arrow is an ImageButton child, so clicking every ImageButton
        // child reaches it without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        settle();
    }

    // ---- launcher ----

    @Test
    public void launcherButtonsOpenTheirScreens() {
        // A null intent is enough, because the launcher reads no extras.
        LauncherActivity a = start(LauncherActivity.class, null);
        int[] ids = {R.id.btn_launcher_roles, R.id.btn_launcher_players, R.id.btn_launcher_info, R.id.btn_launcher_start};
        String[] labels = {"角色设置", "玩家设置", "游戏说明", "开始游戏"};
        Class<?>[] targets = {GameRolesSetupActivity.class, GamePlayersActivity.class, GameInfoActivity.class, MainActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], text(a, ids[i]));
            click(a, ids[i]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop
            // checks only the activity its own button started.
            assertEquals(targets[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- role setup ----

    @Test
    public void roleSetupSavesTheChosenSetAndReloadsAndResetsIt() {
        GameRolesSetupActivity a = start(GameRolesSetupActivity.class, null);
        click(a, R.id.iv_wolf_decrease);
        assertEquals("0", text(a, R.id.et_wolf_count));
        // Four increases and one decrease from the 0 shown give 3 wolves; the village buttons
        // below give 3 villagers.
        click(a, R.id.iv_wolf_increase, R.id.iv_wolf_increase, R.id.iv_wolf_increase, R.id.iv_wolf_increase, R.id.iv_wolf_decrease);
        click(a, R.id.iv_village_increase, R.id.iv_village_increase, R.id.iv_village_increase);
        // Savior is tapped twice and so ends unselected. That leaves seer, witch, hunter,
        // wolf_beauty and succubus, and the total 3 + 3 + 5 = 11 checked below.
        click(a, R.id.seer, R.id.witch, R.id.hunter, R.id.savior, R.id.savior, R.id.wolf_beauty, R.id.succubus);
        assertEquals("3", text(a, R.id.et_wolf_count));
        assertEquals("3", text(a, R.id.et_village_count));
        assertTrue(a.findViewById(R.id.seer).isSelected() && a.findViewById(R.id.wolf_beauty).isSelected()
                && a.findViewById(R.id.succubus).isSelected());
        assertFalse(a.findViewById(R.id.savior).isSelected());
        assertEquals("11", text(a, R.id.total_player_count));
        click(a, R.id.btn_has_sheriff, R.id.btn_police_vote_2, R.id.btn_mode_3, R.id.btn_kill_all);
        assertFalse(checked(a, R.id.btn_no_sheriff));
        ((EditText) a.findViewById(R.id.et_player_talking_time)).setText("120");
        click(a, R.id.btn_setup_confirm);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The chosen total is returned to the caller in the result intent as well as written to
        // the settings file.
        assertEquals(11, shadowOf(a).getResultIntent().getIntExtra("total_player_count", 0));
        SharedPreferences s = prefs("settings");
        assertEquals(3, s.getInt("wolves_count", -1));
        assertEquals(3, s.getInt("villagers_count", -1));
        // With counts of 0 or 1, the product is 1 only when the seer, witch and hunter are all
        // saved as 1.
        assertEquals(1, s.getInt("seer_count", -1) * s.getInt("witch_count", -1) * s.getInt("hunter_count", -1));
        // A sum of 0 means none of savior, thief or cupid was saved as chosen.
        assertEquals(0, s.getInt("savior_count", -1) + s.getInt("thief_count", -1) + s.getInt("cupid_count", -1));
        assertEquals(11, s.getInt("total_player_count", -1));
        assertEquals(1, s.getInt("wolf_beauty_count", -1) * s.getInt("succubus_count", -1));
        assertTrue(s.getBoolean("bSheriff", false));
        assertEquals(2f, s.getFloat("sheriff_vote_count", 0), 0);
        assertEquals(3, s.getInt("rescue_mode", -1));
        assertEquals(2, s.getInt("kill_mode", -1));
        assertEquals(120, s.getInt("talktime", -1));

        // A new instance reads its starting state from the saved settings, so these checks prove
        // the save can be read back.
        GameRolesSetupActivity again = start(GameRolesSetupActivity.class, null);
        assertEquals("3", text(again, R.id.et_wolf_count));
        assertTrue(again.findViewById(R.id.witch).isSelected());
        assertTrue(checked(again, R.id.btn_has_sheriff) && checked(again, R.id.btn_mode_3) && checked(again, R.id.btn_kill_all));
        assertEquals("120", text(again, R.id.et_player_talking_time));
        click(again, R.id.btn_setup_reset);
        assertEquals("0", text(again, R.id.et_wolf_count));
        assertEquals("0", text(again, R.id.et_village_count));
        assertEquals("0", text(again, R.id.total_player_count));
        assertFalse(again.findViewById(R.id.witch).isSelected());
        assertTrue(checked(again, R.id.btn_no_sheriff) && checked(again, R.id.btn_police_vote_1)
                && checked(again, R.id.btn_mode_1) && checked(again, R.id.btn_kill_side));
        assertEquals(3, prefs("settings").getInt("wolves_count", -1));
    }

    @Test
    public void roleSetupRefusesFewerThanSixPlayersOrMoreWolvesThanOthers() {
        GameRolesSetupActivity a = start(GameRolesSetupActivity.class, null);
        // Three wolves and two villagers make 5 players, below the six the screen accepts, so the
        // confirm below is refused with a toast.
        click(a, R.id.iv_wolf_increase, R.id.iv_wolf_increase, R.id.iv_wolf_increase, R.id.iv_village_increase, R.id.iv_village_increase);
        click(a, R.id.btn_setup_confirm);
        assertEquals("设定不正确，请重新设定！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());

        // Now 4 wolves against 2 villagers and a seer make 7 players, but wolves outnumber the
        // other 3, so this confirm is refused too.
        click(a, R.id.iv_wolf_increase, R.id.seer);
        assertEquals("7", text(a, R.id.total_player_count));
        click(a, R.id.btn_setup_confirm);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("设定不正确，请重新设定！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // No refused confirm writes anything: the settings file still has no wolves_count.
        assertFalse(prefs("settings").contains("wolves_count"));

        // One more villager gives 4 wolves against 4 others, which passes the count rules, but an
        // empty talk time still blocks the save.
        click(a, R.id.iv_village_increase);
        ((EditText) a.findViewById(R.id.et_player_talking_time)).setText("");
        click(a, R.id.btn_setup_confirm);
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.et_player_talking_time)).setText("60");
        click(a, R.id.btn_setup_confirm);
        assertTrue(a.isFinishing());
        assertEquals(4, prefs("settings").getInt("wolves_count", -1));
        assertEquals(60, prefs("settings").getInt("talktime", -1));
        // the rule groups, never touched, are saved as their first buttons show them
        assertEquals(1, prefs("settings").getInt("rescue_mode", -1));
        assertEquals(1, prefs("settings").getInt("kill_mode", -1));
        // The first sheriff vote button is saved as 1.5 votes, where btn_police_vote_2 saves 2.
        assertEquals(1.5f, prefs("settings").getFloat("sheriff_vote_count", 0), 0);
    }

    // ---- player roster ----

    private static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        return list.findViewHolderForAdapterPosition(i);
    }

    private static String rowName(RecyclerView list, int i) {
        return ((TextView) row(list, i).itemView.findViewById(R.id.tv_player_name)).getText().toString();
    }

    @Test
    public void rosterAddsEditsAndDeletesPlayers() throws Exception {
        File photo = new File(app.getFilesDir(), "jia.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(1);
        }
        roster("阿甲", photo.getPath(), "阿乙", "");
        PlayerListSetupActivity a = start(PlayerListSetupActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recyclerview_playerlist);
        assertEquals("阿甲", rowName(list, 0));
        assertEquals("阿乙", rowName(list, 1));

        click(a, R.id.btn_add_player);
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddPlayerActivity.class.getName(), add.getComponent().getClassName());
        // A new player is asked for without addPos; the result then carries addPos -1, which
        // appends 阿丙 after 阿甲 and 阿乙.
        assertFalse(add.hasExtra("addPos"));
        shadowOf(a).receiveResult(add, Activity.RESULT_OK,
                new Intent().putExtra("name", "阿丙").putExtra("icon", "/x/bing.jpg").putExtra("addPos", -1));
        settle();

        row(list, 1).itemView.performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddPlayerActivity.class.getName(), edit.getComponent().getClassName());
        // Tapping a row opens the same editor with that row's position and name, and the returned
        // addPos 1 replaces 阿乙 with 阿丁 in place.
        assertEquals(1, edit.getIntExtra("addPos", -1));
        assertEquals("阿乙", edit.getStringExtra("name"));
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra("name", "阿丁").putExtra("icon", "").putExtra("addPos", 1));
        settle();

        // A long press on row 0 deletes 阿甲, leaving 阿丁 and 阿丙 in that order.
        row(list, 0).itemView.performLongClick();
        settle();
        assertFalse(photo.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("阿丁", rowName(list, 0));
        assertEquals("阿丙", rowName(list, 1));

        SharedPreferences p = prefs("players");
        assertEquals(2, p.getInt("size", 0));
        assertEquals("阿丁", p.getString("name_0", null));
        assertEquals("", p.getString("icon_0", null));
        assertEquals("阿丙", p.getString("name_1", null));
        assertEquals("/x/bing.jpg", p.getString("icon_1", null));
        // The roster file is rewritten and not patched, so no entry from the longer list stays
        // behind after it shrinks.
        assertFalse(p.contains("name_2"));
        // Edits alone set RESULT_OK on the roster screen, so the seat screen that opened it knows
        // to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    // ---- add or edit a player ----

    private static void clearFileProviderCache() throws Exception {
        // FileProvider keeps its path strategies in a static map. Emptying it through reflection
        // makes this test's provider be built again for this test's app directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Taps the photo, lets the crop activity ask for an image, answers with picked and hands its result back. */
    private static void pickAndCrop(AddPlayerActivity a, Uri picked) {
        click(a, R.id.iv_add_player_icon);
        // The photo tap opens CropImageActivity for a result with the crop library's request code,
        // and that intent is started for real below.
        ShadowActivity.IntentForResult toCrop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, toCrop.requestCode);
        CropImageActivity crop = start(CropImageActivity.class, toCrop.intent);
        // Once started, the crop activity asks for content itself; answering with picked makes it
        // crop and finish at once.
        Intent ask = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        shadowOf(crop).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(crop.isFinishing());
        // The crop screen's code and data are handed to the player screen as if the system had
        // returned them.
        shadowOf(a).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        settle();
    }

    private static boolean isRed(int c) {
        // The thresholds are loose, so colours blurred by JPEG compression still count as red or
        // blue.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    private static boolean isBlue(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    @Test
    public void editedPlayerGetsTheCentreOfThePickedImageAsSquarePhoto() throws Exception {
        clearFileProviderCache();
        AddPlayerActivity a = start(AddPlayerActivity.class, new Intent(app, AddPlayerActivity.class)
                .putExtra("addPos", 2).putExtra("name", "老王").putExtra("icon", ""));
        assertEquals("老王", text(a, R.id.et_add_player_name));

        // 400x100, blue with a red band over the middle 60 columns
        int[] pixels = new int[400 * 100];
        // Column x is i % 400, and it is red where |x - 200| < 30, so columns 171 to 229 are red
        // and the rest blue.
        for (int i = 0; i < pixels.length; i++) pixels[i] = Math.abs(i % 400 - 200) < 30 ? Color.RED : Color.BLUE;
        File png = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(pixels, 400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickAndCrop(a, Uri.fromFile(png));

        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_add_player_icon)).getDrawable()).getBitmap();
        // The shown bitmap is already the 250 by 250 square, not the 400 by 100 source.
        assertEquals(250, shown.getWidth());
        assertEquals(250, shown.getHeight());
        ((EditText) a.findViewById(R.id.et_add_player_name)).setText("王五");
        click(a, R.id.btn_add_user_confirm);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("王五", result.getStringExtra("name"));
        assertEquals(2, result.getIntExtra("addPos", -1));
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap icon;
        try (FileInputStream in = new FileInputStream(result.getStringExtra("icon"))) {
            icon = BitmapFactory.decodeStream(in, null, o);
        }
        // The saved icon is a JPEG file whose path comes back in the icon extra, decoded here to
        // check its size and pixels.
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(250, icon.getWidth());
        assertEquals(250, icon.getHeight());
        // the square is the middle 100 columns scaled 2.5 times: the band covers x 53..197, blue beside it
        assertTrue(isRed(icon.getPixel(70, 125)) && isRed(icon.getPixel(125, 125)) && isRed(icon.getPixel(180, 125)));
        assertTrue(isBlue(icon.getPixel(15, 125)) && isBlue(icon.getPixel(235, 125)));
    }

    @Test
    public void cropOfNonImageFailsWithToastAndCancelReturnsNothing() throws Exception {
        clearFileProviderCache();
        AddPlayerActivity a = start(AddPlayerActivity.class, null);
        File notImage = new File(app.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not an image".getBytes());
        }
        pickAndCrop(a, Uri.fromFile(notImage));
        // The crop library's own failure toast is shown; the check uses only the start of it, and
        // the full text is the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Cropping failed"));
        // After a failed crop the icon is still the dark_people placeholder it was created from.
        assertEquals(R.drawable.dark_people,
                shadowOf(((ImageView) a.findViewById(R.id.iv_add_player_icon)).getDrawable()).getCreatedFromResId());

        click(a, R.id.btn_add_user_cancel);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Cancel sets RESULT_CANCELED with no data intent at all.
        assertNull(shadowOf(a).getResultIntent());
    }

    // ---- seat assignment ----

    private static Spinner seat(RecyclerView seats, int i) {
        return seats.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.player_list_spinner);
    }

    @Test
    public void seatsChosenFromRosterAreSavedAndRematchedAfterRosterChange() {
        // Three seats come from total_player_count, and each seat's spinner lists the three roster
        // players.
        prefs("settings").edit().putInt("total_player_count", 3).commit();
        roster("甲", "/a.jpg", "乙", "/b.jpg", "丙", "");
        GamePlayersActivity a = start(GamePlayersActivity.class, null);
        RecyclerView seats = a.findViewById(R.id.recyclerview_layout);
        assertEquals(3, seats.getAdapter().getItemCount());
        // Seat labels count from 1, so position 1 is shown as 玩家2.
        assertEquals("玩家2", ((TextView) seats.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_player_name)).getText().toString());
        assertEquals(3, seat(seats, 0).getCount());
        // Seat 0 picks 乙 and seat 2 picks 丙, while seat 1 keeps index 0, which is 甲. Through the
        // shadow, each call fires onItemSelected once.
        seat(seats, 0).setSelection(1);
        seat(seats, 2).setSelection(2);
        settle();

        click(a, R.id.btn_goto_player_list);
        Intent toRoster = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PlayerListSetupActivity.class.getName(), toRoster.getComponent().getClassName());
        // The roster is changed while the roster screen is open, and the OK result below makes the
        // seat screen read it again.
        roster("丙", "", "乙", "/b.jpg");            // 甲 removed, the others reordered
        shadowOf(a).receiveResult(toRoster, Activity.RESULT_OK, null);
        settle();
        // A seat keeps its player after the reload by matching, shown as name(roster index): 乙
        // moved from index 1 to index 1 and 丙 from 2 to 0.
        assertEquals("乙(1)", seat(seats, 0).getSelectedItem().toString());
        assertEquals("丙(0)", seat(seats, 2).getSelectedItem().toString());

        click(a, R.id.btn_player_layout_confirm);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        SharedPreferences p = prefs("playersingame");
        assertEquals(3, p.getInt("size", 0));
        assertEquals("乙", p.getString("name_0", null));
        assertEquals("/b.jpg", p.getString("icon_0", null));
        // pos_ keeps each seat's index in the current roster, not its index in the roster it was
        // chosen from.
        assertEquals(1, p.getInt("pos_0", -1));
        // 甲 is gone: the seat falls back to the first player, as its spinner shows
        assertEquals("丙(0)", seat(seats, 1).getSelectedItem().toString());
        assertEquals("丙", p.getString("name_1", null));
        assertEquals("", p.getString("icon_1", null));
        assertEquals(0, p.getInt("pos_1", -1));
        assertEquals("丙", p.getString("name_2", null));
        assertEquals(0, p.getInt("pos_2", -1));
    }

    @Test
    public void savedSeatsAreMatchedAgainstTheCurrentRosterUpToTheSeatCount() {
        prefs("settings").edit().putInt("total_player_count", 3).commit();
        roster("丙", "", "乙", "/b.jpg");
        // Four saved seats against three on screen: seat 0 has a stale pos 7, seat 1 names a
        // player who is gone, seat 2 has 乙 with a different icon, and seat 3 is beyond the seat
        // count.
        prefs("playersingame").edit().putInt("size", 4)
                .putString("name_0", "乙").putString("icon_0", "/b.jpg").putInt("pos_0", 7)
                .putString("name_1", "甲").putString("icon_1", "/a.jpg").putInt("pos_1", 1)
                .putString("name_2", "乙").putString("icon_2", "/other.jpg").putInt("pos_2", 1)
                .putString("name_3", "乙").putString("icon_3", "/b.jpg").putInt("pos_3", 1).commit();
        GamePlayersActivity a = start(GamePlayersActivity.class, null);
        RecyclerView seats = a.findViewById(R.id.recyclerview_layout);
        assertEquals(3, seats.getAdapter().getItemCount());
        // Seat 0 is matched by name and icon, not by its saved pos, so 乙 with /b.jpg lands on
        // index 1 although pos_0 said 7.
        assertEquals("乙(1)", seat(seats, 0).getSelectedItem().toString());
        click(a, R.id.btn_player_layout_confirm);

        SharedPreferences p = prefs("playersingame");
        // Saving writes exactly as many seats as the screen shows, so the fourth saved seat is
        // dropped.
        assertEquals(3, p.getInt("size", 0));
        assertEquals("乙", p.getString("name_0", null));
        assertEquals(1, p.getInt("pos_0", -1));
        // 甲 is gone, and 乙 with another photo is another player: both fall back to the first player
        for (int i = 1; i <= 2; i++) {
            assertEquals("丙", p.getString("name_" + i, null));
            assertEquals("", p.getString("icon_" + i, null));
            assertEquals(0, p.getInt("pos_" + i, -1));
        }
    }

    // ---- role draw ----

    @Test
    @SuppressWarnings("unchecked")
    public void drawRoleShowsEachPlayersCardAndPassesOn() {
        seedGame(3, 3, 0);
        MainActivity main = start(MainActivity.class, null);
        // The role menu item opens the first draw screen for a result.
        shadowOf(main).clickMenuItem(R.id.btn_role_setting);
        Intent first = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DrawRoleActivity.class.getName(), first.getComponent().getClassName());
        DrawRoleActivity d = start(DrawRoleActivity.class, first);
        // The title is the player's name, then index + 1 over the total: index 0 of 9 gives
        // P1(1/9).
        assertEquals("P1(1/9)", text(d, R.id.tv_draw_role_title));

        Button check = d.findViewById(R.id.btn_draw_role_check);
        for (int n = 1; n <= 2; n++) {
            // Holding the check button shows the role and hides the hint, and the count in the
            // button text rises with each look.
            check.performLongClick();
            settle();
            assertEquals(View.VISIBLE, d.findViewById(R.id.tv_draw_role_name).getVisibility());
            assertEquals(View.GONE, d.findViewById(R.id.tv_draw_role_hint).getVisibility());
            assertEquals("查看身份（" + n + ")", check.getText().toString());
            // A bare ACTION_UP at (0, 0) ends the hold, so the card is hidden again until the next
            // long press.
            check.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            settle();
            assertEquals(View.GONE, d.findViewById(R.id.tv_draw_role_name).getVisibility());
            assertEquals(View.VISIBLE, d.findViewById(R.id.tv_draw_role_hint).getVisibility());
        }

        // Queued intents are dropped first, so the one read after the fab click is the hand-over
        // to the next player.
        shadowOf(d).clearNextStartedActivities();
        d.findViewById(R.id.fab_draw_role).performClick();
        // The fab finishes this screen and starts the next one with index 1, the same total and
        // the dealt deck. Only the first screen deals, because its intent has no roles.
        assertTrue(d.isFinishing());
        Intent second = shadowOf(d).getNextStartedActivity();
        assertEquals(DrawRoleActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(1, second.getIntExtra("index", -1));
        assertEquals(9, second.getIntExtra("total", -1));
        ArrayList<String> deck = (ArrayList<String>) second.getSerializableExtra("roles");
        List<String> inSettingsOrder = Arrays.asList("wolf", "wolf", "wolf", "villager", "villager", "villager", "seer", "witch", "hunter");
        // Shuffled: of three dealt decks not all come in the settings' order (by chance 1 in 10^12).
        boolean shuffled = !deck.equals(inSettingsOrder);
        // Each retry starts with null roles, so a new deck is dealt. Up to three decks are tried
        // before the test takes the order as unshuffled.
        for (int i = 0; i < 2 && !shuffled; i++) {
            DrawRoleActivity again = start(DrawRoleActivity.class, drawIntent(app, 0, 9, null));
            again.findViewById(R.id.fab_draw_role).performClick();
            shuffled = !inSettingsOrder.equals(shadowOf(again).getNextStartedActivity().getSerializableExtra("roles"));
        }
        assertTrue(shuffled);
        List<String> sorted = new ArrayList<>(deck);
        Collections.sort(sorted);
        List<String> expected = new ArrayList<>(inSettingsOrder);
        Collections.sort(expected);
        // Sorting both lists shows the deck holds exactly the configured cards, each the right
        // number of times, in whatever order.
        assertEquals(expected, sorted);
        RoleSetup rs = new RoleSetup();
        // The card shown is the deck entry at this player's index, turned into display text by
        // RoleSetup.
        assertEquals(rs.getAliasDByRole(deck.get(0)), text(d, R.id.tv_draw_role_name));
        assertEquals(rs.getDescrDByRole(deck.get(0)), text(d, R.id.tv_draw_role_descr));

        DrawRoleActivity next = start(DrawRoleActivity.class, second);
        assertEquals("P2(2/9)", text(next, R.id.tv_draw_role_title));
        next.findViewById(R.id.btn_draw_role_check).performLongClick();
        settle();
        assertEquals(rs.getAliasDByRole(deck.get(1)), text(next, R.id.tv_draw_role_name));

        // The last screen has index 8 of 9: its fab finishes with RESULT_OK and starts no further
        // screen.
        DrawRoleActivity last = start(DrawRoleActivity.class, drawIntent(app, 8, 9, deck));
        shadowOf(last).clearNextStartedActivities();
        last.findViewById(R.id.fab_draw_role).performClick();
        assertTrue(last.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(last).getResultCode());
        assertNull(shadowOf(last).getNextStartedActivity());

        // Back on a draw screen first shows a one-button dialog tagged DrawRoleDialog; only that
        // dialog's OK finishes the screen.
        next.onBackPressed();
        settle();
        assertFalse(next.isFinishing());
        DialogFragment ask = (DialogFragment) next.getSupportFragmentManager().findFragmentByTag("DrawRoleDialog");
        assertEquals("确定", ((TextView) ask.getDialog().findViewById(R.id.dlg_one_button_btn_ok)).getText().toString());
        ask.getDialog().findViewById(R.id.dlg_one_button_btn_ok).performClick();
        settle();
        assertTrue(next.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deckWithThiefHoldsTwoExtraVillagerCards() {
        // Two wolves, two villagers, seer, witch, hunter and a thief give 8 players. The deck gets
        // 8 + 2 = 10 cards, and the two extra are villagers, 2 + 2 = 4.
        seedGame(2, 2, 1);
        DrawRoleActivity d = start(DrawRoleActivity.class, drawIntent(app, 0, 8, null));
        d.findViewById(R.id.fab_draw_role).performClick();
        ArrayList<String> deck = (ArrayList<String>) shadowOf(d).getNextStartedActivity().getSerializableExtra("roles");
        assertEquals(10, deck.size());
        assertEquals(4, Collections.frequency(deck, "villager"));
        assertEquals(1, Collections.frequency(deck, "thief"));
        assertEquals(2, Collections.frequency(deck, "wolf"));
    }

    @Test
    public void drawRoleTellsWhenThePlayerOrHisCardIsMissing() {
        seedGame(1, 3, 0);
        // With seat 0's name removed, the first screen shows the toast and a title with an empty
        // name, "(1/7)".
        prefs("playersingame").edit().remove("name_0").remove("icon_0").commit();
        DrawRoleActivity d = start(DrawRoleActivity.class, drawIntent(app, 0, 7, null));
        assertEquals("玩家信息不正确，请先设定角色和玩家", ShadowToast.getTextOfLatestToast());
        assertEquals("(1/7)", text(d, R.id.tv_draw_role_title));

        // With no wolves, the deck holds 6 cards for 7 players, so the screen for index 6 has no
        // card.
        prefs("settings").edit().putInt("wolves_count", 0).commit(); // 6 cards for 7 players
        d = start(DrawRoleActivity.class, drawIntent(app, 0, 7, null));
        d.findViewById(R.id.fab_draw_role).performClick();
        Intent pass = shadowOf(d).getNextStartedActivity();
        DrawRoleActivity last = start(DrawRoleActivity.class, pass.putExtra("index", 6));
        last.findViewById(R.id.btn_draw_role_check).performLongClick();
        settle();
        assertEquals("玩家数量不正确，请先设定角色和玩家", ShadowToast.getTextOfLatestToast());
        // A long press with no card shows the count toast and leaves the look count at 0.
        assertEquals("查看身份（0)", text(last, R.id.btn_draw_role_check));
    }

    // ---- game info ----

    @Test
    public void gameInfoShowsRenderedAboutTextAndBackArrowLeaves() {
        GameInfoActivity a = start(GameInfoActivity.class, null);
        TextView about = a.findViewById(R.id.about_text_view);
        String shown = about.getText().toString();
        // The resource holds HTML markup, so the shown text without tags and with StyleSpans
        // proves it was rendered and not shown raw.
        assertTrue(a.getString(R.string.about_text).contains("<p>"));
        assertTrue(shown.contains("角色说明") && shown.contains("普通村民"));
        assertFalse(shown.contains("<p>") || shown.contains("<b>") || shown.contains("<h3>"));
        Spanned styled = (Spanned) about.getText();
        assertTrue(styled.getSpans(0, styled.length(), StyleSpan.class).length > 0);

        // The toolbar's up arrow finishes the info screen.
        clickToolbarUp(a.findViewById(R.id.gameinfo_toolbar));
        assertTrue(a.isFinishing());
    }

    // ---- seat layout settings ----

    private static void assertSeatSize(MainActivity main, int px) {
        // The 9 children are the seats from seedGame(3, 3, 0). Each is px wide and px + 20 high,
        // so 150 means 150 by 170.
        ViewGroup container = main.findViewById(R.id.player_container);
        assertEquals(9, container.getChildCount());
        for (int i = 0; i < container.getChildCount(); i++) {
            assertEquals(px, container.getChildAt(i).getLayoutParams().width);
            assertEquals(px + 20, container.getChildAt(i).getLayoutParams().height);
        }
    }

    @Test
    public void seatLayoutSettingsAreSavedAndReplotTheTable() {
        seedGame(3, 3, 0);
        MainActivity main = start(MainActivity.class, null);
        assertSeatSize(main, 150);

        // The layout menu item opens GameUISetupActivity for a result, and a fresh install shows
        // option 0 in each group.
        shadowOf(main).clickMenuItem(R.id.btn_ui_setting);
        ShadowActivity.IntentForResult toUi = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GameUISetupActivity.class.getName(), toUi.intent.getComponent().getClassName());
        GameUISetupActivity ui = start(GameUISetupActivity.class, toUi.intent);
        assertTrue(checked(ui, R.id.rb_seatmode_0) && checked(ui, R.id.rb_icon_size_0)
                && checked(ui, R.id.rb_icon_shape_0) && checked(ui, R.id.rb_seat_direction_0));
        // Each radio group is saved as the index of the chosen button, so rb_icon_size_2 becomes
        // iconSize 2.
        click(ui, R.id.rb_seatmode_1, R.id.rb_icon_size_2, R.id.rb_icon_shape_1, R.id.rb_seat_direction_1, R.id.btn_gameui_confirm);
        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        SharedPreferences g = prefs("gameui");
        assertEquals(1, g.getInt("seatmode", -1));
        assertEquals(2, g.getInt("iconSize", -1));
        assertEquals(1, g.getInt("iconShape", -1));
        assertEquals(1, g.getInt("seatDirection", -1));

        // The main screen replots its seats only after the OK result arrives, and the new icon
        // size makes them 250 wide.
        shadowOf(main).receiveResult(toUi.intent, Activity.RESULT_OK, null);
        settle();
        assertSeatSize(main, 250);

        GameUISetupActivity again = start(GameUISetupActivity.class, null);
        assertTrue(checked(again, R.id.rb_seatmode_1) && checked(again, R.id.rb_icon_size_2)
                && checked(again, R.id.rb_icon_shape_1) && checked(again, R.id.rb_seat_direction_1));
        // Cancel discards the change made on screen, so the saved iconSize is still 2.
        click(again, R.id.rb_icon_size_0, R.id.btn_gameui_cancel);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(2, prefs("gameui").getInt("iconSize", -1));
    }
}
