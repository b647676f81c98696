/*
 * Holds left-step data in three parallel arrays of MAXSTEPS (1000) entries, index, MLacc and time,
 * beside a public lCount counter.
 */
package ca.telvavo.walktest.Data;

/**
 * This class contains information of left steps
 */
public class Leftsteps {
    public int lCount;
    public static final int MAXSTEPS = 1000;
    public int index[];
    public float MLacc[];
    public float time[];

    public Leftsteps(){
        index = new int[MAXSTEPS];
        MLacc = new float[MAXSTEPS];
        time = new float[MAXSTEPS];
    }
}
