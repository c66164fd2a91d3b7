/*
 * Shows a countdown dialog for a speaking time, taken from the "maxTime" argument in seconds (90
 * if absent) and shown as m:ss. The button switches between start and stop by reading its own
 * label. Start records startTime and posts timerRunnable at once; the runnable reposts itself
 * every 500 ms until zero. Stop and onDetach both remove the pending callback.
 */
package com.drarodex.wwnotes.Common;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.drarodex.wwnotes.R;

// 发言计时对话框
public class TalkingTimer  extends AppCompatDialogFragment {

    private long startTime=0;  //计时开始时间
    private TextView tvTimeView;
    private Button btnTimerControl;
    private long maxTime = 90; //预设秒数
    Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Time left is maxTime minus the whole seconds elapsed since startTime. Reposting
            // every 500 ms keeps the shown second at most half a second late; at 0:00 the
            // countdown stops and the button can start it again.
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) Math.max(0, maxTime - millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            tvTimeView.setText(String.format("%d:%02d", minutes, seconds));
            if (minutes + seconds > 0)
                timerHandler.postDelayed(this, 500);
            else
                btnTimerControl.setText("开始");
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_talking_timer, container, false);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        // requestFeature has to run before the dialog's content is set, which happens after
        // onCreateView returns.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.color.mywhite);

        tvTimeView= view.findViewById(R.id.tv_timer_msg);
        // Before the first start the full time is shown, so 90 seconds reads 1:30.
        int seconds = (int)maxTime;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        tvTimeView.setText(String.format("%d:%02d", minutes, seconds));
        btnTimerControl = view.findViewById(R.id.btn_timer_control);
        btnTimerControl.setText("开始");
        btnTimerControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button btn = (Button)view;

                // The label text is the only record of whether the countdown runs, so it must
                // match the stop string exactly.
                if (btn.getText().equals("停止")) {
                    timerHandler.removeCallbacks(timerRunnable);
                    btn.setText("开始");
                }else{
                    // Start always resets startTime, so a stopped countdown begins again from the
                    // full maxTime rather than resuming.
                    startTime = System.currentTimeMillis();
                    timerHandler.postDelayed(timerRunnable, 0);
                    btn.setText("停止");
                }

            }
        });

        return view;
    }


    @Override
    public void onResume() {
        // The fixed 600 × 600 pixel size is applied once the dialog window exists on resume.
        super.onResume();
        //Set Dialog Size
        getDialog().getWindow().setLayout(600, 600);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(AppCompatDialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        if(getArguments() != null){
            maxTime = getArguments().getLong("maxTime", 90);
        }
    }

    @Override
    public void onDetach() {
        // A dialog closed while it runs stops its countdown.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDetach();
    }
}
