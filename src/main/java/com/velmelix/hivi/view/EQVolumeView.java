/*
 * Draws a round volume dial: sixteen grey ticks with the first progress+1 ticks drawn again in
 * white, and in the middle either the progress number or, when the device is muted, an icon with
 * no number. Dragging within a band around the dial centre turns the touch angle into a progress
 * value, which is stored and reported to the ProgressListener; setProgress sets it from code with
 * no report. Paints and icons are built in onSizeChanged through initPaints, which must run before
 * the first draw. The centre and radius both come from centerX, half the width.
 */
package com.velmelix.hivi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velmelix.hivi.base.AppContent;

public class EQVolumeView extends View {

    private Paint paint;

    private int ringColor;
    private int progressColor;
    private int textColor;
    private float textSize;
    private Drawable normalDrawable;
    private Drawable activeDrawable;
    private int centerX;
    /**
     * Divides the fixed arc into 21 steps, of which the ring draws 16.
     */
    private float tickCount=21.0f;
    private int progress=0;

    private Bitmap normalIcon;
    private Bitmap activeIcon;
    private Matrix matrix=new Matrix();
    private Paint textPaint;
    private int selectedAngle;
    private int centerY;
    private boolean touchStarted;

    private ProgressListener progressListener;

    public EQVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EQVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // No attrs are read: plain colours and text size so the ring and number show.
        ringColor = Color.GRAY;
        progressColor = Color.WHITE;
        textColor = Color.WHITE;
        textSize = 24 * getResources().getDisplayMetrics().scaledDensity;
    }

    private void drawBackgroundTicks(Canvas canvas) {
        paint.setColor(ringColor);
        // Tick i lies at angle step*i + v in radians, where the step is the fixed span divided by
        // tickCount and v starts half a step past a fixed start; sin for x and -cos for y measure
        // this angle clockwise from straight up.
        float angle = (float) (4.869468463261368 / tickCount);
        float v = angle / 2 +4.4505897f;
        for (int i = 0; i < 16; i++) {

            // Each tick runs from the rim at radius centerX inward to 0.68 of that radius, around
            // the point (centerX, centerX).
            float startX = centerX+ (float) Math.sin(angle*i+v) * centerX;
            float startY = centerX-(float) Math.cos(angle*i+v) * centerX;

            float endX =centerX+ (float) Math.sin(angle*i+v) * (centerX-centerX*0.32f);
            float endY = centerX-(float) Math.cos(angle*i+v) * (centerX-centerX*0.32f);

            canvas.drawLine(startX, startY, endX, endY, paint);
        }
    }
    private void drawProgressTicks(Canvas canvas) {
        paint.setColor(progressColor);

        float angle = (float) (4.869468463261368 / tickCount);
        float v = angle / 2 +4.4505897f;


        // progress+1 ticks are lit, so progress 0 still lights one tick and 15 lights all sixteen.
        for (int i = 0; i < progress+1; i++) {
            float startX = centerX+ (float) Math.sin(angle*i+v) * centerX;
            float startY = centerX-(float) Math.cos(angle*i+v) * centerX;

            float endX =centerX+ (float) Math.sin(angle*i+v) * (centerX-centerX*0.32f);
            float endY = centerX-(float) Math.cos(angle*i+v) * (centerX-centerX*0.32f);

            canvas.drawLine(startX, startY, endX, endY, paint);

        }
    }


    /**
     * Renders a drawable at its intrinsic size into a new bitmap, keeping an alpha channel unless
     * the drawable reports itself opaque.
     */
    public static Bitmap drawableToBitmap(Drawable drawable){
        // 取 drawable 的长宽
        int w =  drawable.getIntrinsicWidth();
        int h =  drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888: // ARGB_8888 可以适配透明图片
                        Bitmap.Config.RGB_565; // RGB_565 确定不透明时
        // 建立对应的 Bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        // 把 drawable 内容画到画布中
        drawable.setBounds(0,0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Depends on the measured size, which is why onSizeChanged calls it; paints and icons are
     * rebuilt on each resize, with the icons scaled to a square of side centerX.
     */
    private void initPaints() {
// 初始化底色画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ringColor);
        paint.setStrokeWidth(13);

// 初始化文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        centerY = getMeasuredHeight() / 2;

        centerX = getMeasuredWidth() / 2;
        if (normalDrawable != null) {
            normalIcon=drawableToBitmap(normalDrawable);
            normalIcon = scaleBitmap(normalIcon, centerX, centerX);

        }
        if (activeDrawable != null) {
            activeIcon=drawableToBitmap(activeDrawable);
            activeIcon = scaleBitmap(activeIcon, centerX, centerX);
        }
    }

    /**
     * Scales to exactly w by h and recycles the source, so callers must not use the bitmap they
     * pass in; a null bitmap gives null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        Bitmap newBmp = null;
        if (bitmap != null) {
            int bitH = bitmap.getHeight();
            int bitW = bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(w / ((float) bitW), h / ((float) bitH));
            newBmp = Bitmap.createBitmap(bitmap, 0, 0, bitW, bitH, matrix, false);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return newBmp;
    }
    public void refresh(){
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        drawBackgroundTicks(canvas);
        drawProgressTicks(canvas);

        String s = progress+"";

        int measureText = (int) textPaint.measureText(s);

        // Read on every draw, so a change in mute state shows at the next refresh; when muted, an
        // empty string takes the place of the number.
        if(AppContent.getInstance().deviceState.getMuted()){
            if (activeIcon!=null){
                Bitmap rawBitmap= Bitmap.createBitmap(activeIcon, 0,0,activeIcon.getWidth(),activeIcon.getHeight(),matrix,true);
                // The icon is centred horizontally, with its top at 0.65 times centerY.
                canvas.drawBitmap(rawBitmap,centerX-activeIcon.getWidth()/2,centerY*0.65f,null);
            }
            canvas.drawText("",centerX-measureText/2,centerX-centerX*0.15f,textPaint);
        }else{
            if (normalIcon!=null){
                Bitmap rawBitmap= Bitmap.createBitmap(normalIcon, 0,0,normalIcon.getWidth(),normalIcon.getHeight(),matrix,true);
                canvas.drawBitmap(rawBitmap,centerX-normalIcon.getWidth()/2,centerY*0.65f,null);
            }
            // The number is centred on centerX, with its baseline at 0.85 of centerX.
            canvas.drawText(s,centerX-measureText/2,centerX-centerX*0.15f,textPaint);

        }





    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the smaller spec size as the height and a quarter more as the width: specs of 400
        // by 300 give 375 by 300.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(width, height);
        setMeasuredDimension(min + min / 4, min);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initPaints();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchedX = event.getX();
        float touchedY = event.getY();

        float distanceX = touchedX - centerX;
        float distanceY = touchedY - centerX;
        float touchedDist = (float)Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        // Touches outside a ring band around (centerX, centerX) are declined: with centerX 200,
        // only distances above 120 and up to 230 are handled.
        if (touchedDist > centerX + 30 || touchedDist <= centerX - 80) {
            return false;
        } else {
            int action = event.getAction();
            switch(action) {
                // A move counts only after a down inside the band.
                case MotionEvent.ACTION_DOWN:
                    this.touchStarted = true;
                    return true;
                case MotionEvent.ACTION_UP:
                default:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!this.touchStarted) {
                        return false;
                    } else {
                        float touchY = event.getY();
                        float touchX = event.getX();
                        // Both axes here are measured from the drawn dial centre (centerX, centerX).
                        distanceX = touchX > this.centerX ? touchX - this.centerX : this.centerX - touchX;
                        distanceY = touchY < centerX ? centerX - touchY : touchY - centerX;
                        // acos gives the angle from the horizontal within one quadrant, 0 to 90;
                        // the quadrant checks turn it into 0 to 360 degrees clockwise from the
                        // right, since screen y grows downward.
                        double alpha = Math.toDegrees(Math.acos(distanceX / (float)Math.sqrt(distanceX * distanceX + distanceY * distanceY)));
                        if (touchX <= this.centerX && touchY >= this.centerX) {
                            alpha = 180.0D - alpha;
                        } else if (touchX <= this.centerX && touchY <= this.centerX) {
                            alpha += 180.0D;
                        } else if (touchX >= this.centerX && touchY <= this.centerX) {
                            alpha = 360.0D - alpha;
                        }

                        this.selectedAngle = (int)alpha;

                        // Angles from 135 to 360 become offsets 0 to 225, and progress is the
                        // offset divided by 17, so 0 to 13: 220 degrees gives 85 and progress 5.
                        if (this.selectedAngle >= 135 && this.selectedAngle <= 360) {
                            this.selectedAngle -= 135;
                            int a = this.selectedAngle / 17;
                            if (this.progressListener != null) {
                                this.progressListener.onProgressChanged(a);
                            }

                            this.progress = a;
                        } else {
                            // Angles from 46 to 134 lie in the gap at the bottom; they set
                            // progress to 0 without notifying the listener or redrawing.
                            if (this.selectedAngle > 45) {
                                this.progress =0;
                                this.selectedAngle = 270;
                                return true;
                            }

                            // Angles 0 to 45 continue the arc past 360: adding 225 gives 225 to
                            // 270, capped at 270, so 30 degrees gives 255 and progress 15.
                            this.selectedAngle = (int)(alpha + 225.0D);
                            if (this.selectedAngle > 270) {
                                this.selectedAngle = 270;
                            }

                            int a = this.selectedAngle / 17;
                            if (this.progressListener != null) {
                                this.progressListener.onProgressChanged(a);
                            }

                            this.progress = a;
                            if (this.selectedAngle > 270) {
                                return false;
                            }
                        }

                        this.invalidate();
                        return true;
                    }
            }
        }

    }
    public void setCallBack(ProgressListener progressListener) {
        if (progressListener == null) {
            this.progressListener = new ProgressListener() {
				public void onProgressChanged(int progress) {
				}
			};
        }

        this.progressListener = progressListener;
    }
    /**
     * The value is drawn as given and is not reported to the listener; invalidate must be called
     * on the UI thread.
     */
    public void setProgress(int p){
        progress=p;
        invalidate();
    }
    /**
     * Receives each progress value computed from a drag.
     */
    public interface ProgressListener {
        void onProgressChanged(int progress);
    }
}
