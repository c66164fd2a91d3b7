/*
 * Keeps an in-memory roster loaded from the players preferences file and shows it through a
 * RecyclerView adapter built over the same list. Adding and editing both go through
 * AddPlayerActivity under one request code, and the returned addPos extra tells them apart: -1
 * means a new player, any other value is the row being edited. Every change, including a
 * long-press delete, is followed at once by savePlayerList, which rewrites the whole file from the
 * list and sets RESULT_OK for whoever opened this screen.
 */
package com.drarodex.wwnotes.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarodex.wwnotes.Adapters.PlayerListRecyclerViewAdapter;
import com.drarodex.wwnotes.Common.PlayerProfile;
import com.drarodex.wwnotes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The player roster: add, edit on tap and delete on long press. Every change is written to the
 * "players" file (size, name_i, icon_i) at once and makes the screen return RESULT_OK.
 */
public class PlayerListSetupActivity extends AppCompatActivity implements View.OnClickListener,
        PlayerListRecyclerViewAdapter.MyClickListener {

    /**
     * Add and edit requests share this code, and onActivityResult tells them apart by the addPos
     * extra, not by the request code.
     */
    private static final int ADD_PLAYER_CODE = 1981;

    List<PlayerProfile> playerlist = new ArrayList<>();
    PlayerListRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list_setup);

        Toolbar toolbar = findViewById(R.id.playerlist_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);            //设置返回按键可用
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_black_24dp);
        ((TextView) toolbar.findViewById(R.id.playerlist_toolbarTextView)).setText("玩家列表");

        SharedPreferences sp = getSharedPreferences("com.drarodex.wwnotes.players", MODE_PRIVATE);
        int size = sp.getInt("size", 0);
        for (int i = 0; i < size; ++i) {
            // Each row takes its index as its id and falls back to a default name and an empty
            // icon path when a key is missing.
            playerlist.add(new PlayerProfile(i, sp.getString("name_" + i, "小明"), sp.getString("icon_" + i, "")));
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerview_playerlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlayerListRecyclerViewAdapter(this, playerlist);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_add_player).setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_player:
                startActivityForResult(new Intent(this, AddPlayerActivity.class), ADD_PLAYER_CODE);
                break;
            default:
                break;
        }
    }

    // 点击：编辑该玩家
    @Override
    public void onClick(int position) {
        Intent intent = new Intent(this, AddPlayerActivity.class);
        // Sending addPos marks this as an edit; the add button sends no extra, so its reply
        // carries the default -1.
        intent.putExtra("addPos", position);
        intent.putExtra("name", playerlist.get(position).getUsername());
        intent.putExtra("icon", playerlist.get(position).getUsericon());
        startActivityForResult(intent, ADD_PLAYER_CODE);
    }

    // 长按：删除该玩家
    @Override
    public void onLongClick(int position) {
        adapter.removeData(position);
        savePlayerList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PLAYER_CODE && resultCode == RESULT_OK) {
            int addPos = data.getIntExtra("addPos", -1);
            String name = data.getStringExtra("name");
            String icon = data.getStringExtra("icon");
            // -1 appends the new player at the end; any other value edits that row in place and
            // redraws only that row.
            if (addPos == -1) {
                adapter.addData(playerlist.size(), name, icon);
            } else {
                playerlist.get(addPos).setUsername(name);
                playerlist.get(addPos).setUsericon(icon);
                adapter.notifyItemChanged(addPos);
            }
            savePlayerList();
        }
    }

    // 保存列表，格式与 GamePlayersActivity.readPlayerSetup 读取的一致
    private void savePlayerList() {
        SharedPreferences.Editor editor = getSharedPreferences("com.drarodex.wwnotes.players", MODE_PRIVATE).edit();
        // Clearing first drops the keys of rows past the new size: after one of five players is
        // deleted, name_4 and icon_4 would otherwise stay behind.
        editor.clear();
        editor.putInt("size", playerlist.size());
        for (int i = 0; i < playerlist.size(); ++i) {
            editor.putString("name_" + i, playerlist.get(i).getUsername());
            editor.putString("icon_" + i, playerlist.get(i).getUsericon());
        }
        editor.commit();
        // The result stays set until finish, so a single save makes the screen report RESULT_OK
        // however it is left.
        setResult(RESULT_OK);
    }
}
