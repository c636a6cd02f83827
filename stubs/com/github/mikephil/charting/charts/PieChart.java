// Stand-in for the chart library's PieChart (com.github.mikephil.charting, not served): a plain
// view that draws the data's slices on a Canvas in their colours, clockwise from the rotation
// angle, with their values, the hole, its translucent ring and the centre text; a tap on a slice
// reports that slice's entry to the listener. Members as the app calls them; it draws only what the
// app turns on, so rotation, highlighting, x-value labels and the description are not drawn, and
// animateXY simply redraws.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private OnChartValueSelectedListener listener;
    private int holeColor = Color.WHITE;
    private Typeface valueTypeface = Typeface.DEFAULT, centerTextTypeface = Typeface.DEFAULT;
    private String centerText = "";
    private boolean drawYValues = true, drawCenterText = true, drawHole = true, usePercentValues;
    private float rotationAngle = 270, centerTextSize = 12, holeRadius = 50, transparentCircleRadius = 55;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only redraws and marks nothing, whereas the library highlights the given entries.
     */
    public void highlightValues(Entry[] entries) {
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    /**
     * The text is dropped here, while the library draws the description in a corner of the chart.
     */
    public void setDescription(String description) {
    }

    public void setDrawYValues(boolean draw) {
        drawYValues = draw;
    }

    /**
     * Ignored, so x labels never appear; in the library this turns the slices' x-value labels on
     * or off.
     */
    public void setDrawXValues(boolean draw) {
    }

    public void setDrawCenterText(boolean draw) {
        drawCenterText = draw;
    }

    public void setDrawHoleEnabled(boolean draw) {
        drawHole = draw;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Ignored, whereas in the library it lets the user turn the pie by dragging.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setUsePercentValues(boolean percent) {
        usePercentValues = percent;
    }

    /**
     * Ignored, while the library uses it to allow a tapped slice to be highlighted.
     */
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /**
     * The library animates the chart over the two durations in milliseconds, but here nothing
     * moves.
     */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    private float[] sweeps() {
        float total = data.total();
        float[] sweeps = new float[data.size()];
        for (int i = 0; i < sweeps.length; i++) sweeps[i] = total == 0 ? 0 : data.entry(i).getVal() / total * 360f;
        return sweeps;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius(), density = getResources().getDisplayMetrics().density;
        if (data != null) {
            float[] sweeps = sweeps();
            float start = rotationAngle, total = data.total();
            paint.setTypeface(valueTypeface);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < sweeps.length; i++) {
                Entry entry = data.entry(i);
                float sweep = sweeps[i], middle = (float) Math.toRadians(start + sweep / 2);
                paint.setColor(data.color(i));
                canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r),
                        start + data.sliceSpace() / 2, Math.max(0, sweep - data.sliceSpace()), true, paint);
                float labelR = drawHole ? r * (1 + holeRadius / 100f) / 2 : r * 0.6f;
                float lx = cx + (float) Math.cos(middle) * labelR, ly = cy + (float) Math.sin(middle) * labelR;
                paint.setColor(Color.WHITE);
                if (drawYValues && sweep > 0) {
                    canvas.drawText(usePercentValues ? String.format("%.1f %%", entry.getVal() / total * 100) : String.valueOf(entry.getVal()), lx, ly, paint);
                }
                start += sweep;
            }
        }
        if (drawHole) {
            paint.setColor(holeColor);
            paint.setAlpha(100);
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, paint);
            paint.setAlpha(255);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
        }
        if (drawCenterText) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(centerTextTypeface);
            paint.setTextSize(centerTextSize * density);
            String[] lines = centerText.split("\n");
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], cx, cy + (i - (lines.length - 1) / 2f) * paint.getTextSize() + paint.getTextSize() / 3, paint);
            }
        }
    }

    /** A tap reports the slice under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getWidth() / 2f, y = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                Entry entry = entryAt(x, y, (float) Math.toDegrees(Math.atan2(y, x)));
                if (listener != null) {
                    if (entry != null) listener.onValueSelected(entry, 0);
                    else listener.onNothingSelected();
                }
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private Entry entryAt(float x, float y, float angle) {
        float distance = (float) Math.hypot(x, y), r = radius();
        if (data == null || distance > r || (drawHole && distance < r * holeRadius / 100f)) return null;
        float offset = ((angle - rotationAngle) % 360 + 360) % 360;
        float[] sweeps = sweeps();
        for (int i = 0; i < sweeps.length; i++) {
            if (offset < sweeps[i]) return data.entry(i);
            offset -= sweeps[i];
        }
        return null;
    }
}
