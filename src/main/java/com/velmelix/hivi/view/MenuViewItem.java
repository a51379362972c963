/*
 * Tappable menu image that reports presses, clicks and held-down repeats to an ItemListener set
 * through configure. A touch counts only on a non-zero pixel of the centred normal bitmap. Each
 * accepted press posts message 0 through delayedTrigger with a 1600 ms delay; when that message
 * arrives and repeating is enabled, a Timer calls onItemRepeat every repeatInterval ms. A release
 * removes the pending message and stops the timer, then reports a click if it came within 1500 ms
 * or if repeating is off.
 */
package com.velmelix.hivi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velmelix.hivi.util.DelayedMessenger;

import java.util.Timer;
import java.util.TimerTask;

public class MenuViewItem extends AppCompatImageView {
    private Bitmap hitTestBitmap;
    private String tag;
    private int viewWidth = -1;
    private int viewHeight = -1;
    private boolean repeatEnabled = false;
    private int repeatInterval;
    private long pressTime = -1;
    private ItemListener listener;
    private DelayedMessenger delayedTrigger;
    private Timer repeatTimer;
    private Bitmap pressedBitmap;
    private Bitmap normalBitmap;

    public MenuViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Handles message 0 when it comes due. The timer task calls onItemRepeat on the Timer's
        // thread, first immediately and then every repeatInterval ms. It calls the listener
        // without a null check, and configure supplies a non-null one.
        delayedTrigger = new DelayedMessenger(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what != 0) return false;
                if (!repeatEnabled) return false;
                if (repeatTimer == null) {
                    repeatTimer = new Timer();
                }
                repeatTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        listener.onItemRepeat(tag);
                    }
                }, 0, repeatInterval);
                return false;
            }
        });
        // Attribute index 0 holds the normal image and index 1 the pressed image; the normal one
        // is shown only if it decoded.
        TypedArray resTypedArray = context.obtainStyledAttributes(attrs, com.velmelix.hivi.StyleableAttrs.MENU_VIEW_ATTRS);
        pressedBitmap = BitmapFactory.decodeResource(getResources(), resTypedArray.getResourceId(1, 0));
        normalBitmap = BitmapFactory.decodeResource(getResources(), resTypedArray.getResourceId(0, 0));
        resTypedArray.recycle();
        if (normalBitmap != null) {
            setImageBitmap(normalBitmap);
        }
    }

    private boolean isTouchOnBitmap(float x, float y) {
        // Size and hit-test bitmap are read on the first call only; a later setNormalBitmap or
        // resize leaves hit testing on those first values.
        if (viewWidth == -1 || viewHeight == -1) {
            hitTestBitmap = normalBitmap;
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        if (hitTestBitmap == null) return false;

        if (x < 0 || y < 0 || x >= viewWidth || y >= viewHeight) {
            return false; // Touch outside the bounds of the ImageView
        }
        int viewCenterX = viewWidth / 2;
        int viewCenterY = viewHeight / 2;

        // Bounds of the centred, unscaled bitmap. For a 120×90 view and a 60×60 bitmap, they run
        // 30 to 90 across and 15 to 75 down, and a touch at (45, 40) reads pixel (15, 25).
        int boundLeft = viewCenterX - hitTestBitmap.getWidth() / 2;
        int boundTop = viewCenterY - hitTestBitmap.getHeight() / 2;
        int boundRight = viewCenterX + hitTestBitmap.getWidth() / 2;
        int boundBottom = viewCenterY + hitTestBitmap.getHeight() / 2;

        if (x <= boundLeft || x >= boundRight || y <= boundTop || y >= boundBottom)
            return false; // Touch outside the bounds of the bitmap

        // Calculate the scale factors based on the centred bitmap rectangle
        float scaleX = (x - boundLeft) / (float) hitTestBitmap.getWidth();
        float scaleY = (y - boundTop) / (float) hitTestBitmap.getHeight();

        // Calculate the corresponding position on the bitmap
        int bitmapX = (int) (hitTestBitmap.getWidth() * scaleX);
        int bitmapY = (int) (hitTestBitmap.getHeight() * scaleY);

        int pixel = hitTestBitmap.getPixel(bitmapX, bitmapY);
        return pixel != 0;
    }

    /**
     * Frees the bitmaps' pixel data; call it only once the view no longer draws or hit-tests them,
     * since a recycled bitmap can be neither drawn nor read. After the first touch, hitTestBitmap
     * is the same object as normalBitmap.
     */
    public void recycleBitmaps() {
        if (hitTestBitmap != null) hitTestBitmap.recycle();
        if (pressedBitmap != null) pressedBitmap.recycle();
        if (normalBitmap != null) normalBitmap.recycle();
    }

    /**
     * A null listener is replaced by a no-op one, so the repeat timer can call it unchecked. Until
     * configure runs, listener is null, repeating is off and no tag is set.
     */
    public void configure(ItemListener listener, int repeatInterval, String tag, boolean repeatEnabled) {
        if (listener == null) {
            this.listener = new ItemListener() {

                @Override
                public void onItemClick(String tag) {
                    //Do nothing
                }

                @Override
                public void onItemRepeat(String tag) {
                    //Do nothing
                }

                @Override
                public void onItemPress() {
                    //Do nothing
                }
            };
        } else {
            this.listener = listener;
        }
        this.repeatEnabled = repeatEnabled;
        this.repeatInterval = repeatInterval;
        this.tag = tag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onItemPress();
                }
                if (!isTouchOnBitmap(event.getX(), event.getY())) {
                    return false;
                }
                // A trigger is already pending, so the press is taken without re-posting it or
                // resetting pressTime.
                if (delayedTrigger.hasMessages(0)) {
                    return true;
                }
                delayedTrigger.sendEmptyMessageDelayed(0, 1600);
                pressTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // Any release, on the bitmap or off it, drops the pending trigger and stops a
                // running repeat. Unlike the check box, this does not depend on listener.
                delayedTrigger.removeMessages(0);
                if (repeatTimer != null) {
                    repeatTimer.cancel();
                    repeatTimer.purge();
                    repeatTimer = null;
                }
                if (!isTouchOnBitmap(event.getX(), event.getY())) {
                    return false;
                }
                // A release within 1500 ms is a click.
                if ((System.currentTimeMillis() - pressTime) <= 1500) {//Click
                    if (listener != null) {
                        listener.onItemClick(tag);
                    }
                } else {
                    // After a long press with repeating off, the release still counts as a click;
                    // with repeating on, the repeats stand in for it.
                    if (!repeatEnabled && listener != null) {
                        listener.onItemClick(tag);
                    }
                }
                pressTime = -1;
                break;
        }
        return true;
    }

    public void setChecked(boolean checked) {
        // A missing bitmap for the requested state leaves the current image unchanged.
        if (checked && pressedBitmap == null) return;
        if (!checked && normalBitmap == null) return;
        setImageBitmap(checked ? pressedBitmap : normalBitmap);
    }

    public void setNormalBitmap(Bitmap normalBitmap) {
        this.normalBitmap = normalBitmap;
        setImageBitmap(normalBitmap);
    }

    public void setPressBitmap(Bitmap pressedBitmap) {
        this.pressedBitmap = pressedBitmap;
    }

    /**
     * onItemPress fires on every ACTION_DOWN before the hit test, so it also fires for presses
     * that miss the bitmap. onItemClick and onItemRepeat carry the tag given to configure.
     */
    public interface ItemListener {
        void onItemPress();

        void onItemClick(String tag);

        void onItemRepeat(String tag);
    }
}
