/*
 * Base for every game step screen. Subclasses pass a layout id and may override getPrompt and
 * showButtons, which onViewCreated calls from the fragment's arguments each time the view is
 * built. The hosting activity must implement StepListener, since onAttach casts the context to it
 * and every click, long press and release is passed there. The static helpers open, setting, task
 * and buttons read the shared argument keys count, night, lastRole and scared plus a per-role
 * alive flag, so the prompt text and the visible buttons come from the same state.
 */
package com.drarodex.wwnotes.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarodex.wwnotes.R;

/**
 * A step screen: the prompt in tv_step_prompt, then the row ll_step_buttons. Every button of the
 * row reports its own id through onConfirmButtonClick, except btn_hold_role_check, which shows
 * the roles while held after a long press, as MainActivity.setupFAB does with ib_role_check.
 */
public abstract class StepFragment extends Fragment implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener {

    private StepListener mListener;
    private boolean isButtonLongPressed = false;

    public StepFragment(int layoutId) {
        super(layoutId);
    }

    // The prompt for the current arguments, or null to keep the layout's own text. The instances
    // are reused with new arguments, so this runs each time the view is made.
    protected String getPrompt(Bundle args) {
        return null;
    }

    // Hides the buttons that do not apply to the current arguments; by default all of them show.
    protected void showButtons(View view, Bundle args) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String prompt = getPrompt(getArguments());
        if (prompt != null)
            ((TextView) view.findViewById(R.id.tv_step_prompt)).setText(prompt);
        showButtons(view, getArguments());
        // Only direct children of the row are wired; a button nested deeper gets no listener.
        ViewGroup buttons = view.findViewById(R.id.ll_step_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            if (button.getId() == R.id.btn_hold_role_check) {
                button.setOnLongClickListener(this);
                button.setOnTouchListener(this);
            } else
                button.setOnClickListener(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement StepListener fails here with a ClassCastException.
        mListener = (StepListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        mListener.onConfirmButtonClick(v.getId());
    }

    @Override
    public boolean onLongClick(View v) {
        mListener.updateStatusOnButtonPressed();
        isButtonLongPressed = true;
        // Returning false leaves the press to the view's usual handling.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the release that follows a long press is reported, so each
        // updateStatusOnButtonPressed is matched by exactly one release call.
        if (event.getAction() == MotionEvent.ACTION_UP && isButtonLongPressed) {
            mListener.updateStatusOnButtonReleased();
            isButtonLongPressed = false;
        }
        // Returning false lets the view handle the touch itself; consuming the event would keep
        // the long press from ever being detected.
        return false;
    }

    // "第N晚：" when the night is given, the close-eyes prompt of the step before, then this role's
    // open-eyes prompt. Neither when lastRole closes this same role (it stays awake after its
    // setting step); lastRole alone when it already holds the open-eyes prompt (later nights).
    protected static String open(Bundle args, String role) {
        String open = role + "请睁眼，", last = args.getString("lastRole", "");
        // With night 2, role 守卫 and lastRole 预言家请闭眼，, the result is 第2晚：预言家请闭眼，守卫请睁眼，. With
        // lastRole 守卫请闭眼， only 第2晚： remains.
        return (args.containsKey("night") ? "第" + args.getInt("night") + "晚：" : "")
                + (last.equals(role + "请闭眼，") ? "" : last.contains(open) ? last : last + open);
    }

    protected static String setting(Bundle args, String role) {
        return open(args, role) + "请点击" + role + "的座位，然后点击确定";
    }

    // Why the role cannot act tonight and which button goes on, or else the task.
    protected static String task(Bundle args, String role, String aliveKey, String skip, String task) {
        // The checks run in this order, so absence wins over death and death wins over being
        // scared.
        if (args.getInt("count") == 0)
            return role + "不在场，请点击确定继续";
        if (!args.getBoolean(aliveKey))
            return role + "已死亡，请点击" + skip;
        if (args.getBoolean("scared"))
            return role + "被梦魇恐吓，今晚不能使用技能，请点击" + skip;
        return task;
    }

    // The buttons for the state that task tells of, in its order: 确定 alone while the role is not
    // in play; while it is dead, scared or has used what this step needs, 跳过 alone, or the cancel
    // button where the screen has no 跳过; else 确定 and the cancel button. An id of 0 is a button
    // that the screen does not have.
    protected static void buttons(View view, Bundle args, String aliveKey, boolean used, int confirm, int cancel, int skip) {
        boolean absent = args.getInt("count") == 0;
        // Absence comes first: a role with count 0 is never idle, even though its alive flag reads
        // false.
        boolean idle = !absent && (!args.getBoolean(aliveKey) || args.getBoolean("scared") || used);
        show(view, confirm, !idle);
        // Cancel is hidden when the role is absent, and also when it is idle on screens that have
        // a 跳过 button to take its place.
        show(view, cancel, !absent && !(idle && skip != 0));
        show(view, skip, idle);
    }

    protected static void show(View view, int id, boolean shown) {
        // Skipping id 0 lets callers pass 0 for buttons their layout does not have, without a
        // lookup that would find nothing.
        if (id != 0)
            view.findViewById(id).setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
