/*
 * Overrides nothing, so this step shows its layout's fixed prompt and buttons.
 */
package com.drarodex.wwnotes.Fragments;

import com.drarodex.wwnotes.R;

public class HunterShoot extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public HunterShoot() {
        super(R.layout.fragment_hunter_shoot);
    }
}
