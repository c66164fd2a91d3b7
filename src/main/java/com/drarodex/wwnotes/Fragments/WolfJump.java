/*
 * Step screen for a wolf's self-destruct; it inflates its own layout and keeps StepFragment's
 * defaults.
 */
package com.drarodex.wwnotes.Fragments;

import com.drarodex.wwnotes.R;

public class WolfJump extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public WolfJump() {
        super(R.layout.fragment_wolf_jump);
    }
}
