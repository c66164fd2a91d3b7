/*
 * The setting step for 预言家: setting() adds the open-eyes prompt, then asks for a tap on that
 * role's seat and 确定.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class SeerSetting extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public SeerSetting() {
        super(R.layout.fragment_seer_setting);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return setting(args, "预言家");
    }
}
