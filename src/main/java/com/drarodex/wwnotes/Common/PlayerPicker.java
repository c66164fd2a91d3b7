/*
 * Shows a centred dialog with a transparent background and a spinning panel that picks among
 * players whose final status is true. onCreateView fills the parallel names, images and colors
 * lists from the hosting MainActivity's players. It then hands the lists and their count to
 * LuckyPanView and wires the centre button to start and then stop the spin. The three lists stay
 * index-aligned: entry k of each belongs to the same player.
 */
package com.drarodex.wwnotes.Common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.drarodex.wwnotes.Activities.MainActivity;
import com.drarodex.wwnotes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerPicker extends AppCompatDialogFragment {

    private List<String> names=new ArrayList<>();
    private List<Integer> colors=new ArrayList<>();
    private List<File> images=new ArrayList< >();
    /**
     * Number of panel slices, equal to the size of each list after getAliveUserInfo.
     */
    private int count=0;

    private LuckyPanView mLuckyPanView;
    private ImageView mStartBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_player_picker, container, false);

        Window window =getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        //设置无标题
        window.requestFeature(Window.FEATURE_NO_TITLE);
        //设置透明背景
        window.setBackgroundDrawableResource(R.color.transparent);

        mLuckyPanView = (LuckyPanView)view.findViewById(R.id.id_luckypan);
        mStartBtn = (ImageView)view.findViewById(R.id.id_start_btn);

        mStartBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 如果没有开始，则进行抽奖
                if (!mLuckyPanView.isStart())
                {
                    mStartBtn.setImageResource(R.drawable.pin);
                    mLuckyPanView.luckyStart();
                } else
                {
                    // 已经开始则处理中奖和取消事件
                    if (!mLuckyPanView.isShouldEnd())
                    {
                        mStartBtn.setImageResource(R.drawable.pin);
                        mLuckyPanView.luckyEnd();
                    }
                }
            }

        });

        // The host must be MainActivity. The lists are filled before the setters below run, so the
        // panel receives the finished data and count.
        getAliveUserInfo(((MainActivity)getActivity()).getGamePlayers());

        mLuckyPanView.setColor(colors);
        mLuckyPanView.setImages(images);
        mLuckyPanView.setName(names);
        mLuckyPanView.setItemCount(count);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fixes the window at 1000 by 1000 pixels whatever the screen size.
        getDialog().getWindow().setLayout(1000, 1000);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public void getAliveUserInfo( List<player> list){
        // Cleared first so a second call does not append the same players twice.
        names.clear();
        images.clear();
        colors.clear();

        // This local counter shadows the field. It counts only included players and is copied to
        // the field at the end.
        int count=0;
        for(int i=0;i<list.size();i++){
            player player=list.get(i);
            if(player.getPlayerFinalStatus()) {
                // Labels use the seat number from the full list, not the slice index. For example,
                // if only players 1, 3 and 4 have getPlayerFinalStatus() true, the names are 1, 3,
                // 4 and count is 3.
                names.add(""+(i+1));
                images.add(player.getPlayerProfilePath());
                // Colours alternate by slice, not by seat, so neighbouring slices differ even when
                // seats are skipped. In the example above the slices get the first, second, then
                // first colour.
                if(count%2==0){
                    colors.add(0xff3f51b5);
                }else{
                    colors.add(0xff7198dd);
                }
                count++;
            }
        }

        this.count=count;
    }
}
