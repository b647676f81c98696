package ca.telvavo.walktest;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Random;

/**
 * A synthetic recording of a person who walks a walkway back and forth with the phone upright in a
 * hip holster, turning 180 degrees at each end, sampled every 20 ms as SensorDataRunnable does.
 * x is medio-lateral (one cycle per stride), y vertical (one cycle per step), z antero-posterior
 * (a sharp peak at each heel strike); the azimuth turns by 180 degrees at each walkway end.
 */
public class WalkRecording
{
    /**
     * 50 samples per second, one every 20 ms.
     */
    public static final float FS = 50f;
    public final int count;
    public final float walkwayLength;
    public final float[] time, accX, accY, accZ, azimuth, pitch, roll, gyroX, gyroY, gyroZ, linX, linY, linZ;
    /** The distance walked in metres. */
    public final double distance;

    /**
     * @param seconds   length of the recording
     * @param speed     walking speed in m/s
     * @param cadence   steps per minute
     * @param stand     seconds standing still before the first step
     * @param slowLast  factor on the step time in the last walkway (1 = no slowdown)
     */
    public WalkRecording(double seconds, float walkwayLength, double speed, double cadence, double stand,
                         double slowLast, long seed)
    {
        this.walkwayLength = walkwayLength;
        // The count truncates, so 10.01 s gives 500 samples.
        count = (int) (seconds * FS);
        time = new float[count]; accX = new float[count]; accY = new float[count]; accZ = new float[count];
        azimuth = new float[count]; pitch = new float[count]; roll = new float[count];
        gyroX = new float[count]; gyroY = new float[count]; gyroZ = new float[count];
        linX = new float[count]; linY = new float[count]; linZ = new float[count];
        Random random = new Random(seed);
        // 10 m at 1.25 m/s and cadence 120 give 8 s walks and 0.5 s steps, and with the 2.2 s
        // turn, 10.2 s laps.
        double walkTime = walkwayLength / speed, turnTime = 2.2, stepTime = 60 / cadence;
        double heading0 = 40 + 200 * random.nextDouble();

        // heel strikes: a little slower in turns, and by slowLast in the last walkway
        double[] steps = new double[(int) (seconds * cadence / 60 * Math.max(1, slowLast)) + 8];
        // Heel strikes run to a second past the end so every sample has a next one; the array
        // holds the expected count plus 8 spare.
        int stepCount = 0;
        for (double t = stand + 0.05; t < seconds + 1 && stepCount < steps.length; stepCount++)
        {
            steps[stepCount] = t;
            double lap = (t - stand) / (walkTime + turnTime);
            // With 8 s walks and 10.2 s laps, the last 22% of each lap is the turn.
            boolean turning = lap - Math.floor(lap) > walkTime / (walkTime + turnTime);
            boolean last = (Math.floor(lap) + 1) * (walkTime + turnTime) + stand > seconds;
            t += stepTime * (1 + 0.02 * random.nextGaussian()) * (turning ? 1.08 : 1) * (last ? slowLast : 1);
        }
        int fullWalkways = (int) ((seconds - stand) / (walkTime + turnTime));
        // Turns add no distance: 30 s with 2 s standing and 10.2 s laps give 2 walkways and 7.6 s
        // more, 9.5 m at 1.25 m/s, 29.5 m in all.
        double lastWalk = seconds - stand - fullWalkways * (walkTime + turnTime);
        distance = fullWalkways * walkwayLength + Math.min(walkwayLength, lastWalk * speed);

        // the linear acceleration sensor's own small offsets
        double biasX = 0.08 * random.nextDouble() - 0.04, biasY = 0.08 * random.nextDouble() - 0.04,
                biasZ = 0.08 * random.nextDouble() - 0.04;
        double previousYaw = 0, previousTilt = 0, previousObliquity = 0;
        for (int i = 0, k = 0; i < count; i++)
        {
            double t = (20 * (i + 1) + random.nextInt(3)) / 1000.0;
            double lap = Math.max(0, t - stand) / (walkTime + turnTime);
            double inLap = (lap - Math.floor(lap)) * (walkTime + turnTime) - walkTime;
            // Half a cosine eases the heading through 180 degrees over the turn.
            double heading = heading0 + 180 * Math.floor(lap)
                    + (inLap > 0 ? 90 * (1 - Math.cos(Math.PI * inLap / turnTime)) : 0);
            // k stays below stepCount - 1, so steps[k + 1] below is a recorded heel strike.
            while (k + 1 < stepCount && steps[k + 1] <= t)
                k++;
            double lx = 0, ly = 0, lz = 0, rotation = 0, tilt = 0, obliquity = 0;
            if (t >= steps[0])
            {
                double p = (t - steps[k]) / (steps[k + 1] - steps[k]);
                double amp = (k == 0 ? 0.55 : k == 1 ? 0.85 : 1) * (inLap > 0 ? 0.65 : 1);
                double pulse = Math.exp(-Math.pow((p - 0.03) * (steps[k + 1] - steps[k]) / 0.03, 2));
                ly = amp * (2.3 * Math.cos(2 * Math.PI * (p - 0.12)) + 0.6 * Math.cos(4 * Math.PI * (p - 0.05)));
                lz = amp * (Math.cos(2 * Math.PI * (p - 0.08)) + 0.35 * Math.cos(4 * Math.PI * (p - 0.15)) + 1.6 * pulse)
                        * (k % 2 == 0 ? 0.95 : 1.05);
                // Terms in k + p repeat every two steps, once a stride.
                lx = amp * (1.1 * Math.cos(Math.PI * (k + p + 0.06)) + 0.25 * Math.cos(2 * Math.PI * (p - 0.3)));
                rotation = amp * 4 * Math.sin(Math.PI * (k + p));
                tilt = amp * 2 * Math.sin(2 * Math.PI * p);
                obliquity = amp * 3.5 * Math.sin(Math.PI * (k + p) + 0.6);
            }
            double noise = t >= steps[0] ? 0.12 : 0.024;
            time[i] = (float) t;
            linX[i] = (float) (lx + biasX + noise * random.nextGaussian());
            linY[i] = (float) (ly + biasY + noise * random.nextGaussian());
            linZ[i] = (float) (lz + biasZ + noise * random.nextGaussian());
            azimuth[i] = (float) ((heading + rotation + 0.3 * random.nextGaussian()) % 360);
            pitch[i] = (float) (-4 + tilt);
            roll[i] = (float) (2 + obliquity);
            double yaw = heading + rotation;
            if (i > 0)
            {
                // Rates come from the change over one nominal 20 ms sample, ignoring the jitter;
                // sample 0 keeps zero.
                gyroX[i] = (float) Math.toRadians((tilt - previousTilt) * FS);
                gyroY[i] = (float) -Math.toRadians((yaw - previousYaw) * FS);
                gyroZ[i] = (float) Math.toRadians((obliquity - previousObliquity) * FS);
            }
            previousYaw = yaw;
            previousTilt = tilt;
            previousObliquity = obliquity;
            // Gravity is projected by the angles: a pitch of -4 degrees gives 9.79 on y and 0.68
            // on z.
            accX[i] = (float) (linX[i] + 9.81 * Math.sin(Math.toRadians(roll[i])));
            accY[i] = (float) (linY[i] + 9.81 * Math.cos(Math.toRadians(pitch[i])));
            accZ[i] = (float) (linZ[i] - 9.81 * Math.sin(Math.toRadians(pitch[i])));
        }
    }

    /** Writes the recording in the raw data format of SaveRawDataFunction. */
    public File write(File file) throws IOException
    {
        file.getParentFile().mkdirs();
        try (Writer out = new FileWriter(file))
        {
            out.write("Walkway Length (m)= " + walkwayLength + "\nSystem Time (ms), and the other columns\n");
            for (int i = 0; i < count; i++)
            {
                out.write((int) (time[i] * 1000) + ", " + accX[i] + ", " + accY[i] + ", " + accZ[i] + ", "
                        + azimuth[i] + ", " + pitch[i] + ", " + roll[i] + ", " + gyroX[i] + ", " + gyroY[i] + ", "
                        + gyroZ[i] + ", " + linX[i] + ", " + linY[i] + ", " + linZ[i] + "\n");
            }
        }
        return file;
    }
}
