/*
 * The step that says whether the hunter can shoot tonight. task covers the absent, dead and scared
 * cases, and otherwise puts the shotmsg argument into the prompt.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;
import android.view.View;

import com.drarodex.wwnotes.R;

public class HunterShootMsg extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public HunterShootMsg() {
        super(R.layout.fragment_hunter_shoot_msg);
    }

    @Override
    protected String getPrompt(Bundle args) {
        return open(args, "猎人") + task(args, "猎人", "isHunterAlive", "跳过",
                "猎人今晚" + args.getString("shotmsg") + "开枪，请点击确定");
    }

    @Override
    protected void showButtons(View view, Bundle args) {
        // This screen has no cancel button, so a living hunter sees 确定 alone and a dead or scared
        // one sees only 跳过.
        buttons(view, args, "isHunterAlive", false, R.id.btn_hunter_shootmsg_confirm, 0, R.id.btn_hunter_shootmsg_skip_id);
    }
}
