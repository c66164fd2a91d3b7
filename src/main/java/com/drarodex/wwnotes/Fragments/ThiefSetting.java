/*
 * Step screen where the thief's seat is marked; it inflates its own layout and builds its prompt
 * through setting, passing the thief's role name.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class ThiefSetting extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public ThiefSetting() {
        super(R.layout.fragment_thief_setting);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return setting(args, "盗贼");
    }
}
