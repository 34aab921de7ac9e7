/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members this app calls,
 * written from its callers. Charts hold what they are given and draw it plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each data set as a polyline with optional circles, icons and values, plus limit lines, all
 * scaled to the range of the data and limits. Axes, grid lines and axis labels are never drawn,
 * unlike MPAndroidChart.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean highlightPerDrag = true;
    private boolean drawGridBackground;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Drag highlighting, scaling and pinch zoom are stored but unused, because this stub handles
     * no touch, unlike MPAndroidChart, which lets the user zoom and drag.
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null data draws nothing here, while MPAndroidChart shows its no-data text.
        if (data == null) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        List<LimitLine> limits = new ArrayList<>(axisLeft.getLimitLines());
        limits.addAll(axisRight.getLimitLines());
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        for (LimitLine line : limits) {
            minY = Math.min(minY, line.getLimit());
            maxY = Math.max(maxY, line.getLimit());
        }
        if (minX > maxX || minY > maxY) return;
        float left = getPaddingLeft(), top = getPaddingTop() + textSize();
        float width = getWidth() - getPaddingRight() - left, height = getHeight() - getPaddingBottom() - textSize() - top;
        float spanX = maxX == minX ? 1f : maxX - minX, spanY = maxY == minY ? 1f : maxY - minY;
        paint.setStyle(Paint.Style.STROKE);
        for (LimitLine line : limits) {
            float y = top + height - (line.getLimit() - minY) / spanY * height;
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            float[] dash = line.getDash();
            paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
            canvas.drawLine(left, y, left + width, y, paint);
            paint.setPathEffect(null);
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(line.getTextColor());
                paint.setTextSize(textSize());
                // Labels always sit at the right, just above the line, whatever the label
                // position, unlike MPAndroidChart, which follows it.
                canvas.drawText(line.getLabel(), left + width - paint.measureText(line.getLabel()), y - 4f, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
        for (ILineDataSet set : data.getDataSets()) {
            LineDataSet lineSet = set instanceof LineDataSet ? (LineDataSet) set : null;
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float x = left + (e.getX() - minX) / spanX * width;
                float y = top + height - (e.getY() - minY) / spanY * height;
                if (first) path.moveTo(x, y); else path.lineTo(x, y);
                first = false;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(lineSet == null ? 1f : lineSet.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getEntries()) {
                float x = left + (e.getX() - minX) / spanX * width;
                float y = top + height - (e.getY() - minY) / spanY * height;
                if (lineSet != null && lineSet.isDrawCirclesEnabled()) {
                    paint.setColor(lineSet.getCircleColor());
                    canvas.drawCircle(x, y, lineSet.getCircleRadius(), paint);
                }
                if (e.getIcon() != null) {
                    int w = e.getIcon().getIntrinsicWidth() / 2, h = e.getIcon().getIntrinsicHeight() / 2;
                    e.getIcon().setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
                    e.getIcon().draw(canvas);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(set.getValueTextSize() * getResources().getDisplayMetrics().scaledDensity);
                    String text = set.getValueFormatter() == null ? String.valueOf(e.getY())
                            : set.getValueFormatter().getFormattedValue(e.getY());
                    canvas.drawText(text, x, y - 6f, paint);
                }
            }
        }
        drawDescription(canvas);
    }
}
