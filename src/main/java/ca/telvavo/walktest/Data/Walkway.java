package ca.telvavo.walktest.Data;

/**
 * This class stores the Walkway information including step index, step leg info, time, etc
 */
public class Walkway {
    /**
     * Parallel arrays of fixed size 1000, entry k in each describing the same step; there is no
     * count field here, so the valid length is tracked elsewhere.
     */
    public static final int MAXSTEPS = 1000;
    public int index[];
    public int leftright[];
    public float MLacc[];
    public float time[];

    public Walkway(){
        index = new int[MAXSTEPS];
        leftright = new int[MAXSTEPS];
        MLacc = new float[MAXSTEPS];
        time = new float[MAXSTEPS];
    }
}
