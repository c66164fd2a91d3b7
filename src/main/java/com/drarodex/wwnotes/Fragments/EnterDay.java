/*
 * The morning step. Its prompt gives the night number and the dead seat, or a quiet night when
 * death is empty.
 */
package com.drarodex.wwnotes.Fragments;

import android.os.Bundle;

import com.drarodex.wwnotes.R;

public class EnterDay extends StepFragment {
    public interface OnFragmentInteractionListener extends StepListener {
    }

    public EnterDay() {
        super(R.layout.fragment_enter_day);
    }

    @Override
    protected String getPrompt(Bundle args) {
        // Night 2 with death "5" reads 天亮了，第2晚死亡的是5号玩家 before the fixed instruction. A missing
        // death key gives the quiet-night text.
        String death = args.getString("death", "");
        return "天亮了，第" + args.getInt("night") + "晚" + (death.isEmpty() ? "是平安夜" : "死亡的是" + death + "号玩家")
                + "。点击确定继续，有狼人自爆请点击自爆";
    }
}
