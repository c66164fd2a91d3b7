/*
 * Step screen for the wolves' kill, whose prompt and confirm button follow the bundle's scared
 * flag.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;
import android.view.View;

import com.drarodex.wwnotes.R;

public class WolvesKill extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public WolvesKill() {
        super(R.layout.fragment_wolves_kill);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return open(args, "狼人") + (args.getBoolean("scared") ? "狼人被梦魇恐吓，今晚不能杀人，请点击空刀"
                : "请点击要杀的玩家的座位，然后点击确定，或点击空刀");
    }

    @Override
    protected void showButtons(View view, Bundle args) {
        // When scared is true the inverse is passed for the confirm button, so only the empty-kill
        // choice remains.
        show(view, R.id.btn_wolf_kill_confirm, !args.getBoolean("scared"));
    }
}
