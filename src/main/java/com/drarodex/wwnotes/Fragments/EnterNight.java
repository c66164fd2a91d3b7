/*
 * A step with no overrides, so the layout's own prompt and buttons show as they are.
 */
package com.drarodex.wwnotes.Fragments;

import com.drarodex.wwnotes.R;

public class EnterNight extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public EnterNight() {
        super(R.layout.fragment_enter_night);
    }
}
