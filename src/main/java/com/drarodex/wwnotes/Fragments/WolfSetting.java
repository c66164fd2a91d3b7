/*
 * Step screen where the wolves' seats are marked; it inflates its own layout and builds its prompt
 * through setting, passing the wolves' role name.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class WolfSetting extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public WolfSetting() {
        super(R.layout.fragment_wolf_setting);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return setting(args, "狼人");
    }
}
