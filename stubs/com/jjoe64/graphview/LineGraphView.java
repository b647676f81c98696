/*
 * Stand-in for GraphView 3.x's LineGraphView (see GraphView.java): joins the points of each series
 * with straight lines in the series' colour and thickness.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * This stub only draws lines and has no background fill, unlike LineGraphView 3.x, which offers
 * setDrawBackground.
 */
public class LineGraphView extends GraphView
{
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraphView(Context context, String title)
    {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top,
            float graphWidth, float graphHeight, double minX, double minY, double diffX, double diffY,
            GraphViewSeries.GraphViewSeriesStyle seriesStyle)
    {
        linePaint.setColor(seriesStyle.color);
        linePaint.setStrokeWidth(seriesStyle.thickness);
        for (int i = 1; i < values.length; i++)
        {
            canvas.drawLine(
                    left + (float) ((values[i - 1].valueX - minX) / diffX * graphWidth),
                    top + graphHeight - (float) ((values[i - 1].valueY - minY) / diffY * graphHeight),
                    left + (float) ((values[i].valueX - minX) / diffX * graphWidth),
                    top + graphHeight - (float) ((values[i].valueY - minY) / diffY * graphHeight),
                    linePaint);
        }
    }
}
