/*
 * Runs a moderator's notebook for a werewolf party game on one screen: a ring of player icons
 * above a container that shows one night or day step at a time. Each step fragment reports its
 * buttons to onConfirmButtonClick, which checks the choice against RoleSetup counts, adds a
 * history entry and moves on. It moves either by calling a specific load method or through
 * showNextFlow, which asks RoleSetup for the key after GAME_FLOW_ITERATOR and runs the matching
 * loader in showFragmentMethod. Every loader calls updateGameIterator, so a tap on an icon in
 * onClick is read as a role assignment or an action for the current step. Many fields are static
 * and outlive the activity instance, so resetParamsForNewGame must clear them before recreate or
 * finish.
 */
package com.drarodex.wwnotes.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarodex.wwnotes.Common.CircleImageView;
import com.drarodex.wwnotes.Common.GameHistoryDialog;
import com.drarodex.wwnotes.Common.PlayerPicker;
import com.drarodex.wwnotes.Common.PlayerProfile;
import com.drarodex.wwnotes.Common.RoleSetup;
import com.drarodex.wwnotes.Common.SeatList;
import com.drarodex.wwnotes.Common.myAlertDialog;
import com.drarodex.wwnotes.Common.newTalkingTimer;
import com.drarodex.wwnotes.Common.player;
import com.drarodex.wwnotes.Fragments.CupidSetting;
import com.drarodex.wwnotes.Fragments.EnterDay;
import com.drarodex.wwnotes.Fragments.EnterNight;
import com.drarodex.wwnotes.Fragments.HunterSetting;
import com.drarodex.wwnotes.Fragments.HunterShoot;
import com.drarodex.wwnotes.Fragments.HunterShootMsg;
import com.drarodex.wwnotes.Fragments.IdiotSetting;
import com.drarodex.wwnotes.Fragments.LoversConfirm;
import com.drarodex.wwnotes.Fragments.LoversSetting;
import com.drarodex.wwnotes.Fragments.NightmareScare;
import com.drarodex.wwnotes.Fragments.NightmareSetting;
import com.drarodex.wwnotes.Fragments.PassSheriff;
import com.drarodex.wwnotes.Fragments.PlayerTalking;
import com.drarodex.wwnotes.Fragments.PlayerVote;
import com.drarodex.wwnotes.Fragments.PlayerVote2;
import com.drarodex.wwnotes.Fragments.SaviorProtect;
import com.drarodex.wwnotes.Fragments.SaviorSetting;
import com.drarodex.wwnotes.Fragments.SeerCheck;
import com.drarodex.wwnotes.Fragments.SeerSetting;
import com.drarodex.wwnotes.Fragments.SheriffVote;
import com.drarodex.wwnotes.Fragments.ThiefSetting;
import com.drarodex.wwnotes.Fragments.WhitewolfSetting;
import com.drarodex.wwnotes.Fragments.WhitewolfTake;
import com.drarodex.wwnotes.Fragments.WitchPoise;
import com.drarodex.wwnotes.Fragments.WitchRescue;
import com.drarodex.wwnotes.Fragments.WitchSetting;
import com.drarodex.wwnotes.Fragments.WolfJump;
import com.drarodex.wwnotes.Fragments.WolfSetting;
import com.drarodex.wwnotes.Fragments.WolvesKill;
import com.drarodex.wwnotes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity acts as listener for every step fragment and as click listener for the player
 * icons, so it holds all game state: the players list shared with roleSetup, the history list, the
 * role alive flags, and the night counter.
 */
public class MainActivity extends AppCompatActivity implements
        View.OnClickListener,
        WolfSetting.OnFragmentInteractionListener,
        WhitewolfSetting.OnFragmentInteractionListener,
        EnterNight.OnFragmentInteractionListener,
        WolvesKill.OnFragmentInteractionListener,
        WitchSetting.OnFragmentInteractionListener,
        WitchRescue.OnFragmentInteractionListener,
        WitchPoise.OnFragmentInteractionListener,
        SeerSetting.OnFragmentInteractionListener,
        SeerCheck.OnFragmentInteractionListener,
        HunterSetting.OnFragmentInteractionListener,
        HunterShootMsg.OnFragmentInteractionListener,
        SaviorSetting.OnFragmentInteractionListener,
        SaviorProtect.OnFragmentInteractionListener,
        HunterShoot.OnFragmentInteractionListener,
        PlayerVote.OnFragmentInteractionListener,
        PlayerVote2.OnFragmentInteractionListener,
        WolfJump.OnFragmentInteractionListener,
        WhitewolfTake.OnFragmentInteractionListener,
        EnterDay.OnFragmentInteractionListener,
        PlayerTalking.OnFragmentInteractionListener,
        NightmareSetting.OnFragmentInteractionListener,
        NightmareScare.OnFragmentInteractionListener,
        IdiotSetting.OnFragmentInteractionListener,
        SheriffVote.OnFragmentInteractionListener,
        ThiefSetting.OnFragmentInteractionListener,
        CupidSetting.OnFragmentInteractionListener,
        LoversSetting.OnFragmentInteractionListener,
        LoversConfirm.OnFragmentInteractionListener,
        PassSheriff.OnFragmentInteractionListener{

    // Request code for GameUISetupActivity; onActivityResult acts on this code only, re-reading
    // the seat settings and redrawing.
    private static final int GAME_UI_UPDATE_CODE = 1977;
    // Request code passed when opening DrawRoleActivity from the role setting menu item.
    private static final int GOTO_ROLEDRAW_ACTIVITY_CODE = 1970;
    // Position of the current step as returned by roleSetup.getIteratorByKey; it is -1 before the
    // first step. Because it is static it survives recreate(), which is why resetParamsForNewGame
    // sets it back.
    private static int GAME_FLOW_ITERATOR = -1;
    // Icon view ids are this offset plus the seat index, so onClick can turn an id back into a
    // seat: id 100004 is seat 4 (shown as player 5).
    private static final int PLAYER_IMAGE_VIEW_RESID_OFFSET = 100000;
    // The step fragments are created once per activity and reused. Each loader sets fresh
    // arguments on its fragment before switching to it.
    private EnterNight enterNight = new EnterNight();
    private WolfSetting wolfSetting = new WolfSetting();
    private WhitewolfSetting whitewolfSetting = new WhitewolfSetting();
    private WolvesKill wolvesKill = new WolvesKill();
    private WitchSetting witchSetting = new WitchSetting();
    private WitchRescue witchRescue = new WitchRescue();
    private WitchPoise witchPoise = new WitchPoise();
    private SeerSetting seerSetting = new SeerSetting();
    private SeerCheck seerCheck = new SeerCheck();
    private HunterSetting hunterSetting = new HunterSetting();
    private HunterShootMsg hunterShootMsg = new HunterShootMsg();
    private SaviorSetting saviorSetting = new SaviorSetting();
    private SaviorProtect saviorProtect = new SaviorProtect();
    private HunterShoot hunterShoot = new HunterShoot();
    private PlayerVote playerVote = new PlayerVote();
    private PlayerVote2 playerVote2 = new PlayerVote2();
    private WolfJump wolfJump = new WolfJump();
    private WhitewolfTake whitewolfTake = new WhitewolfTake();
    private EnterDay enterDay = new EnterDay();
    private PlayerTalking playerTalking = new PlayerTalking();
    private NightmareSetting nightmareSetting = new NightmareSetting();
    private NightmareScare nightmareScare = new NightmareScare();
    private IdiotSetting idiotSetting = new IdiotSetting();
    private SheriffVote sheriffVote = new SheriffVote();
    private PassSheriff passSheriff = new PassSheriff();
    private ThiefSetting thiefSetting = new ThiefSetting();
    private CupidSetting cupidSetting = new CupidSetting();
    private LoversSetting loversSetting = new LoversSetting();
    private LoversConfirm loversConfirm = new LoversConfirm();
    private static TextView tvGameTitle;
    // Night counter, raised at the start of each night by loadEnterNight and used in history
    // entries and fragment arguments; 0 until the first night begins.
    private static int night = 0;
    // History entries, each a map with "time" (the night number as text) and "content", appended
    // by updateHistoryList.
    private List<HashMap<String, String>> list = new ArrayList<>();
    // Seat-ordered player list; the same list object is handed to roleSetup below, so role and
    // action changes made there are seen here.
    private List<player> players = new ArrayList<>();
    private static List<Point> pointList = new ArrayList<>();
    // Names and icon paths per seat, filled by readPlayersLayoutSetting and padded so it has at
    // least total_player_count entries before initPlayersData reads it.
    private List<PlayerProfile> playerLayout = new ArrayList<>();
    // Set once the day's talk is over (talk end button, or a self-destruct during talk). After a
    // hunter shot or a badge pass it decides between going back to talk and starting the next
    // night.
    private boolean isTalkingOver = false;
    // Set when a wolf self-destructs during the sheriff vote; the wolf jump confirm then goes to
    // the day screen instead of the night, and the flag is cleared there and at each new cycle.
    private boolean isJumpInSheriffVote = false;
    // Overwritten twice in onCreate: resetParamsForNewGame sets 6, then readGameRoleSetting reads
    // the stored value with 9 as default.
    private int total_player_count = 9;
    private boolean hasSheriff = false;
    // Passed to every roleSetup.setPlayerAction call. In onConfirmButtonClick, mode 1 also means
    // that a rescue of the killed witch sets no potion flags and writes no history.
    private int rescue_mode = 1;
    // Whole-game potion flags, passed to the witch fragments so they can tell whether each potion
    // is used up.
    public boolean isWitchRescued = false, isWitchPoised = false;
    // Cleared by updatePlayersStatus when the holder of that role is found dead; the rescue, seer,
    // hunter and savior screens receive them as arguments. isWitchRescuedTonight lasts one night
    // only.
    private boolean isWitchAlive = true,
            isSeerAlive = true,
            isHunterAlive = true,
            isSaviorAlive = true,
            isWitchRescuedTonight = false;
    // Sheriff election round: a tie in round 1 asks for a revote and moves to round 2, and a tie
    // in round 2 leaves the game without a sheriff.
    private int sheriffVoteRound = 1;
    // Seat layout settings read from the game UI preferences; seatMode and seatDirection choose
    // the seat order, iconSize and iconShape the icon size and shape.
    private static int seatMode = 0;
    private static int iconSize = 0;
    private static int iconShape = 0;
    private static int seatDirection = 0;
    // Set after the surviving lover of a broken pair has been taken out, so isLoverImplicated does
    // not act on the same pair again.
    private static boolean isLoversDead = false;
    // Built from the players field, which is declared and initialised above, so roleSetup holds
    // the real list and not null.
    private RoleSetup roleSetup = new RoleSetup(players);
    private static FrameLayout playerContainer;
    // Container size in pixels, taken once layout has run; SeatList uses it to place seats.
    private static int width = 0, height = 0;
    // Live counts per camp under the keys "wolf", "god", "villager" and "third", rebuilt by
    // checkSurvivePlayers before each read.
    private static HashMap<String, Integer> survive = new HashMap<>();
    private static boolean isNewView  = true;
    // Seat of the badge holder before a pass; a pass is accepted only when the new holder differs
    // from it.
    private static int oldSheriff = -1;
    // Upper limit handed to the talking timer as "maxTime"; read from the "talktime" preference
    // with 90 as default.
    private static int talktime = 90;
    // Role whose prompt was shown last; updateGameRoleName turns it into a closing line in front
    // of the next prompt. It is emptied at the start of each night.
    private static String lastRole = "";
    // Floating menu used only in the talking step: a main button that opens the menu and three
    // entries for role check, timer and player picker, each in its own RelativeLayout with a
    // label.
    ImageButton ib_talking;
    ImageButton ib_talking_role_check;
    ImageButton ib_talking_timer;
    ImageButton ib_talking_user_picker;
    TextView tv_talking;
    TextView tv_talking_role_check;
    TextView tv_talking_timer;
    TextView tv_talking_user_picker;
    RelativeLayout rl_talking;
    RelativeLayout rl_talking_role_check;
    RelativeLayout rl_talking_timer;
    RelativeLayout rl_talking_user_picker;
    // Tracks whether the floating menu is expanded, so the main button toggles between showFABMenu
    // and closeFABMenu.
    private boolean isFABOpen = false;

    // The calls below run in a fixed order. Static state is reset first. Role settings set
    // total_player_count before the layout list is padded to it. Players are built before they are
    // plotted, and playerContainer is looked up before plotting. setupFAB binds the floating menu
    // before loadEnterNight, whose updateGameIterator call changes the menu's visibility.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_black_24dp);
        tvGameTitle = (TextView) toolbar.findViewById(R.id.toolbarTextView);
        tvGameTitle.setText("狼人杀游戏开始");
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // View text alignment exists only from API 17 on, so older devices keep the default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            toolbar.setTextAlignment(Toolbar.TEXT_ALIGNMENT_CENTER);
        resetParamsForNewGame();
        readGameRoleSetting();
        readGameUISetting();
        readPlayersLayoutSetting();
        initPlayersData();
        playerContainer = (FrameLayout)findViewById(R.id.player_container);
        plotViewBasedOnPlayers();
        isNewView = false;
        setupFAB();

        // The game starts straight at the first night; loadEnterNight raises night from 0 to 1 and
        // builds that night's step order.
        loadEnterNight();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    // The toolbar back arrow does not leave directly; it opens the quit dialog (button mode 3),
    // which resets state and finishes only on the positive answer.
    @Override
    public boolean onSupportNavigateUp() {
        showAlertWindow("离开游戏","你要离开当前游戏吗？", "是", "否", R.drawable.ic_exit_to_app_black_24dp, R.color.colorPrimaryDark, 3, "gameOver");
        return true;
    }

    // Builds one player per seat and gives it a CircleImageView whose id is
    // PLAYER_IMAGE_VIEW_RESID_OFFSET plus the seat, with this activity as click listener. Names
    // and icon paths come from playerLayout by seat. The icon uses the stored image file when it
    // exists and a bundled drawable otherwise. The views are not added to a parent here;
    // plotViewBasedOnPlayers does that.
    private void initPlayersData() {
        for (int i = 0; i < total_player_count; i++) {
            CircleImageView playerIcon = new CircleImageView(this, iconShape);
            int layoutIndex = PLAYER_IMAGE_VIEW_RESID_OFFSET + i;
            player p = new player(i, layoutIndex, R.drawable.dark_people, playerIcon, false);
            players.add(p);
            players.get(i).setPlayerView(playerIcon);
            // Relies on playerLayout holding an entry for every seat up to total_player_count,
            // which readPlayersLayoutSetting ensures by padding.
            String username = playerLayout.get(i).getUsername();
            String usericon = playerLayout.get(i).getUsericon();
            p.setPlayerName(username);

            File profile = new File(usericon);
            if (profile.exists()){
                p.setProfilePath(profile);
                playerIcon.setImageBitmap(BitmapFactory.decodeFile(profile.getAbsolutePath()));
            } else {
                p.setProfilePath(null);
                playerIcon.setImageResource(R.drawable.wenwen);
            }
            // Label shows a 1-based seat number and the name, e.g. seat 0 with name "A" becomes
            // "1:A".
            playerIcon.setText((i + 1) + ":" + username);
            playerIcon.setId(layoutIndex);
            playerIcon.setOnClickListener(this);
        }
    }

    // Clears the container and places the icons after the next layout pass, because the
    // container's measured size is needed to compute seats. It is called at start-up and again
    // after the UI settings change.
    private void plotViewBasedOnPlayers() {
        playerContainer.removeAllViews();
        ViewTreeObserver playerContainerTreeObserver = playerContainer.getViewTreeObserver();
        // The listener removes itself on its first call, so each call of plotViewBasedOnPlayers
        // places the icons once. The removal method was renamed in API 16, hence the version
        // check.
        playerContainerTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    playerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    playerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                width = playerContainer.getMeasuredWidth();
                height = playerContainer.getMeasuredHeight();
                // Icon edge in pixels from the iconSize setting: 0 gives 150, 1 gives 200, 2 gives
                // 250, and any other value keeps 200.
                int iconSizeInPx = 200;
                if (iconSize == 0) {
                    iconSizeInPx = 150;
                } else if (iconSize == 1) {
                    iconSizeInPx = 200;
                } else if (iconSize == 2) {
                    iconSizeInPx = 250;
                }

                // SeatList yields one position per player for the chosen seat mode and container
                // size; the loop indexes it by seat, so it must have at least players.size()
                // entries.
                List<Point> seats = (new SeatList(players.size(), seatMode, width, height, iconSizeInPx)).getSeats();

                for(int i = 0; i < players.size(); i++) {
                    int index = i;
                    // Reverse direction keeps seat 0 in place and mirrors the rest, except in seat
                    // mode 0. With 9 players, player 1 goes to position 8 and player 8 to position
                    // 1.
                    if(seatDirection == 1) {
                        if (index > 0 && seatMode != 0) {
                            index = players.size() - i;
                        }
                    }
                    CircleImageView iv = players.get(i).getPlayerView();
                    iv.setDrawMode(iconShape);
                    // The extra 20 pixels of height leave room under the icon for the name label.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(iconSizeInPx, iconSizeInPx + 20);

                    iv.setX(seats.get(index).x);
                    iv.setY(seats.get(index).y);
                    iv.setLayoutParams(params);
                    playerContainer.addView(iv);
                }
            }
        });
    }

    // Starts a night. The lover check runs first, and its early returns leave night unchanged.
    // night is raised before resetParamsForNewCycle because the step order is rebuilt from night
    // there. The iterator is set to "night" so the following showNextFlow starts from the top of
    // the night.
    public void loadEnterNight() {
        // On later nights a lover whose partner died is taken out before the night begins. If that
        // lover is the hunter or the sheriff, the shot or the badge pass is handled first and this
        // method returns without advancing the night. isLoversDead is set so that the next call
        // does not pick the same pair up again.
        if(night >= 1 && isLoverImplicated()) {
            Log.i("loverimplicate","implicated: " + roleSetup.getActedPlayer("implicated") + ", isLoversDead: " + isLoversDead);
            if(roleSetup.isRolesEffectedbyAction("hunter", "implicated") && !isLoversDead) {
                isLoversDead = true;
                loadHunterShootFragment();
                return;
            } else if(roleSetup.isRolesEffectedbyAction("sheriff", "implicated") && !isLoversDead) {
                isLoversDead = true;
                loadPassSheriffFragment();
                return;
            }
        }
        night++;
        tvGameTitle.setText("第" + night + "天晚上");
        resetParamsForNewCycle();
        updateGameIterator("night");

        // The win check runs from the second night on, when deaths from earlier nights are
        // recorded.
        if(night > 1)
            checkGameStatus();

        // Player icons go back to profile pictures with death marks shown, so roles stay hidden
        // while the night opens.
        showPlayersStatus(0, true);
        switchFragment(enterNight);
    }

    // Every setting loader follows one pattern: set the iterator so icon taps assign this role,
    // build the spoken prompt with updateGameRoleName (closing line of the previous role, then
    // this one recorded as lastRole), then show the fragment.
    public void loadThiefSettingFragment() {
        updateGameIterator("thief");
        Bundle bundle = new Bundle();
        bundle.putString("lastRole", updateGameRoleName("thief"));
        thiefSetting.setArguments(bundle);
        switchFragment(thiefSetting);
    }

    public void loadCupidSettingFragment() {
        updateGameIterator("cupid");
        Bundle bundle = new Bundle();
        bundle.putString("lastRole", updateGameRoleName("cupid"));
        cupidSetting.setArguments(bundle);
        switchFragment(cupidSetting);
    }

    // No prompt is built here, so lastRole keeps "cupid" for the later lovers confirm screen. The
    // fragment receives how many cupids have been assigned.
    public void loadLoversSettingFragment() {
        updateGameIterator("lovers");
        Bundle bundle = new Bundle();
        bundle.putInt("count", roleSetup.getRoleCount("cupid"));
        loversSetting.setArguments(bundle);
        switchFragment(loversSetting);
    }

    public void loadLoversConfirmFragment() {
        updateGameIterator("confirm");
        Bundle bundle = new Bundle();
        bundle.putString("lastRole", updateGameRoleName("confirm"));
        loversConfirm.setArguments(bundle);
        switchFragment(loversConfirm);
    }

    public void loadNightmareSettingFragment() {
        updateGameIterator("nightmare");
        Bundle bundle = new Bundle();
        bundle.putString("lastRole", updateGameRoleName("nightmare"));
        nightmareSetting.setArguments(bundle);
        switchFragment(nightmareSetting);
    }

    // The iterator is set after the bundle is built; the order has no effect because
    // updateGameRoleName does not read the iterator.
    public void loadIdiotSettingFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("lastRole", updateGameRoleName("idiot"));
        bundle.putInt("night",night);
        idiotSetting.setArguments(bundle);
        updateGameIterator("idiot");
        switchFragment(idiotSetting);
    }

    // Starts the election at round 1 each time and passes false to setShowDeath for the icons.
    public void loadSheriffVoteFragment() {
        sheriffVoteRound = 1;
        showPlayersStatus(0, false);
        updateGameIterator("sheriff");
        switchFragment(sheriffVote);
    }

    // Sends the prompt, the nightmare count, the night and whether the nightmare's holder is still
    // alive to the scare screen. getRoledPlayer("nightmare") must return a valid seat here, since
    // it indexes players directly.
    public void loadNightmareScareFragment() {
        Bundle bundle = new Bundle();
        String role = "";
        // On later nights, when no role has spoken yet this night, the nightmare opens the night
        // with its own wake line instead of a closing line for a previous role.
        if(night > 1 && lastRole.equals(""))
            role = "梦魇请睁眼，";
        else
            role = updateGameRoleName("nightmare");
        bundle.putString("lastRole", role);
        bundle.putInt("count",roleSetup.getRoleCount("nightmare"));
        bundle.putInt("night",night);
        if(!players.get(roleSetup.getRoledPlayer("nightmare")).getPlayerFinalStatus())
            bundle.putBoolean("alive", false);
        else
            bundle.putBoolean("alive", true);

        nightmareScare.setArguments(bundle);
        updateGameIterator("scared");
        switchFragment(nightmareScare);
    }

    // After the nightmare has spoken no prompt is added, and lastRole stays "nightmare" because
    // updateGameRoleName is skipped; loadWolfKillFragment then sees "nightmare" and again sends an
    // empty prompt.
    public void loadWolfSettingFragment() {
        Bundle bundle = new Bundle();
        String role = !lastRole.equals("nightmare") ? updateGameRoleName("wolf") : "";
        bundle.putString("lastRole", role);
        bundle.putInt("night",night);
        wolfSetting.setArguments(bundle);
        updateGameIterator("wolf");
        switchFragment(wolfSetting);
    }

    public void loadWhiteWolfSettingFragment() {
        updateGameIterator("white_wolf");
        switchFragment(whitewolfSetting);
    }

    public void loadWolfKillFragment() {
        Bundle bundle = new Bundle();
        // The checks read lastRole from before updateGameRoleName, which sets it to "wolf" even
        // when the prompt is then replaced. An empty lastRole after night 1 means the wolves are
        // the first to wake this night.
        String previous = lastRole;
        String role = updateGameRoleName("wolf");
        if(night > 1 && previous.equals("")) {
            role = "狼人请睁眼，";
        } else if(previous.equals("nightmare"))
            role = "";
        bundle.putString("lastRole", role);
        bundle.putInt("night",night);
        // Tells the kill screen whether a wolf was scared this night, from the "scared" action in
        // roleSetup.
        bundle.putBoolean("scared", roleSetup.isRolesEffectedbyAction("wolf", "scared"));
        wolvesKill.setArguments(bundle);
        updateGameIterator("killed");
        switchFragment(wolvesKill);
    }

    public void loadWitchSettingFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("lastRole", updateGameRoleName("witch"));
        bundle.putInt("night", night);
        witchSetting.setArguments(bundle);
        updateGameIterator("witch");
        switchFragment(witchSetting);
    }

    // Used after a death hits the badge holder, from the day screen, a vote, a hunter shot, a
    // lover's death or a white wolf take; the icons show profiles with death marks.
    public void loadPassSheriffFragment() {
        updateGameIterator("sheriff");
        showPlayersStatus(0, true);
        switchFragment(passSheriff);
    }

    // Moves to the rescue step and sends its inputs to the screen: the killed player as a 1-based
    // seat or -1 when no kill is recorded, the witch flags and count, whether she is scared, and
    // the night. For example, a kill on seat 3 is sent as 4.
    public void loadWitchRescueFragment() {
        updateGameIterator("rescued");
        Bundle bundle = new Bundle();
        if(roleSetup.getActionCount("killed") == 0)
            bundle.putInt("killed", -1);
        else
            bundle.putInt("killed", roleSetup.getActedPlayer("killed") + 1);
        bundle.putBoolean("isWitchAlive", isWitchAlive);
        bundle.putBoolean("isWitchRescued", isWitchRescued);
        bundle.putString("lastRole", updateGameRoleName("witch"));
        bundle.putInt("count", roleSetup.getRoleCount("witch"));
        bundle.putBoolean("scared", roleSetup.isRolesEffectedbyAction("witch", "scared"));
        bundle.putInt("night", night);
        witchRescue.setArguments(bundle);
        switchFragment(witchRescue);
    }

    // No prompt is built here, so the poison step reuses the witch prompt from the rescue step.
    // isWitchRescuedTonight lets the screen know a rescue was already used tonight.
    public void loadWitchPoiseFragment() {
        updateGameIterator("poised");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isWitchAlive", isWitchAlive);
        bundle.putBoolean("isWitchPoised", isWitchPoised);
        bundle.putBoolean("isWitchRescuedTonight", isWitchRescuedTonight);
        bundle.putInt("count", roleSetup.getRoleCount("witch"));
        bundle.putBoolean("scared", roleSetup.isRolesEffectedbyAction("witch", "scared"));
        witchPoise.setArguments(bundle);
        switchFragment(witchPoise);
    }

    public void loadSeerSettingFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("lastRole", updateGameRoleName("seer"));
        bundle.putInt("night",night);
        seerSetting.setArguments(bundle);
        updateGameIterator("seer");
        switchFragment(seerSetting);
    }

    public void loadSeerCheckFragment() {
        updateGameIterator("checked");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSeerAlive", isSeerAlive);
        // The seer check builds its prompt again, so a seer step reached without the setting step
        // still gets the closing line of the previous role.
        bundle.putString("lastRole", updateGameRoleName("seer"));
        bundle.putInt("night", night);
        bundle.putInt("count", roleSetup.getRoleCount("seer"));
        bundle.putBoolean("scared", roleSetup.isRolesEffectedbyAction("seer", "scared"));
        seerCheck.setArguments(bundle);
        switchFragment(seerCheck);
    }

    public void loadHunterSettingFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("lastRole", updateGameRoleName("hunter"));
        bundle.putInt("night",night);
        hunterSetting.setArguments(bundle);
        updateGameIterator("hunter");
        switchFragment(hunterSetting);
    }

    // Sends whether the hunter may shoot as ready text, chosen by
    // roleSetup.getHunterShootStatus(): true gives "可以", false gives "不可以".
    public void loadHunterShootMsgFragment() {
        updateGameIterator("shootmsg");
        Bundle bundle = new Bundle();
        bundle.putString("lastRole", updateGameRoleName("hunter"));
        bundle.putBoolean("isHunterAlive", isHunterAlive);
        bundle.putString("shotmsg", roleSetup.getHunterShootStatus() ? "可以" : "不可以");
        bundle.putInt("night",night);
        bundle.putInt("count", roleSetup.getRoleCount("hunter"));
        hunterShootMsg.setArguments(bundle);
        switchFragment(hunterShootMsg);
    }

    public void loadSaviorSettingFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("lastRole", updateGameRoleName("savior"));
        bundle.putInt("night",night);
        saviorSetting.setArguments(bundle);
        updateGameIterator("savior");
        switchFragment(saviorSetting);
    }

    public void loadSaviorProtectFragment() {
        updateGameIterator("protected");
        Bundle bundle = new Bundle();
        bundle.putString("lastRole", updateGameRoleName("savior"));
        bundle.putBoolean("isSaviorAlive", isSaviorAlive);
        bundle.putInt("night",night);
        bundle.putInt("count", roleSetup.getRoleCount("savior"));
        bundle.putBoolean("scared", roleSetup.isRolesEffectedbyAction("savior", "scared"));
        saviorProtect.setArguments(bundle);
        switchFragment(saviorProtect);
    }

    // Ends the night: title, role clean-up on night 1, lover check, death display, win check, then
    // the day screen with the sheriff count, the dead seats and the night number.
    public void loadEnterDayFragment() {
        updateGameIterator("day");
        // The day after night n is titled as day n+1, so night 1 is followed by day 2.
        tvGameTitle.setText("第" + (night+1) + "天白天");
        // After the first night every seat still marked "NA" is made a villager, so the camp
        // counts below see a full role set.
        if(night == 1)
            setVillagersRoles();
        // A true result already records the implicated lover and shows the alert. Setting
        // isLoversDead here stops the next loadEnterNight from taking out the same lover again.
        if(isLoverImplicated())
            isLoversDead = true;
        showPlayersStatus(0, true);
        checkGameStatus();
        // Collected after checkGameStatus, while each player's old status still holds the value
        // from the start of the night.
        String death = getDeadPlayers();
        Bundle bundle = new Bundle();
        bundle.putInt("sheriffcount", roleSetup.getOriRoleCount("sheriff"));
        bundle.putString("death", death);
        bundle.putInt("night", night);
        enterDay.setArguments(bundle);
        switchFragment(enterDay);
    }

    public void loadHunterShootFragment() {
        updateGameIterator("shot");
        switchFragment(hunterShoot);
    }

    public void loadVoteFragment() {
        updateGameIterator("voted");
        switchFragment(playerVote);
    }

    public void loadWhitewolfTakenFragment() {
        updateGameIterator("taken");
        switchFragment(whitewolfTake);
    }

    public void loadWolfJumpFragment() {
        updateGameIterator("jumped");
        switchFragment(wolfJump);
    }

    // Setting the "talk" step also makes the floating talk menu visible through setFABsVisibility.
    public void loadTalkingFramgment() {
        updateGameIterator("talk");
        showPlayersStatus(0, true);
        switchFragment(playerTalking);
    }

    public void loadVote2Framgment() {
        updateGameIterator("voted");
        switchFragment(playerVote2);
    }

    // A first press of the back key on any SDK newer than ECLAIR goes to onBackPressed; repeats
    // and other keys go to the default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Back does not finish the activity: it opens the home screen, so the game keeps running in
    // the background. The game is left only through the quit or game-over dialogs.
    @Override
    public void onBackPressed() {
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setIntent);
    }

    // Only the UI setup result is handled; the seats are re-read and the icons re-plotted with the
    // new layout.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == GAME_UI_UPDATE_CODE && resultCode == RESULT_OK){
            readGameUISetting();
            plotViewBasedOnPlayers();
        }
    }

    // While the role check button is held, icons show roles (mode 1); on release they return to
    // profiles.
    @Override
    public void updateStatusOnButtonPressed() {
        showPlayersStatus(1, true);
    }

    @Override
    public void updateStatusOnButtonReleased() {
        showPlayersStatus(0, true);
    }

    // Central handler for every fragment button, keyed by view id. Setting confirms share one
    // rule: with no thief configured, getRoleCount of the role must reach getOriRoleCount; with a
    // thief configured, any count is accepted. Confirms that need a target show a toast and stay
    // on the screen when nothing is chosen.
    @Override
    public void onConfirmButtonClick(int id) {
        // Clears the press highlight on all icons first, so a new screen never starts with a
        // leftover selection.
        updatePressStatus();

        switch (id) {
            // With no cupid assigned the lovers are undone and the step is skipped; otherwise both
            // lovers must be chosen. When cupid is configured readGameRoleSetting sets the lovers
            // count to 2, so one chosen lover gives the toast.
            case R.id.btn_cupid_pair_confirm:
                if(roleSetup.getRoleCount("cupid") <= 0) {
                    unsetPlayerRole("lovers", true);
                    showNextFlow();
                } else if(roleSetup.getRoleCount("lovers") < roleSetup.getOriRoleCount("lovers"))
                    Toast.makeText(MainActivity.this, "情侣数量设置不正确", Toast.LENGTH_SHORT).show();
                else
                    showNextFlow();
                break;
            case R.id.btn_cupid_setting_confirm:
                if(roleSetup.getOriRoleCount("thief") <= 0
                        && roleSetup.getRoleCount("cupid") < roleSetup.getOriRoleCount("cupid"))
                    Toast.makeText(MainActivity.this, "请选择丘比特", Toast.LENGTH_SHORT).show();
                else
                    showNextFlow();
                break;
            // After the death announcement a hunter shot comes first, then a badge pass, and only
            // then the talk.
            case R.id.btn_enter_day_confirm:
                if(roleSetup.checkFollowedActionByRole("hunter")) {
                    loadHunterShootFragment();
                } else if(roleSetup.checkFollowedActionByRole("sheriff")) {
                    loadPassSheriffFragment();
                } else
                    loadTalkingFramgment();
                break;
            case R.id.btn_enter_day_jump:
                loadWolfJumpFragment();
                break;
            // Icons switch to role view for the night before the first role step is shown.
            case R.id.btn_enter_night_confirm:
                showPlayersStatus(1, true);
                showNextFlow();
                break;
            case R.id.btn_hunter_setting_confirm:
                if(roleSetup.getOriRoleCount("thief") <= 0
                        && roleSetup.getRoleCount("hunter") < roleSetup.getOriRoleCount("hunter"))
                    Toast.makeText(MainActivity.this, "请选择猎人", Toast.LENGTH_SHORT).show();
                else
                    showNextFlow();
                break;
            // After a shot the badge is passed when the shot hit the sheriff. Otherwise
            // isTalkingOver chooses the next screen: a death after the talk goes to the next
            // night, a death before it goes back to talk.
            case R.id.btn_hunter_shoot_confirm:
                if(roleSetup.getActionCount("shot") == 0)
                    Toast.makeText(MainActivity.this, "请选择带走的玩家", Toast.LENGTH_SHORT).show();
                else {
                    updateHistoryList(night+"", (roleSetup.getRoledPlayer("hunter") + 1) + "号玩家(猎人）带走" + ((roleSetup.getActedPlayer("shot") + 1)) + "号玩家");
                    if(roleSetup.checkFollowedActionByRole("sheriff")) {
                        loadPassSheriffFragment();
                    } else {
                        if(isTalkingOver)//already talk after vote out
                            loadEnterNight();
                        else //not talk after vote out
                            loadTalkingFramgment();
                    }
                }
                break;
            case R.id.btn_hunter_shoot_cancel:
                undoPlayerAction("shot");
                if(roleSetup.checkFollowedActionByRole("sheriff"))
                    loadPassSheriffFragment();
                else if(isTalkingOver)//already talk after vote out
                    loadEnterNight();
                else //not talk after vote out
                    loadTalkingFramgment();
                break;
            // Skipping the shoot message moves on without a history entry.
            case R.id.btn_hunter_shootmsg_skip_id:
                showNextFlow();
                break;
            // When no hunter is assigned the recorded action is cleared; otherwise the shoot
            // status is logged before moving on.
            case R.id.btn_hunter_shootmsg_confirm:
                if(roleSetup.getRoleCount("hunter") <= 0) {
                    undoPlayerAction("shootmsg");
                    showNextFlow();
                } else {
                    String hunterShot = roleSetup.getHunterShootStatus() ? "可以" : "不可以";
                    updateHistoryList(night + "", (roleSetup.getRoledPlayer("hunter") + 1) + "号玩家(猎人)" + hunterShot + "开枪");
                    showNextFlow();
                }
                break;
            case R.id.btn_idiot_setting_confirm:
                if(roleSetup.getOriRoleCount("thief") <= 0
                        && roleSetup.getRoleCount("idiot") < roleSetup.getOriRoleCount("idiot"))
                    Toast.makeText(MainActivity.this, "请选择白痴", Toast.LENGTH_SHORT).show();
                else
                    showNextFlow();
                break;
            case R.id.btn_lover_confirm:
                showNextFlow();
                break;
            case R.id.btn_nightmare_scare_cancel:
                undoPlayerAction("scared");
                showNextFlow();
                break;
            case R.id.btn_nightmare_scare_confirm:
                if(roleSetup.getRoleCount("nightmare") <= 0) {
                    undoPlayerAction("scared");
                    showNextFlow();
                } else {
                    // The scare confirm reads the size of the action list directly, unlike most
                    // confirms, which read getActionCount.
                    if (roleSetup.getActionList("scared").size() <= 0)
                        Toast.makeText(MainActivity.this, "请选择恐吓的玩家", Toast.LENGTH_SHORT).show();
                    else {
                        updateHistoryList(night + "", (roleSetup.getRoledPlayer("nightmare") + 1) + "号玩家(梦魇）恐吓了" + ((roleSetup.getActedPlayer("scared") + 1)) + "号玩家");
                        showNextFlow();
                    }
                }
                break;
            case R.id.btn_nightmare_setting_confirm:
                if(roleSetup.getOriRoleCount("thief") <= 0
                        && roleSetup.getRoleCount("nightmare") < roleSetup.getOriRoleCount("nightmare"))
                    Toast.makeText(MainActivity.this, "请选择梦魇", Toast.LENGTH_SHORT).show();
                else
                    showNextFlow();
                break;
            // A self-destruct during talk clears any vote and marks the talk as over before the
            // jump screen.
            case R.id.btn_player_jump:
                undoPlayerAction("voted");
                isTalkingOver = true;
                loadWolfJumpFragment();
                break;
            // A self-destruct during the sheriff vote removes the pending sheriff without
            // overwrite, marks the game as without a sheriff and sets isJumpInSheriffVote so the
            // jump confirm goes to the day screen.
            case R.id.btn_player_jump_in_sheriff_vote:
                unsetPlayerRole("sheriff", false);
                hasSheriff = false;
                isJumpInSheriffVote = true;
                loadWolfJumpFragment();
                break;
            case R.id.btn_player_jump_in_vote:
                undoPlayerAction("voted");
                loadWolfJumpFragment();
                break;
            case R.id.btn_player_jump_in_vote2:
                undoPlayerAction("voted");
                loadWolfJumpFragment();
                break;
            // Opens the player picker dialog; the floating menu has a button that opens it too.
            case R.id.btn_player_picker:
                PlayerPicker playerPicker = new PlayerPicker();
                playerPicker.show(getSupportFragmentManager(),"PlayerPicker");
                break;
            // Ending the talk clears votes left from before and sets isTalkingOver, so deaths
            // resolved after the vote lead to the next night.
            case R.id.btn_player_talking_end:
                undoPlayerAction("voted");
                isTalkingOver = true;
                loadVoteFragment();
                break;
            // Resolves the first vote. A voted sheriff passes the badge; if that sheriff is the
            // idiot, the vote is undone and an alert is shown. A voted idiot stays in, and the
            // night follows. A voted hunter shoots. Anyone else is out, and the night follows.
            case R.id.btn_player_vote_confirm:
                if(roleSetup.getActionCount("voted") == 0)
                    Toast.makeText(MainActivity.this, "请选择投票出局玩家", Toast.LENGTH_SHORT).show();
                else {
                    // Checks whether the voted player holds the sheriff role.
                    if(roleSetup.isRolesEffectedbyAction("sheriff", "voted")) {
                        if(roleSetup.isRolesEffectedbyAction("idiot", "voted")) {
                            showAlertWindow("投票结果", "白痴无法投票出局", "确认", "", R.drawable.idiot, R.color.colorPrimaryDark, 0, "idiotVote1");
                            undoPlayerAction("voted");
                        } else {
                            updateHistoryList(night + "", (roleSetup.getActedPlayer("voted") + 1) + "号玩家投票出局");
                        }
                        loadPassSheriffFragment();
                    } else if(roleSetup.isRolesEffectedbyAction("idiot", "voted")) {
                        showAlertWindow("投票结果", "白痴无法投票出局", "确认", "", R.drawable.idiot, R.color.colorPrimaryDark, 0, "idiotVote2");
                        updateHistoryList(night + "", (roleSetup.getActedPlayer("voted") + 1) + "号玩家(白痴)无法投票出局");
                        undoPlayerAction("voted");
                        loadEnterNight();
                    } else {
                        updateHistoryList(night + "", (roleSetup.getActedPlayer("voted") + 1) + "号玩家投票出局");
                        if(roleSetup.isRolesEffectedbyAction("hunter", "voted"))
                            loadHunterShootFragment();
                        else
                            loadEnterNight();
                    }
                }
                break;
            // A tie clears the votes and opens the second vote screen.
            case R.id.btn_player_vote_even:
                undoPlayerAction("voted");
                loadVote2Framgment();
                break;
            // Second vote: the elimination is logged up front unless the target is the idiot;
            // branches then match the first vote, except that a sheriff who is the idiot gets no
            // separate history line.
            case R.id.btn_player_vote2_confirm:
                if(roleSetup.getActionCount("voted") == 0) {
                    Toast.makeText(MainActivity.this, "请选择投票出局玩家", Toast.LENGTH_SHORT).show();
                } else {
                    if(!roleSetup.isRolesEffectedbyAction("idiot", "voted"))
                        updateHistoryList(night + "", (roleSetup.getActedPlayer("voted") + 1) + "号玩家投票出局");
                    if(roleSetup.isRolesEffectedbyAction("sheriff", "voted")) {
                        if(roleSetup.isRolesEffectedbyAction("idiot", "voted")) {
                            showAlertWindow("投票结果", "白痴无法投票出局", "确认", "", R.drawable.idiot, R.color.colorPrimaryDark, 0, "idiotVote3");
                            undoPlayerAction("voted");
                        }
                        loadPassSheriffFragment();
                    } else if(roleSetup.isRolesEffectedbyAction("idiot", "voted")){
                        showAlertWindow("投票结果", "白痴无法投票出局", "确认", "", R.drawable.idiot, R.color.colorPrimaryDark, 0, "idiotVote4");
                        updateHistoryList(night + "", (roleSetup.getActedPlayer("voted") + 1) + "号玩家(白痴)无法投票出局");
                        undoPlayerAction("voted");
                        loadEnterNight();
                    }
                    else if(roleSetup.isRolesEffectedbyAction("hunter", "voted"))
                        loadHunterShootFragment();
                    else
                        loadEnterNight();
                }
                break;
            // A tie in the second vote eliminates nobody and goes straight to the next night.
            case R.id.btn_player_vote2_even:
                undoPlayerAction("voted");
                loadEnterNight();
                break;
            // Cancel and skip on the savior screen both clear the protection before moving on.
            case R.id.btn_savior_protect_cancel:
                undoPlayerAction("protected");
                showNextFlow();
                break;
            case R.id.btn_savior_protect_confirm:
                if(roleSetup.getRoleCount("savior") <= 0) {
                    undoPlayerAction("protected");
                    showNextFlow();
                } else {
                    if(roleSetup.getActionCount("protected") == 0)
                        Toast.makeText(MainActivity.this, "请选择要守护的玩家", Toast.LENGTH_SHORT).show();
                    else {
                        updateHistoryList(night + "", (roleSetup.getRoledPlayer("savior") + 1) + "号玩家(守卫）守护了" + ((roleSetup.getActedPlayer("protected") + 1)) + "号玩家");
                        showNextFlow();
                    }
                }
                break;
            case R.id.btn_savior_protect_skip_id:
                undoPlayerAction("protected");
                showNextFlow();
                break;
            case R.id.btn_savior_setting_confirm:
                if(roleSetup.getOriRoleCount("thief") <= 0
                        && roleSetup.getRoleCount("savior") < roleSetup.getOriRoleCount("savior"))
                    Toast.makeText(MainActivity.this, "请选择守卫", Toast.LENGTH_SHORT).show();
                else
                    showNextFlow();
                break;
            // With no seer assigned the step is skipped. Otherwise a target is required, and the
            // alert shows good or bad from getPlayerIdentity. When the seer was already dead at
            // the start of the night the alert shows "过" instead.
            case R.id.btn_seer_check_confirm:
                if(roleSetup.getRoleCount("seer") <= 0) {
                    undoPlayerAction("checked");
                    showNextFlow();
                } else {
                    if(roleSetup.getActionCount("checked") == 0) {
                        Toast.makeText(MainActivity.this, "请选择要查验的玩家", Toast.LENGTH_SHORT).show();
                    } else {
                        // A wolf-side target gives false, so it is shown as "坏人" with the
                        // thumbs-down icon; any other role, including "NA", shows "好人".
                        boolean isChecked = getPlayerIdentity(roleSetup.getActedPlayer("checked"));
                        String identity;
                        if(isChecked)
                            identity = "好人";
                        else
                            identity = "坏人";
                        int checkResID = identity.equals("好人") ? R.drawable.thumbup : R.drawable.thumbdown;
                        showAlertWindow("查验结果", "你查验的玩家身份是: \n" + (players.get(roleSetup.getRoledPlayer("seer")).getPlayerOldStatus().equals("dead") ? "过" : identity), "确认", "", checkResID, R.color.colorPrimaryDark, 0, "seerCheck");
                        updateHistoryList(night + "", (roleSetup.getRoledPlayer("seer") + 1) + "号玩家(预言家）查验了" + ((roleSetup.getActedPlayer("checked") + 1)) + "号玩家");
                        showNextFlow();
                    }
                }
                break;
            case R.id.btn_seer_check_skip_id:
                undoPlayerAction("checked");
                showNextFlow();
                break;
            case R.id.btn_seer_setting_confirm:
                if(roleSetup.getOriRoleCount("thief") <= 0
                        && roleSetup.getRoleCount("seer") < roleSetup.getOriRoleCount("seer"))
                    Toast.makeText(MainActivity.this, "请选择预言家", Toast.LENGTH_SHORT).show();
                else
                    showNextFlow();
                break;
            // Tearing up the badge removes the sheriff with overwrite and logs it, then returns to
            // talk or starts the night depending on isTalkingOver.
            case R.id.btn_sheriff_destroy_confirm:
                unsetPlayerRole("sheriff", true);
                updateHistoryList(night + "", (roleSetup.getRoledPlayer("sheriff") + 1) + "号玩家(警长）撕毁警徽");
                if(!isTalkingOver)
                    loadTalkingFramgment();
                else
                    loadEnterNight();
                break;
            // A pass is accepted only when a sheriff is set and it is not the previous holder;
            // e.g. with oldSheriff 2, choosing seat 2 again gives the toast. The new holder then
            // becomes oldSheriff.
            case R.id.btn_sheriff_pass_confirm:
                if(roleSetup.getRoleCount("sheriff") == 0 || roleSetup.getRoledPlayer("sheriff") == oldSheriff)
                    Toast.makeText(MainActivity.this, "请选择传递警徽的玩家", Toast.LENGTH_SHORT).show();
                else {
                    updateHistoryList(night + "", (oldSheriff + 1) + "号玩家把警徽传递给" + (roleSetup.getRoledPlayer("sheriff") + 1) + "号玩家");
                    oldSheriff = roleSetup.getRoledPlayer("sheriff");
                    if(!isTalkingOver)
                        loadTalkingFramgment();
                    else {
                        // When the pass came from a vote on the idiot, the vote is undone and the
                        // idiot alert shown before the night starts.
                        if (roleSetup.isRolesEffectedbyAction("idiot", "voted")) {
                            showAlertWindow("投票结果", "白痴无法投票出局", "确认", "", R.drawable.idiot, R.color.colorPrimaryDark, 0, "idiotVote5");
                            undoPlayerAction("voted");
                        }
                        loadEnterNight();
                    }
                }
                break;
            case R.id.btn_sheriff_vote_confirm:
                if(roleSetup.getRoleCount("sheriff") < roleSetup.getOriRoleCount("sheriff"))
                    Toast.makeText(MainActivity.this, "请选择当选警长的玩家", Toast.LENGTH_SHORT).show();
                else {
                    // Records the elected holder so a later pass can be checked against it.
                    oldSheriff = roleSetup.getRoledPlayer("sheriff");
                    updateHistoryList(night + "", (roleSetup.getRoledPlayer("sheriff") + 1) + "号玩家当选警长");
                    showNextFlow();
                }
                break;
            // A tie clears the pending sheriff. Round 1 asks for a revote on the same screen;
            // round 2 leaves the game without a sheriff and moves on.
            case R.id.btn_sheriff_vote_even:
                unsetPlayerRole("sheriff", false);
                if(sheriffVoteRound == 1) {
                    sheriffVoteRound++;
                    showAlertWindow("警长投票", "现在平票，请重新投票\n", "确认", "", R.drawable.sheriff, R.color.colorPrimaryDark, 0, "sheriffVoteRound1");
                } else if(sheriffVoteRound == 2) {
                    showAlertWindow("警长投票", "平票，本局没有警长\n", "确认", "", R.drawable.sheriff, R.color.colorPrimaryDark, 0, "sheriffVoteRound");
                    hasSheriff = false;
                    showNextFlow();
                }
                break;
            // Opens the talking timer with talktime as its limit; the floating menu timer button
            // does the same.
            case R.id.btn_talking_timer:
                newTalkingTimer talkingTimer = new newTalkingTimer();
                Bundle bundle = new Bundle();
                bundle.putLong("maxTime",talktime);
                talkingTimer.setArguments(bundle);
                talkingTimer.show(getSupportFragmentManager(),"newTalkingTimer");
                break;
            // The thief must be chosen even though the other setting screens accept fewer roles
            // when a thief exists.
            case R.id.btn_thief_setting_confirm:
                if(roleSetup.getRoleCount("thief") < 1)
                    Toast.makeText(MainActivity.this, "请选择盗贼", Toast.LENGTH_SHORT).show();
                else
                    showNextFlow();
                break;
            case R.id.btn_whitewolf_setting_confirm:
                if(roleSetup.getOriRoleCount("thief") <= 0
                        && roleSetup.getRoleCount("white_wolf") < roleSetup.getOriRoleCount("white_wolf"))
                    Toast.makeText(MainActivity.this, "请选择白狼王", Toast.LENGTH_SHORT).show();
                else
                    showNextFlow();
                break;
            // After the white wolf takes someone, a hunter shot comes first, then a badge pass,
            // otherwise the next night.
            case R.id.btn_whitewolf_taken_comfirm:
                if(roleSetup.getActionCount("taken") == 0)
                    Toast.makeText(MainActivity.this, "请选择带走的玩家", Toast.LENGTH_SHORT).show();
                else {
                    updateHistoryList(night + "", (roleSetup.getRoledPlayer("white_wolf") + 1) + "号玩家(白狼王）自爆带走" + ((roleSetup.getActedPlayer("taken") + 1)) + "号玩家");
                    if(roleSetup.checkFollowedActionByRole("hunter"))
                        loadHunterShootFragment();
                    else if(roleSetup.checkFollowedActionByRole("sheriff"))
                        loadPassSheriffFragment();
                    else
                        loadEnterNight();
                }
                break;
            // Cancel and skip on the poison screen clear the poison target before moving on.
            case R.id.btn_witch_poise_cancel:
                undoPlayerAction("poised");
                showNextFlow();
                break;
            case R.id.btn_witch_poise_confirm:
                if(roleSetup.getRoleCount("witch") <= 0) {
                    undoPlayerAction("poised");
                    showNextFlow();
                } else {
                    if(roleSetup.getActionCount("poised") == 0) {
                        Toast.makeText(MainActivity.this, "请选择要下毒的玩家", Toast.LENGTH_SHORT).show();
                    } else {
                        isWitchPoised = true;
                        updateHistoryList(night + "", (roleSetup.getRoledPlayer("witch") + 1) + "号玩家(女巫）毒害了" + ((roleSetup.getActedPlayer("poised") + 1)) + "号玩家");
                        showNextFlow();
                    }
                }
                break;
            case R.id.btn_witch_poise_skip_id:
                undoPlayerAction("poised");
                showNextFlow();
                break;
            case R.id.btn_witch_rescue_cancel:
                undoPlayerAction("rescued");
                showNextFlow();
                break;
            // Records the rescue on the killed seat without a player tap. When the killed player
            // is the witch and rescue_mode is 1, isWitchRescued stays false, so later rescue
            // screens still get false. Without any recorded kill a toast is shown and the step
            // stays.
            case R.id.btn_witch_rescue_confirm:
                if(roleSetup.getRoleCount("witch") <= 0) {
                    undoPlayerAction("rescued");
                    showNextFlow();
                } else {
                    if(roleSetup.getActionCount("killed") > 0) {
                        int rescuedIndex = players.get(roleSetup.getActedPlayer("killed")).getPlayerIndex();
                        // getPlayerIndex of the killed player is used as the seat, matching the
                        // index used by onClick.
                        roleSetup.setPlayerAction(rescuedIndex, "rescued", night, rescue_mode);
                        updatePressStatus();
                        if(roleSetup.isRolesEffectedbyAction("witch", "killed")) {
                            if (rescue_mode == 1) {
                                // the killed witch's own rescue is not recorded in this mode
                            } else {
                                isWitchRescued = true;
                                isWitchRescuedTonight = true;
                                updateHistoryList(night + "", (roleSetup.getRoledPlayer("witch") + 1) + "号玩家(女巫）解救了" + ((roleSetup.getActedPlayer("killed") + 1)) + "号玩家");
                            }
                        } else {
                            isWitchRescued = true;
                            isWitchRescuedTonight = true;
                            updateHistoryList(night + "", (roleSetup.getRoledPlayer("witch") + 1) + "号玩家(女巫）解救了" + ((roleSetup.getActedPlayer("killed") + 1)) + "号玩家");
                        }

                        showNextFlow();
                    } else {
                        Toast.makeText(MainActivity.this, "无人死亡，女巫不能使用解药", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_witch_rescue_skip_id:
                undoPlayerAction("rescued");
                showNextFlow();
                break;
            case R.id.btn_witch_setting_confirm:
                if(roleSetup.getOriRoleCount("thief") <= 0
                        && roleSetup.getRoleCount("witch") < roleSetup.getOriRoleCount("witch"))
                    Toast.makeText(MainActivity.this, "请选择女巫", Toast.LENGTH_SHORT).show();
                else
                    showNextFlow();
                break;
            // A self-destruct is logged. During the sheriff vote the badge is logged as swallowed
            // and the day screen follows. Otherwise a white wolf goes on to take someone, and any
            // other wolf leads straight to the next night.
            case R.id.btn_wolf_jump_comfirm:
                if(roleSetup.getActionCount("jumped") == 0)
                    Toast.makeText(MainActivity.this, "请选择自爆的玩家", Toast.LENGTH_SHORT).show();
                else {
                    updateHistoryList(night + "", (roleSetup.getActedPlayer("jumped") + 1) + "号玩家(狼人）自爆");
                    if(isJumpInSheriffVote) {
                        updateHistoryList(night + "", (roleSetup.getActedPlayer("jumped") + 1) + "号玩家(狼人）自爆吞警徽");
                        isJumpInSheriffVote = false;
                        loadEnterDayFragment();
                    } else {
                        // Reads the role of the seat that self-destructed; only "white_wolf" leads
                        // to the take screen.
                        if(players.get(roleSetup.getActedPlayer("jumped")).getPlayerRole().equals("white_wolf"))
                            loadWhitewolfTakenFragment();
                        else
                            loadEnterNight();
                    }
                }
                break;
            case R.id.btn_wolf_kill_cancel:
                undoPlayerAction("killed");
                showNextFlow();
                break;
            case R.id.btn_wolf_kill_confirm:
                if(roleSetup.getActionCount("killed") <= 0)
                    Toast.makeText(MainActivity.this, "请选择要杀得玩家", Toast.LENGTH_SHORT).show();
                else {
                    updateHistoryList(night + "", "狼人杀害了" + ((roleSetup.getActedPlayer("killed") + 1)) + "号玩家");
                    showNextFlow();
                }
                break;
            // Without a thief the full wolf count is required. With a thief at least one wolf is
            // enough; e.g. 3 configured wolves plus a thief accept 1 to 3 picks.
            case R.id.btn_wolf_setting_confirm:
                if((roleSetup.getOriRoleCount("thief") <= 0 && roleSetup.getRoleCount("wolf") < roleSetup.getOriRoleCount("wolf"))
                        || (roleSetup.getOriRoleCount("thief") > 0 && roleSetup.getRoleCount("wolf") < 1))
                    Toast.makeText(MainActivity.this, "狼人数量设置不正确", Toast.LENGTH_SHORT).show();
                else
                    showNextFlow();
                break;
        }
    }

    // Handles taps on player icons only: ids outside the offset range are ignored. The current
    // step decides the meaning: a step in the role map assigns its role to the seat, a step in the
    // action map records its action for this night. A returned mode of 0 shows the returned text
    // as a toast.
    @Override
    public void onClick(View v) {
        int index = v.getId();
        int currentFlow = GAME_FLOW_ITERATOR;

        // With 9 players the accepted ids are 100000 to 100008; id 100003 becomes seat 3.
        if((index >= PLAYER_IMAGE_VIEW_RESID_OFFSET) && (index < total_player_count + PLAYER_IMAGE_VIEW_RESID_OFFSET)) {
            index = index - PLAYER_IMAGE_VIEW_RESID_OFFSET;

            if(RoleSetup.getRoleMap().containsKey(currentFlow)) {
                String role = roleSetup.getRoleName(currentFlow);
                RoleSetup.ReturningValues values = roleSetup.setPlayerRoles(index, role);
                if (values.mode == 0)
                    Toast.makeText(MainActivity.this, values.value, Toast.LENGTH_SHORT).show();
            } else if(RoleSetup.getActionMap().containsKey(currentFlow)) {
                // Action steps pass night and rescue_mode so roleSetup can apply night-dependent
                // and rescue rules.
                String action = roleSetup.getActionName(currentFlow);
                RoleSetup.ReturningValues values = roleSetup.setPlayerAction(index, action, night, rescue_mode);
                if(values.mode == 0)
                    Toast.makeText(MainActivity.this, values.value, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.btn_game_history:
                showGameHistory();
                return true;
            case R.id.btn_ui_setting:
                openGameUISetup();
                return true;
            case R.id.btn_end_game:
                showAlertWindow("离开游戏", "你要离开当前游戏吗？", "是", "否", R.drawable.ic_exit_to_app_black_24dp, R.color.colorPrimaryDark, 3, "gameOver");
                return true;
            // Opens the role draw screen for the current player count, starting at index 0.
            case R.id.btn_role_setting:
                Intent intent = new Intent(this, DrawRoleActivity.class);
                intent.putExtra("index", 0);
                intent.putExtra("total", total_player_count);
                startActivityForResult(intent, GOTO_ROLEDRAW_ACTIVITY_CODE);
                return true;
            case R.id.btn_game_restart:
                showAlertWindow("重新游戏","你要重新开始游戏吗？", "是", "否", R.drawable.ic_refresh_black_24dp, R.color.colorPrimaryDark, 2, "gameRestart");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Refreshes the camp counts first, so the dialog shows survivors as of now.
    public void showGameHistory() {
        checkSurvivePlayers();
        GameHistoryDialog dialog = new GameHistoryDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", "游戏记录");
        bundle.putInt("alive_wolf_count", survive.get("wolf"));
        bundle.putInt("alive_villager_count", survive.get("villager"));
        bundle.putInt("alive_god_count", survive.get("god"));
        bundle.putInt("alived_third_count", survive.get("third"));
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "GameHistoryDialog");
    }

    // Returns true when exactly one lover of the pair has died and isLoversDead is not yet set. In
    // that case it records the "implicated" action on the survivor and shows an alert naming both
    // lovers. The caller then sets isLoversDead. It needs two entries in the lovers list whenever
    // the lovers count is not 0.
    public boolean isLoverImplicated() {
        boolean isLoverImplicated = false;
        if(roleSetup.getRoleCount("lovers") != 0 && !isLoversDead) {
            List<Integer> loverList = roleSetup.getRoleList("lovers");
            player lovers1 = players.get(loverList.get(0));
            player lovers2 = players.get(loverList.get(1));

            // pick the surviving lover when exactly one of the pair has died
            if(!lovers1.getPlayerFinalStatus() && lovers2.getPlayerFinalStatus())
                lovers1 = lovers2;
            else if(!lovers1.getPlayerFinalStatus() || lovers2.getPlayerFinalStatus())
                lovers1 = null;

            // Example: lovers at seats 2 and 5 with seat 5 dead; seat 2 gets "implicated" and the
            // alert reads 3 and 6 as the two players out.
            if (lovers1 != null) {
                lovers1.setPressStatus(false);
                roleSetup.setPlayerAction(lovers1.getPlayerIndex(), "implicated", night, rescue_mode);
                lovers1.setPressStatus(false);
                showAlertWindow("情侣出局", (loverList.get(0) + 1) + "号玩家和" + (loverList.get(1) + 1) + "号玩家出局", "确认", "", R.drawable.lovers, R.color.colorPrimary, 0, "lvoerOut");
                isLoverImplicated = true;
            }
        }
        return isLoverImplicated;
    }

    // Clears the selection highlight on every player icon.
    public void updatePressStatus() {
        for(player p : players)
            p.setPressStatus(false);
    }

    // Restores the previous status of every player whose current status is this action, then
    // empties the action's list in roleSetup, so the step can be redone or skipped cleanly.
    public void undoPlayerAction(String actionName) {
        for(player p : players) {
            if(actionName == p.getPlayerStatus()) {
                p.recoverOldStatus();
                p.setPressStatus(false);
            }
        }
        roleSetup.getActionList(actionName).clear();
    }
    //recover old role and old status
    public void unsetPlayerRole(String role, boolean isOverWrite) {
        for(player p : players) {
            p.recoverOldRole(role, roleSetup.getRoleResID(role), isOverWrite);
            p.setPressStatus(false);
        }
    }

    // Gives the villager role to every seat still marked "NA" and clears its highlight.
    public void setVillagersRoles() {
        for(player p : players) {
            if(p.getPlayerRole().equals("NA")) {
                roleSetup.setPlayerRoles(p.getPlayerIndex(), "villager");
                p.setPressStatus(false);
            }
        }
    }

    // Mode 1 shows role icons; any other mode shows profile icons, and isClickable is then handed
    // to setShowDeath.
    public void showPlayersStatus(int mode, boolean isClickable) {
        for(player p : players) {
            if(mode == 1)
                p.setPlayerIconByRole();
            else {
                p.setShowDeath(isClickable);
                p.setPlayerIconByProfile();
            }
        }
    }

    // Called at the start of each night through resetParamsForNewCycle. It carries the protection
    // and scare results into the player's status, turns final life state into "dead" or "alive"
    // for both current and old status, and clears the role alive flags of dead role holders. It
    // also resets each player's per-night stats.
    public void updatePlayersStatus() {
        for(int i = 0; i < players.size(); i++) {
            player p = players.get(i);
            p.setProtectedStatus(p.getCurProtectedStatus());
            p.setScaredStatus(p.getCurScaredStatus());

            boolean isAlive = p.getPlayerFinalStatus();
            String mRole = p.getPlayerRole();
            if(!isAlive) {//false == death
                if(mRole.equals("witch"))
                    isWitchAlive = false;
                else if(mRole.equals("seer"))
                    isSeerAlive = false;
                else if(mRole.equals("hunter"))
                    isHunterAlive = false;
                else if(mRole.equals("savior"))
                    isSaviorAlive = false;
                p.setPlayerStatus("dead");
                p.setPlayerOldStatus("dead");
            } else {
                p.setPlayerOldStatus("alive");
                p.setPlayerStatus("alive");
            }

            p.resetPlayerStatList();
            p.setPressStatus(false);
        }
    }

    // Wolf side: wolf, white_wolf, wolf_beauty, devil, nightmare. Villager side: villager and
    // unassigned "NA". Gods: savior, seer, idiot, hunter, witch. Cupid is counted on its own. Only
    // living players count.
    public void checkSurvivePlayers() {
        // Lover and non-lover survivors are counted apart per camp, so the lovers can be split
        // into their own camp below.
        int alived_non_lover_wolf = 0, alived_lover_wolf = 0;
        int alived_non_lover_god = 0, alived_lover_god = 0;
        int alived_non_lover_villager = 0, alived_lover_villager = 0;
        int wolf = 0, god = 0, villager = 0, third = 0;
        boolean hasLoverGod = false, hasLoverVillager = false, hasCupid = false, hasLover = false;
        int alived_lover_cupid = 0, alived_non_lover_cupid = 0;
        // A player in no listed camp, such as a thief, adds to no count; cupid is handled by the
        // separate check below.
        for(player p : players) {
            if(p.getPlayerRole().equals("wolf") || p.getPlayerRole().equals("white_wolf")
                    || p.getPlayerRole().equals("wolf_beauty") || p.getPlayerRole().equals("devil")
                    || p.getPlayerRole().equals("nightmare")) {
                if(p.getPlayerLoverStatus()) {
                    if(p.getPlayerFinalStatus()) {
                        alived_lover_wolf++;
                        Log.i("checkSurvivePlayers", "index: " + p.getPlayerIndex() + ", role: " + p.getPlayerRole() + ", alived_lover_wolf:" + alived_lover_wolf);
                    }
                    hasLover = true;
                } else {
                    if(p.getPlayerFinalStatus()) {
                        alived_non_lover_wolf++;
                        Log.i("checkSurvivePlayers","index: " + p.getPlayerIndex() + ", role: " + p.getPlayerRole() + ", alived_non_lover_wolf:" + alived_non_lover_wolf);
                    }
                }
            } else if(p.getPlayerRole().equals("villager") || p.getPlayerRole().equals("NA")) {
                if(p.getPlayerLoverStatus()) {
                    if(p.getPlayerFinalStatus())
                        alived_lover_villager++;
                    hasLoverVillager = true;
                } else {
                    if(p.getPlayerFinalStatus())
                        alived_non_lover_villager++;
                }
            } else if(p.getPlayerRole().equals("savior") || p.getPlayerRole().equals("seer")
                    || p.getPlayerRole().equals("idiot") || p.getPlayerRole().equals("hunter")
                    || p.getPlayerRole().equals("witch")) {
                if(p.getPlayerLoverStatus()) {
                    if(p.getPlayerFinalStatus())
                        alived_lover_god++;
                    hasLoverGod = true;
                } else {
                    if(p.getPlayerFinalStatus())
                        alived_non_lover_god++;
                }
            }

            if(p.getPlayerRole().equals("cupid")) {
                if(p.getPlayerLoverStatus()) {
                    if(p.getPlayerFinalStatus())
                        alived_lover_cupid++;
                    hasCupid = true;
                } else {
                    if(p.getPlayerFinalStatus())
                        alived_non_lover_cupid++;
                }
            }
        }

        // Without a separate lover camp each side counts all its living members.
        wolf = alived_non_lover_wolf + alived_lover_wolf;
        god = alived_non_lover_god + alived_lover_god;
        villager = alived_non_lover_villager + alived_lover_villager;
        // The lovers form a third camp only when a wolf is a lover (hasLover is set only by
        // wolves), a god, villager or cupid is also a lover, and a counted lover or unpaired cupid
        // is alive. Otherwise cupids count as gods. Example: lovers a wolf and a seer, two other
        // wolves, a witch, an unpaired cupid and two villagers, all alive, give wolf 2, god 1,
        // villager 2, third 3.
        if(!(hasLoverGod || hasLoverVillager || hasCupid) || !hasLover || !(alived_lover_cupid > 0 || alived_lover_wolf > 0 || alived_lover_god > 0 || alived_lover_villager > 0 || alived_non_lover_cupid > 0)){
            god = god + alived_lover_cupid + alived_non_lover_cupid;
        } else {
            // lovers form a third camp: only non-lovers count for their own side
            wolf = alived_non_lover_wolf;
            third = alived_lover_cupid + alived_lover_villager + alived_lover_god + alived_lover_wolf + alived_non_lover_cupid;
            if(hasLoverGod) god = alived_non_lover_god;
            if(hasLoverVillager) villager = alived_non_lover_villager;
        }
        // Results go to the static survive map, which showGameHistory and checkGameStatus read.
        survive.put("wolf", wolf);
        survive.put("god", god);
        survive.put("villager", villager);
        survive.put("third", third);
    }

    // Shows the game-over dialog (mode 4) and returns true on a win. The lovers win when they
    // alone remain. With no third camp, the good side wins once no wolves live, and the wolves win
    // once villagers or gods are gone. While a third camp lives next to others the game goes on.
    public boolean checkGameStatus() {
        checkSurvivePlayers();
        if(survive.get("wolf") <= 0 && survive.get("villager") <= 0
                && survive.get("god") <= 0 && survive.get("third") > 0) {
            showAlertWindow("游戏结束","情侣胜利\n再来一局吗？", "好的", "我要离开", R.drawable.cupid, R.color.colorPrimaryDark, 4, "loverWin");
            return true;
        } else if(survive.get("third") <= 0){
           if(survive.get("wolf") <= 0){
                showAlertWindow("游戏结束","好人胜利\n再来一局吗？", "好的", "我要离开", R.drawable.villagers, R.color.colorPrimaryDark, 4, "goodWin");
               return true;
            } else if(survive.get("villager") <= 0 || survive.get("god") <= 0) {
               showAlertWindow("游戏结束","狼人胜利\n再来一局吗？", "好的", "我要离开", R.drawable.wolf, R.color.colorPrimaryDark, 4, "wolfWin");
                return true;
            }
        }
        return false;
    }

    // Lists, 1-based and comma-separated, the seats that were alive at the start of the night and
    // are dead now, skipping the seat that self-destructed. For example, deaths at seats 2 and 7
    // give "3,8"; with no deaths the string stays empty.
    public String getDeadPlayers() {
        int count = 0;
        String death = "";
        for(int i = 0; i < players.size(); i++) {
            player p = players.get(i);
            if(i == roleSetup.getActedPlayer("jumped"))
                continue;
            else {
                if (p.getPlayerOldStatus().equals("alive") && !p.getPlayerFinalStatus()) {
                    count++;
                    if (count == 1) {
                        death = i + 1 + "";
                    } else {
                        death = death + "," + (i + 1);
                    }
                }
            }
        }
        return death;
    }

    // Loads the role counts, player count, sheriff and rescue options, and talk time from the
    // settings preferences into roleSetup and fields, each with a default when no value is stored.
    private void readGameRoleSetting() {
        SharedPreferences prefs = getSharedPreferences("com.drarodex.wwnotes.settings", MODE_PRIVATE);
        int wolf_count = prefs.getInt("wolves_count", 3);
        int wolf_beauty = prefs.getInt("wolf_beauty_count", 0);
        roleSetup.setRoleCount("wolf_beauty", wolf_beauty);
        int white_wolf_count = prefs.getInt("white_wolf_count", 0);
        roleSetup.setRoleCount("white_wolf", white_wolf_count);
        int nightmare_count = prefs.getInt("nightmare_count", 0);
        roleSetup.setRoleCount("nightmare", nightmare_count);
        int villager_count = prefs.getInt("villagers_count", 3);
        roleSetup.setRoleCount("villager", villager_count);

        int seer_count = prefs.getInt("seer_count", 1);
        roleSetup.setRoleCount("seer", seer_count);
        int witch_count = prefs.getInt("witch_count", 1);
        roleSetup.setRoleCount("witch", witch_count);
        int hunter_count = prefs.getInt("hunter_count", 1);
        roleSetup.setRoleCount("hunter", hunter_count);
        int savior_count = prefs.getInt("savior_count", 0);
        roleSetup.setRoleCount("savior", savior_count);
        int thief_count = prefs.getInt("thief_count", 0);
        roleSetup.setRoleCount("thief", thief_count);
        int idiot_count = prefs.getInt("idiot_count", 0);
        roleSetup.setRoleCount("idiot", idiot_count);
        int succubus_count = prefs.getInt("succubus_count", 0);
        roleSetup.setRoleCount("succubus", succubus_count);
        int cupid_count = prefs.getInt("cupid_count", 0);
        roleSetup.setRoleCount("cupid", cupid_count);

        total_player_count = prefs.getInt("total_player_count", 9);
        hasSheriff = prefs.getBoolean("bSheriff", false);
        // A missing value keeps mode 1, as resetParamsForNewGame sets it.
        rescue_mode = prefs.getInt("rescue_mode", 1);

        // White wolves are counted as wolves too, so 3 wolves and 1 white wolf give a wolf count
        // of 4.
        if(white_wolf_count > 0)
            roleSetup.setRoleCount("wolf", wolf_count + white_wolf_count);
        else
            roleSetup.setRoleCount("wolf", wolf_count);

        if(hasSheriff)
            roleSetup.setRoleCount("sheriff", 1);
        else
            roleSetup.setRoleCount("sheriff", 0);

        // Two lovers are set only when a cupid exists; otherwise the lovers count is left as
        // roleSetup.reInit left it.
        if(cupid_count > 0)//setup lover as well
            roleSetup.setRoleCount("lovers", 2);

        talktime = prefs.getInt("talktime", 90);
    }

    public void openGameUISetup() {
        Intent intent = new Intent(this, GameUISetupActivity.class);
        startActivityForResult(intent, GAME_UI_UPDATE_CODE);
    }

    // Clears the per-night state: tonight's rescue, the sheriff-vote jump flag, the last prompt,
    // the recorded actions and the talk flag. It then rebuilds the step order for the current
    // night and rolls the night's results into player status, so night must already be raised.
    public void resetParamsForNewCycle() {
        isWitchRescuedTonight = false;
        isJumpInSheriffVote = false;
        // An empty lastRole marks that no role has spoken yet this night; the nightmare and wolf
        // loaders check for it.
        lastRole = "";
        roleSetup.resetActionList();
        isTalkingOver = false;
        updateGameFlow();
        updatePlayersStatus();
    }

    // Puts every field, static ones included, back to its starting value, and reinitialises
    // roleSetup before a restart or exit. The 6 players set here are replaced by
    // readGameRoleSetting when onCreate runs again.
    public void resetParamsForNewGame() {
        night = 0;
        GAME_FLOW_ITERATOR = -1;
        isWitchRescuedTonight = false;
        roleSetup.reInit();
        playerLayout.clear();
        seatMode = 0;
        iconSize = 0;
        iconShape = 0;
        total_player_count = 6;
        rescue_mode = 1;
        hasSheriff = false;
        isWitchRescued = false;
        isWitchPoised = false;
        isTalkingOver = false;
        isWitchAlive = true;
        isSeerAlive = true;
        isHunterAlive = true;
        isSaviorAlive = true;
        isJumpInSheriffVote = false;
        isLoversDead = false;
        lastRole = "";
        isNewView = true;
    }

    // Shows a custom dialog whose button result depends on buttonNum: 0 and 1 only close it, 2
    // restarts on yes, 3 quits on yes, 4 restarts on yes and quits on no. Each restart or quit
    // resets the game state first. tag names the dialog fragment.
    public void showAlertWindow(String title, String message, String positiveButtonText, String negativeButtonText, int imgiconResID, int colorID, int buttonNum, String tag) {
        final int mode = buttonNum;
        myAlertDialog alertDialog = myAlertDialog.newInstance(title, message, positiveButtonText, negativeButtonText, imgiconResID, colorID, new myAlertDialog.ButtonDialogAction() {
            @Override
            public void onButtonClicked(boolean isOk) {
                switch (mode) {
                    case 0:
                    case 1:
                        break;
                    case 2://restart game
                        if(isOk) {
                            resetParamsForNewGame();
                            recreate();
                        }
                        break;
                    case 3://quit game
                        if(isOk) {
                            resetParamsForNewGame();
                            finish();
                        }
                        break;
                    case 4://game over: play again or quit
                        if(isOk) {
                            resetParamsForNewGame();
                            recreate();
                        } else {
                            resetParamsForNewGame();
                            finish();
                        }
                        break;
                }

            }
        });
        alertDialog.show(getSupportFragmentManager(), tag);
    }

    // Returns false for the wolf-side roles wolf, white_wolf, wolf_beauty, devil and nightmare,
    // and true for every other role.
    public boolean getPlayerIdentity(int index) {
        String role = players.get(index).getPlayerRole();
        if(role.equals("wolf") || role.equals("white_wolf") ||
                role.equals("wolf_beauty") ||
                role.equals("devil") || role.equals("nightmare"))
            return false;
        return true;
    }

    // Callback that opens one step screen; used as the value type of showFragmentMethod.
    interface ShowFragmentWindows {
        void show();
    }

    // Maps each step key that showNextFlow can reach to its loader. Steps entered only from button
    // handlers, such as "talk", "voted", "shot", "jumped" and "taken", have no entry here.
    Map<String, ShowFragmentWindows> showFragmentMethod = new HashMap<String, ShowFragmentWindows>() {{
        put("night",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadEnterNight();
            }
        });
        put("nightmare",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadNightmareSettingFragment();
            }
        });
        put("thief",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadThiefSettingFragment();
            }
        });
        put("cupid",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadCupidSettingFragment();
            }
        });
        put("lovers",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadLoversSettingFragment();
            }
        });
        put("confirm",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadLoversConfirmFragment();
            }
        });
        put("scared",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadNightmareScareFragment();
            }
        });
        put("wolf",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadWolfSettingFragment();
            }
        });
        put("white_wolf",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadWhiteWolfSettingFragment();
            }
        });
        put("killed",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadWolfKillFragment();
            }
        });
        put("witch",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadWitchSettingFragment();
            }
        });
        put("rescued",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadWitchRescueFragment();
            }
        });
        put("poised",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadWitchPoiseFragment();
            }
        });
        put("seer",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadSeerSettingFragment();
            }
        });
        put("checked",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadSeerCheckFragment();
            }
        });
        put("hunter",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadHunterSettingFragment();
            }
        });
        put("shootmsg",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadHunterShootMsgFragment();
            }
        });
        put("savior",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadSaviorSettingFragment();
            }
        });
        put("protected",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadSaviorProtectFragment();
            }
        });
        put("idiot",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadIdiotSettingFragment();
            }
        });
        put("sheriff",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadSheriffVoteFragment();
            }
        });
        put("day",new ShowFragmentWindows() {
            @Override
            public void show() {
                loadEnterDayFragment();
            }
        });
    }};

    // Advances to the step after the current iterator, using the key roleSetup returns for that
    // position.
    public void showNextFlow() {
        showFragmentMethod.get(roleSetup.getKeyForNextGameFlow(GAME_FLOW_ITERATOR)).show();
    }

    // Sets the current step and updates the talk menu's visibility, so setupFAB must run before
    // the first call.
    public void updateGameIterator(String name) {
        GAME_FLOW_ITERATOR = roleSetup.getIteratorByKey(name);
        setFABsVisibility();
    }

    // True when the current step is the step with this key.
    public boolean isGameIteratorAt(String name) {
        return roleSetup.getIteratorByKey(name) == GAME_FLOW_ITERATOR;
    }

    // Rebuilds the step order in roleSetup for the current night.
    public void updateGameFlow() {
        roleSetup.updateGameFlow(night);
    }

    // Shows the fragment in the single container with a slide animation, adding it when the
    // container is empty and replacing the current one otherwise.
    public void switchFragment(Fragment fragment) {
        try{
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
            if(manager.findFragmentById(R.id.fragment_container) == null) {
                transaction.add(R.id.fragment_container, fragment);
            } else {
                transaction.replace(R.id.fragment_container, fragment);
            }

            transaction.commit();
        } catch (Exception ex) {
            // Any exception is printed and dropped, so a failed commit leaves the current screen
            // in place.
            ex.printStackTrace();
        }
    }

    // These listener callbacks are required by the fragment interfaces but have no effect here.
    @Override
    public void onBackButtonClick(int id) {}

    @Override
    public void onCancelButtonClick(int id) {}

    @Override
    public void onFragmentInteraction(Uri uri) {}

    // Returns the closing line for the role in lastRole, then records nextRole as lastRole. A role
    // with no case, or an empty lastRole, gives no line. Example: with lastRole "seer" and next
    // "witch", it returns "预言家请闭眼，" and lastRole becomes "witch".
    public String updateGameRoleName(String nextRole) {
        String message = "";
        switch (lastRole) {
            case "thief":
                message = "盗贼请闭眼，";
                break;
            case "wolf":
                message = "狼人请闭眼，";
                break;
            case "seer":
                message = "预言家请闭眼，";
                break;
            case "witch":
                message = "女巫请闭眼，";
                break;
            case "savior":
                message = "守卫请闭眼，";
                break;
            case "hunter":
                message = "猎人请闭眼，";
                break;
            case "cupid":
                message = "丘比特请闭眼，";
                break;
            case "confirm":
                message = "情侣请闭眼，";
                break;
            case "idiot":
                message = "白痴请闭眼，";
                break;
            case "nightmare":
                message = "梦魇请闭眼，";
                break;
            case "white_wolf":
                message = "白狼王请闭眼，";
                break;
        }
        lastRole = nextRole;
        return message;
    }

    // Reads the seat layout settings, each defaulting to 0.
    public void readGameUISetting() {
        SharedPreferences prefs = getSharedPreferences("com.drarodex.wwnotes.gameui", MODE_PRIVATE);
        seatMode = prefs.getInt("seatmode", 0);
        iconSize = prefs.getInt("iconSize", 0);
        iconShape = prefs.getInt("iconShape", 0);
        seatDirection = prefs.getInt("seatDirection", 0);
    }

    // Loads the stored names and icon paths, one entry per stored index, then pads the list up to
    // total_player_count. With 4 stored and 9 players, profiles named 玩家5 to 玩家9 with empty icon
    // paths are added.
    public void readPlayersLayoutSetting() {
        playerLayout.clear();
        SharedPreferences prefs = getSharedPreferences("com.drarodex.wwnotes.playersingame", MODE_PRIVATE);
        int playerCount = prefs.getInt("size", 0);
        String usertag = "name_", iconPathTag = "icon_", pos = "pos_";
        for (int i = 0; i < playerCount; i++) {
            String name = prefs.getString(usertag + i, null);
            String icon = prefs.getString(iconPathTag + i, null);
            int position = prefs.getInt(pos + i, 0);
            PlayerProfile playerProfile = new PlayerProfile(position, name, icon);
            playerLayout.add(playerProfile);
        }

        // The pre-increment makes each padding name a 1-based seat number.
        if(playerCount < total_player_count) {
            while (playerCount < total_player_count) {
                PlayerProfile playerProfile = new PlayerProfile(0, ("玩家" + ++playerCount), "");
                playerLayout.add(playerProfile);
            }
        }
    }

    // Adds one history entry; the day argument is the night number as text.
    public void updateHistoryList(String day, String content) {
        HashMap<String, String> item = new HashMap<>();
        item.put("time", day);
        item.put("content", content);
        list.add(item);
    }

    // Returns the live history list, not a copy.
    public List<HashMap<String, String>> getGameHistory() {
        return list;
    }

    // Returns the live players list that roleSetup also works on.
    public List<player> getGamePlayers() {
        return players;
    }

    // Binds the talk menu views and their handlers. The main button toggles the menu, the timer
    // button opens the talk timer, and the picker button opens the player picker. The role check
    // button shows roles while held.
    public void setupFAB() {
        rl_talking = (RelativeLayout) findViewById(R.id.relativeLayout_more);
        rl_talking_role_check = (RelativeLayout) findViewById(R.id.relativeLayout_role_check);
        rl_talking_timer = (RelativeLayout) findViewById(R.id.relativeLayout_talking_timer);
        rl_talking_user_picker = (RelativeLayout) findViewById(R.id.relativeLayout_user_picker);
        tv_talking = (TextView) findViewById(R.id.tv_more);
        tv_talking_role_check = (TextView) findViewById(R.id.tv_role_check);
        tv_talking_timer = (TextView) findViewById(R.id.tv_talking_timer);
        tv_talking_user_picker = (TextView) findViewById(R.id.tv_user_picker);

        ib_talking = (ImageButton) findViewById(R.id.ib_more);
        ib_talking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isFABOpen)
                    showFABMenu();
                else
                    closeFABMenu();
            }
        });

        ib_talking_timer = (ImageButton) findViewById(R.id.ib_talking_timer);
        ib_talking_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newTalkingTimer talkingTimer = new newTalkingTimer();
                Bundle bundle = new Bundle();
                bundle.putLong("maxTime",talktime);
                talkingTimer.setArguments(bundle);
                talkingTimer.show(getSupportFragmentManager(),"newTalkingTimer");
            }
        });

        ib_talking_role_check = (ImageButton) findViewById(R.id.ib_role_check);
        // Returns false so the long-click listener still receives the gesture; on release after a
        // long press the icons go back to profiles.
        ib_talking_role_check.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP && isButtonLongPressed) {
                    updateStatusOnButtonReleased();
                    isButtonLongPressed = false;
                }
                return false;
            }
        });
        // Returning false lets the touch go on to other handling, but the touch listener above
        // still sees the release.
        ib_talking_role_check.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                updateStatusOnButtonPressed();
                isButtonLongPressed = true;
                return false;
            }
        });

        ib_talking_user_picker = (ImageButton) findViewById(R.id.ib_user_picker);
        ib_talking_user_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerPicker playerPicker = new PlayerPicker();
                playerPicker.show(getSupportFragmentManager(),"PlayerPicker");
            }
        });
    }

    // Set by the long click, so a short tap on the role check button does not restore the icons on
    // release.
    private boolean isButtonLongPressed = false;
    // Slides the three entries up by three increasing distances and shows all labels.
    private void showFABMenu(){
        isFABOpen=true;
        rl_talking_role_check.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        rl_talking_timer.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        rl_talking_user_picker.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
        tv_talking.setVisibility(View.VISIBLE);
        tv_talking_role_check.setVisibility(View.VISIBLE);
        tv_talking_timer.setVisibility(View.VISIBLE);
        tv_talking_user_picker.setVisibility(View.VISIBLE);
    }

    // Moves the entries back to their start position and hides every label.
    private void closeFABMenu(){
        isFABOpen=false;
        rl_talking_role_check.animate().translationY(0);
        rl_talking_timer.animate().translationY(0);
        rl_talking_user_picker.animate().translationY(0);
        tv_talking.setVisibility(View.GONE);
        tv_talking_role_check.setVisibility(View.GONE);
        tv_talking_timer.setVisibility(View.GONE);
        tv_talking_user_picker.setVisibility(View.GONE);
    }

    // The talk menu is shown only while the current step is "talk", with its labels hidden; in
    // every other step all four entry containers are hidden.
    @SuppressLint("RestrictedApi")
    private void setFABsVisibility() {
        if (GAME_FLOW_ITERATOR != roleSetup.getIteratorByKey("talk")) {
            rl_talking.setVisibility(View.GONE);
            rl_talking_role_check.setVisibility(View.GONE);
            rl_talking_timer.setVisibility(View.GONE);
            rl_talking_user_picker.setVisibility(View.GONE);
        } else {
            rl_talking.setVisibility(View.VISIBLE);
            rl_talking_role_check.setVisibility(View.VISIBLE);
            rl_talking_timer.setVisibility(View.VISIBLE);
            rl_talking_user_picker.setVisibility(View.VISIBLE);

            tv_talking.setVisibility(View.GONE);
            tv_talking_role_check.setVisibility(View.GONE);
            tv_talking_timer.setVisibility(View.GONE);
            tv_talking_user_picker.setVisibility(View.GONE);
        }
    }
}
