/*
 * Shows the results of a walk test on pages inside a ViewFlipper and lets the user swipe between
 * them. On creation it fills three tables and one cadence line graph from the static arrays in
 * ResultData, so those arrays must be filled before this activity starts. Each table has three
 * summary rows (AVG, MAX, MIN), a separator row of line shapes, and one numbered row per walkway
 * up to ResultData.count. Touch events reach one GestureDetector through dispatchTouchEvent and
 * through the touch listener on each scroll view. Only a fast, long horizontal fling changes the
 * page.
 */
package ca.telvavo.walktest.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

import ca.telvavo.walktest.Data.ResultData;
import ca.telvavo.walktest.R;

import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

/**
 * Acts as its own gesture, double-tap and touch listener, so the one detector created in onCreate
 * reports back to this class.
 */
public class ResultActivity extends Activity implements GestureDetector.OnGestureListener,
		View.OnTouchListener, GestureDetector.OnDoubleTapListener{
	
	/**
	 * Holds the result pages; onFling moves forward or back through them.
	 */
	private ViewFlipper viewFlipper;
	/**
	 * Minimum horizontal travel in pixels, between the down and the up event, for a fling to
	 * change page.
	 */
	private static final int SWIPE_MIN_DISTANCE = 190;
	/**
	 * Minimum absolute horizontal fling speed, in pixels per second, for a page change.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 800;
	GestureDetector gestureDetector;
	/**
	 * Touch events from the scroll views are sent to the gesture detector as well, so a swipe can
	 * start over a scrollable table.
	 */
	ScrollView scrollView_1, scrollView_2, scrollView_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.result);
		// The activity is both the gesture listener and the double-tap listener passed in here.
		gestureDetector = new GestureDetector(this);

		scrollView_1 = (ScrollView) findViewById(R.id.scrollView_1);
		// Without this listener the scroll views would handle the touch themselves, and swipes
		// that start over them would not flip the page.
		scrollView_1.setOnTouchListener(this);
		scrollView_2= (ScrollView) findViewById(R.id.scrollView_2);
		scrollView_2.setOnTouchListener(this);
		scrollView_3= (ScrollView) findViewById(R.id.scrollView_3);
		scrollView_3.setOnTouchListener(this);
		
        // Each of these calls looks up its view by id, so it must run after setContentView has
        // inflated the layout.
        initializeTable_1();
        initializeTable_2();
        initializeTable_3();
        initializeGraph_1();
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Returns the detector's result; the gesture callbacks in this class return false, so this
		// reports the touch as not handled.
		return gestureDetector.onTouchEvent(me);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		//from right to left
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			// Right-to-left case, for example a down at x=600 and an up at x=350 (250 > 190) with
			// velocityX of -1000 (|v| > 800). The new page slides in from the right and showNext
			// moves forward.
			viewFlipper.setInAnimation(this, R.anim.slide_in_from_right);
			viewFlipper.setOutAnimation(this, R.anim.slider_out_to_left);
			viewFlipper.showNext();
		//from left to right
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			// Mirror case: the finger travels rightwards more than 190 pixels, faster than 800
			// pixels per second, and showPrevious moves back one page.
			viewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
			viewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
			viewFlipper.showPrevious();
		}
        // The result is false whether or not the page flipped; the flip has already happened
        // through the calls above.
        return false;
	}
	
	@Override
	  public boolean dispatchTouchEvent(MotionEvent ev) {
	    // The super call runs first so the normal view hierarchy, including the scroll views,
	    // still gets the event. Its return value is ignored.
	    super.dispatchTouchEvent(ev);
	    // Every event that reaches the window is also sent to the gesture detector, and the
	    // detector's answer becomes the dispatch result.
	    return onTouchEvent(ev);
	  }
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes the scroll view's event to the shared detector so a fling over a table can still
		// flip the page.
		onTouchEvent(event);
		// Returning false leaves the event unconsumed, so the scroll view goes on scrolling
		// normally.
		return false;
	}
	
	/**
	 * Turns zero and small negative values into non-negative ones, so a two-decimal format does
	 * not print "-0.00". Examples: -0.003 becomes 0.003 and prints "0.00"; -0.0f equals 0, so
	 * Math.abs gives 0.0. A value of -0.01 is below the limit and comes back unchanged.
	 */
	public static float makePositiveZero(float data) {
		// The lower limit of -0.005 is exclusive. Any value from -0.005 downward keeps its sign.
		if (data == 0 || (data < 0 && data > -0.005)) {
			return Math.abs(data);
		} else {
			return data;
		}
	}
	
	/**
	 * Row indexes assume the layout already has the header at index 0. Summary rows go to 1 to 3,
	 * the separator to 4, and walkway i to i + 5.
	 */
	private void initializeTable_1() {
		/**
		 * Walk-ways Table View
		 * 
		 * Adds the summary rows (AVG, MAX, MIN), a separator row
		 * and one row per walkway below the table header.
		 **/
		final String walkway[] = {"AVG", "MAX", "MIN"};

		TextView walkwayText, stepsText, speedText, stepLengthText, cadenceText;
		TableLayout table_1 = (TableLayout) findViewById(R.id.table_1);
		// One layout-params object is shared by every row built in this method.
		TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT);
        int i;
        // Index i selects the label and the matching entry of each AvgMaxMin array: 0 is AVG, 1 is
        // MAX, 2 is MIN.
        for(i=0; i<3; i++){
        	final TableRow row = new TableRow(this);
        	row.setLayoutParams(lp);
	        walkwayText = new TextView(this);
	        stepsText = new TextView(this);
	        speedText = new TextView(this);
	        stepLengthText = new TextView(this);
	        cadenceText = new TextView(this);
	       
    		walkwayText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
	   		walkwayText.setPadding(5, 5, 5, 5);
	   		walkwayText.setTypeface(null, Typeface.BOLD);
			walkwayText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		stepsText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
	   		stepsText.setPadding(5, 5, 5, 5);	
	   		stepsText.setTypeface(null, Typeface.BOLD);
	   		stepsText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		speedText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
	   		speedText.setPadding(5, 5, 5, 5);
	   		speedText.setTypeface(null, Typeface.BOLD);
	   		speedText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		stepLengthText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
	   		stepLengthText.setPadding(5, 5, 5, 5);
	   		stepLengthText.setTypeface(null, Typeface.BOLD);
	   		stepLengthText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		cadenceText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
	   		cadenceText.setPadding(5, 5, 5, 5);
	   		cadenceText.setTypeface(null, Typeface.BOLD);
	   		cadenceText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		walkwayText.setText(walkway[i]);
	   		// AVG steps can be fractional and show two decimals, while MAX and MIN show whole
	   		// numbers; for example, 12.5 prints "12.50" as AVG but "13" as MAX under %.0f
	   		// rounding.
	   		if (i != 0) {
	   			stepsText.setText(String.format("%.0f", ResultData.stepsAvgMaxMin[i]));
	   		} else {
	   			stepsText.setText(String.format("%.2f", ResultData.stepsAvgMaxMin[i]));
	   		}
	   		speedText.setText(String.format("%.2f",  ResultData.speedAvgMaxMin[i]));
	   		// A value of exactly -1 is shown as an empty cell rather than as a number.
	   		if (ResultData.stepLengthAvgMaxMin[i] != -1) {
                stepLengthText.setText(String.format("%.2f", ResultData.stepLengthAvgMaxMin[i]));
	   		} else {
                stepLengthText.setText("");
	   		}
	   		cadenceText.setText(String.format("%.2f", ResultData.cadenceAvgMaxMin[i]));
	   		
			row.addView(walkwayText);
			row.addView(stepsText);
			row.addView(speedText);
			row.addView(stepLengthText);
			row.addView(cadenceText);	        
	        // An index beyond the table's current child count would throw, so the rows must be
	        // added in this order.
	        table_1.addView(row, i + 1);
		}
        // Separator row of line-shape views, one for each of the five columns, placed after the
        // three summary rows.
        final TableRow row = new TableRow(this);
    	row.setLayoutParams(lp);
		View walkwayView = new View(this);
		View stepsView = new View(this);
		View speedView = new View(this);
		View stepLengthView = new View(this);
		View cadenceView = new View(this);
		walkwayView.setBackgroundResource(R.drawable.line_shape);
		stepsView.setBackgroundResource(R.drawable.line_shape);		
		speedView.setBackgroundResource(R.drawable.line_shape);
		stepLengthView.setBackgroundResource(R.drawable.line_shape);
		cadenceView.setBackgroundResource(R.drawable.line_shape);
		row.addView(walkwayView);			
		row.addView(stepsView);
		row.addView(speedView);
		row.addView(stepLengthView);
		row.addView(cadenceView);
		table_1.addView(row, 4);
        // One row per walkway. The per-walkway arrays must hold at least ResultData.count entries.
        for(i=0; i<ResultData.count; i++){
        	final TableRow row1 = new TableRow(this);
        	row1.setLayoutParams(lp);
	        walkwayText = new TextView(this);
	        stepsText = new TextView(this);
	        speedText = new TextView(this);
	        stepLengthText = new TextView(this);
	        cadenceText = new TextView(this);
	       
    		walkwayText.setBackgroundResource(R.drawable.cell_shape);
	   		walkwayText.setPadding(5, 5, 5, 5);	
			walkwayText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		stepsText.setBackgroundResource(R.drawable.cell_shape);
	   		stepsText.setPadding(5, 5, 5, 5);	
	   		stepsText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		speedText.setBackgroundResource(R.drawable.cell_shape);
	   		speedText.setPadding(5, 5, 5, 5);
	   		speedText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		stepLengthText.setBackgroundResource(R.drawable.cell_shape);
	   		stepLengthText.setPadding(5, 5, 5, 5);
	   		stepLengthText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		cadenceText.setBackgroundResource(R.drawable.cell_shape);
	   		cadenceText.setPadding(5, 5, 5, 5);
	   		cadenceText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		// Walkways are numbered from 1 for display, so array index 0 is shown as "1".
	   		walkwayText.setText(String.valueOf((i+1)));
	   		stepsText.setText(String.valueOf(ResultData.steps[i]));
	   		// The per-walkway values pass through makePositiveZero before formatting, but the
	   		// summary rows above do not.
	   		speedText.setText(String.format("%.2f",  makePositiveZero(ResultData.speed[i])));
	   		// As in the summary rows, -1 means the cell is left empty.
	   		if (ResultData.stepLength[i] != -1) {
                stepLengthText.setText(String.format("%.2f", makePositiveZero(ResultData.stepLength[i])));
	   		} else {
                stepLengthText.setText("");
	   		}
	   		cadenceText.setText(String.format("%.2f", makePositiveZero(ResultData.cadence[i])));
	   		
			row1.addView(walkwayText);
			row1.addView(stepsText);
			row1.addView(speedText);
			row1.addView(stepLengthText);
			row1.addView(cadenceText);
	        // The offset of 5 puts walkway rows after the header, the three summary rows and the
	        // separator.
	        table_1.addView(row1, i + 5);
		}
	}
	
	private void initializeTable_2() {
		// Same row layout as the first table, but shifted down one place: summary rows start at
		// index 2. The layout must therefore already hold at least two rows.
		final String walkway[] = {"AVG", "MAX", "MIN"};

		int i;
		TextView walkwayText, maxMLText, leftAvgText, rightAvgText, maxAPText, apAvgText;
		TableLayout table_2 = (TableLayout) findViewById(R.id.table_2);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT);
        // Summary values for the six columns come from the AvgMaxMin arrays and are shown without
        // makePositiveZero.
        for(i=0; i<3; i++){
        	final TableRow row = new TableRow(this);
        	row.setLayoutParams(lp);
	        walkwayText = new TextView(this);
	        maxMLText = new TextView(this);
	        leftAvgText = new TextView(this);
	        rightAvgText = new TextView(this);
	        maxAPText = new TextView(this);
	        apAvgText = new TextView(this);
	
			walkwayText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
			walkwayText.setPadding(5, 5, 5, 5);
			walkwayText.setTypeface(null, Typeface.BOLD);
			walkwayText.setGravity(Gravity.CENTER_HORIZONTAL);

			maxMLText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
			maxMLText.setPadding(5, 5, 5, 5);	
			maxMLText.setTypeface(null, Typeface.BOLD);
			maxMLText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			leftAvgText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
			leftAvgText.setPadding(5, 5, 5, 5);
			leftAvgText.setTypeface(null, Typeface.BOLD);
			leftAvgText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			rightAvgText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
			rightAvgText.setPadding(5, 5, 5, 5);	
			rightAvgText.setTypeface(null, Typeface.BOLD);
			rightAvgText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			maxAPText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
			maxAPText.setPadding(5, 5, 5, 5);
			maxAPText.setTypeface(null, Typeface.BOLD);
			maxAPText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			apAvgText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
			apAvgText.setPadding(5, 5, 5, 5);
			apAvgText.setTypeface(null, Typeface.BOLD);
			apAvgText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		walkwayText.setText(walkway[i]);
			maxMLText.setText(String.format("%.2f", ResultData.maxMLAvgMaxMin[i]));
			leftAvgText.setText(String.format("%.2f", ResultData.leftAvgAvgMaxMin[i]));
			rightAvgText.setText(String.format("%.2f", ResultData.rightAvgAvgMaxMin[i]));
			maxAPText.setText(String.format("%.2f", ResultData.maxAPAvgMaxMin[i]));
			apAvgText.setText(String.format("%.2f", ResultData.apAvgAvgMaxMin[i]));
			
			row.addView(walkwayText);
			row.addView(maxMLText);
			row.addView(leftAvgText);
			row.addView(rightAvgText);
			row.addView(maxAPText);
			row.addView(apAvgText);
	        
	        // Inserting at i + 2 keeps the first two existing rows above the AVG, MAX and MIN
	        // rows.
	        table_2.addView(row, i + 2);
		}
        // Separator of six line-shape views, one for each column, at index 5 after the summary
        // rows.
        final TableRow row = new TableRow(this);
    	row.setLayoutParams(lp);
		View walkwayView = new View(this);
		View maxMLView = new View(this);
		View leftAvgView = new View(this);
		View rightAvgView = new View(this);
		View maxAPView = new View(this);
		View apAvgAPView = new View(this);
		walkwayView.setBackgroundResource(R.drawable.line_shape);			
		maxMLView.setBackgroundResource(R.drawable.line_shape);
		leftAvgView.setBackgroundResource(R.drawable.line_shape);
		rightAvgView.setBackgroundResource(R.drawable.line_shape);
		maxAPView.setBackgroundResource(R.drawable.line_shape);
		apAvgAPView.setBackgroundResource(R.drawable.line_shape);

		row.addView(walkwayView);			
		row.addView(maxMLView);
		row.addView(leftAvgView);
		row.addView(rightAvgView);
		row.addView(maxAPView);
		row.addView(apAvgAPView);
		table_2.addView(row, 5);
        // Walkway rows start at index 6, after the two existing rows, three summary rows and the
        // separator.
        for(i=0; i<ResultData.count; i++){
        	final TableRow row1 = new TableRow(this);
        	row1.setLayoutParams(lp);
	        walkwayText = new TextView(this);
	        maxMLText = new TextView(this);
	        leftAvgText = new TextView(this);
	        rightAvgText = new TextView(this);
	        maxAPText = new TextView(this);
	        apAvgText = new TextView(this);
	
			walkwayText.setBackgroundResource(R.drawable.cell_shape);
			walkwayText.setPadding(5, 5, 5, 5);	
			walkwayText.setGravity(Gravity.CENTER_HORIZONTAL);

			maxMLText.setBackgroundResource(R.drawable.cell_shape);
			maxMLText.setPadding(5, 5, 5, 5);
			maxMLText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			leftAvgText.setBackgroundResource(R.drawable.cell_shape);
			leftAvgText.setPadding(5, 5, 5, 5);
			leftAvgText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			rightAvgText.setBackgroundResource(R.drawable.cell_shape);
			rightAvgText.setPadding(5, 5, 5, 5);	
			rightAvgText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			maxAPText.setBackgroundResource(R.drawable.cell_shape);
			maxAPText.setPadding(5, 5, 5, 5);
			maxAPText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			apAvgText.setBackgroundResource(R.drawable.cell_shape);
			apAvgText.setPadding(5, 5, 5, 5);
			apAvgText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		walkwayText.setText(String.valueOf((i+1)));
	   		// A walkway with 2 steps or fewer keeps its five data cells empty. The cells are still
	   		// added below so the columns stay aligned.
	   		if (ResultData.steps[i] > 2){
				maxMLText.setText(String.format("%.2f", makePositiveZero(ResultData.maxML[i])));

				// With a non-negative SD the text joins average and SD with "+". For example,
				// average 1.234 and SD 0.456 give "1.23+0.46".
				if (makePositiveZero(ResultData.leftSd[i]) >= 0) {
					leftAvgText.setText(String.format("%.2f", makePositiveZero(ResultData.leftAvg[i])) + "+" + String.format("%.2f", makePositiveZero(ResultData.leftSd[i])));
				} else {
					// With a negative SD no "+" is inserted, so the SD's own minus sign separates
					// the two numbers, for example "1.23-0.30".
					leftAvgText.setText(String.format("%.2f", makePositiveZero(ResultData.leftAvg[i])) + String.format("%.2f", makePositiveZero(ResultData.leftSd[i])));
				}

				if (makePositiveZero(ResultData.rightSd[i]) >= 0) {
					rightAvgText.setText(String.format("%.2f", makePositiveZero(ResultData.rightAvg[i])) + "+" + String.format("%.2f", makePositiveZero(ResultData.rightSd[i])));
				} else {
					rightAvgText.setText(String.format("%.2f", makePositiveZero(ResultData.rightAvg[i])) + String.format("%.2f", makePositiveZero(ResultData.rightSd[i])));
				}

				maxAPText.setText(String.format("%.2f", makePositiveZero(ResultData.maxAP[i])));

				if (makePositiveZero(ResultData.apSd[i]) >= 0) {
					apAvgText.setText(String.format("%.2f", makePositiveZero(ResultData.apAvg[i])) + "+" + String.format("%.2f", makePositiveZero(ResultData.apSd[i])));
				} else {
					apAvgText.setText(String.format("%.2f", makePositiveZero(ResultData.apAvg[i])) + String.format("%.2f", makePositiveZero(ResultData.apSd[i])));
				}
			}

			row1.addView(walkwayText);
			row1.addView(maxMLText);
			row1.addView(leftAvgText);
			row1.addView(rightAvgText);
			row1.addView(maxAPText);
			row1.addView(apAvgText);
	        // The walkway number cell is always filled, even when the data cells are left empty.
	        table_2.addView(row1, i + 6);
		}
	}

	/**
	 * Same structure as the second table: summary rows at index 2 to 4, separator at 5, walkway
	 * rows from 6. It has four data columns.
	 */
	private void initializeTable_3() {
		final String walkway[] = {"AVG", "MAX", "MIN"};

		int i;
		TextView walkwayText, avgTiltText, avgRotationText, avgObliquityText, avgAsymmetryText;
		TableLayout table_3 = (TableLayout) findViewById(R.id.table_3);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT);
        for(i=0; i<3; i++){
        	final TableRow row = new TableRow(this);
        	row.setLayoutParams(lp);
	        walkwayText = new TextView(this);
	        avgTiltText = new TextView(this);
	        avgRotationText = new TextView(this);
	        avgObliquityText = new TextView(this);
	        avgAsymmetryText = new TextView(this);
	
			walkwayText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
			walkwayText.setPadding(5, 5, 5, 5);
			walkwayText.setTypeface(null, Typeface.BOLD);
			walkwayText.setGravity(Gravity.CENTER_HORIZONTAL);

			avgTiltText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
			avgTiltText.setPadding(5, 5, 5, 5);
			avgTiltText.setTypeface(null, Typeface.BOLD);
			avgTiltText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			avgRotationText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
			avgRotationText.setPadding(5, 5, 5, 5);
			avgRotationText.setTypeface(null, Typeface.BOLD);
			avgRotationText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			avgObliquityText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
			avgObliquityText.setPadding(5, 5, 5, 5);	
			avgObliquityText.setTypeface(null, Typeface.BOLD);
			avgObliquityText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			avgAsymmetryText.setBackgroundResource(R.drawable.cell_shape_avgmaxmin);
			avgAsymmetryText.setPadding(5, 5, 5, 5);	
			avgAsymmetryText.setTypeface(null, Typeface.BOLD);
			avgAsymmetryText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		walkwayText.setText(walkway[i]);
			avgTiltText.setText(String.format("%.2f", ResultData.avgTiltAvgMaxMin[i]));
			avgRotationText.setText(String.format("%.2f", ResultData.avgRotationAvgMaxMin[i]));
			avgObliquityText.setText(String.format("%.2f", ResultData.avgObliquityAvgMaxMin[i]));
			avgAsymmetryText.setText(String.format("%.2f", ResultData.avgAsymmetryAvgMaxMin[i]));
			
			row.addView(walkwayText);
			row.addView(avgTiltText);
			row.addView(avgRotationText);
			row.addView(avgObliquityText);	
			row.addView(avgAsymmetryText);	        
	        // As in the second table, the two rows already in the layout stay above the summary
	        // rows.
	        table_3.addView(row, i + 2);
		}
        final TableRow row = new TableRow(this);
    	row.setLayoutParams(lp);
		View walkwayView = new View(this);
		View avgTiltView = new View(this);
		View avgRotationView = new View(this);
		View avgObliquityView = new View(this);
		View avgAsymmetryView = new View(this);
		walkwayView.setBackgroundResource(R.drawable.line_shape);			
		avgTiltView.setBackgroundResource(R.drawable.line_shape);
		avgRotationView.setBackgroundResource(R.drawable.line_shape);
		avgObliquityView.setBackgroundResource(R.drawable.line_shape);
		avgAsymmetryView.setBackgroundResource(R.drawable.line_shape);
		
		row.addView(walkwayView);			
		row.addView(avgTiltView);
		row.addView(avgRotationView);
		row.addView(avgObliquityView);
		row.addView(avgAsymmetryView);		
		// Separator row with one line-shape view for each of the five columns.
		table_3.addView(row, 5);
        for(i=0; i<ResultData.count; i++){
        	final TableRow row1 = new TableRow(this);
        	row1.setLayoutParams(lp);
	        walkwayText = new TextView(this);
	        avgTiltText = new TextView(this);
	        avgRotationText = new TextView(this);
	        avgObliquityText = new TextView(this);
	        avgAsymmetryText = new TextView(this);
	
			walkwayText.setBackgroundResource(R.drawable.cell_shape);
			walkwayText.setPadding(5, 5, 5, 5);	
			walkwayText.setGravity(Gravity.CENTER_HORIZONTAL);

			avgTiltText.setBackgroundResource(R.drawable.cell_shape);
			avgTiltText.setPadding(5, 5, 5, 5);
			avgTiltText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			avgRotationText.setBackgroundResource(R.drawable.cell_shape);
			avgRotationText.setPadding(5, 5, 5, 5);
			avgRotationText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			avgObliquityText.setBackgroundResource(R.drawable.cell_shape);
			avgObliquityText.setPadding(5, 5, 5, 5);	
			avgObliquityText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			avgAsymmetryText.setBackgroundResource(R.drawable.cell_shape);
			avgAsymmetryText.setPadding(5, 5, 5, 5);	
			avgAsymmetryText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		walkwayText.setText(String.valueOf((i+1)));
	   		// Only walkways with more than 2 steps get values; for the others just the walkway
	   		// number is shown.
	   		if(ResultData.steps[i] > 2){
	   			// Unlike the other columns, the tilt column tests the raw sdTilt without
	   			// makePositiveZero, so a tiny negative SD takes the else branch.
	   			if (ResultData.sdTilt[i] >= 0) {
					avgTiltText.setText(String.format("%.2f", makePositiveZero(ResultData.avgTilt[i])) + "+" + String.format("%.2f", makePositiveZero(ResultData.sdTilt[i])));  				
	   			} else {
	   				// In this branch the raw negative SD is appended, so its minus sign separates
	   				// it from the average, for example "2.10-0.40".
	   				avgTiltText.setText(String.format("%.2f", makePositiveZero(ResultData.avgTilt[i])) + String.format("%.2f",  ResultData.sdTilt[i]));
	   			}

	   			// The rotation and obliquity columns follow the same "average+SD" pattern as the
	   			// second table, with both values passed through makePositiveZero first.
	   			if (makePositiveZero(ResultData.sdRotation[i]) >= 0) {
					avgRotationText.setText(String.format("%.2f", makePositiveZero(ResultData.avgRotation[i])) + "+" + String.format("%.2f", makePositiveZero(ResultData.sdRotation[i])));  				
	   			} else {
	   				avgRotationText.setText(String.format("%.2f", makePositiveZero(ResultData.avgRotation[i])) + String.format("%.2f", makePositiveZero(ResultData.sdRotation[i])));
	   			}

				if (makePositiveZero(ResultData.sdObliquity[i]) >= 0) {
					avgObliquityText.setText(String.format("%.2f", makePositiveZero(ResultData.avgObliquity[i])) + "+" + String.format("%.2f", makePositiveZero(ResultData.sdObliquity[i])));  				
	   			} else {
	   				avgObliquityText.setText(String.format("%.2f", makePositiveZero(ResultData.avgObliquity[i])) + String.format("%.2f", makePositiveZero(ResultData.sdObliquity[i])));
	   			}

				// Asymmetry shows the average alone, with no SD part.
				avgAsymmetryText.setText(String.format("%.2f",  makePositiveZero(ResultData.avgAsymmetry[i])));
	   		}
			row1.addView(walkwayText);
			row1.addView(avgTiltText);
			row1.addView(avgRotationText);
			row1.addView(avgObliquityText);	
			row1.addView(avgAsymmetryText);
	        table_3.addView(row1, i + 6);
		}
	}
	
	 /**
	  * Builds the cadence-over-time line graph and adds it to the graph_1 container; when
	  * cadenceCount is 0 or less, nothing is added.
	  */
	 private void initializeGraph_1(){
	        /** CADENCE GRAPH **/
	        if(ResultData.cadenceCount>0){
	        	// The array holds cadenceCount - 1 points, so the last sample is left out. With
	        	// cadenceCount 5 the graph plots indexes 0 to 3, and with cadenceCount 1 the
	        	// series is empty.
	        	GraphViewData[] gData = new GraphViewData[ResultData.cadenceCount-1];

	            int i;
	            // values are rounded to one decimal; Locale.US keeps the text parseable
	            for(i=0; i<ResultData.cadenceCount-1; i++){
					gData[i] = new GraphViewData(Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.timeCadenceX[i])), Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.timeCadenceY[i])));
		        }	        
			    // The empty string is the graph title.
			    GraphView graphView = new LineGraphView(this, "");
				graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
					@Override
					public String formatLabel(double value, boolean isValueX) {
					  // Both axis labels show one decimal. Here String.format uses the default
					  // locale, because the text is only displayed and never parsed.
					  return String.format("%.1f", value);

					}

				});
			    // The cadence series is added first, and the walkway markers are drawn on top of
			    // it.
			    graphView.addSeries(new GraphViewSeries(gData));
			    // vertical marker at the end of each walkway
			    for (i=0; i<ResultData.count-1; i++){
		            // Two points at the same x, the end time of walkway i, form a vertical segment
		            // between the two maxMinCadence values. With count walkways there are count -
		            // 1 markers, so none is drawn after the last walkway.
		            GraphViewData[] gD = {	                	
		                    new GraphViewData(Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.walkwayEndTime[i])), Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.maxMinCadence[1]))),
		                    new GraphViewData(Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.walkwayEndTime[i])), Float.parseFloat(String.format(Locale.US, "%.1f", ResultData.maxMinCadence[0])))
		            };
		            // Each marker is drawn as a red line of thickness 3, so it stands out from the
		            // cadence line.
		            GraphViewSeries graphViewSeries = new GraphViewSeries("", new GraphViewSeries.GraphViewSeriesStyle(Color.RED, 3), gD);
		            graphView.addSeries(graphViewSeries);
			    }
			    // Scrolling and pinch scaling let the user move along a long time axis.
			    graphView.setScrollable(true);
				graphView.setScalable(true);
			    // Fixed label counts: 10 along the time axis and 9 along the cadence axis.
			    graphView.getGraphViewStyle().setNumHorizontalLabels(10);
			    graphView.getGraphViewStyle().setNumVerticalLabels(9);
			    graphView.getGraphViewStyle().setGridColor(Color.LTGRAY);
				// The graph is added as a child of the graph_1 container in the inflated layout.
				LinearLayout layout = (LinearLayout) findViewById(R.id.graph_1);
				layout.addView(graphView);
	        }
	     }
}
