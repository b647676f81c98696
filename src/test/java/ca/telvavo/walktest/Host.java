package ca.telvavo.walktest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ca.telvavo.walktest.Functions.MainFunctionTask;
import ca.telvavo.walktest.Functions.StepsWalkFunction;

import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What the phone gives the app, set up on Robolectric: the sounds, the sensors, the slider under a
 * finger, the menu, the clock and the main looper.
 */
public final class Host
{
    /**
     * This order matches the rows of values in walk().
     */
    private static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ROTATION_VECTOR};

    private Host()
    {
    }

    /** Starts the launcher activity with the phone's sounds and sensors in place. */
    public static Activity startWithSensors() throws ClassNotFoundException
    {
        // Every sound reports a length of 400 ms and is prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        Activity activity = StartApp.launch();
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        for (int type : SENSORS)
            sensors.addSensor(ShadowSensor.newInstance(type));
        return activity;
    }

    /** Drags the slider's thumb from where it is to the given fraction of its track and lets go. */
    public static void slide(SeekBar bar, float to)
    {
        // Track width without padding. For example, width 500 with 20 on each side gives 460, and
        // 0.8 then lands at x = 388.
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Starting at the thumb's current place, so the touch grabs it rather than jumping.
        float from = bar.getPaddingLeft() + track * bar.getProgress() / bar.getMax();
        float x = bar.getPaddingLeft() + track * to, y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        // Two moves, so the bar sees a drag rather than a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (from + x) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Lets the given time pass, then runs the main looper's due tasks; the app's runnables repost
     * themselves at once to poll the clock, so the number of runs is bounded.
     */
    public static void pass(Duration time)
    {
        ShadowSystemClock.advanceBy(time);
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Capped at 8 tasks, and only tasks already due run, because the self-reposting runnables
        // would otherwise never let it end.
        for (int i = 0; i < 8 && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++)
            looper.runOneTask();
    }

    /** One 20 ms slot of a walk: the sensors report sample i of the recording, then time passes. */
    public static void walk(Activity activity, WalkRecording walk, int i)
    {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // an upright phone turned by -a about the vertical reports azimuth a
        double half = Math.toRadians(-walk.azimuth[i]) / 2;
        float cos = (float) (Math.cos(half) * Math.sqrt(0.5)), sin = (float) (Math.sin(half) * Math.sqrt(0.5));
        float[][] values = {{walk.accX[i], walk.accY[i], walk.accZ[i]}, {walk.gyroX[i], walk.gyroY[i], walk.gyroZ[i]},
                {walk.linX[i], walk.linY[i], walk.linZ[i]}, {cos, sin, sin, cos}};
        for (int k = 0; k < SENSORS.length; k++)
        {
            shadowOf(manager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(manager.getDefaultSensor(SENSORS[k]), values[k]).build());
        }
        // 20 ms per sample gives the 50 samples/s that the analysis expects.
        pass(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 1000 rounds of 10 ms, about 10 s. The sleep gives the background thread time to
        // run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Hands a recording to the analysis as SensorDataRunnable does at the end of a walk, waits for
     * it, and returns the analysis it ran.
     */
    public static StepsWalkFunction analyse(Activity activity, WalkRecording walk) throws Exception
    {
        MainFunctionTask task = new MainFunctionTask(activity);
        task.execute(walk.count, new String[walk.count], walk.time, walk.accX, walk.accY, walk.accZ,
                walk.azimuth, walk.pitch, walk.roll, walk.gyroX, walk.gyroY, walk.gyroZ,
                walk.linX, walk.linY, walk.linZ, walk.walkwayLength);
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The field is private to MainFunctionTask, so it is read through reflection.
        Field analysis = MainFunctionTask.class.getDeclaredField("stepsWalkFunction");
        analysis.setAccessible(true);
        return (StepsWalkFunction) analysis.get(task);
    }

    /** The file whose path the main screen shows after an analysis. */
    public static File shownFile(Activity activity)
    {
        TextView fileName = activity.findViewById(R.id.fileName);
        return new File(fileName.getText().toString().replace("Walk File Path: ", ""));
    }

    /** The options menu that MainActivity keeps from onCreateOptionsMenu. */
    public static Menu menu(Activity activity) throws ReflectiveOperationException
    {
        Field menu = activity.getClass().getDeclaredField("menu");
        menu.setAccessible(true);
        return (Menu) menu.get(activity);
    }

    /** Taps a menu item as a user would; a disabled item does nothing. */
    public static boolean tapMenu(Activity activity, int id) throws ReflectiveOperationException
    {
        return menu(activity).performIdentifierAction(id, 0);
    }

    /** Opens the activity that the app started last. */
    public static <T extends Activity> T opened(Activity from, Class<T> type)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each start can be opened only once.
        assertTrue("nothing started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
