/*
 * The step where 守卫 picks a seat to protect; both task and buttons depend on isSaviorAlive.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;
import android.view.View;

import com.drarodex.wwnotes.R;

public class SaviorProtect extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public SaviorProtect() {
        super(R.layout.fragment_savior_protect);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return open(args, "守卫") + task(args, "守卫", "isSaviorAlive", "跳过",
                "请点击要守护的玩家的座位，然后点击确定，或点击不使用");
    }

    @Override
    protected void showButtons(View view, Bundle args) {
        // This screen has all three buttons: 确定 alone when the role is absent, 跳过 alone when it is
        // dead or scared, and otherwise 确定 and cancel.
        buttons(view, args, "isSaviorAlive", false, R.id.btn_savior_protect_confirm,
                R.id.btn_savior_protect_cancel, R.id.btn_savior_protect_skip_id);
    }
}
