/*
 * Step screen where the witch's seat is marked; it inflates its own layout and builds its prompt
 * through setting, passing the witch's role name.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class WitchSetting extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public WitchSetting() {
        super(R.layout.fragment_witch_setting);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return setting(args, "女巫");
    }
}
