/*
 * Buffers motion-sensor readings during a walk test and hands them on when the test stops. The
 * sensor listener keeps only the latest reading of each sensor type in the current* fields, and
 * the collectSensorData loop, reposted on a Handler with zero delay, copies those latest values
 * into parallel arrays at most once per 20 ms slot. registerListener should come before
 * startCollectingData so the current* fields hold real readings; until the first event they are 0.
 * stopCollectingData ends the loop, unregisters the listener, passes count and the arrays to
 * MainFunctionTask and resets count.
 */
package ca.telvavo.walktest.Threads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import ca.telvavo.walktest.Data.CommonData;
import ca.telvavo.walktest.Functions.MainFunctionTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SensorDataRunnable
{
    private static final int COLLECTING_FREQUENCY = 50;
    /**
     * Caps the stored samples; at one sample per 20 ms, 20000 samples cover 400 s, and later
     * samples are dropped.
     */
    public static final int DATA_SIZE = 20000;

    /**
     * Wall-clock time of each sample as "HH:mm:ss:SSS"; index i in every array belongs to the same
     * sample.
     */
    private String[] dataTime = new String[DATA_SIZE];
    /**
     * Seconds since startTime for each sample.
     */
    private float[] systemTime = new float[DATA_SIZE];
    private float[] accelerometerX = new float[DATA_SIZE];
    private float[] accelerometerY = new float[DATA_SIZE];
    private float[] accelerometerZ = new float[DATA_SIZE];
    /**
     * Orientation in degrees: azimuth in [0, 360), pitch and roll signed.
     */
    private float[] azimuthArray = new float[DATA_SIZE];
    private float[] pitchArray = new float[DATA_SIZE];
    private float[] rollArray = new float[DATA_SIZE];
    private float[] xgyro = new float[DATA_SIZE];
    private float[] ygyro = new float[DATA_SIZE];
    private float[] zgyro = new float[DATA_SIZE];
    private float[] xlinaccel = new float[DATA_SIZE];
    private float[] ylinaccel = new float[DATA_SIZE];
    private float[] zlinaccel = new float[DATA_SIZE];
    /**
     * Number of stored samples and the next write index.
     */
    private int count;
    /**
     * System.nanoTime value at which collection started.
     */
    private long startTime;
    /**
     * Refreshed from CommonData on each loop pass, so the value current at stop is passed on.
     */
    private float walkwayLength;

    private Activity mActivity;
    private CommonData data;

    /**
     * Latest values, overwritten by each event; sensors with different rates are aligned by taking
     * whatever value is latest at each sample.
     */
    private float currentAccelerometerX, currentAccelerometerY, currentAccelerometerZ;
    private float currentGyroscopeX, currentGyroscopeY, currentGyroscopeZ;
    private float currentLinearAccelerationX, currentLinearAccelerationY, currentLinearAccelerationZ;
    private float currentOrientationX, currentOrientationY, currentOrientationZ;

    private Handler mHandler;
    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;

    // rotationMatrix and orientation variables
    private float[] inRotationMatrix = new float[9];
    /**
     * Scratch buffers reused by every rotation-vector event.
     */
    private float[] outRotationMatrix = new float[9];
    private float[] orientationVals = new float[3];

    public SensorDataRunnable(Activity activity) {
        // set mSensorManager and mSensorEventListener
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Each sensor type fills only its own three fields.
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) { }
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // get current data from sensors and save in local variables
                Sensor currentSensor = sensorEvent.sensor;

                // accelerometer data
                if(currentSensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // values[0..2] are the device X, Y and Z axes.
                    currentAccelerometerX = sensorEvent.values[0];
                    currentAccelerometerY = sensorEvent.values[1];
                    currentAccelerometerZ = sensorEvent.values[2];

                } else if(currentSensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    currentGyroscopeX = sensorEvent.values[0];
                    currentGyroscopeY = sensorEvent.values[1];
                    currentGyroscopeZ = sensorEvent.values[2];

                } else if(currentSensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                    currentLinearAccelerationX = sensorEvent.values[0];
                    currentLinearAccelerationY = sensorEvent.values[1];
                    currentLinearAccelerationZ = sensorEvent.values[2];

                } else if(currentSensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    // 1st step: convert raw rotation vector data into a rotation matrix
                    SensorManager.getRotationMatrixFromVector(inRotationMatrix, sensorEvent.values);
                    // 2nd step: remap the rotation matrix so the Y axis maps onto Z
                    SensorManager.remapCoordinateSystem(inRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, outRotationMatrix);
                    // 3rd step: get the Orientation of the phone from the rotation matrix
                    SensorManager.getOrientation(outRotationMatrix, orientationVals);
                    // Orientation is measured in radians by default. Convert to degrees.
                    currentOrientationX = (float) Math.toDegrees(orientationVals[0]);
                    // if orientationX is negative convert to positive
                    if(currentOrientationX < 0) {
                        // Moves negative azimuths into [0, 360), so -90 becomes 270.
                        currentOrientationX += 360;
                    }
                    // Pitch and roll keep the signed ranges returned by getOrientation.
                    currentOrientationY = (float) Math.toDegrees(orientationVals[1]);
                    currentOrientationZ = (float) Math.toDegrees(orientationVals[2]);
                }
            }
        };

        // Passed to MainFunctionTask when collection stops.
        mActivity = activity;
        // Bound to the constructing thread's looper, where the collection loop runs.
        mHandler = new Handler();
        data = CommonData.getInstance();

        count = 0;
    }

    /**
     * SENSOR_DELAY_FASTEST can deliver events faster than the 20 ms sampling; only the latest one
     * per sensor is sampled.
     */
    public void registerListener() {
        // start listening to Accelerometer, Orientation, Gyroscope, and Linear Acceleration sensors
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_FASTEST);
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
    }

    private Runnable collectSensorData = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            // collect current data
            // get current system time
            long currentTime = System.nanoTime() - startTime;
            // Index of the current 20 ms slot; 45 ms gives 2. After a stall the loop catches up:
            // with count 1 at 70 ms, countTime is 3, so two samples are stored on consecutive
            // passes with nearly the same values.
            long countTime = currentTime / 20000000;
            walkwayLength = data.getWalkLength();
            // countTime increases by 1 every 20 ms, so a sample is
            // stored at most once per 20 ms interval
            if(countTime > count && count < DATA_SIZE) {
                // save data into arrays
                dataTime[count] = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
                // Nanoseconds to seconds, so 1250000000 ns becomes 1.25.
                systemTime[count] = (float)(currentTime / 1000000000.0);
                accelerometerX[count] = currentAccelerometerX;
                accelerometerY[count] = currentAccelerometerY;
                accelerometerZ[count] = currentAccelerometerZ;
                azimuthArray[count] = currentOrientationX;
                pitchArray[count] = currentOrientationY;
                rollArray[count] = currentOrientationZ;
                xgyro[count] = currentGyroscopeX;
                ygyro[count] = currentGyroscopeY;
                zgyro[count] = currentGyroscopeZ;
                xlinaccel[count] = currentLinearAccelerationX;
                ylinaccel[count] = currentLinearAccelerationY;
                zlinaccel[count] = currentLinearAccelerationZ;

                count++;
            }

            // send handler
            mHandler.postDelayed(this, 0);
        }
    };

    public void startCollectingData(long sysStartTime) {
        startTime = sysStartTime;
        // The loop reposts itself with zero delay, so it runs continuously until
        // stopCollectingData removes it.
        mHandler.postDelayed(collectSensorData, 0);
    }

    public void stopCollectingData() {
        // The loop and listener stop first so that no sample is written into the arrays after they
        // are passed on.
        mHandler.removeCallbacks(collectSensorData);
        mSensorManager.unregisterListener(mSensorEventListener);
        // after the recording stops, hand the collected data to MainFunctionTask
        MainFunctionTask function = new MainFunctionTask(mActivity);
        // These are this object's own arrays; the next collection writes into them again from
        // index 0.
        function.execute(count, dataTime, systemTime, accelerometerX, accelerometerY, accelerometerZ,
                azimuthArray, pitchArray, rollArray,
                xgyro, ygyro, zgyro,
                xlinaccel, ylinaccel, zlinaccel,
                walkwayLength);
        // Older values beyond the new count stay in the arrays but lie outside the count passed
        // on.
        count = 0;
    }
}
