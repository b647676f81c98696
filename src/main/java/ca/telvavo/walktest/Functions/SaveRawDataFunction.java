/*
 * Writes the sensor samples of one walk test to a CSV file on external storage, but only when
 * raw-data logging is enabled in the shared CommonData singleton. saveRawData receives a sample
 * count and parallel arrays where index i of every array is one sample, asks createRawDataFile for
 * a timestamped path, then writes a walkway-length line, a column header line and one row per
 * sample. The Activity is used only to show error toasts and can be replaced through
 * updateActivity.
 */
package ca.telvavo.walktest.Functions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import ca.telvavo.walktest.Data.CommonData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveRawDataFunction {
    /**
     * Context for the error toasts only; updateActivity replaces it.
     */
    private Activity mActivity;
    /**
     * Shared settings singleton, read for the logging flag and the user-entered file name.
     */
    private CommonData data;

    public SaveRawDataFunction(Activity activity) {
        mActivity = activity;
        data = CommonData.getInstance();
    }

    /**
     * count is the number of valid samples, so only indices 0 to count-1 are read and every array
     * must hold at least count elements; nothing is written when logging is off or count is 0.
     */
    @SuppressLint("SimpleDateFormat")
    public void saveRawData(float walkwayLength, int count, float[] systemTime,
                            float[] accelerometerX, float[] accelerometerY, float[] accelerometerZ,
                            float[] azimuthArray, float[] pitchArray, float[] rollArray,
                            float[] xgyro, float[] ygyro, float[] zgyro,
                            float[] xlinaccel, float[] ylinaccel, float[] zlinaccel) {
        // check if raw data logging is enabled
        if(data.getLogRawData() && (count != 0)) {
            // create new file
            File raw_data_file = null;
            try {
                // Only a path is built here; the file itself is created or truncated when
                // FileOutputStream opens it below.
                raw_data_file = createRawDataFile();
            } catch (IOException e){
                // After this toast the method still goes on to the write step.
                Toast.makeText(mActivity, "Error occurred while creating file", Toast.LENGTH_SHORT).show();
            }
            // write raw data to new file
            // The stream is closed, and the buffered rows flushed, also when a write fails.
            try (FileOutputStream fos = new FileOutputStream(raw_data_file);
                 BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos))) {

                // header 1 indicating the walkway length
                String line = "Walkway Length (m)= " + Float.toString(walkwayLength);
                // The first line is not a CSV row; a walkwayLength of 30.0 gives "Walkway Length
                // (m)= 30.0".
                bw.write(line);
                bw.newLine();

                // header 2. Column Headers
                String header = "System Time (ms), ";
                // The 13 header columns must keep the order in which each row is written below:
                // time, accelerometer XYZ, azimuth/pitch/roll, gyroscope XYZ, linear acceleration
                // XYZ.
                header += "Raw Accelerometer X (m/s2), Raw Accelerometer Y (m/s2), Raw Accelerometer Z (m/s2), ";
                header += "Azimuth (deg), Pitch (deg), Roll (deg), ";
                header += "Gyroscope X (rad/s), Gyroscope Y (rad/s), Gyroscope Z (rad/s), ";
                header += "Linear Acceleration X (m/s2), Linear Acceleration Y (m/s2), Linear Acceleration Z (m/s2)";
                bw.write(header);
                bw.newLine();

                // saving data
                for(int i = 0; i < count; i++) {
                    // system time
                    bw.write(String.valueOf((int)(systemTime[i]*1000)+ ", "));

                    // accelerometer
                    bw.write(String.valueOf(accelerometerX[i]) + ", " + String.valueOf(accelerometerY[i]) +
                            ", " + String.valueOf(accelerometerZ[i]) + ", ");

                    // azimuth, pitch, roll
                    bw.write(String.valueOf(azimuthArray[i]) + ", " + String.valueOf(pitchArray[i]) +
                            ", " + String.valueOf(rollArray[i]) + ", ");

                    // gyro
                    bw.write(String.valueOf(xgyro[i]) + ", " + String.valueOf(ygyro[i]) + ", " +
                            String.valueOf(zgyro[i]) + ", ");

                    // linear accel
                    bw.write(String.valueOf(xlinaccel[i]) + ", " + String.valueOf(ylinaccel[i]) + ", " +
                            String.valueOf(zlinaccel[i]));

                    // Each row starts with systemTime, which is held in seconds and written as
                    // whole milliseconds; the int cast truncates, so 1.25 s is written as 1250.
                    bw.newLine();
                }
            } catch (IOException e){
                // The try-with-resources has already closed the writer and stream when this toast
                // shows.
                Toast.makeText(mActivity, "Error occurred while writing file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The name is the user-entered name or "RAW_DATA", then "_", the yyMMdd_HHmmss stamp and
     * ".csv"; a name "trial" gives "trial_" plus the stamp. Two saves within the same second share
     * a path, and the later one overwrites the earlier.
     */
    @SuppressLint("SimpleDateFormat")
    private File createRawDataFile() throws IOException {
        // Get current time stamp
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date());
        String fileName;

        // check if user has entered a file name to save data
        if(data.getRawDataFileName().isEmpty()) {
            // default file name: RAW_DATA_time.csv
            fileName = "RAW_DATA_" + timeStamp;
        } else {
            // user entered file name: [user_entered_file_name_]time.csv
            fileName = data.getRawDataFileName() + "_" + timeStamp;
        }

        // create new directory path
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/WALKTEST/RAWDATA");
        // mkdirs also creates the WALKTEST parent when it is missing.
        if(!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // create file
        File file = new File(storageDir + "/" + fileName + ".csv");

        // No file exists on disk yet; only the directory may have been created.
        return file;
    }

    public void updateActivity(Activity activity) {
        mActivity = activity;
    }
}
