/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview): Maven Central serves only the 4.x aar, whose
 * API differs. A small working replacement with the members that ResultActivity calls: a View that
 * draws every series scaled to the data, with a grid, axis labels from the label formatter,
 * scrolling by drag and zooming by pinch.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub extends View directly and draws the labels, grid and series itself, whereas GraphView
 * 3.x extends LinearLayout and lays out separate label and content views.
 */
public abstract class GraphView extends View
{
    /** One point of a series. */
    public static class GraphViewData
    {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY)
        {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    private static final float LABEL_SIZE = 20f;
    private final String title;
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final GraphViewStyle style = new GraphViewStyle();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CustomLabelFormatter labelFormatter;
    private boolean scrollable;
    private ScaleGestureDetector scaleDetector;
    // the shown part of the x range, as fractions of the whole data range
    private double viewportStart = 0, viewportSize = 1;
    private float lastTouchX;

    public GraphView(Context context, String title)
    {
        super(context);
        this.title = title;
        paint.setTextSize(LABEL_SIZE);
    }

    public void addSeries(GraphViewSeries graphViewSeries)
    {
        series.add(graphViewSeries);
        invalidate();
    }

    public void setCustomLabelFormatter(CustomLabelFormatter customLabelFormatter)
    {
        labelFormatter = customLabelFormatter;
    }

    public GraphViewStyle getGraphViewStyle()
    {
        return style;
    }

    /** A horizontal drag moves the shown part of the x range. */
    public void setScrollable(boolean scrollable)
    {
        this.scrollable = scrollable;
    }

    /** A pinch zooms the x range in or out around its centre. */
    public void setScalable(boolean scalable)
    {
        // Here scaling leaves the scrollable flag as it was, whereas GraphView 3.x also turns on
        // scrolling when scaling is enabled.
        scaleDetector = !scalable ? null : new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener()
                {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector)
                    {
                        double centre = viewportStart + viewportSize / 2;
                        viewportSize = Math.max(0.05, Math.min(1, viewportSize / detector.getScaleFactor()));
                        moveViewport(centre - viewportSize / 2);
                        return true;
                    }
                });
    }

    private void moveViewport(double start)
    {
        viewportStart = Math.max(0, Math.min(1 - viewportSize, start));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (scaleDetector != null)
            scaleDetector.onTouchEvent(event);
        if (scrollable && event.getPointerCount() == 1)
        {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getWidth() > 0)
                moveViewport(viewportStart - (event.getX() - lastTouchX) / getWidth() * viewportSize);
            lastTouchX = event.getX();
        }
        return scrollable || scaleDetector != null;
    }

    private String label(double value, boolean isValueX)
    {
        String text = labelFormatter == null ? null : labelFormatter.formatLabel(value, isValueX);
        return text != null ? text : String.valueOf(value);
    }

    /** Draws one series' points into the graph area, scaled from data to pixels. */
    protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top,
            float graphWidth, float graphHeight, double minX, double minY, double diffX, double diffY,
            GraphViewSeries.GraphViewSeriesStyle seriesStyle);

    @Override
    protected void onDraw(Canvas canvas)
    {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series)
        {
            for (GraphViewData d : s.values)
            {
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (minX > maxX)
            return;
        double diffY = maxY > minY ? maxY - minY : 1;
        double diffX = (maxX > minX ? maxX - minX : 1) * viewportSize;
        minX += (maxX - minX) * viewportStart;

        float left = 4 * LABEL_SIZE;
        float top = title.isEmpty() ? LABEL_SIZE : 2 * LABEL_SIZE;
        float graphWidth = getWidth() - left - LABEL_SIZE;
        float graphHeight = getHeight() - top - 2 * LABEL_SIZE;
        if (!title.isEmpty())
        {
            paint.setColor(Color.BLACK);
            canvas.drawText(title, left, LABEL_SIZE, paint);
        }

        int rows = Math.max(2, style.getNumVerticalLabels());
        for (int i = 0; i < rows; i++)
        {
            float y = top + graphHeight - graphHeight * i / (rows - 1);
            paint.setColor(style.getGridColor());
            canvas.drawLine(left, y, left + graphWidth, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(label(minY + diffY * i / (rows - 1), false), 2, y + LABEL_SIZE / 3, paint);
        }
        int columns = Math.max(2, style.getNumHorizontalLabels());
        for (int i = 0; i < columns; i++)
        {
            float x = left + graphWidth * i / (columns - 1);
            paint.setColor(style.getGridColor());
            canvas.drawLine(x, top, x, top + graphHeight, paint);
            paint.setColor(Color.BLACK);
            String text = label(minX + diffX * i / (columns - 1), true);
            canvas.drawText(text, x - paint.measureText(text) / 2, top + graphHeight + 1.5f * LABEL_SIZE, paint);
        }

        canvas.save();
        canvas.clipRect(left, top, left + graphWidth, top + graphHeight);
        for (GraphViewSeries s : series)
        {
            drawSeries(canvas, s.values, left, top, graphWidth, graphHeight, minX, minY, diffX, diffY, s.style);
        }
        canvas.restore();
    }
}
