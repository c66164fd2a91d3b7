/*
 * Overrides nothing, so this step shows its layout's fixed prompt and buttons.
 */
package com.drarodex.wwnotes.Fragments;

import com.drarodex.wwnotes.R;

public class SheriffVote extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public SheriffVote() {
        super(R.layout.fragment_sheriff_vote);
    }
}
