/*
 * SeekBar turned on its side so it runs from bottom to top: measuring, sizing and drawing all swap
 * width and height, and touches set progress directly from the vertical position. Changes go to a
 * SeekBarListener with a tracking flag and a caller-chosen mode. A release or cancel also reports
 * the final value as committed.
 */
package com.velmelix.hivi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

@SuppressLint("AppCompatCustomView")
public class VerticalSeekBar extends SeekBar {
    private SeekBarListener listener;
    private int mode;
    private boolean tracking;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SeekBarListener listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * Rotating -90 degrees and shifting by the height draws the horizontal bar inside the tall
     * view, with its start at the bottom.
     */
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as if horizontal with the specs swapped, then swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The top of the view maps to max and the bottom to 0. For example, max 100,
                // height 400, y 100 gives 75. A cancel from a parent commits as a release does.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tracking = false;
                    if (listener != null) {
                        listener.onProgressCommitted(getProgress(), mode);
                    }
                } else {
                    tracking = true;
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }

    /**
     * Takes a SeekBarListener, so it overloads rather than overrides the framework setter; it also
     * resets mode to 0.
     */
    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.mode = 0;
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Feeding the swapped size back to the base class makes it lay out the track and thumb
        // again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), tracking, mode);
        }
    }

    public interface SeekBarListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean tracking, int mode);

        void onProgressCommitted(int progress, int mode);
    }
}
