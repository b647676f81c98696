/*
 * Parses two text file formats into shared static storage. loadRawDataFunction reads a walkway
 * length line, skips a second line, then takes one comma-separated sensor sample per line into
 * thirteen parallel arrays exposed by the getters. loadResultDataFunction scans a saved result
 * file for its Cadence, Total Distance and walkway table sections and writes straight into
 * ResultData. A load must come before the getters or ResultData.initialize() are used, and missing
 * markers or bad numbers surface as exceptions that MainFunctionTask turns into "Error".
 */
package ca.telvavo.walktest.Functions;

import ca.telvavo.walktest.Data.ResultData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class is used to read data from file and pass the data to prepare for calculation
 */
public class LoadDataFunction {
    /**
     * Capacity per raw array; a file with more than 20000 sample lines throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int DATA_SIZE = 20000;
    /**
     * Samples read by the last loadRawDataFunction call that finished.
     */
    private static int rawCount;

    // rawdata
    private static float[] systemTime = new float [DATA_SIZE];
    private static float[] accelerometerX = new float [DATA_SIZE];
    private static float[] accelerometerY = new float [DATA_SIZE];
    private static float[] accelerometerZ = new float [DATA_SIZE];
    private static float[] azimuthArray = new float[DATA_SIZE];
    private static float[] pitchArray = new float[DATA_SIZE];
    private static float[] rollArray = new float[DATA_SIZE];
    private static float[] xgyro = new float [DATA_SIZE];
    private static float[] ygyro = new float [DATA_SIZE];
    private static float[] zgyro = new float [DATA_SIZE];
    private static float[] xlinaccel = new float [DATA_SIZE];
    private static float[] ylinaccel = new float [DATA_SIZE];
    private static float[] zlinaccel = new float [DATA_SIZE];

    /**
     * Walkway length parsed from a raw file's first line.
     */
    public static float walkwayLength;
    /**
     * Unrounded total distance from the last result file; ResultData.totalDistance holds the
     * rounded value.
     */
    public static float distance;

    // read data from raw data file
    public static void loadRawDataFunction(String path) throws IOException{
        // Both readers are closed by try-with-resources, also when parsing throws.
        try (FileReader fr = new FileReader(path); BufferedReader br = new BufferedReader(fr)) {
            String[] s;
            String line;
            int count = 0;
            // The first line must hold a '=' with the walkway length after it, so a line ending
            // "=10" gives 10.0; an empty file makes readLine return null and throws
            // NullPointerException.
            s = br.readLine().split("=");
            walkwayLength = Float.parseFloat(s[1]);
            // Skips the second line, which is not parsed as data.
            br.readLine();
            while ((line = br.readLine()) != null) {
                s = line.split(",");
                // Column 0 is divided by 1000, so 1500 becomes 1.5; columns 1 to 12 map in order
                // to the arrays below.
                systemTime[count] = (float) (Float.parseFloat(s[0]) / 1000.);
                accelerometerX[count] = Float.parseFloat(s[1]);
                accelerometerY[count] = Float.parseFloat(s[2]);
                accelerometerZ[count] = Float.parseFloat(s[3]);
                azimuthArray[count] = Float.parseFloat(s[4]);
                pitchArray[count] = Float.parseFloat(s[5]);
                rollArray[count] = Float.parseFloat(s[6]);
                xgyro[count] = Float.parseFloat(s[7]);
                ygyro[count] = Float.parseFloat(s[8]);
                zgyro[count] = Float.parseFloat(s[9]);
                xlinaccel[count] = Float.parseFloat(s[10]);
                ylinaccel[count] = Float.parseFloat(s[11]);
                zlinaccel[count] = Float.parseFloat(s[12]);
                count++;
            }
            // Set only after every line parsed, so a failure keeps the previous count while the
            // arrays may already hold some new samples.
            rawCount = count;
        }
    }

    /**
     * Reads a result file section by section; each marker search calls readLine until it matches,
     * so a missing marker reaches the end of file and throws NullPointerException.
     */
    public static void loadResultDataFunction(String path) throws IOException{
        try (FileReader fr = new FileReader(path); BufferedReader br = new BufferedReader(fr)) {
            String[] data;
            String line;
            int i, count = 0;
            while(true) {
                if (br.readLine().equals("Cadence"))
                    break;
            }
            // First line after the marker holds cadence Y values, which also set cadenceCount.
            data = br.readLine().split(",");
            // An empty line splits to one empty string, which is no value.
            ResultData.cadenceCount = data[0].equals("") ? 0 : data.length;
            if (!data[0].equals(""))
                for (i = 0; i < data.length; i++) {
                    ResultData.timeCadenceY[i] = Float.parseFloat(data[i]);
                }
            // Second line holds cadence X values; their number is not compared with cadenceCount.
            data = br.readLine().split(",");
            if (!data[0].equals(""))
                for (i = 0; i < data.length; i++) {
                    ResultData.timeCadenceX[i] = Float.parseFloat(data[i]);
                }
            // Third line holds the end time of each walkway.
            data = br.readLine().split(",");
            if (!data[0].equals(""))
                for (i = 0; i < data.length; i++) {
                    ResultData.walkwayEndTime[i] = Float.parseFloat(data[i]);
                }

            // Only the text before the first comma of the matched line is parsed, in
            // findTotalDistance.
            while (true) {
                line = br.readLine();
                if (line.contains("Total Distance (m) = ")) {
                    // for Total Distance
                    findTotalDistance(line);
                    break;
                }
            }

            // Skips to the table header; every later line is read as one walkway row.
            while(true) {
                if (br.readLine().contains("Walkway length (m)"))
                    break;
            }
            // store the data in result table
            while ((line = br.readLine()) != null) {
                data = line.split(",");
                // Column 0 is not read; columns 5 to 12 are in file order maxAP, maxML, leftAvg,
                // rightAvg, leftSd, rightSd, apAvg, apSd.
                ResultData.steps[count] = Integer.parseInt(data[1]);
                ResultData.speed[count] = Float.parseFloat(data[2]);
                ResultData.stepLength[count] = Float.parseFloat(data[3]);
                ResultData.cadence[count] = Float.parseFloat(data[4]);
                ResultData.maxML[count] = Float.parseFloat(data[6]);
                ResultData.leftAvg[count] = Float.parseFloat(data[7]);
                ResultData.leftSd[count] = Float.parseFloat(data[9]);
                ResultData.rightAvg[count] = Float.parseFloat(data[8]);
                ResultData.rightSd[count] = Float.parseFloat(data[10]);
                ResultData.maxAP[count] = Float.parseFloat(data[5]);
                ResultData.apAvg[count] = Float.parseFloat(data[11]);
                ResultData.apSd[count] = Float.parseFloat(data[12]);
                ResultData.avgTilt[count] = Float.parseFloat(data[13]);
                ResultData.sdTilt[count] = Float.parseFloat(data[14]);
                ResultData.avgRotation[count] = Float.parseFloat(data[15]);
                ResultData.sdRotation[count] = Float.parseFloat(data[16]);
                ResultData.avgObliquity[count] = Float.parseFloat(data[17]);
                ResultData.sdObliquity[count] = Float.parseFloat(data[18]);
                ResultData.avgAsymmetry[count] = Float.parseFloat(data[19]);
                count++;
            }
            // Replaces the count that the ResultData summaries use, so initialize() must follow
            // this call.
            ResultData.count = count;
        }
    }

    /**
     * Rounds half up by adding 0.5 and truncating: 12.6 becomes 13 and 12.4 becomes 12; truncation
     * goes toward zero, so -2.3 becomes -1.
     */
    private static void findTotalDistance(String line){
        String[] data = line.split(",");
        String totalDisString = data[0].replace("Total Distance (m) = ", "");
        distance = Float.parseFloat(totalDisString);
        ResultData.totalDistance = (distance != 0)?(int)(distance + 0.5):0;
    }

    // Get functions
    public static int getRawCount() {
        return rawCount;
    }

    public static float getWalkwayLength() {
        return walkwayLength;
    }

    /**
     * The getters return the static arrays themselves, so callers read and can change the loaded
     * samples; entries at or past getRawCount() are leftover or zero.
     */
    public static float[] getSystemTime() {
        return systemTime;
    }

    public static float[] getAccelerometerX() {
        return accelerometerX;
    }

    public static float[] getAccelerometerY() {
        return accelerometerY;
    }

    public static float[] getAccelerometerZ() {
        return accelerometerZ;
    }

    public static float[] getAzimuthArray() {
        return azimuthArray;
    }

    public static float[] getPitchArray() {
        return pitchArray;
    }

    public static float[] getRollArray() {
        return rollArray;
    }

    public static float[] getXgyro() {
        return xgyro;
    }

    public static float[] getYgyro() {
        return ygyro;
    }

    public static float[] getZgyro() {
        return zgyro;
    }

    public static float[] getXlinaccel() {
        return xlinaccel;
    }

    public static float[] getYlinaccel() {
        return ylinaccel;
    }

    public static float[] getZlinaccel() {
        return zlinaccel;
    }
}
