/*
 * Overrides nothing, so this step shows its layout's fixed prompt and buttons.
 */
package com.drarodex.wwnotes.Fragments;

import com.drarodex.wwnotes.R;

public class PassSheriff extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public PassSheriff() {
        super(R.layout.fragment_pass_sheriff);
    }
}
