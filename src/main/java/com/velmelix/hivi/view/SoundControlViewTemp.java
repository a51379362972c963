/*
 * Rotary volume dial drawn from two bitmaps: a fixed dial face and a thumb image rotated by the
 * current angle. The angle runs from 0 to sweepAngle (300 degrees) and maps linearly to progress
 * between minProgress and maxProgress. Dragging turns the dial by the change in finger angle
 * around the centre, and a tap without dragging turns it towards the tapped point. Changes go to a
 * DialListener while dragging and again on release, after the angle snaps onto the chosen value.
 */
package com.velmelix.hivi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SoundControlViewTemp extends View {
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private Paint tickPaint;
    private Paint accentPaint;
    private Paint strokePaint;
    private Paint bitmapPaint;
    private Paint valuePaint;
    private int width;
    private int height;
    private int radius;
    private int minProgress;//min progress value
    private int maxProgress;//max progress value
    private int progress;//current progress value
    private boolean touching = false;
    private boolean moved = false;
    /**
     * Finger angle from the previous event, in the frame of angleOf; a drag applies only the
     * difference from it.
     */
    private float lastAngle;
    private DialListener listener;
    private Bitmap thumbBitmap;
    private Bitmap dialBitmap;
    private PaintFlagsDrawFilter drawFilter;
    private float angle;
    /**
     * Degrees per progress step; with the defaults, 300 / (100 - 0) gives 3.
     */
    private float degreesPerUnit;
    private float sweepAngle;
    private String logTag = "TAG";

    public SoundControlViewTemp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundControlViewTemp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progress = 0;
        minProgress = 0;
        maxProgress = 100;
        sweepAngle = 300;
        degreesPerUnit = sweepAngle / (maxProgress - minProgress);
        initPaints();
        TypedArray resTypedArray = context.obtainStyledAttributes(attrs, com.velmelix.hivi.StyleableAttrs.SOUND_CONTROL_ATTRS);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), resTypedArray.getResourceId(0, 0));
        dialBitmap = BitmapFactory.decodeResource(getResources(), resTypedArray.getResourceId(1, 0));
        resTypedArray.recycle();

    }

    /**
     * Clamps the accumulated angle to 0..sweepAngle and rounds it to the nearest step. With 3
     * degrees per unit, an angle of 100 gives (int)(33.33 + 0.5) = 33, plus minProgress.
     */
    private void rotateBy(float deg) {
        angle += deg;
        if (angle < 0) angle = 0;
        else if (angle > sweepAngle) angle = sweepAngle;
        progress = (int) (angle / degreesPerUnit + 0.5f) + minProgress;
        if (listener != null) {
            listener.onDialDragged(this, progress, angle);
        }
    }

    /**
     * Angle of a point around the view centre in degrees. 0 points right and the value grows
     * clockwise on screen because y grows downwards, so 90 is straight down and 180 is left.
     * Points straight above the centre, and the centre itself, give -90 rather than 270.
     */
    private float angleOf(float x, float y) {
        final float m_x = x - width / 2;
        final float m_y = y - height / 2;
        double angle;
        if (m_x != 0) {
            float l = Math.abs(m_y / m_x);
            if (m_x > 0) {
                if (m_y >= 0) {
                    angle = Math.atan(l);
                } else {
                    angle = 2 * Math.PI - Math.atan(l);
                }
            } else {
                if (m_y >= 0) {
                    angle = Math.PI - Math.atan(l);
                } else {
                    angle = Math.PI + Math.atan(l);
                }
            }
        } else {
            if (m_y > 0) {
                angle = Math.PI / 2;
            } else {
                angle = -Math.PI / 2;
            }
        }
        angle = angle * 180.0d / Math.PI;
        return (float) angle;
    }

    private void drawDial(Canvas canvas) {
        //get bitmap's  size
        float ih = thumbBitmap.getHeight();
        Matrix m = new Matrix();
        // The thumb bitmap is scaled so its height fills 85% of the width, and the dial face
        // reuses that same factor rather than one from its own height. Both are centred, and only
        // the thumb matrix adds the rotation about the centre.
        float size = width * 0.85f;
        float scale = size / ih;
        m.postScale(scale, scale);
        m.postTranslate(width / 2 - size / 2, height / 2 - size / 2);

        //rotate degree
        m.postRotate(angle, width / 2, height / 2);

        Matrix b = new Matrix();
        b.postScale(scale, scale);
        b.postTranslate(width / 2 - size / 2, height / 2 - size / 2);

        // Anti-aliasing draw Bitmap
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(dialBitmap, b, bitmapPaint);
        canvas.drawBitmap(thumbBitmap, m, bitmapPaint);
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(dpToPx(2));
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setTextSize(dpToPx(20));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#00BFFF"));
        progressPaint.setStrokeWidth(dpToPx(4));
        progressPaint.setStyle(Paint.Style.STROKE);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#C0C0C0"));
        trackPaint.setStrokeWidth(dpToPx(3));
        trackPaint.setStyle(Paint.Style.STROKE);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(spToPx(15));
        tickPaint.setColor(Color.parseColor("#3B434E"));
        tickPaint.setStyle(Paint.Style.STROKE);

        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setTextSize(this.spToPx(25));
        accentPaint.setColor(Color.parseColor("#E4A07E"));
        accentPaint.setStyle(Paint.Style.STROKE);

        bitmapPaint = new Paint();
        accentPaint.setAntiAlias(true);
        //Anti-aliased
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(this.spToPx(60));
        valuePaint.setColor(Color.parseColor("#E27A3F"));
        valuePaint.setStyle(Paint.Style.STROKE);
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Sets the range and a clamped progress, then recomputes the step size and places the angle on
     * that value. For max 50, min 0 and progress 20, steps are 6 degrees and the angle is 120.
     * postInvalidate lets it be called from any thread.
     */
    public void setRange(int progress, int max, int min) {
        this.maxProgress = max;
        this.minProgress = min;
        if (progress < min) {
            progress = min;
        } else if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        Log.e(logTag, String.format("%s   %s   %s", progress, maxProgress, minProgress));
        degreesPerUnit = sweepAngle / (maxProgress - minProgress);
        this.angle = degreesPerUnit * (this.progress - minProgress);
        this.postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw progress
        drawDial(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are measured from the width spec, so the view asks for a square sized by
        // its width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Content size after padding, squared to the smaller side; drawDial and angleOf both use
        // this square's centre.
        width = w - (getPaddingStart() + getPaddingEnd());
        height = h - (getPaddingTop() + getPaddingBottom());
        width = height = Math.min(width, height);
        radius = width / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentAngle;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastAngle = angleOf(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                currentAngle = angleOf(event.getX(), event.getY());
                // Wraps jumps across the 0/360 seam: going from 350 to 10 gives a raw difference
                // of -340, which becomes +20.
                float diff = currentAngle - lastAngle;
                if (diff < -sweepAngle) diff += 360f;
                else if (diff > 300f) diff -= 360f;
                rotateBy(diff);
                lastAngle = currentAngle;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // An up or cancel with no preceding down is ignored.
                if (!touching) return true;
                // A cancel from a parent ends the drag where it is, as a release does.
                if (moved || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    moved = false;
                } else {
                    // tap without dragging: turn towards the tapped angle
                    float target;
                    // Dial zero sits at screen angle 135, and the sweep runs 300 degrees clockwise
                    // to screen angle 75. A tap at 180 gives 45, and a tap at 0 gives 225. Taps in
                    // the 45..135 gap beneath the dial get targets outside the range, so rotateBy
                    // clamps them to the nearer end.
                    if (lastAngle > 135f) {
                        target = lastAngle - 135f;
                    } else if (lastAngle < 45f) {
                        target = lastAngle + 225f;
                    } else {
                        if (lastAngle > 90f) {
                            target = lastAngle - 360f;
                        } else {
                            target = lastAngle + 360f;
                        }
                    }
                    rotateBy(target - angle);
                }
                touching = false;
                // Snaps the thumb onto the rounded value before the release is reported; for
                // example, angle 100 at 3 degrees per unit becomes 33 × 3 = 99.
                angle = (progress - minProgress) * degreesPerUnit;
                if (listener != null) {
                    listener.onDialReleased(this, progress, angle);
                }
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    public void setListener(DialListener listener) {
        this.listener = listener;
    }

    /**
     * setRange clamps the value to the current range, so out-of-range input ends at min or max.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        setRange(progress, maxProgress, minProgress);
    }

    /**
     * Called from onTouchEvent; sound is the progress value and angle is the dial angle in degrees
     * from the start of the sweep.
     */
    public interface DialListener {
        void onDialDragged(SoundControlViewTemp dialView, int sound, float angle);

        void onDialReleased(SoundControlViewTemp dialView, int sound, float angle);
    }
}
