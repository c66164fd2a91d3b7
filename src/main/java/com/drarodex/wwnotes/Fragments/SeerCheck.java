/*
 * The step where 预言家 picks a seat to check; both the prompt and the buttons depend on isSeerAlive.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;
import android.view.View;

import com.drarodex.wwnotes.R;

public class SeerCheck extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public SeerCheck() {
        super(R.layout.fragment_seer_check);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return open(args, "预言家") + task(args, "预言家", "isSeerAlive", "跳过",
                "请点击要查验的玩家的座位，然后点击确定");
    }

    // A dead seer keeps 确定 beside 跳过: the check is played out and answered with "过", so that the
    // table cannot tell.
    @Override
    protected void showButtons(View view, Bundle args) {
        buttons(view, args, "isSeerAlive", false, R.id.btn_seer_check_confirm, 0, R.id.btn_seer_check_skip_id);
        // This runs after buttons and undoes its hiding of 确定 for a dead seer. A seer who is alive
        // but scared still gets 跳过 alone.
        if (args.getInt("count") > 0 && !args.getBoolean("isSeerAlive"))
            show(view, R.id.btn_seer_check_confirm, true);
    }
}
