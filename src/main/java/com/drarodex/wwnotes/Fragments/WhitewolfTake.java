/*
 * Step screen for the white wolf's take; it inflates its own layout and keeps StepFragment's
 * prompt and buttons.
 */
package com.drarodex.wwnotes.Fragments;

import com.drarodex.wwnotes.R;

public class WhitewolfTake extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public WhitewolfTake() {
        super(R.layout.fragment_whitewolf_take);
    }
}
