/*
 * Stand-in for GraphView 3.x's CustomLabelFormatter (see GraphView.java): gives the text of an axis
 * label; null keeps the default text.
 */
package com.jjoe64.graphview;

public interface CustomLabelFormatter
{
    String formatLabel(double value, boolean isValueX);
}
