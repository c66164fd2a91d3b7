/*
 * The setting step for 丘比特: setting() adds the open-eyes prompt, then asks for a tap on that
 * role's seat and 确定.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class CupidSetting extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public CupidSetting() {
        super(R.layout.fragment_cupid_setting);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return setting(args, "丘比特");
    }
}
