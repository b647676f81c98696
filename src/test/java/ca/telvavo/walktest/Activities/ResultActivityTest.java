/*
 * Runs one analysis of a 60 s walk on 10 m walkways, then builds ResultActivity, which reads the
 * static ResultData that the analysis left, and checks its three tables, its cadence graph and its
 * page flipping. Every table's row count follows from the number of walkways: header rows, then
 * AVG, MAX and MIN, one more row, then one row per walkway. Swipes go through the activity's
 * dispatchTouchEvent, so they reach the flipper the way a finger would.
 */
package ca.telvavo.walktest.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jjoe64.graphview.LineGraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ca.telvavo.walktest.Data.ResultData;
import ca.telvavo.walktest.Host;
import ca.telvavo.walktest.R;
import ca.telvavo.walktest.StartApp;
import ca.telvavo.walktest.WalkRecording;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest
{
    private static String cell(TableLayout table, int row, int column)
    {
        // Rows and columns count from 0, so row 1 is the first row after the header.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static void fling(Activity activity, float fromX, float toX)
    {
        // Three events 20 ms apart at height 200; only the horizontal travel changes between
        // calls: 250 px to the left flips forward, 50 px does not, and 260 px to the right flips
        // back.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void resultScreenShowsTheWalkwaysAndTheCadenceGraph() throws Exception
    {
        Activity main = StartApp.launch();
        Host.analyse(main, new WalkRecording(60, 10, 1.25, 110, 0.6, 1, 1));
        int walkways = ResultData.count;
        assertEquals(6, walkways);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();

        TableLayout table1 = result.findViewById(R.id.table_1);
        // One header row, AVG, MAX and MIN, one further row, then the walkways: 1 + 3 + 1 + 6 = 11
        // rows.
        assertEquals(1 + 3 + 1 + walkways, table1.getChildCount());
        assertEquals("AVG", cell(table1, 1, 0));
        // Column 4 of the AVG row lies within 8 of the 110 steps per minute the recording was
        // built with.
        assertEquals(110, Float.parseFloat(cell(table1, 1, 4)), 8);
        assertEquals("MIN", cell(table1, 3, 0));
        // The MIN steps cell is printed with no decimals.
        assertEquals(String.format("%.0f", ResultData.stepsAvgMaxMin[2]), cell(table1, 3, 1));
        for (int i = 0; i < walkways; i++)
        {
            assertEquals(String.valueOf(i + 1), cell(table1, 5 + i, 0));
            assertEquals(String.valueOf(ResultData.steps[i]), cell(table1, 5 + i, 1));
            assertTrue(cell(table1, 5 + i, 2).matches("1\\.\\d\\d"));
        }
        // the last walkway takes the step length of the one before
        assertEquals(cell(table1, 5 + walkways - 2, 3), cell(table1, 5 + walkways - 1, 3));

        TableLayout table2 = result.findViewById(R.id.table_2);
        TableLayout table3 = result.findViewById(R.id.table_3);
        // Tables 2 and 3 have two header rows, so walkway rows start at 6; their cells hold
        // value+value pairs with two decimals, and column 3 of table 2 starts with a minus sign.
        assertEquals(2 + 3 + 1 + walkways, table2.getChildCount());
        assertEquals(2 + 3 + 1 + walkways, table3.getChildCount());
        assertEquals("MAX", cell(table2, 3, 0));
        for (int i = 0; i < walkways; i++)
        {
            assertTrue(cell(table2, 6 + i, 2), cell(table2, 6 + i, 2).matches("\\d\\.\\d\\d\\+\\d\\.\\d\\d"));
            assertTrue(cell(table2, 6 + i, 3), cell(table2, 6 + i, 3).matches("-\\d\\.\\d\\d\\+\\d\\.\\d\\d"));
            assertTrue(cell(table3, 6 + i, 1), cell(table3, 6 + i, 1).matches("\\d+\\.\\d\\d\\+\\d+\\.\\d\\d"));
        }

        LinearLayout graph = result.findViewById(R.id.graph_1);
        assertEquals(1, graph.getChildCount());
        // The graph container holds exactly one child, a LineGraphView.
        assertTrue(graph.getChildAt(0) instanceof LineGraphView);

        ViewFlipper pages = result.findViewById(R.id.result);
        assertEquals(0, pages.getDisplayedChild());
        fling(result, 300, 50);
        assertEquals(1, pages.getDisplayedChild());
        fling(result, 300, 250);
        assertEquals(1, pages.getDisplayedChild());
        fling(result, 20, 280);
        assertEquals(0, pages.getDisplayedChild());
    }
}
