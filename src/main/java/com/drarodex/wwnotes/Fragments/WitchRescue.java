/*
 * Step screen for the witch's antidote: it opens her eyes and then picks the message from the
 * bundle's rescue flag and killed seat.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;
import android.view.View;

import com.drarodex.wwnotes.R;

public class WitchRescue extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public WitchRescue() {
        super(R.layout.fragment_witch_rescue);
    }

    @Override
    protected String getPrompt(Bundle args) {
        int killed = args.getInt("killed");
        // isWitchRescued is checked before killed, so once the antidote is spent even an empty
        // night gets the used-up message; killed below zero means no kill, otherwise it is shown
        // as the seat, e.g. 9 gives "9号玩家".
        return open(args, "女巫") + task(args, "女巫", "isWitchAlive", "跳过",
                args.getBoolean("isWitchRescued") ? "女巫的解药已用完，请点击跳过"
                        : killed < 0 ? "今晚没有人被杀，请点击不使用"
                        : "今晚被杀的是" + killed + "号玩家，要使用解药吗？救人请点击确定，否则点击不使用");
    }

    @Override
    protected void showButtons(View view, Bundle args) {
        buttons(view, args, "isWitchAlive", args.getBoolean("isWitchRescued"), R.id.btn_witch_rescue_confirm,
                R.id.btn_witch_rescue_cancel, R.id.btn_witch_rescue_skip_id);
    }
}
