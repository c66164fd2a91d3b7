/*
 * Edits the role setup for a game and saves it to the "settings" preferences file. Plain wolves
 * and villagers have plus and minus counters. Each special role is a toggle button whose selected
 * state means a count of 0 or 1. Four radio groups set sheriff, sheriff vote weight, witch rescue
 * mode and kill mode. Values live in fields: onCreate loads them from preferences, every click
 * recomputes the total, and confirm checks the setup, parses the talk time, saves everything and
 * returns the total to the caller.
 */
package com.drarodex.wwnotes.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarodex.wwnotes.R;

public class GameRolesSetupActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    TextView tvWolfCount;
    ImageView ivWolfIncrease;
    ImageView ivWolfDecrease;
    TextView tvVillage;
    ImageView ivVillageIncrease;
    ImageView ivVillageDecrease;

    Button btnWolfBeauty;
    Button btnWhiteWolf;
    Button btnNightmare;
    Button btnSeer;
    Button btnWitch;
    Button btnHunter;
    Button btnSavior;
    Button btnThief;
    Button btnIdiot;
    Button btnSuccubus;
    Button btnCupid;

    EditText etTalkTime;

    TextView tvTotalCount;
    RadioGroup rgSheriff;
    RadioGroup rgSheriffVote;
    RadioGroup rgWitchRescue;
    RadioGroup rgGameMode;
    Button btnSetupConfirm;
    Button btnSetupReset;

    int wolves_count = 0;
    int villagers_count = 0;
    /**
     * Each special-role count is only ever 0 or 1, set by getCountByClick or loaded from
     * preferences.
     */
    int wolf_beauty_count = 0;
    int white_wolf_count = 0;
    int nightmare_count = 0;

    int seer_count = 0;
    int witch_count = 0;
    int hunter_count = 0;
    int savior_count = 0;
    int thief_count = 0;
    int idiot_count = 0;
    int succubus_count = 0;
    int cupid_count = 0;

    /**
     * Derived sum of all thirteen counts. updateTotalPlayerCount refreshes it after each click.
     */
    int total_player_count = 0;

    /**
     * Seconds value defaulting to 90. It is replaced on load and read back from the text box only
     * at confirm.
     */
    int talktime = 90;

    boolean bSheriff = false;
    /**
     * 1 to 3, matching the three witch rescue buttons.
     */
    int rescue_mode = 1;
    /**
     * Either 1.5 or 2, matching the two sheriff vote buttons.
     */
    float sheriff_vote_count = 1.5f;
    int kill_mode = 1;                //只活一边

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_setup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.gaemsetup_toolbar);
        setSupportActionBar(toolbar);
        View view = toolbar.findViewById(R.id.gamesetup_toolbarTextView);
        ((TextView) view).setText("角色设置");

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);            //设置返回按键可用
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_black_24dp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        tvWolfCount = findViewById(R.id.et_wolf_count);
        ivWolfIncrease = findViewById(R.id.iv_wolf_increase);
        ivWolfDecrease = findViewById(R.id.iv_wolf_decrease);
        ivWolfIncrease.setOnClickListener(this);
        ivWolfDecrease.setOnClickListener(this);

        tvVillage = findViewById(R.id.et_village_count);
        ivVillageIncrease = findViewById(R.id.iv_village_increase);
        ivVillageDecrease = findViewById(R.id.iv_village_decrease);
        ivVillageIncrease.setOnClickListener(this);
        ivVillageDecrease.setOnClickListener(this);

        btnWolfBeauty = findViewById(R.id.wolf_beauty);
        btnWhiteWolf = findViewById(R.id.white_wolf);
        btnNightmare = findViewById(R.id.nightmare);
        btnSeer = findViewById(R.id.seer);
        btnWitch = findViewById(R.id.witch);
        btnHunter = findViewById(R.id.hunter);
        btnSavior = findViewById(R.id.savior);
        btnThief = findViewById(R.id.thief);
        btnIdiot = findViewById(R.id.idiot);
        btnSuccubus = findViewById(R.id.succubus);
        btnCupid = findViewById(R.id.cupid);
        btnWolfBeauty.setOnClickListener(this);
        btnWhiteWolf.setOnClickListener(this);
        btnNightmare.setOnClickListener(this);
        btnSeer.setOnClickListener(this);
        btnWitch.setOnClickListener(this);
        btnHunter.setOnClickListener(this);
        btnSavior.setOnClickListener(this);
        btnThief.setOnClickListener(this);
        btnIdiot.setOnClickListener(this);
        btnSuccubus.setOnClickListener(this);
        btnCupid.setOnClickListener(this);

        tvTotalCount = findViewById(R.id.total_player_count);
        // This shows 0 before any values are loaded. loadSharePreference then sets the text from
        // the saved total.
        updateTotalPlayerCount();

        rgSheriff = findViewById(R.id.radioGroup_sheriff);
        rgSheriff.setOnCheckedChangeListener(this);

        rgSheriffVote = findViewById(R.id.radioGroup_police_vote);
        rgSheriffVote.setOnCheckedChangeListener(this);

        rgWitchRescue = findViewById(R.id.radioGroup_witch);
        rgWitchRescue.setOnCheckedChangeListener(this);

        rgGameMode = findViewById(R.id.radioGroup_kill_mode);
        rgGameMode.setOnCheckedChangeListener(this);
        btnSetupConfirm = findViewById(R.id.btn_setup_confirm);
        btnSetupConfirm.setOnClickListener(this);

        btnSetupReset = findViewById(R.id.btn_setup_reset);
        btnSetupReset.setOnClickListener(this);

        etTalkTime = findViewById(R.id.et_player_talking_time);

        // Must come last, because it writes to every view found above. The radio listeners are
        // already attached, so its setChecked calls also run onCheckedChanged, which stores the
        // same values back into the fields.
        loadSharePreference();
    }

    @Override
    public boolean onSupportNavigateUp() {                    //设置返回按键功能
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_wolf_increase:
                // Increasing has no upper bound; decreasing stops at 0 via setDecreaseNum.
                wolves_count++;
                tvWolfCount.setText("" + wolves_count);
                break;
            case R.id.iv_wolf_decrease:
                wolves_count = setDecreaseNum(wolves_count);
                tvWolfCount.setText("" + wolves_count);
                break;
            case R.id.iv_village_increase:
                villagers_count++;
                tvVillage.setText("" + villagers_count);
                break;
            case R.id.iv_village_decrease:
                villagers_count = setDecreaseNum(villagers_count);
                tvVillage.setText("" + villagers_count);
                break;
            case R.id.wolf_beauty:
                // Each role button toggles and returns its new 0 or 1 count.
                wolf_beauty_count = getCountByClick(btnWolfBeauty);
                break;
            case R.id.white_wolf:
                white_wolf_count = getCountByClick(btnWhiteWolf);
                break;
            case R.id.nightmare:
                nightmare_count = getCountByClick(btnNightmare);
                break;
            case R.id.seer:
                seer_count = getCountByClick(btnSeer);
                break;
            case R.id.witch:
                witch_count = getCountByClick(btnWitch);
                break;
            case R.id.hunter:
                hunter_count = getCountByClick(btnHunter);
                break;
            case R.id.savior:
                savior_count = getCountByClick(btnSavior);
                break;
            case R.id.thief:
                thief_count = getCountByClick(btnThief);
                break;
            case R.id.idiot:
                idiot_count = getCountByClick(btnIdiot);
                break;
            case R.id.succubus:
                succubus_count = getCountByClick(btnSuccubus);
                break;
            case R.id.cupid:
                cupid_count = getCountByClick(btnCupid);
                break;
            case R.id.btn_setup_reset:
                resetSettings();
                break;
            case R.id.btn_setup_confirm:
                // total_player_count is current because updateTotalPlayerCount ran at the end of
                // the previous click. The right-hand sum leaves out wolf beauty, white wolf,
                // nightmare and cupid, and the left side is plain wolves only. For example, 3
                // wolves, wolf beauty, 2 villagers and seer give a total of 6 and 3 ≥ 3, so the
                // check passes.
                if(total_player_count >= 6 &&
                        (villagers_count + seer_count + witch_count + hunter_count + savior_count + thief_count +
                                idiot_count + succubus_count >= wolves_count)) {
                    // The talk time is read from the box only here, at confirm, and parsed as a
                    // whole number; an empty box is refused like a wrong setting.
                    try {
                        talktime = Integer.valueOf(etTalkTime.getText().toString()); //传最后一个值
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, "设定不正确，请重新设定！", Toast.LENGTH_SHORT).show();
                        // This leaves the switch without saving or finishing, so the screen stays
                        // open for correction.
                        break;
                    }
                    // Saved before finish, so GamePlayersActivity later reads the new
                    // total_player_count from preferences.
                    writeSharePreference();    //write
                    // 在设定完成的时候，将数值传递回上级
                    Intent intent =new Intent();
                    // The total also goes back in the result intent, so the caller need not reread
                    // preferences.
                    intent.putExtra("total_player_count", total_player_count);
                    setResult(RESULT_OK, intent);

                    finish();
                } else {
                    Toast.makeText(this, "设定不正确，请重新设定！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        // Runs after every click, including reset and a rejected confirm, so the total shown
        // always follows the fields.
        updateTotalPlayerCount();
    }

    /**
     * Flips the button's selected state and reports the new state: 1 if now selected, 0 if not.
     */
    public int getCountByClick(Button btnControl) {
        if(btnControl.isSelected() == true) {
            btnControl.setSelected(false);
        } else {
            btnControl.setSelected(true);
        }
        return btnControl.isSelected() ? 1 : 0;
    }

    /**
     * Adds all thirteen counts, wolf-side roles included. For example, 3 wolves, 4 villagers, seer
     * and witch give 9.
     */
    public void updateTotalPlayerCount() {
        total_player_count = (wolves_count + villagers_count + wolf_beauty_count
                + white_wolf_count + nightmare_count + seer_count + witch_count + hunter_count
                + savior_count + thief_count + idiot_count + succubus_count + cupid_count);
        tvTotalCount.setText("" + total_player_count);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch(checkedId) {
            case R.id.btn_has_sheriff:
                bSheriff = true;
                break;
            case R.id.btn_no_sheriff:
                bSheriff = false;
                break;
            case R.id.btn_police_vote_1:
                sheriff_vote_count = 1.5f;
                break;
            case R.id.btn_police_vote_2:
                sheriff_vote_count = 2f;
                break;
            case R.id.btn_kill_side:
                kill_mode = 1;
                break;
            case R.id.btn_kill_all:
                kill_mode = 2;
                break;
            case R.id.btn_mode_1:
                rescue_mode = 1;
                break;
            case R.id.btn_mode_2:
                rescue_mode = 2;
                break;
            case R.id.btn_mode_3:
                rescue_mode = 3;
                break;
            default:
                break;
        }
    }

    /**
     * commit writes synchronously. loadSharePreference reads every key here back, and
     * GamePlayersActivity reads total_player_count.
     */
    private void writeSharePreference() {
        SharedPreferences sPreferences = getSharedPreferences("com.drarodex.wwnotes.settings",MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit(); //获取编辑
        editor.putInt("wolves_count", wolves_count);
        editor.putInt("wolf_beauty_count", wolf_beauty_count);
        editor.putInt("white_wolf_count", white_wolf_count);
        editor.putInt("nightmare_count", nightmare_count);
        editor.putInt("villagers_count", villagers_count);
        editor.putInt("seer_count", seer_count);
        editor.putInt("witch_count", witch_count);
        editor.putInt("hunter_count", hunter_count);
        editor.putInt("savior_count",savior_count);
        editor.putInt("thief_count", thief_count);
        editor.putInt("idiot_count", idiot_count);
        editor.putInt("succubus_count", succubus_count);
        editor.putInt("cupid_count", cupid_count);

        editor.putInt("total_player_count", total_player_count);
        editor.putBoolean("bSheriff", bSheriff);
        editor.putInt("rescue_mode", rescue_mode);
        editor.putInt("kill_mode", kill_mode);
        editor.putFloat("sheriff_vote_count", sheriff_vote_count);
        editor.putInt("talktime", talktime);
        editor.commit();
    }

    /**
     * Each role button is selected when its stored count is above 0, so the toggle state matches
     * the counts the next click will flip.
     */
    private void loadSharePreference() {
        SharedPreferences settings = getSharedPreferences("com.drarodex.wwnotes.settings", MODE_PRIVATE);
        wolves_count = settings.getInt("wolves_count", 0);
        tvWolfCount.setText("" + wolves_count);

        wolf_beauty_count = settings.getInt("wolf_beauty_count",0);
        if(wolf_beauty_count > 0) {
            btnWolfBeauty.setSelected(true);
        }

        white_wolf_count = settings.getInt("white_wolf_count", 0);
        if(white_wolf_count > 0) {
            btnWhiteWolf.setSelected(true);
        }
        nightmare_count = settings.getInt("nightmare_count", 0);
        if(nightmare_count > 0) {
            btnNightmare.setSelected(true);
        }
        villagers_count = settings.getInt("villagers_count", 0);
        tvVillage.setText("" + villagers_count);

        seer_count = settings.getInt("seer_count", 0);
        if(seer_count > 0) {
            btnSeer.setSelected(true);
        }
        witch_count = settings.getInt("witch_count", 0);
        if(witch_count > 0) {
            btnWitch.setSelected(true);
        }
        hunter_count = settings.getInt("hunter_count", 0);
        if(hunter_count > 0) {
            btnHunter.setSelected(true);
        }
        savior_count = settings.getInt("savior_count", 0);
        if(savior_count > 0) {
            btnSavior.setSelected(true);
        }
        thief_count = settings.getInt("thief_count", 0);
        if(thief_count > 0) {
            btnThief.setSelected(true);
        }
        idiot_count = settings.getInt("idiot_count", 0);
        if(idiot_count > 0) {
            btnIdiot.setSelected(true);
        }
        succubus_count = settings.getInt("succubus_count", 0);
        if(succubus_count > 0) {
            btnSuccubus.setSelected(true);
        }
        cupid_count = settings.getInt("cupid_count", 0);
        if(cupid_count > 0) {
            btnCupid.setSelected(true);
        }
        // The stored total is used as saved rather than recomputed. It equals the sum of the
        // stored counts because both were written together at confirm.
        total_player_count = settings.getInt("total_player_count", 0);
        tvTotalCount.setText("" + total_player_count);
        bSheriff = settings.getBoolean("bSheriff", false);
        // Checking the button here triggers onCheckedChanged, which sets bSheriff to the same
        // value again.
        if(bSheriff == false) {
            ((RadioButton)findViewById(R.id.btn_no_sheriff)).setChecked(true);
        } else {
            ((RadioButton)findViewById(R.id.btn_has_sheriff)).setChecked(true);
        }

        // A missing value falls back to the field default, the group's first button; an unknown
        // value checks no button in the group.
        rescue_mode = settings.getInt("rescue_mode", 1);
        if(rescue_mode != 0) {
            if(rescue_mode == 1) {
                ((RadioButton)findViewById(R.id.btn_mode_1)).setChecked(true);
            } else if(rescue_mode == 2) {
                ((RadioButton)findViewById(R.id.btn_mode_2)).setChecked(true);
            } else if(rescue_mode == 3) {
                ((RadioButton)findViewById(R.id.btn_mode_3)).setChecked(true);
            }
        }

        sheriff_vote_count = settings.getFloat("sheriff_vote_count", 1.5f);
        // 1.5 and 2 are exact in float, so these equality tests hold for the values this screen
        // saves. Any other value leaves both buttons unchecked.
        if(sheriff_vote_count == 1.5) {
            ((RadioButton)findViewById(R.id.btn_police_vote_1)).setChecked(true);
        } else if(sheriff_vote_count == 2f) {
            ((RadioButton)findViewById(R.id.btn_police_vote_2)).setChecked(true);
        }

        // 1 checks the kill-side button and 2 checks kill-all, matching onCheckedChanged.
        kill_mode = settings.getInt("kill_mode", 1);
        if(kill_mode == 1) {
            ((RadioButton)findViewById(R.id.btn_kill_side)).setChecked(true);
        } else if(kill_mode == 2) {
            ((RadioButton)findViewById(R.id.btn_kill_all)).setChecked(true);
        }

        talktime = settings.getInt("talktime", 90);
        // Shown as text only; it is parsed back into talktime at confirm.
        etTalkTime.setText(Integer.toString(talktime));
    }

    /**
     * Resets the fields and the views but not talktime or its text box, and writes nothing to
     * preferences, so the saved setup stays as it was until the next confirm.
     */
    private void resetSettings() {
        wolves_count = 0;
        villagers_count = 0;
        wolf_beauty_count = 0;
        white_wolf_count = 0;
        nightmare_count = 0;

        seer_count = 0;
        witch_count = 0;
        hunter_count = 0;
        savior_count = 0;
        thief_count = 0;
        idiot_count = 0;
        succubus_count = 0;
        cupid_count = 0;

        total_player_count = 0;

        bSheriff = false;
        rescue_mode = 1;
        sheriff_vote_count = 1.5f;
        kill_mode = 1;                //只活一边

        tvWolfCount.setText(""+wolves_count);
        btnWolfBeauty.setSelected(false);
        btnWhiteWolf.setSelected(false);
        btnNightmare.setSelected(false);

        tvVillage.setText("" + villagers_count);
        btnSeer.setSelected(false);
        btnWitch.setSelected(false);
        btnHunter.setSelected(false);
        btnSavior.setSelected(false);
        btnThief.setSelected(false);
        btnIdiot.setSelected(false);
        btnSuccubus.setSelected(false);
        btnCupid.setSelected(false);

        // onClick calls updateTotalPlayerCount right after this, which also gives 0.
        tvTotalCount.setText(""+total_player_count);
        ((RadioButton)findViewById(R.id.btn_no_sheriff)).setChecked(true);
        ((RadioButton)findViewById(R.id.btn_mode_1)).setChecked(true);
        ((RadioButton)findViewById(R.id.btn_police_vote_1)).setChecked(true);
        ((RadioButton)findViewById(R.id.btn_kill_side)).setChecked(true);
    }

    /**
     * Decrements, but never below 0. For example, 3 gives 2 and 0 stays 0.
     */
    private int setDecreaseNum(int num) {
        int num_temp = num - 1;
        if(num_temp < 0) {
            num_temp = 0;
        }
        return num_temp;
    }
}
