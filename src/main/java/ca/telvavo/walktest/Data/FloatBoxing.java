package ca.telvavo.walktest.Data;

/**
 * This class aims at passing float data pass-by-reference
 */

public class FloatBoxing {
    /**
     * A single mutable field, so a callee can write a result the caller then reads.
     */
    public float value = 0f;
}
