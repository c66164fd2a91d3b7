/*
 * The setting step for 梦魇: setting() adds the open-eyes prompt, then asks for a tap on that role's
 * seat and 确定.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class NightmareSetting extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public NightmareSetting() {
        super(R.layout.fragment_nightmare_setting);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return setting(args, "梦魇");
    }
}
