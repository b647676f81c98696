/*
 * Turns one recording of acceleration, orientation and gyroscope samples taken at 50 per second
 * into walk-test results: walkways split at turns, steps, stops, heel strikes, left/right step
 * labels, stride angle ranges, step and stride timing, cadence and distance, finally written to a
 * CSV file. The public methods share state through instance arrays and the static fields of
 * ResultData, and each reads what an earlier one wrote, so they need this order: filterData and
 * dataPrep, identifyTurnWalkway, calcSteps, leftRightSteps, calcStrideParams, strideStepTiming,
 * calcStats, calcDistance, then saveFunctionData or getTotalDistance. Sample indices into the
 * caller's arrays tie the stages together: walkways are index ranges, steps are indices held in
 * Walkway objects, and stops are indices matched against those steps. Every array is sized by a
 * fixed constant, so sample, step and walkway counts must stay within those sizes.
 */
package ca.telvavo.walktest.Functions;

import android.annotation.SuppressLint;
import android.os.Environment;

import ca.telvavo.walktest.Data.CommonData;
import ca.telvavo.walktest.Data.FloatBoxing;
import ca.telvavo.walktest.Data.Leftsteps;
import ca.telvavo.walktest.Data.ResultData;
import ca.telvavo.walktest.Data.Rightsteps;
import ca.telvavo.walktest.Data.Walkway;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class StepsWalkFunction {

    /**
     * Upper bound on step slots per walkway; the step loops in leftRightSteps stop at it, and the
     * per-walkway step tables have this many columns.
     */
    public static final int MAXSTEPS = 1000;
    /**
     * Room for five walkways' worth of steps, 5000 slots, for the tables that calcDistance fills
     * by appending every walkway's values end to end.
     */
    public static final int MAXTOTALSTEPS = MAXSTEPS * 5;
    /**
     * Sample capacity of the internal signal and flag arrays: 20000 samples at 50 per second hold
     * 400 s, so count and arraySize must not go past it.
     */
    private static final int DATA_SIZE = 20000;
    /**
     * Maximum number of walkways; it also sizes both dimensions of the stride range tables, whose
     * first index is a stride's step number.
     */
    public static final int WALKWAYNUM = 60;
    /**
     * Shared settings object; saveFunctionData reads the walk time and the user name from it for
     * the results header.
     */
    private CommonData data = CommonData.getInstance();

    /**
     * Sample rate used to turn sample counts into seconds and back, e.g. 25 samples are 0.5 s; the
     * filters use it as their sampling frequency too.
     */
    private static final float framespersec = 50f;
    /**
     * Multiplied by the sample rate this gives 250 samples, the least spacing identifyTurnWalkway
     * allows between a new turn and the previous walkway.
     */
    private static final int MINWALKWAYTIME = 5;
    /**
     * One second, i.e. 50 samples: the width of the azimuth windows whose standard deviation marks
     * where a turn starts and ends.
     */
    private static final int ROCRANGETIME = 1;
    /**
     * Three seconds, i.e. 150 samples: identifyTurnWalkway compares azimuth this far apart to find
     * candidate turns and jumps this far past a rejected one.
     */
    private static final int TURNTIME = 3;
    private static final int LOCKINGPERIODTHRESHOLD = 20; // from this step duration on the shorter locking fraction is used
    private static final int MAXSTEPDURATIONTHRESHOLD = 35; // longest step duration (in samples) that is used as is

    private static final int MAXSTOPS = 50; // max number of stops recorded per walkway

    private static final float CUTOFF_FREQ_1 = 1f; // low-pass cutoff in Hz for the ML axis
    private static final float CUTOFF_FREQ_4 = 4f; // low-pass cutoff in Hz for the vertical and AP axes

    // Turns -0.0 and tiny negative values into positive values
    public static float makePositiveZero(float data) {
        // -0.0 == 0 is true, so negative zero also takes the abs branch; e.g. -0.003 becomes 0.003
        // while -0.01 is returned unchanged, which keeps "-0.0" out of the CSV text.
        return (data == 0 || (data < 0 && data > -0.005)) ? Math.abs(data) : data;
    }

    /**
     * For an int the range test can never hold and abs(0) is 0, so every int comes back as it was
     * given.
     */
    public static int makePositiveZero(int data) {
        return (data == 0 || (data < 0 && data > -0.005)) ? Math.abs(data) : data;
    }

    //STEPS
    private static final int JUMPDIFF = 10; // degrees in azimuth treated as a 0/360 crossover
    /**
     * 50 × 24 = 1200 rows, one per step accepted by calcSteps' main rule, counted by polycount
     * across all walkways.
     */
    private static final int SLOPESIZE = (int) framespersec * 24; // size of the slope table
    int lockstep; // locking period in samples
    float locksteptime; // locking period in seconds
    //LIN filter
    private float[] filtxlin = new float[DATA_SIZE];
    /**
     * filterData writes the forward-then-backward filtered axes here; calcSteps reads the y and z
     * copies and leftRightSteps the x copy.
     */
    private float[] filtylin = new float[DATA_SIZE];
    private float[] filtzlin = new float[DATA_SIZE];
    /**
     * Work buffers of filterData: first the raw input, then the forward-pass output that the
     * backward pass runs over.
     */
    private float[] firstfiltxlin = new float[DATA_SIZE];
    private float[] firstfiltylin = new float[DATA_SIZE];
    private float[] firstfiltzlin = new float[DATA_SIZE];
    //Orientation
    private float[] azimuthheading = new float[DATA_SIZE];
    private float[] pitchheading = new float[DATA_SIZE];
    private float[] rollheading = new float[DATA_SIZE];
    //Gyro Rotations
    private float[] intxgyro = new float[DATA_SIZE];
    /**
     * Cumulative rotation in degrees per axis, integrated from the gyro rates by dataPrep and
     * wrapped by fixDegrees; calcStrideParams takes their range over each stride.
     */
    private float[] intygyro = new float[DATA_SIZE];
    private float[] intzgyro = new float[DATA_SIZE];
    /**
     * Half of lockstep in samples, set by calcSteps; used as the reach around a peak for
     * thresholds and missed-step searches, and as the tangent offset in leftRightSteps.
     */
    int devrange;

    //Walkway Algorithm
    public Walkway[] walkway = new Walkway[WALKWAYNUM];
    /**
     * Holds the sample where the turn after the walkway ends; identifyTurnWalkway starts the next
     * walkway there.
     */
    private int[] walkwayend = new int[WALKWAYNUM]; //index of end of walkway
    private int[] walkwaystart = new int[WALKWAYNUM]; //index of start of turn
    /**
     * walkwaybegin up to walkwaystart is the straight part searched for steps; walkwaystart up to
     * walkwayend is the turn.
     */
    private int[] walkwaybegin = new int[WALKWAYNUM]; //beginning index of a walkway
    /**
     * 1 at every sample accepted as a step peak, including steps found by the missed-step search;
     * calcSteps sums these to get the steps of each walkway.
     */
    private int[] linaccelflags = new int[DATA_SIZE]; //step flags
    /**
     * Set only by calcSteps' main acceptance rule, not by the missed-step search.
     */
    private int[] filtaccelflags = new int[DATA_SIZE]; //step flags of the filtered data
    /**
     * 1 at the heel-strike sample chosen near each step from the raw acceleration.
     */
    private int[] heelstrikeflags = new int[DATA_SIZE]; //heel strike flags
    /**
     * calcSteps stores the walkway length given to it for each walkway it processes; calcDistance
     * replaces the last one with an estimate from steps and step length.
     */
    float[] walkwaydistance = new float[WALKWAYNUM]; //walkway length
    float[] avgsteptime = new float[WALKWAYNUM]; //average step time in this walkway
    float[] stepdurtime = new float[MAXSTEPS]; //step duration in seconds
    /**
     * Per walkway, the sample indices of detected stops, filled in order with totalStops[i] as the
     * count; heel-strike placement can move an entry onto the heel-strike sample.
     */
    int[][] numstops = new int[WALKWAYNUM][MAXSTOPS]; //index values of stops
    int[] totalStops = new int[WALKWAYNUM]; //total stops during a walkway
    float[][] stoptime = new float[WALKWAYNUM][MAXSTOPS];
    /**
     * Median step duration in samples for each walkway, used to size the heel-strike and
     * left/right search windows.
     */
    int[] stepdurt = new int[WALKWAYNUM];
    /**
     * Sample gap from each accepted step to the one before in the walkway being processed; cleared
     * after each walkway.
     */
    int[] stepduration = new int[MAXSTEPS];
    /**
     * Number of strides per walkway that calcStrideParams counted, i.e. step pairs two apart with
     * no stop at the stride's last two steps.
     */
    int[] stridecount = new int[WALKWAYNUM];
    float[] sdcad = new float[WALKWAYNUM];
    float[] meancad = new float[WALKWAYNUM];
    /**
     * Largest stride range of tilt, rotation and obliquity per walkway, taken from the gyro angle
     * tables.
     */
    float[] maxTrange = new float[WALKWAYNUM];
    float[] maxRrange = new float[WALKWAYNUM];
    float[] maxOrange = new float[WALKWAYNUM];
    float[] maxvert = new float[WALKWAYNUM];
    float[] avgML = new float[WALKWAYNUM];
    float[] avgvert = new float[WALKWAYNUM];
    /**
     * Per walkway, time in seconds from each left-table step back to its matching right-table step
     * (lsteptime) and the reverse (rsteptime), filled by strideStepTiming.
     */
    float[][] lsteptime = new float[WALKWAYNUM][MAXSTEPS];
    float[][] rsteptime = new float[WALKWAYNUM][MAXSTEPS];
    /**
     * Sample index of the step whose lag is stored at the same position in lsteptime or rsteptime.
     */
    float[][] lsteptimeind = new float[WALKWAYNUM][MAXSTEPS];
    float[][] rsteptimeind = new float[WALKWAYNUM][MAXSTEPS];
    /**
     * Time between step j - 2 and step j for each counted stride, packed from slot 0 in counting
     * order.
     */
    float[][] stridetime = new float[WALKWAYNUM][MAXSTEPS];
    float[] sdvert = new float[WALKWAYNUM];
    float[] sdML = new float[WALKWAYNUM];
    /**
     * Indexed [stride step j][walkway], holding the range of an integrated gyro angle over that
     * stride; only j below 60 is stored.
     */
    float[][] tiltrange = new float[WALKWAYNUM][WALKWAYNUM];
    float[][] rollrange = new float[WALKWAYNUM][WALKWAYNUM];
    float[][] obliqrange = new float[WALKWAYNUM][WALKWAYNUM];
    /**
     * Steps labelled -1 and 1 by leftRightSteps, copied by calcStrideParams into per-walkway right
     * and left tables with their times and ML peaks.
     */
    private Rightsteps[] rightsteps = new Rightsteps[WALKWAYNUM];
    private Leftsteps[] leftsteps = new Leftsteps[WALKWAYNUM];
    /**
     * Per walkway and step pair, |l - r| divided by the mean of l and r, from calcStats.
     */
    float[][] LRasymmetry = new float[WALKWAYNUM][MAXSTEPS];
    float[] lirregularity = new float[WALKWAYNUM];
    float[] rirregularity = new float[WALKWAYNUM];
    /**
     * Summary arrays laid out as [min, max, mean, SD]; calcStats fills them from the step, stride
     * and acceleration data of all walkways.
     */
    float[] rsteps = new float[4];
    float[] lsteps = new float[4];
    float[] strides = new float[4];
    float[] apstats = new float[4];
    float[] mlstats = new float[4];
    /**
     * Values of every walkway appended end to end by calcDistance, with lstepcounter, rstepcounter
     * and stridecounter as their lengths; saveFunctionData writes them out.
     */
    float[] lsteptiming = new float[MAXTOTALSTEPS];
    float[] lMLacc = new float[MAXTOTALSTEPS];
    float[] rsteptiming = new float[MAXTOTALSTEPS];
    float[] rMLacc = new float[MAXTOTALSTEPS];
    float[] stridetiming = new float[MAXTOTALSTEPS];
    /**
     * Instantaneous cadence in steps per minute at each step, from the time since the step before.
     */
    float[][] instcadence = new float[WALKWAYNUM][MAXSTEPS];
    float lstepmin, rstepmin;
    float lstepmean, rstepmean, stridemean;
    float lstepsd, rstepsd, stridesd;
    float lstepmaximum, rstepmaximum, stridemin, stridemax;
    int rstepcounter, lstepcounter, stridecounter;

    /**
     * Totals over all walkways; sumI keeps adding the steps of every calcDistance call and is set
     * to 0 only in the constructor.
     */
    int ltotalsteps, rtotalsteps, totalstrides, sumI;

    /**
     * totaldistance is set by calcDistance; slowness scales the estimated length of the last
     * walkway.
     */
    float totaldistance, slowness;

    public StepsWalkFunction() {

        // Each slot needs its own Walkway and step-table objects before any method indexes into
        // them.
        for (int i = 0; i < WALKWAYNUM; i++) {
            walkway[i] = new Walkway();
            leftsteps[i] = new Leftsteps();
            rightsteps[i] = new Rightsteps();
        }
        // A slowness of 1 means no slowdown was detected. calcDistance sets it for the last
        // walkway.
        slowness = 1;
        totaldistance = 0;
        sumI = 0;
    }

    //MARK:- Filter functions

    // Forward and backward second order low-pass filter (no phase delay)
    public void filterData(int count, float[] xlinaccel, float[] ylinaccel, float[] zlinaccel) {
        // Both passes use the same coefficients: a second-order recursive low-pass runs forward
        // into firstfilt*, then backward over that result into filt*. count must not exceed
        // DATA_SIZE or any input's length; with count below 3 the samples are only copied.
        int h;
        float a0, a1, a2, b1, b2;
        double w, k1, k2, k3;
        float cutoff2, cutoff3;

        cutoff2 = CUTOFF_FREQ_4;
        //Forward processing
        w = Math.tan(cutoff2 / framespersec * 3.14159) / 0.802;
        k1 = Math.sqrt(2) * w;
        k2 = Math.pow(w, 2);

        // With w ≈ 0.3201: k1 ≈ 0.4527, k2 ≈ 0.1025, a0 ≈ 0.0659, a1 ≈ 0.1318, k3 ≈ 1.286, b1 ≈
        // 1.154, b2 ≈ -0.418. a0 + a1 + a2 + b1 + b2 ≈ 1, so a constant input passes with unit
        // gain.
        a0 = (float) (k2 / (1 + k1 + k2));
        a1 = 2 * a0;
        a2 = a0;
        k3 = a1 / k2;
        b1 = (float) (-2 * a0 + k3);
        b2 = (float) (1 - 2 * a0 - k3);

        // firstfilt* start as a copy of the raw input so that samples 0 and 1 seed the recursion,
        // which reads two earlier outputs.
        for (h = 0; h < count; h++) {
            firstfiltxlin[h] = xlinaccel[h];
            firstfiltylin[h] = ylinaccel[h];
            firstfiltzlin[h] = zlinaccel[h];
        }
        // Taken from the raw samples here; when count is 3 or more the backward pass rewrites
        // them.
        for (h = 0; h < 2; h++) {
            filtylin[h] = firstfiltylin[h];
            filtzlin[h] = firstfiltzlin[h];
        }

        //filter up to count
        for (h = 2; h < count; h++) {
            // Forward pass: each output mixes the last three raw samples with the two previous
            // forward outputs; it goes into firstfilt* for the backward pass and into filt* so
            // that the last two samples hold a value when the backward pass begins.
            firstfiltylin[h] = (filtylin[h] = ylinaccel[h] * a0 + ylinaccel[h - 1] * a1 + ylinaccel[h - 2] * a2
                    + firstfiltylin[h - 1] * b1 + firstfiltylin[h - 2] * b2);
            firstfiltzlin[h] = (filtzlin[h] = zlinaccel[h] * a0 + zlinaccel[h - 1] * a1 + zlinaccel[h - 2] * a2
                    + firstfiltzlin[h - 1] * b1 + firstfiltzlin[h - 2] * b2);
        }

        //Backward pass to eliminate all phase delay
        for (h = count - 3; h >= 0; h--) {
            // Backward pass over the forward output, from the end toward 0; running the same
            // filter in reverse cancels the forward pass's phase lag, so peaks stay on their
            // original samples, while the last two samples keep their forward-pass values.
            filtylin[h] = firstfiltylin[h] * a0 + firstfiltylin[h + 1] * a1 + firstfiltylin[h + 2] * a2
                    + filtylin[h + 1] * b1 + filtylin[h + 2] * b2;
            filtzlin[h] = firstfiltzlin[h] * a0 + firstfiltzlin[h + 1] * a1 + firstfiltzlin[h + 2] * a2
                    + filtzlin[h + 1] * b1 + filtzlin[h + 2] * b2;
        }

        //Filter with cutoff freq = 1hz for the ML axis
        cutoff3 = CUTOFF_FREQ_1;

        // Same design at 1 Hz for the x axis: w ≈ 0.0629 / 0.802 ≈ 0.0784 and a0 ≈ 0.0055, a much
        // stronger smoothing than at 4 Hz.
        w = Math.tan(cutoff3 / framespersec * 3.14159) / 0.802;
        k1 = Math.sqrt(2) * w;
        k2 = Math.pow(w, 2);

        a0 = (float) (k2 / (1 + k1 + k2));
        a1 = 2 * a0;
        a2 = a0;
        k3 = a1 / k2;
        b1 = (float) (-2 * a0 + k3);
        b2 = (float) (1 - 2 * a0 - k3);

        // firstfiltxlin[0..1] still hold raw samples and seed the x recursion; these two outputs
        // are rewritten by the backward pass when count is 3 or more.
        filtxlin[0] = firstfiltxlin[0];
        filtxlin[1] = firstfiltxlin[1];

        for (h = 2; h < count; h++) {
            firstfiltxlin[h] = (filtxlin[h] = xlinaccel[h] * a0 + xlinaccel[h - 1] * a1 + xlinaccel[h - 2] * a2
                    + firstfiltxlin[h - 1] * b1 + firstfiltxlin[h - 2] * b2);
        }

        // Backward pass for the x axis, as for y and z.
        for (h = count - 3; h >= 0; h--) {
            filtxlin[h] = firstfiltxlin[h] * a0 + firstfiltxlin[h + 1] * a1 + firstfiltxlin[h + 2] * a2
                    + filtxlin[h + 1] * b1 + filtxlin[h + 2] * b2;
        }
    }

    // Removes whole turns from an angle in degrees
    public static float fixDegrees(float angle) {
        // Works in radians: whole multiples of 2π are cut off toward zero, so the sign is kept.
        // E.g. 370° gives 6.4577 rad and multAngle 1, 6.4577 - 6.2832 = 0.1745 rad, back to 10°;
        // -370° gives -10°; 200° comes back as 200°.
        float newAngle = (float) (angle * 3.14159 / 180.0);
        int multAngle = (int) (newAngle / 6.28318);
        if (multAngle > 0 || multAngle < 0) {
            return (float) ((newAngle - multAngle * 2 * 3.14159) * 57.295827908797776);
        }
        return (float) (newAngle * 57.295827908797776);
    }

    public void dataPrep(int count, float[] azimuthArray, float[] pitchArray, float[] rollArray, float[] xgyro, float[] ygyro, float[] zgyro) {
        // count must be at least 2 and within DATA_SIZE and the input lengths; the last line reads
        // azimuthheading[count - 2].
        int n1;
        float absdiff;

        //Load the orientation data
        for (int i = 0; i < count; i++) {
            azimuthheading[i] = azimuthArray[i];
            pitchheading[i] = pitchArray[i];
            rollheading[i] = rollArray[i];
        }

        //Calculate rotation in degrees from the gyro rates
        intxgyro[0] = 0;
        intygyro[0] = 0;
        intzgyro[0] = 0;
        for (int i = 1; i < count; i++) {
            // Trapezoid integration: the mean of two consecutive rates times 1/50 s, scaled by
            // 180/π. E.g. rates 1.0 and 1.2 give 1.1 × 0.02 = 0.022, about 1.26°, added with a
            // minus sign on x and y and a plus sign on z, then wrapped into one turn.
            intxgyro[i] = fixDegrees((float) (intxgyro[i - 1]
                    + -57.295827908797776 * ((xgyro[i] + xgyro[i - 1]) / 2.0F / framespersec)));
            intygyro[i] = fixDegrees((float) (intygyro[i - 1]
                    + -57.295827908797776 * ((ygyro[i] + ygyro[i - 1]) / 2.0F / framespersec)));
            intzgyro[i] = fixDegrees((float) (intzgyro[i - 1]
                    + 57.295827908797776 * ((zgyro[i] + zgyro[i - 1]) / 2.0F / framespersec)));
        }
        //Clear the walkway step data
        for (int i = 0; i < WALKWAYNUM; i++) {
            // Resets the step slots of all 60 walkways, MAXSTEPS entries each, before calcSteps
            // and leftRightSteps fill them.
            for (int j = 0; j < MAXSTEPS; j++) {
                walkway[i].index[j] = 0;
                walkway[i].time[j] = 0;
                walkway[i].leftright[j] = 0;
                walkway[i].MLacc[j] = 0;
            }
        }

        //Adjust 0/360 crossover of Azimuth.
        for (int i = 0; i < count - 2; i++) {
            // A jump of 10° or more between neighbours is taken as a 0/360 crossing. E.g. 358 then
            // 2: absdiff is 356 and is added to each following sample while it stays 10° or more
            // below 358, so 2, 3 become 358, 359 and the track stays continuous.
            if (Math.abs((int) (azimuthheading[i] - azimuthheading[i + 1])) >= JUMPDIFF) {
                n1 = i + 1;
                absdiff = Math.abs(azimuthheading[i] - azimuthheading[n1]);

                // The direction of the jump decides whether the following samples are raised or
                // lowered by the same absdiff.
                if (azimuthheading[i] > azimuthheading[n1]) {
                    while (n1 < count && (azimuthheading[i] - azimuthheading[n1]) >= JUMPDIFF) {
                        azimuthheading[n1] = azimuthheading[n1] + absdiff;
                        n1++;
                    }
                } else if (azimuthheading[i] < azimuthheading[n1]) {
                    while (n1 < count && (azimuthheading[n1] - azimuthheading[i]) >= JUMPDIFF) {
                        azimuthheading[n1] = azimuthheading[n1] - absdiff;
                        n1++;
                    }
                }
            }
        }
        // The loop above stops at count - 3, so the last sample is copied from the one before
        // instead of being corrected.
        azimuthheading[count - 1] = azimuthheading[count - 2];
    }

    //MARK:- Walkway and Stop Identification
    //Splits the data into walkways separated by turns
    public void identifyTurnWalkway(int count) {
        // Fills walkwaybegin, walkwaystart and walkwayend from the unwrapped azimuth left by
        // dataPrep and sets ResultData.count to the number of walkways. Windows are in samples:
        // turnrange 150, walkrange 250, ROCrange 50.
        int checksize;
        int begin, turnstart, turnend, walkrange, mpoint;
        int ROCrange, scanindex, searchindex, turnrange;

        turnrange = (int) (TURNTIME * framespersec);
        walkrange = (int) (MINWALKWAYTIME * framespersec);

        begin = 0;
        mpoint = 0;
        ROCrange = (int) (ROCRANGETIME * framespersec);
        FloatBoxing maxBoxed = new FloatBoxing();
        FloatBoxing minBoxed = new FloatBoxing();
        FloatBoxing meanBoxed = new FloatBoxing();
        FloatBoxing deviationBoxed = new FloatBoxing();

        // Last scan position for which the sample turnrange ahead exists.
        checksize = count - 1 - turnrange;

        scanindex = 0;
        while (scanindex <= checksize) {
            // Cheap test first: a heading change under 100° over 3 s means no turn here, except at
            // the last position, which is examined so the final walkway gets recorded.
            if (Math.abs((int) (azimuthheading[scanindex] - azimuthheading[scanindex + turnrange])) < 100 && scanindex != checksize) {
                scanindex++;
                continue;
            }

            searchindex = scanindex;
            turnstart = 0;
            turnend = 0;
            // Slides a 51-sample window from scanindex until both a turn start and a turn end are
            // found or the window would pass the end of the data.
            while ((turnstart == 0 && searchindex <= (count - 1 - ROCrange)) || (turnend == 0 && searchindex <= (count - 1 - ROCrange))) {

                calcMeanStdev(azimuthheading, searchindex, searchindex + ROCrange, maxBoxed, minBoxed, meanBoxed, deviationBoxed);

                // A turn starts when the azimuth SD is at least 10° both in the current window and
                // in the 51-sample window after it; turnstart is placed at the end of the current
                // window.
                if (turnstart == 0 && deviationBoxed.value >= 10) {

                    calcMeanStdev(azimuthheading, searchindex + ROCrange, searchindex + 100, maxBoxed, minBoxed, meanBoxed, deviationBoxed);

                    if (deviationBoxed.value >= 10) {
                        turnstart = searchindex + ROCrange;
                        searchindex = searchindex + 1;
                        // If the turn start is within the walkrange of the previous walkway end then skip ahead.
                        if (mpoint > 0) {
                            // A turn starting within 250 samples of the previous walkway's turn
                            // end is discarded and the search jumps 150 samples ahead.
                            if (turnstart <= walkwayend[mpoint - 1] + walkrange) {
                                turnstart = 0;
                                searchindex = searchindex + turnrange;
                            }
                        }
                        continue;
                    }
                } else if (turnstart != 0 && deviationBoxed.value <= 10 && searchindex >= (int) (0.5 * ROCrange) + turnstart) {
                    // The turn ends at the first window start whose SD falls to 10° or less, at
                    // least 25 samples after turnstart.
                    turnend = searchindex;
                    searchindex = searchindex + 1;
                    continue;
                }

                searchindex = searchindex + 1;
            }

            // A turn that never settles before the search limit is closed at the last sample.
            if ((turnstart != 0 && turnend == 0) && (searchindex >= count - 1 - ROCrange))
                turnend = count - 1;

            // At the end of the scan both marks are set to the last sample, which records the
            // final walkway and, once scanindex jumps to turnend below, ends the loop.
            if (scanindex >= count - 1 - turnrange) {
                turnstart = count - 1;
                turnend = count - 1;
            }

            // Recorded when it is the first walkway, or the turn starts at least 250 samples after
            // the previous walkway's turn start with both marks found, or it is the final marker.
            if (begin <= turnstart && mpoint == 0
                    || begin <= turnstart && turnstart >= walkwaystart[mpoint - 1] + walkrange && turnstart != 0 && turnend != 0
                    || turnstart == count - 1) {

                // The walkway walks from begin to turnstart and turns from turnstart to turnend.
                walkwaybegin[mpoint] = begin;
                walkwaystart[mpoint] = turnstart;
                walkwayend[mpoint] = turnend;
                mpoint++;

                // The turn ends close to the end of the data: the rest is one more walkway.
                if (turnend >= count - 1 - turnrange && turnstart != count - 1) {
                    // When the turn ends within 150 samples of the data end, the rest becomes a
                    // walkway of its own from turnend, with start and end at the last sample.
                    begin = turnend;
                    turnend = count - 1;
                    turnstart = turnend;
                    walkwaybegin[mpoint] = begin;
                    walkwaystart[mpoint] = turnstart;
                    walkwayend[mpoint] = turnend;
                    mpoint++;
                }
            }

            // If a turn was identified continue after its end.
            if (turnstart != 0 && turnend != 0) {
                // Scanning resumes at the turn end, which becomes the next walkway's begin even
                // when this turn was not recorded; without a turn the scan moves one sample on.
                scanindex = turnend;
                begin = turnend;
                continue;
            }

            scanindex = scanindex + 1;
        }

        // Later methods loop over walkways 0 to ResultData.count - 1.
        ResultData.count = mpoint;
    }

    private void calcMeanStdev(float[] array, int start, int end, FloatBoxing max, FloatBoxing min, FloatBoxing mean, FloatBoxing deviation) {
        // Computes max, min, mean and sample standard deviation (n - 1) over array[start..end],
        // both ends included, into the boxes. E.g. values 1, 2, 3 give mean 2 and SD √(2 / 2) = 1.
        // A single sample leaves SD at 0; an empty range leaves mean 0, max -9999 and min 9999.
        int n1;
        float sum = 0f;
        float deltacount = 0f;
        min.value = 9999f;
        max.value = -9999f;
        mean.value = 0f;
        deviation.value = 0f;

        for (n1 = start; n1 <= end; n1++) {
            if (array[n1] > max.value)
                max.value = array[n1];

            if (array[n1] < min.value)
                min.value = array[n1];

            sum = sum + array[n1];
            deltacount++;
        }

        if (deltacount != 0.0f)
            mean.value = sum / deltacount;

        deltacount = 0.0f;
        sum = 0.0f;
        for (n1 = start; n1 <= end; n1++) {
            sum = (float) (sum + Math.pow((array[n1] - mean.value), 2));
            deltacount++;
        }
        if (deltacount != 0.0f && deltacount != 1.0f) {
            deviation.value = (float) Math.sqrt(sum / (deltacount - 1));
        }
    }

    //Calculates steps and walkway parameters from the filtered acceleration.
    public void calcSteps(int arraySize, float[] systemTime, float[] zlinaccel, float walkwayLength) {
        // flagpos marks the previous upward zero crossing; the first duration is measured from the
        // start of the first walkway.
        int flagpos = walkwaybegin[0];
        // Room for 60 crossing-to-crossing durations, filled from the first 250 samples below.
        int[] stepdurs = new int[60];
        int lastWalkway = 0;
        int maximumI = 0;
        int deltacountI = 0;
        FloatBoxing maximumDz = new FloatBoxing();
        FloatBoxing maximumDy = new FloatBoxing();
        FloatBoxing minimumDz = new FloatBoxing();
        FloatBoxing minimumDy = new FloatBoxing();
        FloatBoxing stdevDz = new FloatBoxing();
        FloatBoxing stdevDy = new FloatBoxing();
        FloatBoxing meanDz = new FloatBoxing();
        FloatBoxing meanDy = new FloatBoxing();
        // slopes before and after the two previous steps
        float[] prevbef = {1f, 1f};
        float[] prevaft = {1f, 1f};
        // index and value of the two previous steps
        float[][] prevacc = {{1f, 0f}, {1f, 0f}};
        float prevbeff = 1f;
        float prevaftt = 1f;
        int polycount = 0;
        int stepco = 0;
        float[][] slope = new float[SLOPESIZE][5];
        int i;

        //Clear the step flags.
        for (i = 0; i < arraySize; i++) {
            linaccelflags[i] = 0;
            filtaccelflags[i] = 0;
            heelstrikeflags[i] = 0;
        }
        for (i = 0; i < 60; i++) {
            stepdurs[i] = 0;
        }

        //Calculate step durations from the upward zero crossings at the start of the data
        int dur = 0;
        // Upward zero crossings of filtylin (below 0, then at or above 0) within the first 250
        // samples give the early step durations in samples.
        for (i = walkwaybegin[0]; i < 249; i++) {
            if (filtylin[i + 1] > filtylin[i] && filtylin[i + 1] >= 0 && filtylin[i] < 0) {
                stepdurs[dur] = (i + 1) - flagpos;
                flagpos = i + 1;
                dur = dur + 1;
            }
        }

        //Calculate the max duration of all steps.
        for (i = 0; i < dur; i++) {
            // Example: crossings at samples 30, 58 and 86 from begin 0 give durations 30, 28, 28
            // and a maximum of 30, which is used as stepdur.
            if (stepdurs[i] > maximumI) maximumI = stepdurs[i];
        }
        int stepdur;
        int sumI;
        // A longest duration above the threshold is replaced by the average of the dur durations
        // found.
        if (maximumI <= MAXSTEPDURATIONTHRESHOLD)
            stepdur = maximumI;
        else {
            sumI = 0;
            for (i = 0; i < dur; i++) {
                sumI += stepdurs[i];
                deltacountI++;
            }
            // Integer mean, e.g. durations 40, 28, 28 give 96 / 3 = 32.
            stepdur = sumI / (deltacountI == 0 ? 1 : deltacountI);
        }
        // A stepdur of 20 samples or more uses half of it for the locking time, a shorter one 60%.
        float lockfraction = (stepdur >= LOCKINGPERIODTHRESHOLD ? 0.5f : 0.6f);
        // With stepdur 30: lockstep = 15 samples, locksteptime = 30 × 0.5 / 50 = 0.3 s and
        // devrange = 7 samples.
        lockstep = (int) (0.5 * stepdur);
        locksteptime = stepdur * lockfraction / framespersec;
        devrange = (int) (0.5 * lockstep);

        //Determine the max and mean value for thresholds.
        int countDy = 0;
        int countDz = 0;
        float sumDy = 0f;
        float sumDz = 0f;
        maximumDy.value = 0f;
        maximumDz.value = 0f;
        for (i = walkwaybegin[0]; i < 249; i++) {
            // Maxima start at 0, so an axis that stays negative over the first 250 samples gets a
            // maximum of 0.
            if (filtzlin[i] > maximumDz.value) maximumDz.value = filtzlin[i];
            sumDz += filtzlin[i];
            countDz++;

            if (filtylin[i] > maximumDy.value) maximumDy.value = filtylin[i];
            sumDy += filtylin[i];
            countDy++;
        }
        float initialthresh;
        // initialthresh is the z peak above its mean over the first 250 samples; later peaks count
        // as weak when they rise less than a quarter of it (first step) or 0.4 of it (near the
        // walkway end).
        if (countDz == 0)
            initialthresh = maximumDz.value;
        else
            initialthresh = maximumDz.value - sumDz / countDz;
        float verthresh;
        // verthresh is a quarter of the y peak above its mean, the rise a weak z peak must show on
        // the y axis to count.
        if (countDy == 0)
            verthresh = (float) (0.25 * maximumDy.value);
        else
            verthresh = (float) (0.25 * (maximumDy.value - sumDy / countDy));

        // Per-walkway results of an earlier call are cleared before the walkways are processed.
        for (i = 0; i < WALKWAYNUM; i++) {
            ResultData.speed[i] = 0;
            ResultData.cadence[i] = 0;
            avgsteptime[i] = 0;
            ResultData.stepLength[i] = 0;
            walkwaydistance[i] = 0;
            stepdurt[i] = 0;
            ResultData.steps[i] = 0;
            for (int j = 0; j < MAXSTOPS; j++) {
                numstops[i][j] = 0;
            }
        }
        for (i = 0; i < MAXSTEPS; i++) {
            stepduration[i] = 0;
            stepdurtime[i] = 0;
        }
        for (i = 0; i < SLOPESIZE; i++) {
            for (int j = 0; j < 5; j++) {
                slope[i][j] = 0;
            }
        }

        //For each walkway do:
        for (i = 0; i < ResultData.count; i++) {
            // flagindex is the sample of the last accepted step in this walkway, starting at its
            // begin.
            int flagindex = walkwaybegin[i];
            int stepperwalk = 0;
            // The first step has no measured duration, so 0.5 s serves as the previous step
            // duration until the second step writes stepdurtime[1].
            stepdurtime[0] = 0.5f;
            stepco = 0;

            //For each point in the walkway do:
            for (int j = walkwaybegin[i]; j <= walkwaystart[i] - 2; j++) {
                // The candidate is sample j + 1; lockleft and lockright bound a window of about
                // locksteptime seconds on each side, cut at the walkway begin and at walkwaystart
                // - 2.
                int nlock = 1;
                int lockright = j + 1;
                int lockleft = lockright;

                //The locking period reaches locksteptime to each side of the point.
                while (j + 1 - nlock >= walkwaybegin[i] && lockleft == j + 1) {
                    if (j + 1 - nlock == walkwaybegin[i])
                        lockleft = j + 1 - nlock;
                    else if (systemTime[j + 1 - nlock] <= systemTime[j + 1] - locksteptime)
                        lockleft = j + 1 - nlock;
                    else
                        nlock++;
                }
                nlock = 1;
                while (j + 1 + nlock <= walkwaystart[i] - 2 && lockright == j + 1) {
                    if (j + 1 + nlock == walkwaystart[i] - 2)
                        lockright = j + 1 + nlock;
                    else if (systemTime[j + 1 + nlock] >= systemTime[j + 1] + locksteptime)
                        lockright = j + 1 + nlock;
                    else
                        nlock++;
                }

                int quit = 0;

                //If the point is a peak of the vertical acceleration do:
                if (filtzlin[j + 1] > filtzlin[j] && filtzlin[j + 1] > filtzlin[j + 2]) {
                    // The peak counts only if it is the largest z value in its window; the y stats
                    // reach from lockleft to devrange samples past the peak.
                    calcMeanStdev(filtzlin, lockleft, lockright, maximumDz, minimumDz, meanDz, stdevDz);
                    calcMeanStdev(filtylin, lockleft, j + 1 + devrange, maximumDy, minimumDy, meanDy, stdevDy);

                    // First step of a walkway with a weak z rise: kept only if the y axis rises by
                    // verthresh within the window.
                    if (stepperwalk == 0 && maximumDz.value - meanDz.value < 0.25 * initialthresh) {
                        calcMeanStdev(filtylin, lockleft, j + 1 + devrange, maximumDy, minimumDy, meanDy, stdevDy);
                        if (maximumDy.value - meanDy.value >= verthresh)
                            quit = 0;
                        else
                            quit = 1;
                    } else if (stepperwalk > 0
                            && systemTime[walkwaystart[i]] - systemTime[lockright] <= stepdurtime[stepperwalk - 1]
                            && maximumDz.value - meanDz.value < 0.4 * initialthresh) {
                        // Near the walkway end, with at most one step duration left after
                        // lockright, a weak z peak is checked on the y axis from devrange samples
                        // before the peak up to lockright.
                        calcMeanStdev(filtylin, j + 1 - devrange, lockright, maximumDy, minimumDy, meanDy, stdevDy);
                        if (maximumDy.value - meanDy.value >= verthresh)
                            quit = 0;
                        else
                            quit = 1;
                    }

                    //PEAK CALCS
                    float minLeftD = 9999.0f;
                    // slopebef and slopeaft are the rise of the peak above the lowest z value in
                    // the window to its left and to its right.
                    for (int k = lockleft; k <= j + 1; k++) {
                        if (filtzlin[k] < minLeftD)
                            minLeftD = filtzlin[k];
                    }
                    float slopebef = filtzlin[j + 1] - minLeftD;

                    float minRightD = 9999.0f;
                    int k;
                    for (k = j + 1; k <= lockright; k++) {
                        if (filtzlin[k] < minRightD)
                            minRightD = filtzlin[k];
                    }
                    float slopeaft = filtzlin[j + 1] - minRightD;

                    // Accepted when quit is 0 and the peak is the window maximum, and either both
                    // rises are at least 35% of those of the step before the last accepted one, or
                    // the window reaches walkwaystart - 2, or lockleft is at most walkwaybegin
                    // plus locksteptime.
                    if (quit == 0 && filtzlin[j + 1] >= maximumDz.value && slopebef / prevbef[0] >= 0.35
                            && slopeaft / prevaft[0] >= 0.35
                            || quit == 0 && filtzlin[j + 1] >= maximumDz.value && lockright >= walkwaystart[i] - 2
                            || quit == 0 && filtzlin[j + 1] >= maximumDz.value
                            && lockleft <= walkwaybegin[i] + locksteptime) {

                        // Slope table row: time, both rises, and the rises divided by prevbeff and
                        // prevaftt, which hold the row two before because they are updated only
                        // after the division.
                        slope[polycount][0] = systemTime[j + 1];
                        slope[polycount][1] = filtzlin[j + 1] - minLeftD;
                        slope[polycount][2] = filtzlin[j + 1] - minRightD;
                        slope[polycount][3] = slope[polycount][1] / prevbeff;
                        slope[polycount][4] = slope[polycount][2] / prevaftt;

                        if (polycount > 0) {
                            prevbeff = slope[polycount - 1][1];
                            prevaftt = slope[polycount - 1][2];
                        }

                        // The flag goes on the peak sample j + 1, while the walkway slot stores j
                        // and systemTime[j], one sample earlier.
                        linaccelflags[j + 1] = 1;
                        walkway[i].index[stepco] = j;
                        walkway[i].time[stepco] = systemTime[j];
                        stepco++;
                        filtaccelflags[j + 1] = 1;

                        //Look for missed steps and stops since the last step
                        if (stepperwalk >= 1
                                && systemTime[j + 1] - systemTime[flagindex] >= 1.75 * stepdurtime[stepperwalk - 1]
                                || stepperwalk > 0 && systemTime[walkwaystart[i]] - systemTime[lockright]
                                <= stepdurtime[stepperwalk - 1]) {
                            // Missed-step search over local z peaks from lockstep after the last
                            // step to devrange before the current peak; e.g. a last step duration
                            // of 0.5 s and a gap of 0.9 s, at least 0.875 s, trigger it.
                            int checkmiss = flagindex + lockstep;
                            while (checkmiss <= j + 1 - devrange) {
                                if (quit == 0 && filtzlin[checkmiss] > filtzlin[checkmiss - 1]
                                        && filtzlin[checkmiss] > filtzlin[checkmiss + 1]) {
                                    minimumDz.value = 99999.0f;
                                    for (k = checkmiss - devrange; k <= checkmiss; k++) {
                                        if (filtzlin[k] < minimumDz.value)
                                            minimumDz.value = filtzlin[k];
                                    }
                                    slopebef = filtzlin[checkmiss] - minimumDz.value;

                                    minimumDz.value = 99999.0f;
                                    for (k = checkmiss; k <= devrange + checkmiss; k++) {
                                        if (filtzlin[k] < minimumDz.value)
                                            minimumDz.value = filtzlin[k];
                                    }
                                    slopeaft = filtzlin[checkmiss] - minimumDz.value;

                                    // The window stats of the main peak are saved before
                                    // calcMeanStdev below overwrites maximumDz and meanDz with
                                    // stats around checkmiss.
                                    float peakMaximumDz = maximumDz.value;
                                    float peakMeanDz = meanDz.value;
                                    calcMeanStdev(filtzlin, checkmiss - devrange, checkmiss + devrange, maximumDz,
                                            minimumDz, meanDz, stdevDz);

                                    // First rule: rises of at least 30% and 25% of the older
                                    // step's rises and at least lockstep samples to both
                                    // neighbouring steps; the step is stored and the search
                                    // continues lockstep further on.
                                    if (slopebef / prevbef[0] >= 0.3 && slopeaft / prevaft[0] >= 0.25
                                            && checkmiss - flagindex >= lockstep && j + 1 - checkmiss >= lockstep) {
                                        linaccelflags[checkmiss] = 1;
                                        walkway[i].index[stepco] = checkmiss;
                                        walkway[i].time[stepco] = systemTime[j];
                                        stepco++;
                                        flagindex = checkmiss;
                                        checkmiss += lockstep;
                                        // prevacc[1][0] is the sample of the last step accepted by
                                        // the main rule; a gap of 1.75 step durations or more from
                                        // it records a stop at the new step.
                                        if (systemTime[flagindex] - systemTime[(int) prevacc[1][0]]
                                                >= 1.75 * stepdurtime[stepperwalk - 1]) {
                                            totalStops[i]++;
                                            numstops[i][totalStops[i] - 1] = flagindex;
                                            stoptime[i][totalStops[i] - 1] = systemTime[flagindex];
                                        }
                                        continue;
                                    }
                                    // Second rule, in whole milliseconds: both gaps, last step to
                                    // checkmiss and checkmiss to the current peak, match the last
                                    // step duration within 15 ms, and that duration is within 25
                                    // ms of 2 × lockstep samples, e.g. 30 samples = 0.6 s for
                                    // lockstep 15.
                                    if (Math.abs((int) (1000.0f * systemTime[checkmiss])
                                            - (int) (1000.0f * systemTime[flagindex])
                                            - (int) (1000.0f * stepdurtime[stepperwalk - 1])) < 15
                                            && Math.abs((int) (1000.0f * systemTime[j + 1])
                                            - (int) (1000.0f * systemTime[checkmiss])
                                            - (int) (1000.0f * stepdurtime[stepperwalk - 1])) < 15
                                            && Math.abs((int) ((stepdurtime[stepperwalk - 1] - lockstep * 2 / framespersec)
                                            * 1000)) <= 25) {
                                        // Even with even spacing, a peak whose rises are both
                                        // below 30% is passed over.
                                        if (!(slopebef / prevbef[0] >= 0.3) && !(slopeaft / prevaft[0] >= 0.3)) {
                                            checkmiss++;
                                            continue;
                                        }
                                        // This rule and the next flag the sample and advance
                                        // stepco without writing an index or time into the walkway
                                        // slot.
                                        linaccelflags[checkmiss] = 1;
                                        stepco++;
                                        flagindex = checkmiss;
                                        checkmiss += lockstep;
                                        continue;
                                    }
                                    // Third rule: the main peak rose by verthresh, the gap from
                                    // the last step is at least 1.25 lockstep and at least half a
                                    // step duration, the gap to the current peak at least lockstep
                                    // - 1, and the window mean around checkmiss is positive.
                                    if (meanDz.value > 0 && peakMaximumDz - peakMeanDz >= verthresh
                                            && checkmiss - flagindex >= 1.25 * lockstep
                                            && j + 1 - checkmiss >= lockstep - 1
                                            && systemTime[checkmiss] - systemTime[flagindex]
                                            >= 0.5 * stepdurtime[stepperwalk - 1]) {
                                        linaccelflags[checkmiss] = 1;
                                        stepco++;
                                        flagindex = checkmiss;
                                        checkmiss += lockstep;
                                        continue;
                                    }
                                    checkmiss++;
                                    continue;
                                }
                                checkmiss++;
                            }

                            //A stop lies between the last step and the current step
                            if (stepperwalk >= 1 && systemTime[checkmiss] - systemTime[flagindex]
                                    >= 1.75 * stepdurtime[stepperwalk - 1]) {
                                // sumI here is the local declared above, not the field
                                // calcDistance adds to. This branch runs when checkmiss, now past
                                // the search end, lies 1.75 step durations or more after the last
                                // step, which marks a stop.
                                sumI = 0;
                                // Counts flags from round(0.75 lockstep) after the last step up to
                                // devrange before the current peak; lockstep 15 starts 11 samples
                                // after it.
                                for (k = flagindex + (int) (0.75 * lockstep + 0.5); k <= j + 1 - devrange; k++) {
                                    sumI += linaccelflags[k];
                                }
                                if (sumI != 0) {
                                    int checkmissindex;
                                    // Walks back from devrange before the current peak toward the
                                    // nearest flagged sample, bounded by the step-duration test in
                                    // the loop condition.
                                    for (checkmissindex = j + 1 - devrange; linaccelflags[checkmissindex] == 0
                                            && j + 1 - devrange - checkmissindex <= 1.75 * stepdurtime[stepperwalk - 1]; checkmissindex--) {
                                    }
                                    // The stop is placed at that flagged sample when one was
                                    // found, otherwise at the current peak.
                                    if (linaccelflags[checkmissindex] == 1) {
                                        totalStops[i]++;
                                        numstops[i][totalStops[i] - 1] = checkmissindex;
                                        stoptime[i][totalStops[i] - 1] = systemTime[checkmissindex];
                                    } else {
                                        totalStops[i]++;
                                        numstops[i][totalStops[i] - 1] = j + 1;
                                        stoptime[i][totalStops[i] - 1] = systemTime[j + 1];
                                    }
                                } else {
                                    totalStops[i]++;
                                    numstops[i][totalStops[i] - 1] = j + 1;
                                    stoptime[i][totalStops[i] - 1] = systemTime[j + 1];
                                }
                            }
                        }

                        //Prevent outliers from skewing data
                        if (stepperwalk > 1 && slopebef >= 1.75 * prevbef[1] && slopeaft >= 1.75 * prevaft[1]) {
                            // From the third step on, a peak whose rises both reach 1.75 times the
                            // previous step's is given the previous step's rises, so one large
                            // peak does not raise the bar for the next ratios.
                            slopebef = prevbef[1];
                            slopeaft = prevaft[1];
                        }
                        // Shifts the history: slot 1 becomes the current step and slot 0 the one
                        // before, which the next candidates compare against.
                        prevbef[0] = prevbef[1];
                        prevbef[1] = slopebef;
                        prevaft[0] = prevaft[1];
                        prevaft[1] = slopeaft;

                        prevacc[0][0] = prevacc[1][0];
                        prevacc[1][0] = j + 1;
                        prevacc[0][1] = prevacc[1][1];
                        prevacc[1][1] = filtzlin[j + 1];

                        polycount++;

                        // stepduration counts samples from flagindex, the previous step, to j;
                        // after a main-rule step flagindex takes j, the sample stored in the
                        // walkway slot.
                        stepduration[stepperwalk] = j - flagindex;
                        if (stepperwalk >= 1) {
                            stepdurtime[stepperwalk] = systemTime[j] - systemTime[flagindex];
                        }
                        flagindex = j;
                        stepperwalk++;
                    }
                }
            }

            walkwaydistance[i] = walkwayLength;

            //Based on number of steps calculate average step, speed and cadence parameters.
            sumI = 0;
            int k;
            // Step count of the walkway: flags set from its begin up to, not including,
            // walkwaystart.
            for (k = walkwaybegin[i]; k < walkwaystart[i]; k++) {
                if (linaccelflags[k] != 0)
                    sumI += linaccelflags[k];
            }

            ResultData.steps[i] = sumI;

            if (ResultData.steps[i] > 0) {
                float walkwaytime = systemTime[walkwaystart[i]] - systemTime[walkwaybegin[i]];
                // E.g. 30 m and 40 steps over 24 s: step length 0.75 m, average step time 0.6 s,
                // speed 1.25 m/s and cadence 60 / 0.6 = 100 steps/min.
                ResultData.stepLength[i] = walkwayLength / ResultData.steps[i];
                avgsteptime[i] = walkwaytime / ResultData.steps[i];
                if (walkwaytime > 0)
                    ResultData.speed[i] = walkwayLength / walkwaytime;
                else
                    ResultData.speed[i] = 0;

                if (avgsteptime[i] > 0)
                    ResultData.cadence[i] = 60.0f / avgsteptime[i];
                else
                    ResultData.cadence[i] = 0;

                lastWalkway = i;
                // A zero begin in the next slot means no later walkway was recorded; setting i to
                // count - 1 makes this the loop's last pass.
                if (walkwaybegin[i + 1] == 0) {
                    i = ResultData.count - 1;
                }

                int[] sortedDurations = new int[stepduration.length];
                // The median considers at most 300 durations; only the copied durations are sorted,
                // so the zero-filled tail stays out of it.
                System.arraycopy(stepduration, 0, sortedDurations, 0, ResultData.steps[i] > 300 ? 300 : ResultData.steps[i]);
                Arrays.sort(sortedDurations, 0, ResultData.steps[i] > 300 ? 300 : ResultData.steps[i]);
                // Index steps × 0.5, truncated: 9 durations give index 4, the middle one; 10 give
                // index 5, the upper of the two middle ones.
                int median = sortedDurations[(int) (ResultData.steps[i] * 0.5)];
                stepdurt[i] = median;
            }

            // Cleared so the next walkway starts its duration tables from zero.
            for (k = 0; k < MAXSTEPS; k++) {
                stepduration[k] = 0;
                stepdurtime[k] = 0;
            }
        }

        //The last walkway with steps takes the step length of the walkway before it.
        if (lastWalkway > 0)
            ResultData.stepLength[lastWalkway] = ResultData.stepLength[lastWalkway - 1];
        else
            ResultData.stepLength[lastWalkway] = -1;

        //Heel strikes: for each walkway do:
        int glitch = 10;
        // glitch is the reach, in samples, of the region checked for a clipped signal around each
        // step.
        for (i = 0; i < ResultData.count; i++) {
            // Window half-width of 20% of the median step duration, rounded; e.g. 28 samples give
            // (int)(5.6 + 0.5) = 6.
            int strikewindow = (int) (0.2 * stepdurt[i] + 0.5);
            int windstart = walkwaybegin[i];
            int windend = 0;
            // peakindex is the last heel strike or window start; a step is handled only when it
            // lies past it.
            int peakindex = windstart;
            stepco = 0;

            for (int j = walkwaybegin[i]; j < walkwaystart[i]; j++) {
                int approx = 0;

                // A flagged step past the last heel strike opens a window when none is open.
                if (linaccelflags[j] == 1 && windend == 0 && j > peakindex) {
                    //Clipped acceleration: put the heel strike half way to the next step
                    if (j <= arraySize - glitch && j > glitch) {
                        // Four equal consecutive raw samples anywhere from j - 10 to j + 9 are
                        // taken as clipping; j must be above 10 and at most arraySize - 10.
                        for (int k = j - glitch + 2; k < j + glitch - 1; k++) {
                            if (j > peakindex && approx == 0 && zlinaccel[k - 2] == zlinaccel[k - 1]
                                    && zlinaccel[k - 1] == zlinaccel[k] && zlinaccel[k] == zlinaccel[k + 1]) {
                                int seek;
                                for (seek = j + 1; seek <= arraySize && linaccelflags[seek] == 0; seek++) {
                                }
                                // E.g. peakindex 100 and the next flagged sample at 130 put the
                                // heel strike at 100 + 30 / 2 = 115.
                                peakindex += (seek - peakindex) / 2;
                                heelstrikeflags[peakindex] = 1;
                                walkway[i].index[stepco] = peakindex;
                                walkway[i].time[stepco] = systemTime[peakindex];
                                // A stop recorded at this step's sample moves to the heel-strike
                                // sample, so later stop matching uses heel-strike indices.
                                for (int n = 0; n <= totalStops[i]; n++) {
                                    if (j == numstops[i][n]) {
                                        numstops[i][n] = peakindex;
                                        stoptime[i][n] = systemTime[peakindex];
                                    }
                                }
                                stepco++;
                                approx = 1;
                            }
                        }
                    }

                    // Window of strikewindow samples on each side of the step, cut at walkwaystart
                    // and walkwaybegin.
                    if (approx == 0 && j >= walkwaystart[i] - strikewindow && j > peakindex)
                        windend = walkwaystart[i];
                    else
                        windend = j + strikewindow;

                    if (approx == 0 && j < walkwaybegin[i] + strikewindow && j > peakindex)
                        windstart = walkwaybegin[i];
                    else
                        windstart = j - strikewindow;

                    // The search for the largest raw z value starts from the window start.
                    peakindex = windstart;
                }

                if (windend != 0) {
                    if (approx == 0) {
                        //Look for the max ZLIN value in the window
                        for (int k = windstart; k <= windend - 1; k++) {
                            // The search is skipped when the window start was cut to walkwaybegin,
                            // unless walkwaybegin equals j - strikewindow; peakindex then stays at
                            // the window start.
                            if (windstart != walkwaybegin[i] || walkwaybegin[i] == j - strikewindow) {
                                if (zlinaccel[k] > zlinaccel[peakindex]) {
                                    heelstrikeflags[peakindex] = 0;
                                    heelstrikeflags[k] = 1;
                                    peakindex = k;
                                } else {
                                    heelstrikeflags[peakindex] = 1;
                                }
                            }
                        }
                    }

                    // The heel strike replaces the step's sample and time in the walkway slot;
                    // stepco counts heel strikes in the current walkway.
                    if (approx == 0) {
                        heelstrikeflags[peakindex] = 1;
                        walkway[i].index[stepco] = peakindex;
                        walkway[i].time[stepco] = systemTime[peakindex];
                        for (int n = 0; n <= totalStops[i]; n++) {
                            if (j == numstops[i][n]) {
                                numstops[i][n] = peakindex;
                                stoptime[i][n] = systemTime[peakindex];
                            }
                        }
                        stepco++;
                    }

                    // Setting windend back to 0 lets the next flagged step open a new window.
                    windstart = windend;
                    windend = 0;
                }
            }
        }

        //Remove the last heel strike for outro steps
        if (stepco > 1 && stepco < 200) {
            // stepco still holds the heel-strike count of the last walkway; its final heel strike
            // is dropped when its filtered z value is under 60% of the one before, and that
            // walkway's step count drops by one.
            if (filtzlin[walkway[ResultData.count - 1].index[stepco - 1]] < 0.6 * filtzlin[walkway[ResultData.count - 1].index[stepco - 2]]) {
                heelstrikeflags[walkway[ResultData.count - 1].index[stepco - 1]] = 0;
                walkway[ResultData.count - 1].index[stepco - 1] = 0;
                walkway[ResultData.count - 1].leftright[stepco - 1] = 0;
                walkway[ResultData.count - 1].time[stepco - 1] = 0;
                walkway[ResultData.count - 1].MLacc[stepco - 1] = 0;
                ResultData.steps[ResultData.count - 1] -= 1;
            }
        }
    }

    public void leftRightSteps(float[] xlinaccel, float[] systemTime) {
        // Labels each step 1 or -1 from the shape of the filtered x signal around it and stores
        // the raw x peak (for 1) or trough (for -1) near it in MLacc; a second stage then corrects
        // unlabelled and repeated labels.
        int range2 = 0;
        int strikewindow = 0;
        int i;
        int repstop;

        //This loop is for initial classification of left and right steps (FORWARD CHECK)
        for (i = 0; i < ResultData.count && i < WALKWAYNUM; i++) {
            int walkwaystepcount = 0;

            // Window of 25% of the median step duration, rounded, e.g. 28 samples give 7; a
            // walkway without a median uses the previous walkway's.
            if (stepdurt[i] != 0)
                strikewindow = (int) (0.25 * stepdurt[i] + 0.5);
            else if (i > 0)
                strikewindow = (int) (0.25 * stepdurt[i - 1] + 0.5);

            // rep runs over stops + 1 segments, so steps are labelled segment by segment between
            // stops.
            if (totalStops[i] == 0)
                repstop = 0;
            else
                repstop = totalStops[i];

            int range1 = walkwaybegin[i];
            // stopcheck holds the step count at the last segment end; the pattern rules below wait
            // six steps after it, and -6 lets them apply from the walkway's start.
            int stopcheck = -6;

            for (int rep = 0; rep <= repstop; rep++) {
                // rep 0 ends at the first stop and the last rep at walkwaystart; other reps keep
                // the previous range2.
                if (totalStops[i] != 0 && rep != repstop) {
                    if (rep == 0)
                        range2 = numstops[i][rep];
                } else
                    range2 = walkwaystart[i];

                // Runs until a step lies outside range1..range2; walkwaystepcount carries over, so
                // the next segment continues with that step.
                for (; walkwaystepcount < MAXSTEPS && walkwaystepcount < ResultData.steps[i]
                        && walkway[i].index[walkwaystepcount] >= range1
                        && walkway[i].index[walkwaystepcount] <= range2; walkwaystepcount++) {
                    int windstart;
                    if (walkway[i].index[walkwaystepcount] <= range1 + strikewindow)
                        windstart = range1;
                    else
                        windstart = walkway[i].index[walkwaystepcount] - strikewindow;

                    int windend;
                    if (walkway[i].index[walkwaystepcount] >= range2 - strikewindow)
                        windend = range2;
                    else
                        windend = walkway[i].index[walkwaystepcount] + strikewindow;

                    //Slope of the ML acceleration at the step
                    float fprime;
                    // Central difference of filtxlin over the samples on either side of the step;
                    // at index 1 a forward difference over two samples is used.
                    if (walkway[i].index[walkwaystepcount] != 1)
                        fprime = (filtxlin[walkway[i].index[walkwaystepcount] + 1]
                                - filtxlin[walkway[i].index[walkwaystepcount] - 1])
                                / (walkway[i].index[walkwaystepcount] + 1 - (walkway[i].index[walkwaystepcount] - 1));
                    else
                        fprime = (filtxlin[walkway[i].index[walkwaystepcount] + 2]
                                - filtxlin[walkway[i].index[walkwaystepcount]])
                                / (walkway[i].index[walkwaystepcount] + 2 - walkway[i].index[walkwaystepcount]);

                    float tangcheck;
                    // Tangent point devrange after the step, moved so that lockstep on both sides
                    // stays within the segment.
                    if (walkway[i].index[walkwaystepcount] + devrange + lockstep >= range2)
                        tangcheck = range2 - lockstep;
                    else if (walkway[i].index[walkwaystepcount] + devrange - lockstep <= range1)
                        tangcheck = lockstep + range1;
                    else
                        tangcheck = walkway[i].index[walkwaystepcount] + devrange;

                    // Both simplify to filtxlin[tangcheck] ± lockstep × fprime, the tangent line's
                    // value lockstep samples to the right and to the left.
                    float tanglineright = (lockstep + tangcheck) * fprime - fprime * tangcheck
                            + filtxlin[(int) tangcheck];
                    float tanglineleft = (tangcheck - lockstep) * fprime - fprime * tangcheck
                            + filtxlin[(int) tangcheck];

                    // Curve below its tangent on both sides, as around a crest, gives 1; once more
                    // than six steps are labelled, a 1, -1, 1 history forces -1 instead to keep
                    // alternation.
                    if (tanglineright >= filtxlin[(int) (lockstep + tangcheck)]
                            && tanglineleft >= filtxlin[(int) (tangcheck - lockstep)]) {
                        if (walkwaystepcount > 6 && walkwaystepcount > stopcheck + 6
                                && walkway[i].index[walkwaystepcount - 3] >= range1
                                && walkway[i].leftright[walkwaystepcount - 3] == 1
                                && walkway[i].leftright[walkwaystepcount - 2] == -1
                                && walkway[i].leftright[walkwaystepcount - 1] == 1)
                            walkway[i].leftright[walkwaystepcount] = -1;
                        else
                            walkway[i].leftright[walkwaystepcount] = 1;
                    }
                    // Curve above its tangent on both sides gives -1, unless the last three steps
                    // were all -1, then 1; when both tests hold, this later one decides.
                    if (tanglineright <= filtxlin[(int) (lockstep + tangcheck)]
                            && tanglineleft <= filtxlin[(int) (tangcheck - lockstep)]) {
                        if (walkwaystepcount > 6 && walkwaystepcount > stopcheck + 6
                                && walkway[i].index[walkwaystepcount - 3] >= range1
                                && walkway[i].leftright[walkwaystepcount - 3] == -1
                                && walkway[i].leftright[walkwaystepcount - 2] == -1
                                && walkway[i].leftright[walkwaystepcount - 1] == -1)
                            walkway[i].leftright[walkwaystepcount] = 1;
                        else
                            walkway[i].leftright[walkwaystepcount] = -1;
                    }
                    // A step still unlabelled after the sixth takes the label opposite to the step
                    // before.
                    if (walkwaystepcount > 6 && walkway[i].leftright[walkwaystepcount] == 0) {
                        if (walkway[i].index[walkwaystepcount - 3] >= range1
                                && walkway[i].leftright[walkwaystepcount - 1] == -1)
                            walkway[i].leftright[walkwaystepcount] = 1;
                        else if (walkway[i].index[walkwaystepcount - 3] >= range1
                                && walkway[i].leftright[walkwaystepcount - 1] == 1)
                            walkway[i].leftright[walkwaystepcount] = -1;
                    }

                    // MLacc is the raw x maximum in the window for 1 and the minimum for -1;
                    // unlabelled steps keep the 0 that dataPrep cleared.
                    if (walkway[i].leftright[walkwaystepcount] == 1) {
                        float maximumD = -9999;
                        for (int n1 = windstart; n1 <= windend; n1++) {
                            if (xlinaccel[n1] > maximumD)
                                maximumD = xlinaccel[n1];
                        }
                        walkway[i].MLacc[walkwaystepcount] = maximumD;
                    } else if (walkway[i].leftright[walkwaystepcount] == -1) {
                        float minimumD = 9999;
                        for (int n1 = windstart; n1 <= windend; n1++) {
                            if (xlinaccel[n1] < minimumD)
                                minimumD = xlinaccel[n1];
                        }
                        walkway[i].MLacc[walkwaystepcount] = minimumD;
                    }
                }
                // The next segment starts where this one ended.
                range1 = range2;
                stopcheck = walkwaystepcount;
            }
        }

        int dubstep = 0;

        //This loop is for left right adjustment for double steps (REPETITIVE CHECK).
        int start = dubstep + 1;

        // The correction stage runs twice, so changes made in the first pass can feed the second.
        for (int repcheck = 0; repcheck <= 1; repcheck++) {
            for (i = 0; i < ResultData.count && i < WALKWAYNUM; i++) {
                dubstep = 0;

                if (stepdurt[i] != 0)
                    strikewindow = (int) (0.25 * stepdurt[i] + 0.5);
                else if (i > 0)
                    strikewindow = (int) (0.25 * stepdurt[i - 1] + 0.5);

                if (totalStops[i] == 0)
                    repstop = 0;
                else
                    repstop = totalStops[i];

                int range1 = walkwaybegin[i];
                for (int rep = 0; rep <= repstop; rep++) {
                    if (totalStops[i] != 0 && rep != repstop) {
                        if (rep == 0)
                            range2 = numstops[i][rep];
                    } else
                        range2 = walkwaystart[i];

                    // dubstep walks the step pairs (dubstep, dubstep + 1) while the next step lies
                    // within range2; it is not reset between segments.
                    for (; dubstep < MAXSTEPS && dubstep < ResultData.steps[i] - 1
                            && walkway[i].index[dubstep + 1] <= range2; dubstep++) {
                        // if no left or right step was identified and the following step is classified
                        if (dubstep < 999 && walkway[i].leftright[dubstep] == 0 && walkway[i].index[dubstep] <= range2
                                && walkway[i].leftright[dubstep + 1] != 0) {
                            // An unlabelled step before a labelled one takes the opposite label
                            // and gets its MLacc from its own window.
                            walkway[i].leftright[dubstep] = -walkway[i].leftright[dubstep + 1];

                            int windstart;
                            if (walkway[i].index[dubstep] <= range1 + strikewindow)
                                windstart = range1;
                            else
                                windstart = walkway[i].index[dubstep] - strikewindow;

                            int windend;
                            if (walkway[i].index[dubstep] >= range2 - strikewindow)
                                windend = range2;
                            else
                                windend = walkway[i].index[dubstep] + strikewindow;

                            if (walkway[i].leftright[dubstep] == -1) {
                                float minimumD = 9999;
                                for (int n1 = windstart; n1 <= windend; n1++) {
                                    if (xlinaccel[n1] < minimumD)
                                        minimumD = xlinaccel[n1];
                                }
                                walkway[i].MLacc[dubstep] = minimumD;
                            } else {
                                float maximumD = -9999;
                                for (int n1 = windstart; n1 <= windend; n1++) {
                                    if (xlinaccel[n1] > maximumD)
                                        maximumD = xlinaccel[n1];
                                }
                                walkway[i].MLacc[dubstep] = maximumD;
                            }
                        }

                        //Check if steps are the same (repetitive checking).
                        if (dubstep < 999 && walkway[i].leftright[dubstep] == walkway[i].leftright[dubstep + 1]) {
                            // Two equal labels in a row: nodub searches forward for the first step
                            // that differs from both neighbours and follows a labelled step.
                            int nodub = dubstep + 1;
                            int dubcorrect = 0;

                            while (nodub < MAXSTEPS && nodub < ResultData.steps[i] - 1 && walkway[i].index[nodub] <= range2
                                    && dubcorrect != 1) {
                                if (nodub < 999 && (walkway[i].leftright[nodub - 1] == walkway[i].leftright[nodub]
                                        || walkway[i].leftright[nodub] == walkway[i].leftright[nodub + 1]
                                        || walkway[i].leftright[nodub - 1] == 0)) {
                                    nodub += 1;
                                    continue;
                                }
                                // Example: labels 1, 1, -1, 1 with dubstep 0 find nodub 2; going
                                // back, step 1 gets -(-1) = 1 and step 0 gets -1, giving -1, 1,
                                // -1, 1.
                                if (nodub < 999 && walkway[i].leftright[nodub - 1] != walkway[i].leftright[nodub]
                                        && walkway[i].leftright[nodub] != walkway[i].leftright[nodub + 1]
                                        && walkway[i].leftright[nodub - 1] != 0) {
                                    //Alternate the steps back from the first alternating step
                                    for (int nonodub = nodub - 1; nonodub > 0 && nonodub < 999
                                            && walkway[i].index[nonodub - 1] >= range1
                                            && walkway[i].leftright[nonodub - 1] != walkway[i].leftright[nonodub + 1]; nonodub--) {
                                        // Each earlier step is set opposite to the one after it
                                        // until the steps already alternate or range1 is reached;
                                        // MLacc is refreshed for each rewritten step.
                                        walkway[i].leftright[nonodub] = -walkway[i].leftright[nonodub + 1];
                                        walkway[i].leftright[nonodub - 1] = -walkway[i].leftright[nonodub];

                                        int windstart;
                                        if (walkway[i].index[nonodub] <= range1 + strikewindow)
                                            windstart = range1;
                                        else
                                            windstart = walkway[i].index[nonodub - 1] - strikewindow;

                                        int windend;
                                        if (walkway[i].index[nonodub - 1] >= range2 - strikewindow)
                                            windend = range2;
                                        else
                                            windend = walkway[i].index[nonodub - 1] + strikewindow;

                                        if (walkway[i].leftright[nonodub - 1] == -1) {
                                            float minimumD = 9999;
                                            for (int n1 = windstart; n1 <= windend; n1++) {
                                                if (xlinaccel[n1] < minimumD)
                                                    minimumD = xlinaccel[n1];
                                            }
                                            walkway[i].MLacc[nonodub - 1] = minimumD;
                                        } else {
                                            float maximumD = -9999;
                                            for (int n1 = windstart; n1 <= windend; n1++) {
                                                if (xlinaccel[n1] > maximumD)
                                                    maximumD = xlinaccel[n1];
                                            }
                                            walkway[i].MLacc[nonodub - 1] = maximumD;
                                        }
                                    }

                                    dubcorrect = 1;
                                }
                            }

                            int lockleft;
                            // lockleft lies 2 × lockstep before the slot after the last step, or
                            // at the walkway begin when that would be 0 or below.
                            if (walkway[i].index[ResultData.steps[i]] - (lockstep * 2) <= 0)
                                lockleft = walkwaybegin[i];
                            else
                                lockleft = walkway[i].index[ResultData.steps[i]] - (lockstep * 2);

                            //If the repetitive step lies within the last two steps flip the next step
                            if (nodub < MAXSTEPS && lockleft < DATA_SIZE && walkway[i].index[nodub] != 0
                                    && systemTime[walkway[i].index[nodub]] >= systemTime[lockleft]
                                    && walkway[i].index[dubstep] != 0) {
                                // When the alternating step found lies at or after lockleft, the
                                // step after dubstep is also set opposite to step dubstep.
                                walkway[i].leftright[dubstep + 1] = -walkway[i].leftright[dubstep];
                            }
                        }
                    }
                    // A last step still unlabelled takes the label opposite to the one before.
                    if (dubstep == ResultData.steps[i] - 1 && dubstep < MAXSTEPS && dubstep > 0
                            && walkway[i].leftright[dubstep] == 0) {
                        walkway[i].leftright[dubstep] = -walkway[i].leftright[dubstep - 1];
                    }
                    range1 = range2;
                }
            }
        }
    }

    //Calculate stride parameters: tilt, rotation and obliquity ranges and accelerations.
    public void calcStrideParams(float[] systemTime, float[] xlinaccel, float[] ylinaccel, float[] zlinaccel) {
        // Per walkway: stride times, the ranges of the three integrated gyro angles over each
        // stride with their max, average and SD, the split of labelled steps into left and right
        // tables, and max, mean and SD of each raw axis.
        int cadplotcounter = 0;
        FloatBoxing minBoxed = new FloatBoxing();
        float maximumD, maximumD1, maximumD2, minimumD, minimumD1, minimumD2;
        float sumD, deltacountD, meanD;
        int i, j;

        // The totals are rebuilt on each call.
        totalstrides = 0;
        rtotalsteps = 0;
        ltotalsteps = 0;

        for (i = 0; i < ResultData.count; i++) {
            maxTrange[i] = 0;
            ResultData.avgTilt[i] = 0;
            ResultData.sdTilt[i] = 0;
            maxRrange[i] = 0;
            ResultData.avgRotation[i] = 0;
            ResultData.sdRotation[i] = 0;
            maxOrange[i] = 0;
            ResultData.avgObliquity[i] = 0;
            ResultData.sdObliquity[i] = 0;

            ResultData.maxML[i] = 0;
            maxvert[i] = 0;
            ResultData.maxAP[i] = 0;
            avgML[i] = 0;
            avgvert[i] = 0;
            ResultData.apAvg[i] = 0;
            sdML[i] = 0;
            sdvert[i] = 0;
            ResultData.apSd[i] = 0;
        }

        //For each walkway do:
        for (i = 0; i < ResultData.count; i++) {
            stridecount[i] = 0;

            // A stride runs from step j - 2 to step j, the same foot two steps later.
            for (j = 2; j < ResultData.steps[i]; j++) {
                // The inner loop breaks when step j or j - 1 is a stop and otherwise reaches n ==
                // totalStops, where the stride is counted once.
                for (int n = 0; n <= totalStops[i]; n++) {
                    //a stride with a stop at its last step or the step before is not counted
                    if (n < totalStops[i] && (walkway[i].index[j] == numstops[i][n] || walkway[i].index[j - 1] == numstops[i][n]))
                        break;
                    //a stride that matches no stop is counted once
                    if (n == totalStops[i]) {
                        // Stride time from the step times stored by calcSteps, packed at position
                        // stridecount[i].
                        stridetime[i][stridecount[i]] = walkway[i].time[j] - walkway[i].time[j - 2];
                        stridecount[i]++;

                        maximumD = -9999;
                        maximumD1 = -9999;
                        maximumD2 = -9999;
                        minimumD = 9999;
                        minimumD1 = 9999;
                        minimumD2 = 9999;

                        //Min and max of rotation, tilt and obliquity over the stride
                        for (int k = walkway[i].index[j - 2]; k <= walkway[i].index[j]; k++) {
                            // intygyro feeds rollrange (rotation), intxgyro tiltrange and intzgyro
                            // obliqrange, each as max minus min over the stride's samples.
                            if (maximumD < intygyro[k])
                                maximumD = intygyro[k];
                            if (minimumD > intygyro[k])
                                minimumD = intygyro[k];
                            if (maximumD1 < intxgyro[k])
                                maximumD1 = intxgyro[k];
                            if (minimumD1 > intxgyro[k])
                                minimumD1 = intxgyro[k];
                            if (maximumD2 < intzgyro[k])
                                maximumD2 = intzgyro[k];
                            if (minimumD2 > intzgyro[k])
                                minimumD2 = intzgyro[k];
                        }

                        // The range tables have 60 rows, so only strides ending at a step j below
                        // 60 are stored.
                        if (j < WALKWAYNUM) {
                            rollrange[j][i] = maximumD - minimumD;
                            tiltrange[j][i] = maximumD1 - minimumD1;
                            obliqrange[j][i] = maximumD2 - minimumD2;
                        }
                    }
                }
            }

            // Largest range of each angle over the stored strides of this walkway.
            maximumD2 = 0;
            maximumD1 = 0;
            maximumD = 0;
            for (j = 2; j < ResultData.steps[i] && j < WALKWAYNUM; j++) {
                if (maximumD < tiltrange[j][i])
                    maximumD = tiltrange[j][i];
                if (maximumD1 < rollrange[j][i])
                    maximumD1 = rollrange[j][i];
                if (maximumD2 < obliqrange[j][i])
                    maximumD2 = obliqrange[j][i];
            }

            maxTrange[i] = maximumD;
            maxRrange[i] = maximumD1;
            maxOrange[i] = maximumD2;

            //Tilt
            sumD = 0;
            deltacountD = 0;
            meanD = 0;
            for (j = 2; j < ResultData.steps[i] && j < WALKWAYNUM; j++) {
                if (tiltrange[j][i] != 0) {
                    sumD += tiltrange[j][i];
                    deltacountD++;
                }
            }
            // The average divides by steps - 2, the number of possible strides, while the mean for
            // the SD counts only nonzero ranges. E.g. ranges 10, 12, 0, 14 for 6 steps give
            // average 36 / 4 = 9, mean 12 and SD √((4 + 0 + 4) / 2) = 2.
            if (ResultData.steps[i] - 2 != 0) {
                ResultData.avgTilt[i] = sumD / (ResultData.steps[i] - 2); //average of each walkway
                if (deltacountD != 0)
                    meanD = sumD / deltacountD;
            }
            sumD = 0;
            deltacountD = 0;
            for (j = 2; j < ResultData.steps[i] && j < WALKWAYNUM; j++) {
                if (tiltrange[j][i] != 0) {
                    sumD = (float) (sumD + Math.pow(tiltrange[j][i] - meanD, 2));
                    deltacountD++;
                }
            }
            // The sample SD needs two or more nonzero ranges.
            if (sumD != 0 && deltacountD != 1 && deltacountD != 0) {
                ResultData.sdTilt[i] = (float) Math.sqrt(sumD / (deltacountD - 1));
            }

            //Rotation
            sumD = 0;
            // Rotation and obliquity below follow the same steps as tilt.
            deltacountD = 0;
            meanD = 0;
            for (j = 2; j < ResultData.steps[i] && j < WALKWAYNUM; j++) {
                if (rollrange[j][i] != 0) {
                    sumD += rollrange[j][i];
                    deltacountD++;
                }
            }
            if (ResultData.steps[i] - 2 != 0) {
                ResultData.avgRotation[i] = sumD / (ResultData.steps[i] - 2); //average of each walkway
                if (deltacountD != 0)
                    meanD = sumD / deltacountD;
            }
            sumD = 0;
            deltacountD = 0;
            for (j = 2; j < ResultData.steps[i] && j < WALKWAYNUM; j++) {
                if (rollrange[j][i] != 0) {
                    sumD = (float) (sumD + Math.pow(rollrange[j][i] - meanD, 2));
                    deltacountD++;
                }
            }
            if (sumD != 0 && deltacountD != 0 && deltacountD != 1) {
                ResultData.sdRotation[i] = (float) Math.sqrt(sumD / (deltacountD - 1));
            }

            //Obliquity
            sumD = 0;
            deltacountD = 0;
            meanD = 0;
            for (j = 2; j < ResultData.steps[i] && j < WALKWAYNUM; j++) {
                if (obliqrange[j][i] != 0) {
                    sumD += obliqrange[j][i];
                    deltacountD++;
                }
            }
            if (ResultData.steps[i] - 2 != 0) {
                ResultData.avgObliquity[i] = sumD / (ResultData.steps[i] - 2); //average of each walkway
                if (deltacountD != 0)
                    meanD = sumD / deltacountD;
            }
            sumD = 0;
            deltacountD = 0;
            for (j = 2; j < ResultData.steps[i] && j < WALKWAYNUM; j++) {
                if (obliqrange[j][i] != 0) {
                    sumD = (float) (sumD + Math.pow(obliqrange[j][i] - meanD, 2));
                    deltacountD++;
                }
            }
            if (sumD != 0 && deltacountD != 1 && deltacountD != 0) {
                ResultData.sdObliquity[i] = (float) Math.sqrt(sumD / (deltacountD - 1));
            }

            //Split the steps into left and right steps
            leftsteps[i].lCount = 0;
            // Label 1 goes to leftsteps and -1 to rightsteps with sample, time and MLacc;
            // unlabelled steps go to neither, and at most 200 steps are split.
            rightsteps[i].rCount = 0;

            for (int lr = 0; lr < ResultData.steps[i] && lr < 200; lr++) {
                if (walkway[i].leftright[lr] == 1) {
                    leftsteps[i].index[leftsteps[i].lCount] = walkway[i].index[lr];
                    leftsteps[i].time[leftsteps[i].lCount] = systemTime[walkway[i].index[lr]];
                    leftsteps[i].MLacc[leftsteps[i].lCount] = walkway[i].MLacc[lr];
                    leftsteps[i].lCount += 1;
                } else if (walkway[i].leftright[lr] == -1) {
                    rightsteps[i].index[rightsteps[i].rCount] = walkway[i].index[lr];
                    rightsteps[i].time[rightsteps[i].rCount] = systemTime[walkway[i].index[lr]];
                    rightsteps[i].MLacc[rightsteps[i].rCount] = walkway[i].MLacc[lr];
                    rightsteps[i].rCount += 1;
                }
            }
            leftsteps[i].lCount -= 1;
            rightsteps[i].rCount -= 1;

            // The decrement above and the post-increment here add count - 1 to the totals and
            // leave the count as it was; e.g. 10 left steps add 9 to ltotalsteps and lCount stays
            // 10.
            ltotalsteps += leftsteps[i].lCount++;
            rtotalsteps += rightsteps[i].rCount++;
            totalstrides += stridecount[i];

            // Array overload: max, mean and SD of each raw axis over the walkway from walkwaybegin
            // through walkwaystart, stored at index i.
            calcMeanStdev(xlinaccel, walkwaybegin[i], walkwaystart[i], ResultData.maxML, minBoxed, avgML, sdML, i);
            calcMeanStdev(ylinaccel, walkwaybegin[i], walkwaystart[i], maxvert, minBoxed, avgvert, sdvert, i);
            calcMeanStdev(zlinaccel, walkwaybegin[i], walkwaystart[i], ResultData.maxAP, minBoxed, ResultData.apAvg, ResultData.apSd, i);
            cadplotcounter += ResultData.steps[i];
        }
    }

    private void calcMeanStdev(float[] array, int start, int end, float[] max, FloatBoxing min, float[] mean, float[] deviation, int n) {
        // Same as the FloatBoxing overload, but writes max, mean and deviation at index n of the
        // given arrays; min stays a single box.
        int n1;
        float sum = 0f;
        float deltacount = 0f;
        min.value = 9999f;
        max[n] = -9999f;
        mean[n] = 0f;
        deviation[n] = 0f;

        for (n1 = start; n1 <= end; n1++) {
            if (array[n1] > max[n])
                max[n] = array[n1];

            if (array[n1] < min.value)
                min.value = array[n1];

            sum = sum + array[n1];
            deltacount++;
        }

        if (deltacount != 0.0f)
            mean[n] = sum / deltacount;

        deltacount = 0.0f;
        sum = 0.0f;
        for (n1 = start; n1 <= end; n1++) {
            sum = (float) (sum + Math.pow((array[n1] - mean[n]), 2));
            deltacount++;
        }
        if (deltacount != 1.0f && deltacount != 0.0f) {
            deviation[n] = (float) Math.sqrt(sum / (deltacount - 1));
        }
    }

    //Step timing: time from the previous step of the other foot
    public void strideStepTiming() {
        //For each walkway do:
        for (int i = 0; i < ResultData.count; i++) {
            // lstrt is 1 when left step 1 falls between right steps 0 and 1, or right step 1 is
            // missing and right step 0 comes before left step 1; timing then starts at left step
            // 1.
            int lstrt;

            //Get left and right step lag
            if ((rightsteps[i].time[1] > leftsteps[i].time[1] && rightsteps[i].time[0] < leftsteps[i].time[1])
                    || (rightsteps[i].time[1] == 0 && rightsteps[i].time[0] < leftsteps[i].time[1]))
                lstrt = 1;
            else
                lstrt = 0;

            int j;
            int skip;
            // For each left step the right step just before it is reached through an offset indl
            // from the same table position.
            for (j = lstrt; j < leftsteps[i].lCount; j++) {
                skip = 0;
                int indl;

                // indl -1: the right step before is j - 1; indl 1: right step j + 1 also comes
                // before; 0: right step j; it becomes -2 when right step j - 1 still lies after
                // the left step.
                if ((j > 0 && rightsteps[i].time[j] > leftsteps[i].time[j] && rightsteps[i].time[j - 1] < leftsteps[i].time[j])
                        || (j > 0 && rightsteps[i].time[j] == 0 && rightsteps[i].time[j - 1] < leftsteps[i].time[j]))
                    indl = -1;
                else if (j < rightsteps[i].rCount - 1 && rightsteps[i].time[j] < leftsteps[i].time[j]
                        && rightsteps[i].time[j + 1] < leftsteps[i].time[j] && rightsteps[i].time[j + 1] != 0)
                    indl = 1;
                else
                    indl = 0;

                if (j > 1 && rightsteps[i].time[j - 1] > leftsteps[i].time[j])
                    indl = -2;

                // A left step that is a stop gets no timing.
                for (int n = 0; n <= totalStops[i]; n++) {
                    if (leftsteps[i].index[j] == numstops[i][n])
                        skip = 1;
                }
                if (leftsteps[i].time[j] != 0 && skip == 0) {
                    // Only a positive lag to a nonzero right time is stored. E.g. left 1.0, 2.0,
                    // 3.0 s and right 1.5, 2.5, 3.5 s give lstrt 1 and indl -1 for j 1 and 2, so
                    // both lags are 0.5 s.
                    if (leftsteps[i].time[j] - rightsteps[i].time[j + indl] > 0) {
                        if (rightsteps[i].time[j + indl] != 0) {
                            lsteptime[i][j] = leftsteps[i].time[j] - rightsteps[i].time[j + indl];
                            lsteptimeind[i][j] = leftsteps[i].index[j];
                        }

                        // With lstrt 1 slot 0 gets no lag of its own, so it copies slot 1.
                        if (lstrt == 1 && lsteptime[i][0] == 0) {
                            lsteptime[i][0] = lsteptime[i][1];
                            lsteptimeind[i][0] = leftsteps[i].index[0];
                        }

                        for (int n = 0; n <= totalStops[i]; n++) {
                            if (totalStops[i] != 0 && j > 0 && leftsteps[i].index[j - 1] < numstops[i][n]
                                    && leftsteps[i].index[j] > numstops[i][n]) {
                            }
                        }
                    }
                }
            }

            // rstrt and indr mirror the left-side rules with the roles of the two tables swapped.
            int rstrt;
            if ((rightsteps[i].time[1] < leftsteps[i].time[1]) && (leftsteps[i].time[0] < rightsteps[i].time[1])
                    || (leftsteps[i].time[1] == 0) && (leftsteps[i].time[0] < rightsteps[i].time[1]))
                rstrt = 1;
            else
                rstrt = 0;

            for (j = rstrt; j < rightsteps[i].rCount; j++) {
                skip = 0;
                int indr;

                if ((j > 0 && rightsteps[i].time[j] < leftsteps[i].time[j] && leftsteps[i].time[j - 1] < rightsteps[i].time[j])
                        || (j > 0 && leftsteps[i].time[j] == 0 && leftsteps[i].time[j - 1] < rightsteps[i].time[j]))
                    indr = -1;
                else if (j < leftsteps[i].lCount - 1 && rightsteps[i].time[j] > leftsteps[i].time[j]
                        && leftsteps[i].time[j + 1] < rightsteps[i].time[j] && leftsteps[i].time[j + 1] != 0)
                    indr = 1;
                else
                    indr = 0;

                if (j > 1 && leftsteps[i].time[j - 1] > rightsteps[i].time[j])
                    indr = -2;

                for (int n = 0; n <= totalStops[i]; n++) {
                    if (rightsteps[i].index[j] == numstops[i][n])
                        skip = 1;
                }

                if (rightsteps[i].time[j] != 0 && skip == 0) {
                    // Same positive-lag rule for right steps.
                    if (rightsteps[i].time[j] - leftsteps[i].time[j + indr] > 0) {
                        if (leftsteps[i].time[j + indr] != 0) {
                            rsteptime[i][j] = rightsteps[i].time[j] - leftsteps[i].time[j + indr];
                            rsteptimeind[i][j] = rightsteps[i].index[j];
                        }

                        if (rstrt == 1 && rsteptime[i][0] == 0) {
                            rsteptime[i][0] = rsteptime[i][1];
                            rsteptimeind[i][0] = rightsteps[i].index[0];
                        }

                        for (int n = 0; n <= totalStops[i]; n++) {
                            if (totalStops[i] != 0 && j > 0 && rightsteps[i].index[j - 1] < numstops[i][n]
                                    && rightsteps[i].index[j] > numstops[i][n]) {
                            }
                        }
                    }
                }
            }
        }
    }

    public void calcStats(float[] xlinaccel, float[] zlinaccel) {
        // Per walkway asymmetry, irregularity and ML averages, then all-walkway summaries of step
        // and stride timing and of AP and ML acceleration into the [min, max, mean, SD] arrays.
        int numtimes;
        float sumi;
        float meanD2, meanD3;
        float sumD1, sumD2, leftSumD;
        int i;

        //Calculate asymmetry index
        for (i = 0; i < ResultData.count; i++) {
            if (leftsteps[i].lCount < rightsteps[i].rCount) // choose the smallest number of left or right steps
                numtimes = leftsteps[i].lCount;
            else
                numtimes = rightsteps[i].rCount;

            sumi = 0;
            //For each pair of left and right steps do:
            for (int a = 0; a < numtimes; a++) {
                if (lsteptime[i][a] != 0 && rsteptime[i][a] != 0) {
                    // E.g. lags 0.55 s and 0.45 s give 0.1 / 0.5 = 0.2; pairs with a zero lag are
                    // skipped.
                    LRasymmetry[i][a] = Math.abs(lsteptime[i][a] - rsteptime[i][a]) / ((lsteptime[i][a] + rsteptime[i][a]) / 2.0f);
                    sumi += LRasymmetry[i][a];
                }
            }

            // The average divides by numtimes even when some pairs were skipped.
            if (numtimes != 0) {
                ResultData.avgAsymmetry[i] = sumi / numtimes;
            } else
                ResultData.avgAsymmetry[i] = 0;

            meanD2 = meanD3 = 0; //Average step time.
            sumD1 = sumD2 = 0;

            // Mean lag per side over the same numtimes pairs, zeros included.
            for (int a = 0; a < numtimes; a++) {
                sumD1 += lsteptime[i][a];
                sumD2 += rsteptime[i][a];
            }

            if (numtimes != 0) {
                meanD2 = sumD1 / numtimes;
                meanD3 = sumD2 / numtimes;
            }

            sumD1 = sumD2 = 0;

            for (int a = 0; a < numtimes; a++) {
                sumD1 = (float) (sumD1 + Math.pow((lsteptime[i][a] - meanD2), 2));
                sumD2 = (float) (sumD2 + Math.pow((rsteptime[i][a] - meanD3), 2));
            }

            // Irregularity is the sample SD of step times, which needs two of them.
            if (numtimes != 0 && numtimes != 1) {
                lirregularity[i] = (float) Math.sqrt(sumD1 / (numtimes - 1));
                rirregularity[i] = (float) Math.sqrt(sumD2 / (numtimes - 1));
            } else {
                lirregularity[i] = 0;
                rirregularity[i] = 0;
            }
        }

        //Average and SD of the ML acceleration of left and right steps
        for (i = 0; i < ResultData.count; i++) {
            sumD1 = leftSumD = 0;
            // leftAvg and rightAvg are written only when the table has steps; otherwise they keep
            // earlier values.
            if (leftsteps[i].lCount != 0) {
                for (int a = 0; a < leftsteps[i].lCount; a++) {
                    leftSumD += leftsteps[i].MLacc[a];
                }
                ResultData.leftAvg[i] = leftSumD / leftsteps[i].lCount;
            }

            if (rightsteps[i].rCount != 0) {
                for (int a = 0; a < rightsteps[i].rCount; a++) {
                    sumD1 += rightsteps[i].MLacc[a];
                }
                ResultData.rightAvg[i] = sumD1 / rightsteps[i].rCount;
            }

            leftSumD = sumD1 = 0;

            for (int a = 0; a < leftsteps[i].lCount; a++) {
                leftSumD = (float) (leftSumD + Math.pow((leftsteps[i].MLacc[a] - ResultData.leftAvg[i]), 2));
            }

            // Sample SD for two or more steps; the two tests exclude counts 1 and 0.
            if (leftsteps[i].lCount - 1 != 0 && leftsteps[i].lCount - 1 != -1) {
                ResultData.leftSd[i] = (float) Math.sqrt(leftSumD / (leftsteps[i].lCount - 1));
            }

            for (int a = 0; a < rightsteps[i].rCount; a++) {
                sumD1 = (float) (sumD1 + Math.pow((rightsteps[i].MLacc[a] - ResultData.rightAvg[i]), 2));
            }

            if (rightsteps[i].rCount - 1 != 0 && rightsteps[i].rCount - 1 != -1) {
                ResultData.rightSd[i] = (float) Math.sqrt(sumD1 / (rightsteps[i].rCount - 1));
            }
        }

        // Each summary scans the lags of all walkways, including slots strideStepTiming left at 0,
        // so a minimum can be 0; the maximum starts at 0.
        float minimumD = 99999;
        int deltacount = 0;
        float sumD = 0;
        float maximumD = 0;
        strides[3] = 0;
        stridesd = 0;
        strides[2] = 0;
        stridemean = 0;
        lsteps[3] = 0;
        lstepsd = 0;
        lsteps[2] = 0;
        lstepmean = 0;
        rsteps[3] = 0;
        rstepsd = 0;
        rsteps[2] = 0;
        rstepmean = 0;

        // Right Step Timing
        for (i = 0; i < ResultData.count; i++) {
            for (int a = 0; a < rightsteps[i].rCount; a++) {
                if (rsteptime[i][a] > maximumD)
                    maximumD = rsteptime[i][a];
                if (rsteptime[i][a] < minimumD)
                    minimumD = rsteptime[i][a];

                sumD += rsteptime[i][a];
                deltacount++;
            }
        }

        // Summary is min, max, mean and SD over all walkways.
        rsteps[0] = minimumD;
        rstepmin = minimumD;
        rsteps[1] = maximumD;
        rstepmaximum = maximumD;

        // Without any lags the mean and SD stay at the 0 set above, while the minimum keeps its
        // start value.
        if (deltacount != 0) {
            rstepmean = rsteps[2] = sumD / deltacount;
        }

        deltacount = 0;
        sumD = 0;
        for (i = 0; i < ResultData.count; i++) {
            for (int a = 0; a < rightsteps[i].rCount; a++) {
                sumD = (float) (sumD + Math.pow((rsteptime[i][a] - rstepmean), 2));
                deltacount++;
            }
        }

        // Sample SD over all lags, 0 for fewer than two.
        if (deltacount == 0 || deltacount == 1) {
            rsteps[3] = 0;
            rstepsd = 0;
        } else {
            rstepsd = rsteps[3] = (float) Math.sqrt(sumD / (deltacount - 1));
        }

        // Left Step Timing
        minimumD = 99099;
        // Left-step and stride timing below repeat the right-side steps on their own tables.
        deltacount = 0;
        sumD = 0;
        maximumD = 0;
        for (i = 0; i < ResultData.count; i++) {
            for (int a = 0; a < leftsteps[i].lCount; a++) {
                if (lsteptime[i][a] > maximumD)
                    maximumD = lsteptime[i][a];
                if (lsteptime[i][a] < minimumD)
                    minimumD = lsteptime[i][a];

                sumD += lsteptime[i][a];
                deltacount++;
            }
        }

        lsteps[0] = minimumD;
        lstepmin = minimumD;
        lsteps[1] = maximumD;
        lstepmaximum = maximumD;

        if (deltacount != 0) {
            lstepmean = lsteps[2] = sumD / deltacount;
        }

        deltacount = 0;
        sumD = 0;
        for (i = 0; i < ResultData.count; i++) {
            for (int a = 0; a < leftsteps[i].lCount; a++) {
                sumD = (float) (sumD + Math.pow((lsteptime[i][a] - lstepmean), 2));
                deltacount++;
            }
        }

        if (deltacount == 0 || deltacount == 1) {
            lsteps[3] = 0;
            lstepsd = 0;
        } else {
            lstepsd = lsteps[3] = (float) Math.sqrt(sumD / (deltacount - 1));
        }

        // Stride Timing
        minimumD = 99999;
        deltacount = 0;
        sumD = 0;
        maximumD = 0;
        for (i = 0; i < ResultData.count; i++) {
            for (int a = 0; a < stridecount[i]; a++) {
                if (stridetime[i][a] > maximumD)
                    maximumD = stridetime[i][a];
                if (stridetime[i][a] < minimumD)
                    minimumD = stridetime[i][a];

                sumD += stridetime[i][a];
                deltacount++;
            }
        }

        strides[0] = minimumD;
        stridemin = minimumD;
        strides[1] = maximumD;
        stridemax = maximumD;

        if (deltacount != 0) {
            stridemean = strides[2] = sumD / deltacount;
        }

        deltacount = 0;
        sumD = 0;
        for (i = 0; i < ResultData.count; i++) {
            for (int a = 0; a < stridecount[i]; a++) {
                sumD = (float) (sumD + Math.pow((stridetime[i][a] - stridemean), 2));
                deltacount++;
            }
        }

        if (deltacount == 1 || deltacount == 0) {
            strides[3] = 0;
            stridesd = 0;
        } else {
            stridesd = strides[3] = (float) Math.sqrt(sumD / (deltacount - 1));
        }

        //Calculate the min, max, mean and SD of the AP and ML acceleration.
        deltacount = 0;
        // apstats[0] and mlstats[0] start from whatever they hold, 0 for a new object, so the
        // minimum found is at most that value.
        sumD2 = 0;
        sumD = 0;
        mlstats[3] = 0;
        apstats[3] = 0;
        mlstats[2] = 0;
        apstats[2] = 0;

        for (i = 0; i < ResultData.count; i++) {
            for (int a = walkwaybegin[i]; a < walkwaystart[i]; a++) {
                if (zlinaccel[a] < apstats[0])
                    apstats[0] = zlinaccel[a];
                sumD += zlinaccel[a];
                deltacount++;

                if (xlinaccel[a] < mlstats[0])
                    mlstats[0] = xlinaccel[a];
                sumD2 += xlinaccel[a];
            }

            // Maxima come from the per-walkway maxima of calcStrideParams, whose range also
            // includes the sample at walkwaystart.
            if (ResultData.maxAP[i] > apstats[1])
                apstats[1] = ResultData.maxAP[i];
            if (ResultData.maxML[i] > mlstats[1])
                mlstats[1] = ResultData.maxML[i];
        }

        // Means and SDs use the raw samples from each walkway's begin up to, not including,
        // walkwaystart.
        if (deltacount != 0) {
            apstats[2] = sumD / deltacount;
            mlstats[2] = sumD2 / deltacount;
        }

        deltacount = 0;
        sumD2 = 0;
        sumD = 0;

        for (i = 0; i < ResultData.count; i++) {
            for (int a = walkwaybegin[i]; a < walkwaystart[i]; a++) {
                sumD = (float) (sumD + Math.pow((zlinaccel[a] - apstats[2]), 2));
                sumD2 = (float) (sumD2 + Math.pow((xlinaccel[a] - mlstats[2]), 2));
                deltacount++;
            }
        }
        if (deltacount != 0 && deltacount != 1) {
            apstats[3] = (float) Math.sqrt(sumD / (deltacount - 1));
            mlstats[3] = (float) Math.sqrt(sumD2 / (deltacount - 1));
        }
    }

    //MARK:- Distance functions

    public void calcDistance(int arraySize, float[] systemTime, float walkwayLength) {
        // Computes slowness and the last walkway's distance and speed, flattens step and stride
        // timing for the CSV, and builds the cadence-over-time series with a median filter.
        int indLength = 0;
        slowness = 1;
        float meanLSteptime1 = 0;
        float meanRSteptime1 = 0;
        float meanLSteptime2 = 0;
        float meanRSteptime2 = 0;
        ResultData.cadenceCount = 0;
        stridecounter = 0;
        rstepcounter = 0;
        lstepcounter = 0;

        //Calculate slowness: step times of the last walkway compared with the last walkway without stops
        int i = 2;
        // Looks back from the second-to-last walkway down to walkway 2 for the latest one without
        // stops; its step lags are the reference for slowness.
        while (indLength == 0 && i <= ResultData.count - 2) {
            if (totalStops[ResultData.count - i] == 0) {
                indLength = ResultData.count - i;
                // Slowness needs more than one step in the last walkway; otherwise it stays 1.
                if (ResultData.steps[ResultData.count - 1] > 1) {
                    float sumLSteptime = 0;
                    float sumRSteptime = 0;
                    int j;
                    // Uses the first round(steps / 2) - 1 lags of each side; e.g. 20 steps give
                    // (int)(10.5) - 1 = 9.
                    for (j = 0; j < (int) (ResultData.steps[ResultData.count - i] * 0.5 + 0.5) - 1; j++) {
                        sumLSteptime += lsteptime[ResultData.count - i][j];
                        sumRSteptime += rsteptime[ResultData.count - i][j];
                    }
                    if (j != 0) {
                        meanLSteptime1 = sumLSteptime / j;
                        meanRSteptime1 = sumRSteptime / j;
                    }

                    sumLSteptime = 0;
                    sumRSteptime = 0;
                    for (j = 0; j < (int) (ResultData.steps[ResultData.count - 1] * 0.5 + 0.5) - 1; j++) {
                        sumLSteptime += lsteptime[ResultData.count - 1][j];
                        sumRSteptime += rsteptime[ResultData.count - 1][j];
                    }
                    if (j != 0) {
                        meanLSteptime2 = sumLSteptime / j;
                        meanRSteptime2 = sumRSteptime / j;
                    }

                    float lSlowness;
                    // Ratio of reference lag to last-walkway lag, 0 when the last walkway's mean
                    // lag is 0.
                    if (meanLSteptime2 != 0)
                        lSlowness = meanLSteptime1 / meanLSteptime2;
                    else
                        lSlowness = 0;

                    float rSlowness;
                    if (meanRSteptime2 != 0)
                        rSlowness = meanRSteptime1 / meanRSteptime2;
                    else
                        rSlowness = 0;

                    // E.g. a reference mean of 0.5 s and a last mean of 0.6 s on both sides give
                    // 0.833, below 0.9, so slowness = 0.833; a ratio of 0.95 leaves slowness at 1.
                    if ((lSlowness + rSlowness) * 0.5 < 0.9) // The threshold to determine whether slowness has occurred
                        slowness = (float) ((lSlowness + rSlowness) * 0.5);
                    else
                        slowness = 1;
                } else
                    slowness = 1;
            } else {
                i++;
            }
        }

        // Calculate walkway distance
        if (ResultData.count > 0) {
            // Example: 20 steps × 0.8 × 0.6 m = 9.6 m. With 5 walkways of 30 m this gives a total
            // of 4 × 30 + 9.6 = 129.6 m.
            // A step length of -1 (no walkway before the last one to take it from) gives no length.
            float lastwalklength = ResultData.stepLength[ResultData.count - 1] == -1 ? 0
                    : ResultData.steps[ResultData.count - 1] * slowness * ResultData.stepLength[ResultData.count - 1];
            totaldistance = (ResultData.count - 1) * walkwayLength + lastwalklength;

            // The last walkway's distance is the estimate, not the full walkway length.
            walkwaydistance[ResultData.count - 1] = lastwalklength;

            // Speed of the last walkway from the estimated length over its walking time, begin to
            // walkwaystart.
            if (systemTime[walkwaystart[ResultData.count - 1]] - systemTime[walkwaybegin[ResultData.count - 1]] > 0)
                ResultData.speed[ResultData.count - 1] = lastwalklength / (systemTime[walkwaystart[ResultData.count - 1]]
                        - systemTime[walkwaybegin[ResultData.count - 1]]);
            else
                ResultData.speed[ResultData.count - 1] = 0;
        } else {
            ResultData.speed[0] = 0;
            walkwaydistance[0] = 0;
            totaldistance = 0;
        }

        //Calculate cadence and step results
        //For each walkway do:
        for (i = 0; i < ResultData.count; i++) {
            // sumI is the field written to the CSV header; it is not reset here, so repeated calls
            // keep adding to it.
            sumI += ResultData.steps[i];

            // Appends this walkway's lags and ML values after those of earlier walkways; the
            // counters become the lengths written by saveFunctionData.
            for (int a = 0; a < leftsteps[i].lCount; a++) {
                lsteptiming[lstepcounter + a] = lsteptime[i][a];
                lMLacc[lstepcounter + a] = leftsteps[i].MLacc[a];
            }
            lstepcounter += leftsteps[i].lCount;

            for (int a = 0; a < rightsteps[i].rCount; a++) {
                rsteptiming[rstepcounter + a] = rsteptime[i][a];
                rMLacc[rstepcounter + a] = rightsteps[i].MLacc[a];
            }
            rstepcounter += rightsteps[i].rCount;

            for (int a = 0; a < stridecount[i]; a++) {
                stridetiming[stridecounter + a] = stridetime[i][a];
            }
            stridecounter += stridecount[i];

            // two extra points with zero cadence are added for each stop
            int stopshift = 0;

            // Cadence points start at step 1, each placed at cadenceCount + a - 1 plus two slots
            // per stop met so far; at most 200 steps per walkway.
            for (int a = 1; a < ResultData.steps[i] && a < 200; a++) {
                for (int n = 0; n <= totalStops[i]; n++) {
                    if (walkway[i].index[a] != numstops[i][n] && walkway[i].index[a] != 0
                            && walkway[i].time[a] - walkway[i].time[a - 1] != 0) {
                        // E.g. steps 0.5 s apart give 60 / 0.5 = 120 steps/min.
                        instcadence[i][a] = 60f / (walkway[i].time[a] - walkway[i].time[a - 1]);
                        ResultData.timeCadenceY[ResultData.cadenceCount + a - 1 + stopshift] = instcadence[i][a];
                        ResultData.timeCadenceX[ResultData.cadenceCount + a - 1 + stopshift] = walkway[i].time[a];
                        ResultData.walkwayEndTime[i] = walkway[i].time[a];
                    } else if (walkway[i].index[a] == numstops[i][n] && walkway[i].index[a] != 0) {
                        // A stop adds two zero-cadence points, one average step time after the
                        // previous step and one 0.01 s before the stop step, so a plot drops to 0
                        // across the stop.
                        ResultData.timeCadenceX[ResultData.cadenceCount + a - 1 + stopshift] = walkway[i].time[a - 1] + avgsteptime[i];
                        ResultData.timeCadenceY[ResultData.cadenceCount + a - 1 + stopshift] = 0;
                        ResultData.timeCadenceX[ResultData.cadenceCount + a + stopshift] = (float) (walkway[i].time[a] - 0.01);
                        ResultData.timeCadenceY[ResultData.cadenceCount + a + stopshift] = 0;
                        ResultData.walkwayEndTime[i] = walkway[i].time[a];
                        stopshift += 2;
                    }
                }
            }

            // steps - 1 cadence points per walkway plus two per stop.
            ResultData.cadenceCount = ResultData.cadenceCount + ResultData.steps[i] - 1 + stopshift;
        }

        //Median filter of width 5 over the cadence
        float[] cadencearray = new float[MAXTOTALSTEPS];
        // cadencearray[a - 1] receives the median of timeCadenceY[a - 2..a + 2], so the series
        // moves one slot earlier; slot 0 takes timeCadenceY[1].
        cadencearray[0] = ResultData.timeCadenceY[1];

        for (int a = 2; a < ResultData.cadenceCount - 2; a++) {
            // A zero at a - 1, such as a stop marker, leaves that slot 0 in the new array. E.g.
            // 100, 104, 250, 102, 98 sort to 98, 100, 102, 104, 250 and give 102, removing the
            // spike.
            if (ResultData.timeCadenceY[a - 1] != 0) {
                float[] mediantestarray = new float[5];
                System.arraycopy(ResultData.timeCadenceY, a - 2, mediantestarray, 0, 5);
                Arrays.sort(mediantestarray);
                // The median is the 3rd element
                cadencearray[a - 1] = mediantestarray[2];
            }
        }

        // The last two slots take the last two raw values, shifted one slot like the rest.
        if (ResultData.cadenceCount > 2) {
            cadencearray[ResultData.cadenceCount - 3] = ResultData.timeCadenceY[ResultData.cadenceCount - 2];
            cadencearray[ResultData.cadenceCount - 2] = ResultData.timeCadenceY[ResultData.cadenceCount - 1];
        }

        // timeCadenceY now refers to the new array; timeCadenceX stays as built.
        ResultData.timeCadenceY = cadencearray;

        // One point fewer after the shift.
        ResultData.cadenceCount = ResultData.cadenceCount - 1;
    }

    //Writes the results to a CSV file and returns its path, or "Error"
    public String saveFunctionData() {
        // Stays "Error" when creating or writing the file throws, since createTestDataFile runs
        // inside the try.
        String filepath = "Error";
        int a;
        File testDataFile;
        // The file is closed also when a write fails.
        try (FileOutputStream fos = new FileOutputStream(testDataFile = createTestDataFile());
             BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos))) {

            // Write date
            SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM yyyy; EEE; HH:mm:ss");
            Date date = new Date();
            String datestring = dateformat.format(date);
            // Sections come in a fixed order: plot data rows first, then the totals and the
            // per-walkway results table.
            bw.write("FILE CREATE DATE: " + datestring);
            bw.newLine();
            bw.newLine();

            // Plot Headers
            bw.write("PLOT DATA");
            bw.newLine();

            // Left step timing plot
            bw.write("Left Step Timing");
            bw.newLine();
            // Each value is followed by a comma, so every row ends with one; makePositiveZero
            // keeps "-0.0" out.
            for (a = 0; a < lstepcounter; a++)
                bw.write(makePositiveZero(lsteptiming[a]) + ",");
            bw.newLine();
            // Left Acc plot
            bw.write("Left MLacc");
            bw.newLine();
            for (a = 0; a < lstepcounter; a++)
                bw.write(makePositiveZero(lMLacc[a]) + ",");
            bw.newLine();
            // Right step timing plot
            bw.write("Right Step Timing");
            bw.newLine();
            for (a = 0; a < rstepcounter; a++)
                bw.write(makePositiveZero(rsteptiming[a]) + ",");
            bw.newLine();
            // Right Acc plot
            bw.write("Right MLacc");
            bw.newLine();
            for (a = 0; a < rstepcounter; a++)
                bw.write(makePositiveZero(rMLacc[a]) + ",");
            bw.newLine();
            // Stride time plot
            bw.write("Stride Timing");
            bw.newLine();
            for (a = 0; a < stridecounter; a++)
                bw.write(makePositiveZero(stridetiming[a]) + ",");
            bw.newLine();
            // Cadence plot (Y values)
            bw.write("Cadence");
            bw.newLine();
            // Cadence values, then on the next row their times, then one row of walkway end times.
            for (a = 0; a < ResultData.cadenceCount; a++)
                bw.write(makePositiveZero(ResultData.timeCadenceY[a]) + ",");
            bw.newLine();
            // Cadence plot (X values)
            for (a = 0; a < ResultData.cadenceCount; a++)
                bw.write(makePositiveZero(ResultData.timeCadenceX[a]) + ",");
            bw.newLine();
            // Walkway end times
            for (a = 0; a < ResultData.count; a++)
                bw.write(makePositiveZero(ResultData.walkwayEndTime[a]) + ",");
            bw.newLine();

            // Average parameters
            bw.newLine();
            // A walk time of 120 is labelled as the 2-minute test and any other value as the
            // 6-minute test.
            if (data.getWalkTime() == 120)
                bw.write("2 Minute Walk Test Results: " + data.getUserName());
            else
                bw.write("6 Minute Walk Test Results: " + data.getUserName());
            bw.newLine();
            // Totals from calcDistance: total distance, the sumI step total and slowness.
            bw.write("Total Distance (m) = " + totaldistance + ", Total steps = " + sumI + ", Slowness = " + slowness);
            bw.newLine();
            // Average walkway parameters for each walkway
            bw.write("Walkway length (m), Number of steps, Average Speed (m/s), Average step length (m),Cadence (steps/min) MaxAP Acceleration (m/s2), "
                    + "MaxML Acceleration (m/s2), Left Average Acceleration (m/s2), Right Average Acceleration (m/s2), Left SD Acceleration (m/s2), "
                    + "Right SD Acceleration (m/s2), Average AP Acceleration (m/s2), SD AP Acceleration (m/s2), Average Tilt Range (deg), "
                    + "SD Tilr Range (deg), Average Rotation Range (deg), SD Rotation Range (deg), Average Obliquity Range (deg), "
                    + "SD Obliquity Range (deg), Average Asymmetry");
            bw.newLine();
            // One row per walkway, in the order of the header above.
            for (a = 0; a < ResultData.count; a++) {
                bw.write(walkwaydistance[a] + "," + makePositiveZero(ResultData.steps[a]) + "," + makePositiveZero(ResultData.speed[a]) + "," + makePositiveZero(ResultData.stepLength[a]) + "," + makePositiveZero(ResultData.cadence[a])
                        + "," + makePositiveZero(ResultData.maxAP[a]) + "," + makePositiveZero(ResultData.maxML[a]) + "," + makePositiveZero(ResultData.leftAvg[a])
                        + "," + makePositiveZero(ResultData.rightAvg[a]) + "," + makePositiveZero(ResultData.leftSd[a]) + "," + makePositiveZero(ResultData.rightSd[a])
                        + "," + makePositiveZero(ResultData.apAvg[a]) + "," + makePositiveZero(ResultData.apSd[a]) + "," + makePositiveZero(ResultData.avgTilt[a]) +
                        "," + makePositiveZero(ResultData.sdTilt[a]) + "," + makePositiveZero(ResultData.avgRotation[a]) + "," + makePositiveZero(ResultData.sdRotation[a]) +
                        "," + makePositiveZero(ResultData.avgObliquity[a]) + "," + makePositiveZero(ResultData.sdObliquity[a]) + "," + makePositiveZero(ResultData.avgAsymmetry[a]));
                bw.newLine();
            }
        } catch (IOException e) {
            return filepath;
        }
        // testDataFile was assigned in the resource header, so it is set once the try has
        // completed.
        filepath = testDataFile.getAbsolutePath();

        return filepath;
    }

    @SuppressLint("SimpleDateFormat")
    private File createTestDataFile() throws IOException {
        // Names the file by the current time to the second, as TEST_DATA_ followed by the
        // yyMMdd_HHmmss pattern filled in and ".csv".
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss")
                .format(new Date());
        String fileName = "TEST_DATA_" + timeStamp;
        // Folder WALKTEST/TESTDATA under the device's external storage root.
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WALKTEST/TESTDATA");

        // Missing folders are created here; if that does not succeed, opening the stream in
        // saveFunctionData throws and it returns "Error".
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // Only the path is built here; the stream opened in saveFunctionData creates the file.
        File file = new File(storageDir + "/" + fileName + ".csv");
        return file;
    }

    //Total distance rounded to a whole number
    public int getTotalDistance() {
        // Rounds half up, e.g. 42.5 m gives 43 and 42.4 m gives 42.
        return totaldistance == 0 ? 0 : (int) (totaldistance + 0.5);
    }
}
