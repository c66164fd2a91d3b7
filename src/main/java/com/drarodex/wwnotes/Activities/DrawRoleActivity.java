/*
 * Deals shuffled werewolf roles to players one at a time, using one activity instance per player.
 * The instance for index 0 builds the deck from the role counts in the settings preferences and
 * shuffles it. Each later instance receives index, total and the deck in its intent and reads its
 * own player's name and icon from the players preferences. Holding the button flips the card to
 * show the role, and releasing it flips back. The floating button opens the next player's screen
 * and finishes the current one; after the last player it returns RESULT_OK. Static fields carry
 * total, count, index, name and icon and are overwritten by each instance.
 */
package com.drarodex.wwnotes.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drarodex.wwnotes.Common.RoleSetup;
import com.drarodex.wwnotes.Common.myAlertDialog;
import com.drarodex.wwnotes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawRoleActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    CardView cvPlayerDrawRoleInfo;
    ImageView ivDrawRolePic;
    TextView tvDrawRoleName;
    TextView tvDrawRoleDescr;
    TextView tvDrawRoleHint;
    Button btnDrawRole;

    /**
     * Static, so these values are shared by every instance of this activity. onCreate resets count
     * and index, and readPlayerSetting sets total, name and icon.
     */
    private static int total = 0;
    private static int count = 0;
    private static int index = -1;
    private RoleSetup rs = new RoleSetup();
    /**
     * The role deck, one entry per card. It is filled by PlayersRoleSetting for index 0 and taken
     * from the intent for every later player.
     */
    private List<String> roles = new ArrayList<>();

    private static String name = "";
    private static String icon = "";
    private static boolean isButtonLongPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_role);
        count = 0;//每次调用draw_role_activity，都要把轮数重置回零

        // The starting intent must carry extras, since getExtras() is used here without a null
        // check.
        index = getIntent().getExtras().getInt("index", -1);
        final int totalPlayers = getIntent().getExtras().getInt("total", -1);

        // A failed read only shows a toast; the screen still opens with whatever name and icon
        // were read.
        if (!readPlayerSetting(totalPlayers, index)) {
            Toast.makeText(this, "玩家信息不正确，请先设定角色和玩家", Toast.LENGTH_SHORT).show();
        }

        //角色配置只在第一轮时执行，0基；当然如果逻辑流程更清晰，PlayerRole不该在这个activity中执行
        if (index == 0) {
            PlayersRoleSetting();
        } else {
            // The deck arrives as the ArrayList that the floating button below puts into the next
            // intent.
            roles = (ArrayList<String>) getIntent().getExtras().getSerializable("roles");
        }

        FloatingActionButton fab = findViewById(R.id.fab_draw_role);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with total 9, index 7 starts the screen for index 8. At index 8, 8+1 is
                // not below 9, so the activity finishes with RESULT_OK instead.
                if ((index + 1) < total) {
                    Intent mIntent = new Intent(DrawRoleActivity.this, DrawRoleActivity.class);
                    mIntent.putExtra("index", index + 1);
                    mIntent.putExtra("total", totalPlayers);
                    mIntent.putExtra("roles", (ArrayList<String>) roles);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent);
                    // Finishing the current screen leaves only one draw screen open, so the back
                    // key never returns to an earlier player's card.
                    finish();
                } else {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();

                }
            }
        });

        cvPlayerDrawRoleInfo = findViewById(R.id.cv_player_draw_role_info);
        // The card is only animated and never reacts to taps itself.
        cvPlayerDrawRoleInfo.setClickable(false);

        TextView tvDrawRoleTitle = findViewById(R.id.tv_draw_role_title);

        ivDrawRolePic = findViewById(R.id.iv_draw_role_pic);
        tvDrawRoleName = findViewById(R.id.tv_draw_role_name);
        tvDrawRoleDescr = findViewById(R.id.tv_draw_role_descr);
        tvDrawRoleHint = findViewById(R.id.tv_draw_role_hint);

        btnDrawRole = findViewById(R.id.btn_draw_role_check);
        btnDrawRole.setOnClickListener(this);
        btnDrawRole.setOnLongClickListener(this);
        btnDrawRole.setOnTouchListener(this);

        //填充玩家信息
        showNormalInfo();
        // Shows the 1-based position, for example "name(3/9)" for index 2 of 9 players.
        tvDrawRoleTitle.setText(name + "(" + (index + 1) + "/" + total + ")");

    }

    /**
     * Reads "size", "name_<index>" and "icon_<index>". Returns false when size is 0 or less, when
     * it differs from the caller's total, or when the name is empty or missing.
     */
    public boolean readPlayerSetting(int totalPlayers, int index) {
        SharedPreferences sp = getSharedPreferences("com.drarodex.wwnotes.playersingame", MODE_PRIVATE);
        total = sp.getInt("size", 0);
        if (total <= 0 || total != totalPlayers) {
            Toast.makeText(DrawRoleActivity.this, "玩家数量不正确，请先设定角色和玩家", Toast.LENGTH_SHORT).show();
            return false;
        }
        name = sp.getString("name_" + index, "");
        icon = sp.getString("icon_" + index, "");

        if (name.equals("")) {
            Toast.makeText(DrawRoleActivity.this, "玩家信息不正确，请先设定角色和玩家", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends a single back press to the confirmation dialog; repeated key events from a held
        // key fall through to the default handling.
        if ((Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Only the positive button leaves the screen. No result is set on that path, so the caller
        // gets RESULT_CANCELED.
        myAlertDialog.newInstance("离开角色分配", "确定要离开角色分配程序吗？",
                "确定", "取消", R.drawable.ic_exit_to_app_black_24dp, R.color.colorPrimaryDark,
                new myAlertDialog.ButtonDialogAction() {
                    @Override
                    public void onButtonClicked(boolean isPositiveClicked) {
                        if(isPositiveClicked)
                            DrawRoleActivity.this.finish();
                    }
                }).show(getSupportFragmentManager(), "DrawRoleDialog");
    }

    /**
     * A plain click does nothing; the role is shown only through a long press.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        // A deck smaller than the players holds no card for this one: the toast tells why.
        if (index >= roles.size()) {
            Toast.makeText(this, "玩家数量不正确，请先设定角色和玩家", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Returning false leaves the event unconsumed. The flag set next lets onTouch flip the
        // card back when the finger lifts.
        updateInfoOnButtonPressed();
        isButtonLongPressed = true;
        return false;
    }

    private void updateInfoOnButtonPressed() {
        // Shrinks the card's width to zero, swaps its content at that midpoint, then grows it
        // back, which looks like a card flip.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(cvPlayerDrawRoleInfo, "scaleX", 1f, 0f);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(cvPlayerDrawRoleInfo, "scaleX", 0f, 1f);

        animator1.setInterpolator(new DecelerateInterpolator());
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());

        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showCardRoleInfo();
                animator2.start();
            }
        });

        animator1.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reacts only to a finger lift that follows a long press which revealed the card. It
        // returns false so the button's own click handling still runs.
        if (event.getAction() == MotionEvent.ACTION_UP && isButtonLongPressed == true) {
            updateInfoOnButtonReleased();
            isButtonLongPressed = false;
        }
        return false;
    }

    private void updateInfoOnButtonReleased() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(cvPlayerDrawRoleInfo, "scaleX", 1f, 0f);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(cvPlayerDrawRoleInfo, "scaleX", 0f, 1f);

        animator1.setInterpolator(new DecelerateInterpolator());
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());

        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showNormalInfo();
                animator2.start();
            }
        });

        animator1.start();
    }

    private void showCardRoleInfo() {
        // onLongClick makes sure that the deck holds more than index entries.
        String role = roles.get(index);
        String alias = rs.getAliasDByRole(role);
        String descr = rs.getDescrDByRole(role);
        int resID = rs.getResIDByRole(role);
        // Counts the reveals on this screen and shows the number in the button label; after two
        // long presses it reads "(2)".
        count++;

        ivDrawRolePic.setImageResource(resID);
        tvDrawRoleName.setText(alias);
        tvDrawRoleDescr.setText(descr);
        tvDrawRoleName.setVisibility(View.VISIBLE);
        tvDrawRoleDescr.setVisibility(View.VISIBLE);
        tvDrawRoleHint.setVisibility(View.GONE);
        btnDrawRole.setText("查看身份（" + count + ")");
    }

    private void showNormalInfo() {
        // An empty or stale icon path falls back to the wenwen drawable.
        File imgFile = new File(icon);
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            ivDrawRolePic.setImageBitmap(myBitmap);
        } else {
            ivDrawRolePic.setImageResource(R.drawable.wenwen);
        }
        tvDrawRoleName.setVisibility(View.GONE);
        tvDrawRoleDescr.setVisibility(View.GONE);
        tvDrawRoleHint.setVisibility(View.VISIBLE);
        btnDrawRole.setText("查看身份（" + count + ")");
    }

    /**
     * Builds the deck by appending each role as many times as its count in the settings
     * preferences. Wolves default to 3 and every other role defaults to 0.
     */
    private void PlayersRoleSetting() {
        SharedPreferences sp = getSharedPreferences("com.drarodex.wwnotes.settings", MODE_PRIVATE);
        add_role("wolf", "wolves_count", 3, sp);
        add_role("wolf_beauty", "wolf_beauty_count", 0, sp);
        add_role("white_wolf", "white_wolf_count", 0, sp);
        add_role("villager", "villagers_count", 0, sp);
        add_role("seer", "seer_count", 0, sp);
        add_role("witch", "witch_count", 0, sp);
        add_role("hunter", "hunter_count", 0, sp);
        add_role("savior", "savior_count", 0, sp);
        add_role("thief", "thief_count", 0, sp);
        add_role("idiot", "idiot_count", 0, sp);
        add_role("succubus", "succubus_count", 0, sp);
        add_role("cupid", "cupid_count", 0, sp);
        add_role("nightmare", "nightmare_count", 0, sp);

        // Defaults to 9 players when the setting has never been saved.
        int total_player_count = sp.getInt("total_player_count", 9);
        int thief_count = sp.getInt("thief_count", 0);

        // The deck must hold at least as many cards as the configured player count, and that count
        // must equal total read from the players preferences. Example: with a thief configured,
        // two villagers are added before the shuffle, so a 9-card deck becomes 11.
        if (roles.size() >= total_player_count && total_player_count == total) {
            if (thief_count > 0) {
                //出现了盗贼却没有额外加的牌,此时roles=[old_roles]
                roles.add("villager");
                roles.add("villager");
            }
            //洗牌
            Collections.shuffle(roles);
        } else
            Toast.makeText(this, "something wrong", Toast.LENGTH_SHORT).show();
    }

    /**
     * A count of zero or below adds nothing for that role.
     */
    private void add_role(String role, String countKey, int default_value, SharedPreferences sp) {
        int roleCount = sp.getInt(countKey, default_value);
        if (roleCount >= 0)
            for (int i = 0; i < roleCount; i++)
                roles.add(role);
    }
}
