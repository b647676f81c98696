/*
 * Stand-in for GraphView 3.x's GraphViewSeries (see GraphView.java): the points of one line and
 * the style it is drawn in.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

import com.jjoe64.graphview.GraphView.GraphViewData;

public class GraphViewSeries
{
    /** Colour and line thickness (in pixels) of a series. */
    public static class GraphViewSeriesStyle
    {
        public final int color;
        public final int thickness;

        public GraphViewSeriesStyle(int color, int thickness)
        {
            this.color = color;
            this.thickness = thickness;
        }
    }

    final GraphViewSeriesStyle style;
    final GraphViewData[] values;

    public GraphViewSeries(GraphViewData[] values)
    {
        this("", new GraphViewSeriesStyle(Color.rgb(0, 119, 204), 3), values);
    }

    /** The description names the series; this stand-in draws no legend. */
    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] values)
    {
        this.style = style;
        this.values = values;
    }
}
