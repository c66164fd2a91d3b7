/*
 * The step where 丘比特 picks two lovers. A count of 0 switches the prompt to the absent text, with
 * 确定 to continue.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class LoversSetting extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public LoversSetting() {
        super(R.layout.fragment_lovers_setting);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return args.getInt("count") == 0 ? "丘比特不在场，请点击确定继续"
                : "丘比特请选择两名情侣：请点击两位情侣的座位，然后点击确定";
    }
}
