/*
 * The setting step for 守卫: setting() adds the open-eyes prompt, then asks for a tap on that role's
 * seat and 确定.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class SaviorSetting extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public SaviorSetting() {
        super(R.layout.fragment_savior_setting);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return setting(args, "守卫");
    }
}
