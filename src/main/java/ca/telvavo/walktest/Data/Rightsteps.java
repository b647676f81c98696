/*
 * Holds right-step data in three parallel arrays of MAXSTEPS (1000) entries, index, MLacc and
 * time, beside a public rCount counter.
 */
package ca.telvavo.walktest.Data;

/**
 * This class contains info about right steps
 */
public class Rightsteps {
    public int rCount;
    public static final int MAXSTEPS = 1000;
    public int index[];
    public float MLacc[];
    public float time[];

    public Rightsteps(){
        index = new int[MAXSTEPS];
        MLacc = new float[MAXSTEPS];
        time = new float[MAXSTEPS];
    }
}
