/*
 * Shows elapsed time since startTime as mm:ss in the indicator, reposting timeCounter on a Handler
 * with zero delay until the elapsed seconds exceed endTime, then resets the slider.
 * startCountingTime sets both times and starts the loop; stopCountingTime removes pending posts.
 */
package ca.telvavo.walktest.Threads;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;

import ca.telvavo.walktest.CustomViews.Slider;
import ca.telvavo.walktest.R;

public class TimeRunnable {
    private TextView indicator;
    private Handler mHandler;
    private Slider slider;
    private long startTime, endTime;

    // constructor
    public TimeRunnable(Activity activity) {
        indicator = (TextView) activity.findViewById(R.id.indicator);
        mHandler = new Handler();
        slider = (Slider) activity.findViewById(R.id.bar);
    }

    private Runnable timeCounter = new Runnable() {
        @Override
        public void run() {
            // get current time
            long countTime = (System.nanoTime() - startTime);
            // Integer division truncates to whole seconds.
            countTime = countTime / 1000000000L;

            int mm = (int) (countTime / 60L);
            countTime = countTime % 60L;
            // ss is the total elapsed seconds again; 125 s gives mm 2, countTime 5, ss 125.
            int ss = (int) countTime + mm*60;

            // update elapsed time display
            if(ss <= (int) endTime) {
                indicator.setText(String.format("%02d:%02d", mm, countTime));
                mHandler.postDelayed(this, 0);
            } else {
                // time is up: stop reposting and reset the slider
                slider.setProgress(0);
            }
        }
    };

    public void startCountingTime(long cStartTime, long cEndTime) {
        startTime = cStartTime;
        endTime = cEndTime;

        mHandler.postDelayed(timeCounter, 0);
    }

    public void stopCountingTime() {
        mHandler.removeCallbacks(timeCounter);
    }
}
