/*
 * The setting step for 白痴: setting() adds the open-eyes prompt, then asks for a tap on that role's
 * seat and 确定.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class IdiotSetting extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public IdiotSetting() {
        super(R.layout.fragment_idiot_setting);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return setting(args, "白痴");
    }
}
