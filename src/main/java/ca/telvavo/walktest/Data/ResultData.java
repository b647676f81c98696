/*
 * Holds the per-walkway gait results as static arrays shared by the whole app, plus their
 * summaries. A loader or the analysis fills the per-walkway arrays and count, then initialize()
 * derives each {average, maximum, minimum} triple and the cadence range from them. The helpers
 * scan only the first count entries, and the table helper also leaves out walkways with fewer than
 * two steps. Every helper turns -0.0 and small negatives between -0.005 and 0 positive with
 * Math.abs before returning.
 */
package ca.telvavo.walktest.Data;

/**
 * Common class for the calculation results of activities
 */

public class ResultData {

    // Variable Declaration
    public static int totalDistance;
    /**
     * Capacity of every per-walkway array; count starts at this value, so initialize() run before
     * any load scans all 60 zero-filled slots.
     */
    private static final int WALKWAYNUM = 60;
    public static int count = WALKWAYNUM;
    /**
     * Per-walkway rows filled by LoadDataFunction.loadResultDataFunction; a file with more than 60
     * rows throws ArrayIndexOutOfBoundsException, which MainFunctionTask turns into "Error".
     */
    public static int [] steps = new int [WALKWAYNUM];
    public static float[] speed = new float [WALKWAYNUM];
    public static float[] stepLength = new float [WALKWAYNUM];
    public static float[] cadence = new float [WALKWAYNUM];
    /**
     * Each ...AvgMaxMin array is laid out {average, maximum, minimum} and is replaced by
     * initialize().
     */
    public static float[] stepsAvgMaxMin = new float[3];
    public static float[] speedAvgMaxMin = new float[3];
    public static float[] stepLengthAvgMaxMin = new float[3];
    public static float[] cadenceAvgMaxMin = new float[3];

    public static float[] maxML = new float[WALKWAYNUM];
    public static float[] leftAvg = new float [WALKWAYNUM];
    public static float[] leftSd = new float [WALKWAYNUM];
    public static float[] rightAvg = new float [WALKWAYNUM];
    public static float[] rightSd = new float [WALKWAYNUM];
    public static float[] maxAP = new float[WALKWAYNUM];
    public static float[] apAvg = new float [WALKWAYNUM];
    public static float[] apSd = new float [WALKWAYNUM];
    public static float[] maxMLAvgMaxMin = new float[3];
    public static float[] leftAvgAvgMaxMin = new float[3];
    public static float[] rightAvgAvgMaxMin = new float[3];
    public static float[] maxAPAvgMaxMin = new float[3];
    public static float[] apAvgAvgMaxMin = new float[3];

    public static float[] avgTilt = new float [WALKWAYNUM];
    public static float[] sdTilt = new float [WALKWAYNUM];
    public static float[] avgRotation = new float [WALKWAYNUM];
    public static float[] sdRotation = new float [WALKWAYNUM];
    public static float[] avgObliquity = new float [WALKWAYNUM];
    public static float[] sdObliquity = new float [WALKWAYNUM];
    public static float[] avgAsymmetry = new float [WALKWAYNUM];
    public static float[] avgTiltAvgMaxMin = new float[3];
    public static float[] avgRotationAvgMaxMin = new float[3];
    public static float[] avgObliquityAvgMaxMin = new float[3];
    public static float[] avgAsymmetryAvgMaxMin = new float[3];

    private static final int MAXTOTALSTEPS = 5000;
    /**
     * Cadence curve points, X and Y read from the two lines after the "Cadence" marker; only the
     * first cadenceCount entries are used.
     */
    public static float[] timeCadenceX = new float[MAXTOTALSTEPS];
    public static float[] timeCadenceY = new float[MAXTOTALSTEPS];
    public static float[] walkwayEndTime = new float[WALKWAYNUM];
    /**
     * Number of valid timeCadenceY entries, zero when that line is empty; getMaxMin scans this
     * many.
     */
    public static int cadenceCount;
    /**
     * Laid out {maximum, minimum} of the cadence Y values.
     */
    public static float[] maxMinCadence = new float[2];

    // Calculate max, min, and average values
    public static void initialize(){
        // Must run after count and the per-walkway arrays are filled; each line swaps in a newly
        // built summary array rather than writing into the old one.
        stepsAvgMaxMin = getAvgMaxMinSteps(ResultData.steps);
        speedAvgMaxMin = getAvgMaxMin(ResultData.speed);
        stepLengthAvgMaxMin = getAvgMaxMin(ResultData.stepLength);
        cadenceAvgMaxMin = getAvgMaxMin(ResultData.cadence);
        // The gait-metric rows from here use the table helper, which leaves out walkways with
        // fewer than two steps.
        maxMLAvgMaxMin = getAvgMaxMinTable(ResultData.maxML);
        leftAvgAvgMaxMin = getAvgMaxMinTable(ResultData.leftAvg);
        rightAvgAvgMaxMin = getAvgMaxMinTable(ResultData.rightAvg);
        maxAPAvgMaxMin = getAvgMaxMinTable(ResultData.maxAP);
        apAvgAvgMaxMin = getAvgMaxMinTable(ResultData.apAvg);
        avgTiltAvgMaxMin = getAvgMaxMinTable(ResultData.avgTilt);
        avgRotationAvgMaxMin = getAvgMaxMinTable(ResultData.avgRotation);
        avgObliquityAvgMaxMin = getAvgMaxMinTable(ResultData.avgObliquity);
        avgAsymmetryAvgMaxMin = getAvgMaxMinTable(ResultData.avgAsymmetry);
        maxMinCadence = getMaxMin(ResultData.cadenceCount, ResultData.timeCadenceY);
    }

    /**
     * Sums entries 0 to count-2, leaving the last walkway out, and divides by count-1. Example:
     * count 4, steps {10,12,8,3} gives sum 30, average 10, max 12, min 8; with count 1 or 0,
     * input[0] fills all three.
     */
    private static float[] getAvgMaxMinSteps(int [] input){
        float[] AvgMaxMinArray = new float[3];
        AvgMaxMinArray[0] = input[0]; //avg
        AvgMaxMinArray[1] = input[0]; //max
        AvgMaxMinArray[2] = input[0]; //min
        if (count > 1){
            for (int i = 1; i < count-1; i++) {
                AvgMaxMinArray[0] += input[i];
                if (AvgMaxMinArray[1] < input[i])
                    AvgMaxMinArray[1] = input[i];
                if (AvgMaxMinArray[2] > input[i])
                    AvgMaxMinArray[2] = input[i];
            }
            AvgMaxMinArray[0] /= (count-1);
        }

        // round the zeros
        for (int i = 0; i < 3; i++) {
            // -0.0 and values between -0.005 and 0 are made positive with Math.abs so no minus
            // sign shows; for example -0.003 becomes 0.003.
            if (AvgMaxMinArray[i] == 0 || (AvgMaxMinArray[i] < 0 && AvgMaxMinArray[i] > -0.005))
                AvgMaxMinArray[i] = Math.abs(AvgMaxMinArray[i]);
        }

        return AvgMaxMinArray;
    }

    /**
     * Averages over all of the first count entries. Example: count 3, speed {1.0,1.2,0.8} gives
     * average 1.0, max 1.2, min 0.8; with count 0 the loop and division are skipped and input[0]
     * fills all three.
     */
    private static float[] getAvgMaxMin(float [] input){
        float[] AvgMaxMinArray = new float[3];
        AvgMaxMinArray[0] = input[0]; //avg
        AvgMaxMinArray[1] = input[0]; //max
        AvgMaxMinArray[2] = input[0]; //min
        for (int i = 1; i < count; i++) {
            AvgMaxMinArray[0] += input[i];
            if (AvgMaxMinArray[1] < input[i])
                AvgMaxMinArray[1] = input[i];
            if (AvgMaxMinArray[2] > input[i])
                AvgMaxMinArray[2] = input[i];
        }
        if (count != 0){
            AvgMaxMinArray[0] /= count;
        }

        // round the zeros
        for (int i = 0; i < 3; i++) {
            if (AvgMaxMinArray[i] == 0 || (AvgMaxMinArray[i] < 0 && AvgMaxMinArray[i] > -0.005))
                AvgMaxMinArray[i] = Math.abs(AvgMaxMinArray[i]);
        }

        return AvgMaxMinArray;
    }

    /**
     * Entry 0 is always included; later entries count only when steps[i] is at least 2, and rows
     * tallies the included ones. Example: count 3, steps {5,1,4}, input {2,9,4} gives average
     * (2+4)/2 = 3, max 4, min 2.
     */
    private static float[]  getAvgMaxMinTable(float [] input){
        float[] AvgMaxMinArray = new float[3];
        AvgMaxMinArray[0] = input[0]; //avg
        AvgMaxMinArray[1] = input[0]; //max
        AvgMaxMinArray[2] = input[0]; //min
        int rows = 1;
        for (int i = 1; i < count; i++) {
            if (steps[i] >= 2) {
                AvgMaxMinArray[0] += input[i];
                if (AvgMaxMinArray[1] < input[i])
                    AvgMaxMinArray[1] = input[i];
                if (AvgMaxMinArray[2] > input[i])
                    AvgMaxMinArray[2] = input[i];
                rows++;
            }
        }
        // rows starts at 1 and only grows, so this test always passes.
        if (rows != 0){
            AvgMaxMinArray[0] /= rows;
        }

        // round the zeros
        for (int i = 0; i < 3; i++) {
            if (AvgMaxMinArray[i] == 0 || (AvgMaxMinArray[i] < 0 && AvgMaxMinArray[i] > -0.005))
                AvgMaxMinArray[i] = Math.abs(AvgMaxMinArray[i]);
        }

        return AvgMaxMinArray;
    }

    /**
     * Returns {max, min} over the first n entries; with n 0 both equal input[0].
     */
    private static float[] getMaxMin(int n, float [] input)
    {
        // Both slots start from input[0], so the first loop pass compares index 0 against itself.
        float [] maxMinArray = new float[2];
        maxMinArray[0] = maxMinArray[1] = input[0];
        for (int i = 0; i < n; i++)
        {
            if (maxMinArray[0] < input[i])
                maxMinArray[0] = input[i];
            if (maxMinArray[1] > input[i])
                maxMinArray[1] = input[i];
        }

        // Same sign folding as the other helpers, applied to the two slots.
        for (int i = 0; i < 2; i++) {
            if (maxMinArray[i] == 0 || (maxMinArray[i] < 0 && maxMinArray[i] > -0.005))
                maxMinArray[i] = Math.abs(maxMinArray[i]);
        }

        return maxMinArray;
    }
}
