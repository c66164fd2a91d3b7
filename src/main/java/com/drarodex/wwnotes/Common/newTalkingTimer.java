/*
 * Shows a countdown dialog whose length in seconds comes from the "maxTime" argument (90 by
 * default) and can be edited before each start. Tapping the start/stop image reads the field into
 * MaxTime, records startTime and posts timerRunnable. The runnable then redraws the remaining time
 * and the circular progress every 500 ms, until more than MaxTime seconds have passed or the user
 * taps stop. Both stop paths restore isIdle, the field's enabled state and the play icon together.
 * onCreateView stores screen-derived sizes that onResume uses to size the dialog window.
 */
package com.drarodex.wwnotes.Common;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.drarodex.wwnotes.R;

import java.util.concurrent.TimeUnit;

public class newTalkingTimer extends AppCompatDialogFragment {
    private ProgressBar progressBarCircle;
    private ImageView imageViewStartStop;
    private TextView textViewTime;
    private EditText editTextMinute;
    /**
     * True while no countdown runs, so the next tap on the start/stop image starts one.
     */
    private boolean isIdle = true;

    private int width = 0;
    private int height = 0;

    private long startTime = 0;
    /**
     * Countdown length in seconds: the runnable compares it with elapsed milliseconds and uses it
     * as the progress bar's maximum.
     */
    private long MaxTime = 90;
    Handler timerHandler = new Handler();

    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long millis = System.currentTimeMillis() - startTime;

            textViewTime.setText(hmsTimeFormatter(millis, MaxTime));

            progressBarCircle.setMax((int) MaxTime);
            // Progress counts elapsed whole seconds, so with MaxTime 90 the ring fills from 0 to
            // 90.
            progressBarCircle.setProgress((int) millis / 1000);

            // The next tick is posted before the end check so that the removeCallbacks below can
            // cancel it; without that removal the runnable would keep rescheduling itself after
            // the time is up.
            timerHandler.postDelayed(this, 500);
            if (millis > MaxTime * 1000) {
                progressBarCircle.setProgress((int) MaxTime);
                imageViewStartStop.setImageResource(R.drawable.play);
                timerHandler.removeCallbacks(timerRunnable);
                editTextMinute.setEnabled(true);
                isIdle = true;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_talking_timer_new, container, false);

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Screen size less fixed margins; onResume, which runs after this, sizes the window from
        // the smaller of the two.
        width = metrics.widthPixels - 20;
        height = metrics.heightPixels - 400;

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        // Window features have to be requested before content is added to the window, so this is
        // done while the view is still being built.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.color.mywhite);

        progressBarCircle = (ProgressBar) v.findViewById(R.id.progressBarCircle);
        editTextMinute = (EditText) v.findViewById(R.id.editTextMinute);
        editTextMinute.setText(Integer.toString((int) MaxTime));

        textViewTime = (TextView) v.findViewById(R.id.textViewTime);
        textViewTime.setText(hmsTimeFormatter(0, MaxTime));

        imageViewStartStop = (ImageView) v.findViewById(R.id.imageViewStartStop);
        imageViewStartStop.setImageResource(R.drawable.play);


        imageViewStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView imageView = (ImageView) view;

                // An empty field leaves the timer as it is. Otherwise the field's number becomes
                // MaxTime on both start and stop; the field is disabled while running, so a stop
                // rereads the same value.
                if (editTextMinute.getText().toString().isEmpty()) return;
                MaxTime = Integer.parseInt(editTextMinute.getText().toString().trim());
                if (!isIdle) {
                    editTextMinute.setEnabled(true);
                    timerHandler.removeCallbacks(timerRunnable);
                    imageView.setImageResource(R.drawable.play);
                    isIdle = true;
                } else {
                    editTextMinute.setEnabled(false);
                    // Elapsed time is measured from this wall-clock instant, and the zero delay
                    // draws the first tick at once.
                    startTime = System.currentTimeMillis();
                    timerHandler.postDelayed(timerRunnable, 0);
                    imageView.setImageResource(R.drawable.stop);
                    isIdle = false;
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: a 1080 by 2340 screen gives width 1060 and height 1940, so the window is 960
        // wide and 1060 tall.
        this.getDialog().getWindow().setLayout(Math.min(width, height) - 100, Math.min(width, height));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            MaxTime = getArguments().getLong("maxTime", 90);
        }
    }

    @Override
    public void onDetach() {
        // A dialog closed before the time is up stops its countdown.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDetach();
    }

    private String hmsTimeFormatter(long milliSeconds, long MaxTime) {
        // Turns elapsed time into remaining time. Example: MaxTime 90 with 30500 ms elapsed leaves
        // 59500 ms, printed as 00:00:59; at 0 ms it prints 00:01:30.
        milliSeconds = MaxTime * 1000 - milliSeconds;
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliSeconds),
                (TimeUnit.MILLISECONDS.toMinutes(milliSeconds)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds))),
                (TimeUnit.MILLISECONDS.toSeconds(milliSeconds)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds))));
        return hms;
    }
}
