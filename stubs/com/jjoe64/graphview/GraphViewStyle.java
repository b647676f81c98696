/*
 * Stand-in for GraphView 3.x's GraphViewStyle (see GraphView.java): grid colour and how many labels
 * (and grid lines) each axis has.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle
{
    private int gridColor = Color.DKGRAY;
    private int numHorizontalLabels = 5;
    private int numVerticalLabels = 5;

    public int getGridColor()
    {
        return gridColor;
    }

    public void setGridColor(int gridColor)
    {
        this.gridColor = gridColor;
    }

    public int getNumHorizontalLabels()
    {
        return numHorizontalLabels;
    }

    public void setNumHorizontalLabels(int numHorizontalLabels)
    {
        this.numHorizontalLabels = numHorizontalLabels;
    }

    public int getNumVerticalLabels()
    {
        return numVerticalLabels;
    }

    public void setNumVerticalLabels(int numVerticalLabels)
    {
        this.numVerticalLabels = numVerticalLabels;
    }
}
