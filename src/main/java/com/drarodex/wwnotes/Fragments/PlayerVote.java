/*
 * Overrides nothing, so this step shows its layout's fixed prompt and buttons.
 */
package com.drarodex.wwnotes.Fragments;

import com.drarodex.wwnotes.R;

public class PlayerVote extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public PlayerVote() {
        super(R.layout.fragment_player_vote);
    }
}
