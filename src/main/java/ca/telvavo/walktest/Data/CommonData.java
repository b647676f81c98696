package ca.telvavo.walktest.Data;

/**
 * Singleton class
 * Store common data in different activities
 */

public class CommonData {

    /**
     * Created lazily on first getInstance call with no locking, so only one thread should make the
     * first call.
     */
    private static CommonData mData;

    private float walkLength; // distance that subjects need to walk
    private long walkTime; // passed time
    private String userName; // user name that input by subjects
    private boolean logRawData; // check if save the raw data
    private String rawDataFileName; // raw data filename

    private CommonData(){}

    /**
     * Always returns the same instance; all its fields start at Java defaults (0, false, null)
     * until set.
     */
    public static CommonData getInstance()
    {
        if (mData == null){
            mData = new CommonData();
        }
        return mData;
    }

    // Set / Get walk time
    public void setWalkTime(long time)
    {
        walkTime = time;
    }

    public long getWalkTime()
    {
        return walkTime;
    }

    // Set / Get walk length
    public void setWalkLength(float length){
        walkLength = length;
    }

    public float getWalkLength(){
        return walkLength;
    }

    // Set / Get user name
    public void setUserName(String name){
        userName = name;
    }

    public String getUserName(){
        return userName;
    }

    // Set / Get log raw data
    public void setLogRawData(boolean log){
        logRawData = log;
    }
    public boolean getLogRawData(){
        return logRawData;
    }

    // Set / Get raw data file name
    public void setRawDataFileName(String fileName){
        rawDataFileName = fileName;
    }
    public String getRawDataFileName(){
        return rawDataFileName;
    }
}
