package ca.telvavo.walktest.Threads;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import ca.telvavo.walktest.R;

/**
 * Runs the walk test sequence on the UI thread: a countdown with a start sound, then timing and
 * sensor collection, and a stop sound on stop.
 */
public class MainHandler {
    private Activity mActivity;
    private Handler mHandler;
    private TextView indicator;
    private MediaPlayer MPStart, MPStop;
    private TimeRunnable timeRunnable;
    private SensorDataRunnable sensorDataRunnable;
    private long startTime, endTime;
    private boolean play, start;

    // constructor
    public MainHandler(Activity activity) {
        mActivity = activity;
        mHandler = new Handler();
        indicator = (TextView) activity.findViewById(R.id.indicator);

        timeRunnable = new TimeRunnable(activity);
        sensorDataRunnable = new SensorDataRunnable(activity);

        // play is true while the start sound is meant to be playing; start records whether data
        // collection has begun.
        play = false;
        start = false;
    }

    // preparation before starting the walk test
    private Runnable preparation = new Runnable() {
        // Reposts itself with zero delay until 17 s have passed since startTime, then switches
        // to collection once.
        @Override
        public void run() {
            // preparation time = 17 sec
            if((System.nanoTime() - startTime) / 1000000000L < 17) {
                start = false;

                // start playing start sound
                if(!play) {
                    // The !play guard starts the sound and registers the sensors only on the first
                    // pass, because play stays true until stopStartSound().
                    playStartSound();
                    sensorDataRunnable.registerListener();
                }

                indicator.setTextSize(TypedValue.COMPLEX_UNIT_PT, 17);
                indicator.setGravity(Gravity.CENTER);
                indicator.setText("Place in Holster");
                // A zero delay requeues immediately, so this polls as fast as the looper allows.
                mHandler.postDelayed(this, 0);
            } else {    // else start collecting data
                // Must be set before collection starts, because stopWalkTest() returns this flag.
                start = true;
                // stop start sound
                stopStartSound();

                // stop sending preparation time
                mHandler.removeCallbacks(this);

                indicator.setTextSize(TypedValue.COMPLEX_UNIT_PT, 40);
                indicator.setText("00:00");

                // start counting time and collecting data
                timeRunnable.startCountingTime(System.nanoTime(), endTime);
                // Collection time restarts from here, not from sysStartTime, so the preparation
                // period is excluded from the samples.
                sensorDataRunnable.startCollectingData(System.nanoTime());
            }
        }
    };

    // start the walk test
    public void startWalkTest(long sysStartTime, long sysEndTime) {
        // set time data
        startTime = sysStartTime;
        // endTime is passed to TimeRunnable, which compares it with elapsed seconds, so it is a
        // duration in seconds, not a timestamp.
        endTime = sysEndTime;
        // post to handler for preparation
        mHandler.postDelayed(preparation, 0);
    }

    /**
     * Returns whether collection had started, so the caller can tell a completed walk from one
     * cancelled during preparation. The collected data is always handed off, even if empty.
     */
    public boolean stopWalkTest() {
        // stop sending preparation handler
        mHandler.removeCallbacks(preparation);
        timeRunnable.stopCountingTime();
        sensorDataRunnable.stopCollectingData();
        // if a start sound is still playing while user presses stop
        if(play) {
            // When stopped during preparation, the start sound is cut and no stop sound plays.
            stopStartSound();
        } else {
            stopStartSound();
            playStopSound();
        }
        return start;
    }

    /** start and stop sound functions **/
    // start
    private void playStartSound() {
        // stop and release stop sound
        stopStopSound();

        // set music resource to the variable
        if(MPStart == null){
            MPStart = MediaPlayer.create(mActivity, R.raw.start);
            MPStart.start();
        } else {
            // The old player is released before a new one is created, so only one start player
            // exists at a time.
            MPStart.release();
            MPStart = MediaPlayer.create(mActivity, R.raw.start);
            MPStart.start();
        }
        play = true;
    }

    // stop
    private void stopStartSound() {
        if(MPStart != null) {
            // release() leaves MPStart non-null, so the next play releases it again before
            // recreating it.
            MPStart.release();
        }
        play = false;
    }

    // start
    private void playStopSound() {
        // set music resource to the variable
        if(MPStop == null){
            MPStop = MediaPlayer.create(mActivity, R.raw.stop);
            MPStop.start();
        } else {
            MPStop.release();
            MPStop = MediaPlayer.create(mActivity, R.raw.stop);
            MPStop.start();
        }
    }

    // stop
    private void stopStopSound() {
        if (MPStop != null) {
            MPStop.release();
        }
    }
}
