/*
 * Runs the step analysis on synthetic WalkRecording walks through Host.analyse and checks what it
 * leaves in the static ResultData, in the StepsWalkFunction it returns and in the saved result
 * file. Each test first launches a fresh main activity, whose indicator and file name views
 * receive the distance and the saved path. Values are compared with the walkway length, speed and
 * cadence the recording was built with, within tolerances that allow for step detection. Some
 * tests set StepsWalkFunction fields directly and rerun a single step of it.
 */
package ca.telvavo.walktest.Functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.telvavo.walktest.Data.ResultData;
import ca.telvavo.walktest.Host;
import ca.telvavo.walktest.R;
import ca.telvavo.walktest.StartApp;
import ca.telvavo.walktest.WalkRecording;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest
{
    private Activity activity;

    @Before
    public void startApp() throws Exception
    {
        activity = StartApp.launch();
    }

    private List<String> savedResult() throws Exception
    {
        // The result file of the latest analysis, found through the path the main screen shows.
        return Files.readAllLines(Host.shownFile(activity).toPath());
    }

    @Test
    public void walkIsSplitIntoWalkwaysWithStepsCadenceAndDistance() throws Exception
    {
        // 25 m walkways at 1.3 m/s and 112 steps/min: 5 full walkways, then 16 m
        WalkRecording walk = new WalkRecording(120, 25, 1.3, 112, 0.6, 1, 2);
        Host.analyse(activity, walk);

        assertEquals(6, ResultData.count);
        for (int i = 0; i < 5; i++)
        {
            // Steps per walkway: 25 / 1.3 = 19.2 s, times 112 / 60 gives about 35.9 steps, within
            // 4.
            assertEquals("walkway " + i, 25 / 1.3 * 112 / 60, ResultData.steps[i], 4);
            assertEquals("walkway " + i, 112, ResultData.cadence[i], 6);
            assertEquals("walkway " + i, 1.3, ResultData.speed[i], 0.15);
        }
        String distance = ((TextView) activity.findViewById(R.id.indicator)).getText().toString();
        assertEquals(walk.distance, Integer.parseInt(distance.replace(" m", "")), 2);
        assertEquals(112, ResultData.cadenceAvgMaxMin[0], 6);
        // More than 150 cadence values must be kept over the two-minute walk.
        assertTrue(ResultData.cadenceCount > 150);
    }

    @Test
    public void stepDurationsComeFromTheWalk() throws Exception
    {
        // median step duration per walkway: 60 / 112 steps/min at 50 samples/s = 27 samples
        StepsWalkFunction analysis = Host.analyse(activity, new WalkRecording(120, 25, 1.3, 112, 0.6, 1, 2));
        for (int i = 0; i < ResultData.count; i++)
            assertEquals("walkway " + i, 27, analysis.stepdurt[i], 2);

        // a still start makes the first step long: the locking period comes from the average
        // of the steps found, half of 60 / 106 steps/min at 50 samples/s
        analysis = Host.analyse(activity, new WalkRecording(360, 25, 1.25, 106, 3, 1, 6));
        assertEquals(17, ResultData.count);
        assertEquals(15, analysis.lockstep, 2);
        // Only the first 16 walkways are full: 25 / 1.25 = 20 s at 106 steps per minute is about
        // 35.3 steps.
        for (int i = 0; i < 16; i++)
            assertEquals("walkway " + i, 25 / 1.25 * 106 / 60, ResultData.steps[i], 4);
    }

    @Test
    public void everyStrideOfAWalkwayIsTimed() throws Exception
    {
        WalkRecording walk = new WalkRecording(120, 25, 1.3, 112, 0.6, 1, 2);
        StepsWalkFunction analysis = Host.analyse(activity, walk);
        for (int i = 0; i < ResultData.count; i++)
        {
            // A walkway of n steps has n - 2 strides timed, and each stride is two steps, 2 * 60 /
            // 112 = 1.07 s, within 0.2.
            assertEquals(ResultData.steps[i] - 2, analysis.stridecount[i]);
            for (int a = 0; a < analysis.stridecount[i]; a++)
                assertEquals("walkway " + i + " stride " + a, 2 * 60 / 112f, analysis.stridetime[i][a], 0.2);
        }
        List<String> saved = savedResult();
        // The line after the Stride Timing heading lists every timed stride of the walk, separated
        // by commas.
        String[] strides = saved.get(saved.indexOf("Stride Timing") + 1).split(",");
        assertEquals(analysis.stridecounter, strides.length);
        assertEquals(2 * 60 / 112f, Float.parseFloat(strides[0]), 0.2);

        // a stop at the tenth step of the second walkway: the two strides that hold it are not timed
        analysis.totalStops[1] = 1;
        // The stop is stored as a sample index taken from walkway 1's step indices; rerunning only
        // the stride step then drops two more strides.
        analysis.numstops[1][0] = analysis.walkway[1].index[10];
        analysis.calcStrideParams(walk.time, walk.linX, walk.linY, walk.linZ);
        assertEquals(ResultData.steps[1] - 4, analysis.stridecount[1]);
    }

    @Test
    public void walkWithoutATurnHasNoNegativeDistance() throws Exception
    {
        // 12 s along a 25 m walkway: the only walkway has no step length to go by
        Host.analyse(activity, new WalkRecording(12, 25, 1.3, 112, 0.6, 1, 2));
        assertEquals(1, ResultData.count);
        assertTrue(ResultData.steps[0] > 15);
        // With no step length, the speed stays 0 and the file reports a total distance of 0.0.
        assertEquals(0, ResultData.speed[0], 0);
        assertTrue(savedResult().stream().anyMatch(line -> line.startsWith("Total Distance (m) = 0.0,")));
    }

    @Test
    public void slowerLastWalkwayIsReportedAsSlowness() throws Exception
    {
        StepsWalkFunction analysis = Host.analyse(activity, new WalkRecording(120, 25, 1.3, 112, 0.6, 1.3, 3));
        // The sixth argument, 1.3 instead of 1, slows the last walkway, so slowness comes out near
        // 1 / 1.3 = 0.77, and the file line ends with that exact float.
        assertEquals(1 / 1.3, analysis.slowness, 0.1);
        assertTrue(savedResult().stream().anyMatch(line -> line.endsWith(", Slowness = " + analysis.slowness)));
    }

    @Test
    public void walkwayWithoutStepsHasNoCadence() throws Exception
    {
        Host.analyse(activity, new WalkRecording(120, 25, 1.3, 112, 0.6, 1, 2));
        // A full two-minute walk has cadence in its fifth walkway.
        assertTrue(ResultData.cadence[4] > 100);

        // the recording ends just after the fourth turn
        Host.analyse(activity, new WalkRecording(41, 10, 1.25, 110, 0.6, 1, 11));
        assertEquals(5, ResultData.count);
        // The fifth walkway has no steps, so its cadence is 0 and the maximum cadence comes only
        // from the first four.
        assertEquals(0, ResultData.steps[4]);
        assertEquals(0, ResultData.cadence[4], 0);
        assertEquals(Math.max(Math.max(ResultData.cadence[0], ResultData.cadence[1]),
                Math.max(ResultData.cadence[2], ResultData.cadence[3])), ResultData.cadenceAvgMaxMin[1], 0);
    }

    @Test
    public void resultOfAWalkWithoutWalkwaysLoadsAgain() throws Exception
    {
        Host.analyse(activity, new WalkRecording(2, 25, 1.25, 110, 0.6, 1, 5));
        assertEquals(0, ResultData.count);

        // Setting count to 3 first shows that reloading the file of a walk too short for any
        // walkway resets both count and total distance to 0.
        ResultData.count = 3;
        LoadDataFunction.loadResultDataFunction(Host.shownFile(activity).getPath());
        assertEquals(0, ResultData.count);
        assertEquals(0, ResultData.totalDistance);
    }
}
