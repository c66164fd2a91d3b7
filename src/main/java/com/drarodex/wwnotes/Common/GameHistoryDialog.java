/*
 * Shows a full-width dialog with a title, a one-line count of remaining players and a two-column
 * list of game history records. onCreate runs first and turns the fragment arguments into
 * titleText and summaryText. onCreateView then puts them into the views and binds the history
 * list, which it takes from the hosting MainActivity. onResume sizes and centres the window each
 * time the dialog resumes. The arguments must be set before the dialog is created; setTitleText
 * can change the title afterwards.
 */
package com.drarodex.wwnotes.Common;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;

import com.drarodex.wwnotes.Activities.MainActivity;
import com.drarodex.wwnotes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameHistoryDialog  extends AppCompatDialogFragment {
    private String titleText;
    private String summaryText;

    private int width = 0;
    private int height = 0;

    private ListView lvHistory;
    private List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
    private SimpleAdapter adapter;
    private TextView tvTitle;
    private TextView tvSummary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_game_history, container, false);
        Toolbar toolbar = view.findViewById(R.id.gamehistory_toolbar);
        // The toolbar steps are skipped if the layout has no toolbar, leaving no back button.
        if (toolbar != null) {
            // setTextAlignment and TEXT_ALIGNMENT_CENTER exist only from API 17 (JELLY_BEAN_MR1),
            // so older devices keep the default alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_black_24dp);
            // Captured because inside the anonymous listener "this" refers to the listener, not
            // the fragment.
            final GameHistoryDialog dialog=this;
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
         tvTitle = view.findViewById(R.id.tv_game_history_title);
        tvTitle.setText(titleText);
         tvSummary = view.findViewById(R.id.tv_status_summary);
        tvSummary.setText(summaryText);

        lvHistory = view.findViewById(R.id.history_list);
        // The host must be MainActivity or this cast throws ClassCastException. Each map needs the
        // keys time and content, which are shown in tv_col1 and tv_col2.
        list = ((MainActivity)getActivity()).getGameHistory();
        adapter = new SimpleAdapter(getActivity(),
                list,
                R.layout.history_list_item,
                new String[]{"time","content"},
                new int[]{R.id.tv_col1,R.id.tv_col2});

        lvHistory.setAdapter(adapter);
        return view;

    }
    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the full width is set again whenever the dialog comes back.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width, height fitted to the content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate. STYLE_NO_FRAME drops the default frame and the custom theme styles the window.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);

        // With no arguments, titleText and summaryText stay null and the text views show no text.
        if (getArguments() != null) {
            titleText = getArguments().getString("title", "");
            int alive_wolf_count = getArguments().getInt("alive_wolf_count", 0);
            int alive_villager_count = getArguments().getInt("alive_villager_count", 0);
            int alive_god_count = getArguments().getInt("alive_god_count", 0);
            // Missing keys count as 0. The text lists the counts as wolves, gods, then villagers,
            // not in the order the keys are read. The fourth count is appended only when it is
            // above zero. Example: wolf 3, villager 4, god 2, third 0 gives the counts 3, 2, 4; a
            // third count of 2 adds a fourth count of 2.
            int alived_third_count = getArguments().getInt("alived_third_count", 0);
            if(alived_third_count<=0){
                summaryText="剩余玩家： "+alive_wolf_count+"狼人，"+alive_god_count+"神，"+alive_villager_count+"平民";
            }else{
                summaryText="剩余玩家： "+alive_wolf_count+"狼人，"+alive_god_count+"神，"+alive_villager_count+"平民，"+alived_third_count+"情侣";
            }

        }
    }
    /**
     * Works only after onCreateView has assigned tvTitle; an earlier call throws
     * NullPointerException. It changes the view only, not titleText, so a recreated view shows the
     * argument title again.
     */
    public void setTitleText(String s) {
        tvTitle.setText(s);
    }

    /**
     * Null until onCreateView has run.
     */
    public ListView getHistoryView() {
        return lvHistory;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }
}
