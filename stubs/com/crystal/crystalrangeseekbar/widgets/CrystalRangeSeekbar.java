package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Stand-in for the range bar library, which no registry serves: a bar with two thumbs over a
 * range. A thumb follows a drag and stays at least the gap away from the other one. Every change
 * of the thumbs' values is reported to the change listener, and lifting the finger to the final
 * value listener.
 */
public class CrystalRangeSeekbar extends View {

    private float minRange = 0, maxRange = 100, gap = 0;
    private float minValue = 0, maxValue = 100;
    private int thumb = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    /**
     * Here the attributes go only to View. This widget reads none of its own XML settings, unlike
     * the library's widget, which takes colours and range from them; its colours are fixed in
     * onDraw.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public void setMinValue(float value) {
        minRange = value;
        minValue = value;
        valuesChanged();
    }

    public void setMaxValue(float value) {
        maxRange = value;
        maxValue = value;
        valuesChanged();
    }

    public void setGap(float gap) {
        this.gap = gap;
    }

    private void valuesChanged() {
        if (changeListener != null) {
            changeListener.valueChanged(minValue, maxValue);
        }
        invalidate();
    }

    private float radius() {
        return getHeight() / 2f;
    }

    private float toX(float value) {
        return radius() + (value - minRange) / (maxRange - minRange) * (getWidth() - 2 * radius());
    }

    private float toValue(float x) {
        return minRange + (x - radius()) / (getWidth() - 2 * radius()) * (maxRange - minRange);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                thumb = Math.abs(x - toX(minValue)) <= Math.abs(x - toX(maxValue)) ? 1 : 2;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (thumb == 1) {
                    minValue = Math.max(minRange, Math.min(toValue(x), maxValue - gap));
                } else {
                    maxValue = Math.min(maxRange, Math.max(toValue(x), minValue + gap));
                }
                valuesChanged();
                return true;
            case MotionEvent.ACTION_UP:
                if (finalValueListener != null) {
                    finalValueListener.finalValue(minValue, maxValue);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius() / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), y, getWidth() - radius(), y, paint);
        paint.setColor(Color.rgb(255, 152, 0));
        canvas.drawLine(toX(minValue), y, toX(maxValue), y, paint);
        canvas.drawCircle(toX(minValue), y, radius(), paint);
        canvas.drawCircle(toX(maxValue), y, radius(), paint);
    }
}
