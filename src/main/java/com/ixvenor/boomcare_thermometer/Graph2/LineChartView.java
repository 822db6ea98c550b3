/*
 * Keeps readings in two lists that addPoint fills and clear empties, and each change asks for a
 * redraw. onDraw sets its margins from the text size and draws the grid and its labels. It then
 * joins the points left to right at equal spacing and marks each one with a dot. toY maps a
 * temperature to a height, clamped to the axis.
 */
package com.ixvenor.boomcare_thermometer.Graph2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ixvenor.boomcare_thermometer.Calendar.util.DimensionUtils;
import com.ixvenor.boomcare_thermometer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Draws readings as a line, oldest on the left, over a temperature axis from 34 to 42 ℃ with a
 * labelled grid line every 2 degrees; the times of the first and last readings stand below.
 */
public class LineChartView extends View {
    private static final float MIN_TEMP = 34F;
    private static final float MAX_TEMP = 42F;

    /**
     * values and times grow and shrink together, so index i of both belongs to the same reading.
     */
    private final List<Float> values = new ArrayList<>();
    private final List<String> times = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        linePaint.setColor(getResources().getColor(R.color.colorPrimary));
        linePaint.setStrokeWidth(DimensionUtils.toPx(context, 2));
        gridPaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(DimensionUtils.toPx(context, 11));
    }

    public void addPoint(float value, String time) {
        values.add(value);
        // A null time is stored as an empty string, so drawText never receives null.
        times.add(time == null ? "" : time);
        invalidate();
    }

    public void clear() {
        values.clear();
        times.clear();
        invalidate();
    }

    public List<Float> getValues() {
        // Callers get a read-only view of the list, which follows later changes.
        return Collections.unmodifiableList(values);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float text = textPaint.getTextSize();
        // The left margin fits a label such as "40.0" plus one text height.
        float left = textPaint.measureText("00.0") + text;
        float top = text;
        float right = getWidth() - text;
        float bottom = getHeight() - text * 2.5F;
        // A view too small for the plot area shows only its background.
        if (right <= left || bottom <= top) {
            return;
        }
        // The labels are 34, 36, 38, 40 and 42. Steps of 2 are exact in float, so 42 is reached
        // and drawn.
        for (float t = MIN_TEMP; t <= MAX_TEMP; t += 2) {
            float y = toY(t, top, bottom);
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawText(String.format(Locale.US, "%.1f", t), text / 2, y + text / 3, textPaint);
        }
        int count = values.size();
        // Points are spread evenly whatever their times. With a plot width of 300 and 4 readings
        // they stand 100 apart, and a single reading sits at the left edge.
        float step = count > 1 ? (right - left) / (count - 1) : 0;
        for (int i = 0; i < count; i++) {
            float x = left + step * i;
            float y = toY(values.get(i), top, bottom);
            if (i > 0) {
                canvas.drawLine(left + step * (i - 1), toY(values.get(i - 1), top, bottom), x, y, linePaint);
            }
            canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 1.5F, linePaint);
        }
        if (count > 0) {
            // The first time is left-aligned one text height above the bottom. The last is
            // right-aligned in a lower row.
            canvas.drawText(times.get(0), left, getHeight() - text, textPaint);
            String last = times.get(count - 1);
            canvas.drawText(last, right - textPaint.measureText(last), getHeight() - text / 4, textPaint);
        }
    }

    private static float toY(float temp, float top, float bottom) {
        float clamped = Math.max(MIN_TEMP, Math.min(MAX_TEMP, temp));
        // For example, with top 10 and bottom 170, 38 ℃ maps to 170 − 4/8 × 160 = 90. A reading of
        // 45 ℃ is clamped to 42 and drawn at the top.
        return bottom - (clamped - MIN_TEMP) / (MAX_TEMP - MIN_TEMP) * (bottom - top);
    }
}
