/*
 * Step screen for the witch's poison, whose prompt and buttons depend on three bundle flags:
 * whether she lives, has poisoned before, or rescued tonight.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;
import android.view.View;

import com.drarodex.wwnotes.R;

public class WitchPoise extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public WitchPoise() {
        super(R.layout.fragment_witch_poise);
    }

    @Override
    protected String getPrompt(Bundle args) {
        // The checks run in order, so a spent poison is reported before tonight's rescue; only
        // with both false is a seat asked for.
        return task(args, "女巫", "isWitchAlive", "跳过",
                args.getBoolean("isWitchPoised") ? "女巫的毒药已用完，请点击跳过"
                        : args.getBoolean("isWitchRescuedTonight") ? "女巫今晚已使用解药，不能再使用毒药，请点击跳过"
                        : "女巫要使用毒药吗？请点击要毒的玩家的座位，然后点击确定，或点击不使用");
    }

    @Override
    protected void showButtons(View view, Bundle args) {
        // GameFlowTest shows skip alone when this flag is true or she is dead, and confirm plus
        // decline otherwise.
        buttons(view, args, "isWitchAlive", args.getBoolean("isWitchPoised") || args.getBoolean("isWitchRescuedTonight"),
                R.id.btn_witch_poise_confirm, R.id.btn_witch_poise_cancel, R.id.btn_witch_poise_skip_id);
    }
}
