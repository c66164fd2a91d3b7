/*
 * Builds the list of seats for a game and lets the user match each seat to a player from the saved
 * roster. The seat count comes from "total_player_count" in the settings file, which
 * GameRolesSetupActivity writes. The seats come from the "playersingame" store, and each seat is
 * matched to a "players" roster entry by both name and icon. Seats with no match, or added to
 * reach the count, get a placeholder. Seats are shown in a two-column grid, and the adapter is
 * handed both lists. Confirm writes the seats back; returning OK from the roster screen re-reads
 * the roster and matches the seats again.
 */
package com.drarodex.wwnotes.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarodex.wwnotes.Adapters.myRecyclerViewAdapter;
import com.drarodex.wwnotes.Common.PlayerProfile;
import com.drarodex.wwnotes.R;

import java.util.ArrayList;
import java.util.List;

public class GamePlayersActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView mPlayerListView;

    ImageButton btnGotoPlayerList;
    Button btnPlayerLayoutConfirm;
    Button btnPlayerLayoutCancel;

    /**
     * One entry per seat, and this is what is shown and saved. Each entry's position is an index
     * into playerlist.
     */
    List<PlayerProfile> finallist = new ArrayList<>();
    /**
     * The roster read by readPlayerSetup. It is never empty afterwards, so index 0 always exists
     * for seats that have no match.
     */
    List<PlayerProfile> playerlist = new ArrayList<>();

    myRecyclerViewAdapter adapter;

    /**
     * Request code that tells onActivityResult the result came from PlayerListSetupActivity.
     */
    private static final int ADD_PLAYER_LIST_UPDATE_CODE = 1980;    // 定义一个响应的号码..

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_layout);

        Toolbar toolbar = findViewById(R.id.playerlayout_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);            //设置返回按键可用
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_black_24dp);

        View view = toolbar.findViewById(R.id.playerlayout_toolbarTextView);
        ((TextView)view).setText("玩家设置");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        SharedPreferences settings = getSharedPreferences("com.drarodex.wwnotes.settings", MODE_PRIVATE);
        final int total_player_count = settings.getInt("total_player_count", 0);    // 获取上次设置的玩家数量
        // Must run before the matching loop below, because that loop searches playerlist.
        readPlayerSetup();                        // 获取当前玩家列表

        finallist.clear();                                                            // 初始化列表

        SharedPreferences playerSettings = getSharedPreferences("com.drarodex.wwnotes.playersingame", MODE_PRIVATE);
        int list_count = playerSettings.getInt("size", 0);                        // 获取已保存的列表的长度
        int loop_count = list_count;
        // loop_count becomes the smaller of the saved seat count and the wanted seat count. For
        // example, 12 saved seats with a total of 10 keeps the first 10 and drops the rest; 8
        // saved seats with a total of 10 keeps 8, and the padding below adds 2.
        if(list_count < total_player_count) {                                    // 确定循环数
            loop_count = list_count;
        } else {
            loop_count = total_player_count;
        }

        for(int i = 0; i < loop_count; ++i) {
            int position = 0;
            String name = playerSettings.getString("name_" + i, null);
            String icon = playerSettings.getString("icon_" + i, null);
            // The saved pos is replaced in both branches below, so the index a seat ends up with
            // always comes from the current roster.
            position = playerSettings.getInt("pos_" + i, 0);

            boolean bFound = false;
            for(int j = 0; j < playerlist.size(); ++j){                            // 查找保存中的列表，配对成功，继续使用，否则不用
                // A seat matches only when name and icon are both equal. The first match wins, so
                // duplicate roster entries resolve to the lowest index.
                if (name.equals(playerlist.get(j).getUsername()) && icon.equals(playerlist.get(j).getUsericon())) {
                    bFound = true;
                    position = j;
                    break;
                }
            }
            if(!bFound) {
                name = "name_" + i;
                position = 0;
                icon = "";
            }
            PlayerProfile pProfile = new PlayerProfile(position, name, icon);        // 新建玩家，添加进列表
            finallist.add(pProfile);
        }

        // Pads seats list_count through total_player_count-1 with placeholders, so
        // finallist.size() equals total_player_count at this point.
        if(list_count < total_player_count) {                    // 如果保存的列表比前设人数小，补齐
            for (int i = loop_count; i < total_player_count; ++i) {
                PlayerProfile pProfile = new PlayerProfile(0, "name_" + i, "");
                finallist.add(pProfile);
            }
        }

        mPlayerListView = findViewById(R.id.recyclerview_layout);    // 初始化list显示
        mPlayerListView.setLayoutManager(new GridLayoutManager(this, 2));

        // The adapter holds these same list objects, which onActivityResult later changes in place
        // before notifying it.
        adapter = new myRecyclerViewAdapter(this, finallist, playerlist);
        mPlayerListView.setAdapter(adapter);

        DefaultItemAnimator animator = new DefaultItemAnimator();    // 为了加长删除item时动画的时间
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        mPlayerListView.setItemAnimator(animator);

        btnPlayerLayoutConfirm = findViewById(R.id.btn_player_layout_confirm);
        btnPlayerLayoutConfirm.setOnClickListener(this);

        btnPlayerLayoutCancel = findViewById(R.id.btn_player_layout_cancel);
        btnPlayerLayoutCancel.setOnClickListener(this);

        btnGotoPlayerList = findViewById(R.id.btn_goto_player_list);
        btnGotoPlayerList.setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {                    // 设置返回键
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goto_player_list:
                Intent intent = new Intent(GamePlayersActivity.this, PlayerListSetupActivity.class);
                startActivityForResult(intent, ADD_PLAYER_LIST_UPDATE_CODE);
                break;
            case R.id.btn_player_layout_confirm:
                // 当确定按钮按下后，需要保存列表为当前列表
                SharedPreferences sPreferences = getSharedPreferences("com.drarodex.wwnotes.playersingame",MODE_PRIVATE);
                SharedPreferences.Editor editor = sPreferences.edit(); //获取编辑
                // Only the first count keys are read back via "size". Keys with higher indexes
                // left over from a longer earlier save stay in the file but are ignored.
                int count = finallist.size();
                editor.putInt("size", count);
                for(int i = 0; i < count; ++i) {
                    editor.remove("name_" + i);
                    editor.remove("icon_" + i);
                    editor.remove("pos_" + i);
                    editor.putString("name_" + i, finallist.get(i).getUsername());
                    editor.putString("icon_" + i, finallist.get(i).getUsericon());
                    editor.putInt("pos_" + i, finallist.get(i).getPostion());
                }
                // commit writes synchronously, so the caller sees the new seats as soon as it gets
                // RESULT_OK.
                editor.commit();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_player_layout_cancel:
                // Cancel leaves the stored seats unchanged.
                finish();
                break;
            default:
                break;
        }
    }
    // 当返回值是正确的列表刷新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ADD_PLAYER_LIST_UPDATE_CODE && resultCode == RESULT_OK) {
            // The roster may have been reordered or shortened, so every seat's index is worked out
            // again against the fresh playerlist.
            readPlayerSetup();                                        // 首先从玩家列表读出
            int count = finallist.size();
            for(int i = 0; i < count; ++i) {
                int j = 0;
                boolean bFound = false;
                while(j < playerlist.size()) {
                    if (finallist.get(i).getUsername().equals(playerlist.get(j).getUsername()) &&
                            finallist.get(i).getUsericon().equals(playerlist.get(j).getUsericon())) {
                        bFound = true;
                        // The seat is updated in place so the adapter's list reflects it.
                        finallist.get(i).setPostion(j);
                        break;
                    }
                    j++;
                }
                if(!bFound)  {                            // 定位当前设置和新的玩家列表的位置，默认第一个，没有找到，就是第一个
                    finallist.get(i).setPostion(0);
                    finallist.get(i).setUsername("name"+i);
                    finallist.get(i).setUsericon("");
                }
            }
            // Every row is redrawn, because any seat's index or placeholder may have changed.
            adapter.notifyItemRangeChanged(0, finallist.size()); //更新自动布局
        }
    }

    // 读取保存的列表
    public void readPlayerSetup() {
        // Clearing first stops repeated calls from appending duplicates.
        playerlist.clear();
        SharedPreferences sp = getSharedPreferences("com.drarodex.wwnotes.players",MODE_PRIVATE);
        int playerCount = sp.getInt("size", 0);
        String _name;
        String _icon;
        for(int i = 0; i < playerCount; ++i) {
            _name = sp.getString("name_"+i, "小明");
            _icon = sp.getString("icon_"+i, "");
            // A roster entry's position is simply its stored index i.
            PlayerProfile playerProfile = new PlayerProfile(i, _name, _icon);
            playerlist.add(playerProfile);
        }
        // Guarantees one default entry when nothing is stored.
        if(playerlist.size() == 0) {
            PlayerProfile playerProfile = new PlayerProfile(0, "小明", "");
            playerlist.add(playerProfile);
        }
    }
}
