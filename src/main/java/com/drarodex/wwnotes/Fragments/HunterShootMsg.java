package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class HunterShootMsg extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public HunterShootMsg() {
        super(R.layout.fragment_hunter_shoot_msg);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return open(args, "猎人") + task(args, "猎人", "isHunterAlive", "跳过",
                "猎人今晚" + args.getString("shotmsg") + "开枪，请点击确定");
    }
}
