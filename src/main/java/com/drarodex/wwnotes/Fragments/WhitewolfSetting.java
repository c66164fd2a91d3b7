/*
 * Step screen for marking the white wolf's seat; it inflates its own layout and keeps
 * StepFragment's prompt and buttons.
 */
package com.drarodex.wwnotes.Fragments;

import com.drarodex.wwnotes.R;

public class WhitewolfSetting extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public WhitewolfSetting() {
        super(R.layout.fragment_whitewolf_setting);
    }
}
