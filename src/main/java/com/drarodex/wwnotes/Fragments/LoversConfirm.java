/*
 * The step where the lovers open their eyes and confirm each other; open() supplies the night and
 * close-eyes prefix.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class LoversConfirm extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public LoversConfirm() {
        super(R.layout.fragment_lovers_confirm);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return open(args, "情侣") + "互相确认身份，然后点击确定";
    }
}
