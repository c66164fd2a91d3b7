/*
 * The step where 梦魇 picks a seat to scare; both the prompt and the buttons depend on the alive
 * argument.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;
import android.view.View;

import com.drarodex.wwnotes.R;

public class NightmareScare extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public NightmareScare() {
        super(R.layout.fragment_nightmare_scare);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return open(args, "梦魇") + task(args, "梦魇", "alive", "不使用",
                "请点击要恐吓的玩家的座位，然后点击确定，或点击不使用");
    }

    @Override
    protected void showButtons(View view, Bundle args) {
        // The screen has no 跳过, so when 梦魇 is dead or scared only the cancel button shows, which
        // is the 不使用 the prompt asks for.
        buttons(view, args, "alive", false, R.id.btn_nightmare_scare_confirm, R.id.btn_nightmare_scare_cancel, 0);
    }
}
