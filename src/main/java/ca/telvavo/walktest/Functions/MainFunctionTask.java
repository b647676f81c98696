package ca.telvavo.walktest.Functions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import ca.telvavo.walktest.Activities.ResultActivity;
import ca.telvavo.walktest.Data.ResultData;
import ca.telvavo.walktest.R;

import java.io.IOException;

/**
 * This class is used when running analysis in background (after each walking experiment)
 */
public class MainFunctionTask extends AsyncTask{
    private Activity mActivity;
    private ProgressDialog dialog;
    private StepsWalkFunction stepsWalkFunction;
    private SaveRawDataFunction saveRawDataFunction;
    private TextView indicator;
    private TextView fileName_TextView;
    private boolean loaded;
    private int distance;

    public MainFunctionTask(Activity activity){
        mActivity = activity;
        saveRawDataFunction = new SaveRawDataFunction(activity);
        stepsWalkFunction = new StepsWalkFunction();
        indicator = (TextView)activity.findViewById(R.id.indicator);
        fileName_TextView = (TextView)activity.findViewById(R.id.fileName);
        loaded = false;
        distance = 0;
    }

    @Override
    protected void onPreExecute() {
        dialog = ProgressDialog.show(mActivity, "", "Processing...", true);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        String file = null;
        if (objects[0] != null) {
            if (objects[0] instanceof Integer) {
                file = walkTestFunction((int) objects[0], (String[]) objects[1],
                        (float[]) objects[2], (float[]) objects[3], (float[]) objects[4],
                        (float[]) objects[5], (float[]) objects[6], (float[]) objects[7],
                        (float[]) objects[8], (float[]) objects[9], (float[]) objects[10],
                        (float[]) objects[11], (float[]) objects[12], (float[]) objects[13],
                        (float[]) objects[14], (float) objects[15]);
            } else if (objects[0] instanceof String) {
                // Marks that a file was loaded so the result screen opens after processing.
                loaded = true;
                file = readDataFunction((String) objects[0]);
            }
        }
        return file;
    }

    // in the end of the execution, dismiss progress dialog and set fileName
    // and distance info
    @Override
    protected void onPostExecute(Object object) {
        // Only the "Error" string and null fall back to the reset display; any other path is shown
        // as the file name.
        dialog.dismiss();
        if (object != null && object instanceof String && !object.equals("Error")){
            fileName_TextView.setText("Walk File Path: " + object);
            indicator.setTextSize(TypedValue.COMPLEX_UNIT_MM, 20);
            indicator.setText(String.valueOf(distance) + " m");
        }
        else if (object != null && object instanceof String && object.equals("Error")){
            // give a warning that an error occurred
            Toast.makeText(mActivity, "Error Occurred!", Toast.LENGTH_LONG).show();
            indicator.setTextSize(TypedValue.COMPLEX_UNIT_MM, 40);
            indicator.setText("00:00");
        }
        else {
            indicator.setTextSize(TypedValue.COMPLEX_UNIT_MM, 40);
            indicator.setText("00:00");
        }
        // The result screen opens only in load mode, and not when loading failed with "Error".
        if (loaded && !"Error".equals(object)) {
            Intent intent = new Intent(mActivity, ResultActivity.class);
            mActivity.startActivity(intent);
        }
    }

    //when running walktest data
    private String walkTestFunction(int raw_count, String [] systemTimeS, float[] systemTime,
                               float[] accelerometerX, float[] accelerometerY,
                               float[] accelerometerZ, float[] azimuthArray,
                               float[] pitchArray, float[] rollArray, float[] xgyro,
                               float[] ygyro, float[] zgyro, float[] xlinaccel,
                               float[] ylinaccel, float[] zlinaccel, float value) {
        String file = null;

        // save raw data to file
        saveRawDataFunction.saveRawData(value, raw_count, systemTime, accelerometerX, accelerometerY,
                accelerometerZ, azimuthArray, pitchArray, rollArray, xgyro, ygyro, zgyro,
                xlinaccel, ylinaccel, zlinaccel);

        // The analysis steps share state inside stepsWalkFunction and must run in this order, each
        // using what the earlier ones produced.
        if (raw_count > 1) {
            // filter the acceleration data
            stepsWalkFunction.filterData(raw_count, xlinaccel, ylinaccel, zlinaccel);
            // To identify 180 deg turns, change MLacc opposite signed if at turnaround points around 180 deg
            stepsWalkFunction.dataPrep(raw_count, azimuthArray, pitchArray, rollArray, xgyro, ygyro, zgyro);
            // get turning points based on angular velocity Y
            stepsWalkFunction.identifyTurnWalkway(raw_count);
            // calc steps and segment walkway
            stepsWalkFunction.calcSteps(raw_count, systemTime, zlinaccel, value); // Determines the steps in each walkway segment and finds all strides
            // determine left and right steps
            stepsWalkFunction.leftRightSteps(xlinaccel, systemTime); // Return the index and MLacc values of left and right steps
            // calc stride params
            stepsWalkFunction.calcStrideParams(systemTime, xlinaccel, ylinaccel, zlinaccel); // Calculates the stride duration and MLacc range for left and right
            // stride and step timing
            stepsWalkFunction.strideStepTiming();
            // calculate statistics
            stepsWalkFunction.calcStats(xlinaccel, zlinaccel);
            // calc distance and save files
            stepsWalkFunction.calcDistance(raw_count, systemTime, value);

            file = stepsWalkFunction.saveFunctionData();

        }
        // Runs even when analysis was skipped, so summaries come from whatever ResultData already
        // holds.
        ResultData.initialize();
        distance = stepsWalkFunction.getTotalDistance();
        // Negative totals are shown as 0 m.
        if (distance < 0)
            distance = 0;

        return file;
    }

    //when reading data from files
    private String readDataFunction(String path){
        String file = path;
        // Paths with a /RAWDATA/ folder are reanalysed from raw samples; any other path is read as
        // a saved result file and is not recomputed.
        if (file.contains("/RAWDATA/")){
            try {
                LoadDataFunction.loadRawDataFunction(file);
            } catch (IOException | RuntimeException e) {
                // Returning "Error" makes onPostExecute show the warning toast.
                return "Error";
            }
            if (LoadDataFunction.getRawCount() > 1) {
                // filter the acceleration data
                stepsWalkFunction.filterData(LoadDataFunction.getRawCount(), LoadDataFunction.getXlinaccel(),
                        LoadDataFunction.getYlinaccel(), LoadDataFunction.getZlinaccel());
                // To identify 180 deg turns, change MLacc opposite signed if at turnaround points around 180 deg
                stepsWalkFunction.dataPrep(LoadDataFunction.getRawCount(), LoadDataFunction.getAzimuthArray(),
                        LoadDataFunction.getPitchArray(), LoadDataFunction.getRollArray(),
                        LoadDataFunction.getXgyro(), LoadDataFunction.getYgyro(),
                        LoadDataFunction.getZgyro());
                // To identify turnarounds from unfiltered data only.
                stepsWalkFunction.identifyTurnWalkway(LoadDataFunction.getRawCount());
                // calc steps and segment walkway
                stepsWalkFunction.calcSteps(LoadDataFunction.getRawCount(), LoadDataFunction.getSystemTime(),
                        LoadDataFunction.getZlinaccel(), LoadDataFunction.getWalkwayLength()); // Determines the steps in each walkway segment and finds all strides
                // determine left and right steps
                stepsWalkFunction.leftRightSteps(LoadDataFunction.getXlinaccel(),
                        LoadDataFunction.getSystemTime()); // Return the index and MLacc values of left and right steps
                // calc stride params
                stepsWalkFunction.calcStrideParams(LoadDataFunction.getSystemTime(),
                        LoadDataFunction.getXlinaccel(), LoadDataFunction.getYlinaccel(),
                        LoadDataFunction.getZlinaccel()); // Calculates the stride duration and MLacc range for left and right
                // stride and step timing
                stepsWalkFunction.strideStepTiming();
                // calculate statistics
                stepsWalkFunction.calcStats(LoadDataFunction.getXlinaccel(),
                        LoadDataFunction.getZlinaccel());
                // calc distance
                stepsWalkFunction.calcDistance(LoadDataFunction.getRawCount(), LoadDataFunction.getSystemTime(),
                        LoadDataFunction.getWalkwayLength());

            }
            ResultData.initialize();
            distance = stepsWalkFunction.getTotalDistance();
            if (distance < 0)
                distance = 0;
        }
        else {
            try {
                LoadDataFunction.loadResultDataFunction(file);
            } catch (IOException | RuntimeException e) {
                return "Error";
            }
            ResultData.initialize();
            // For saved results the distance comes from the value parsed out of the file, not from
            // stepsWalkFunction.
            distance = ResultData.totalDistance;
            if (distance < 0)
                distance = 0;
        }

        return file;
    }
}
