package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class SeerCheck extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public SeerCheck() {
        super(R.layout.fragment_seer_check);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return open(args, "预言家") + task(args, "预言家", "isSeerAlive", "跳过",
                "请点击要查验的玩家的座位，然后点击确定");
    }
}
