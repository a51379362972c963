/*
 * Image toggle for a menu that flips its checked state on each press and shows the pressed or
 * normal bitmap to match on release. A touch counts only where the centred normal bitmap has a
 * non-zero pixel. A press posts message 0 to its handler with a 1600 ms delay; if repeating is
 * enabled, that message starts a Timer that calls onItemRepeat every repeatInterval ms until a
 * long release cancels it. A release within 1500 ms of the press counts as a click.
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

import java.util.Timer;
import java.util.TimerTask;

public class MenuViewCheckBox extends AppCompatImageView {
    private Bitmap hitTestBitmap;
    private String tag;
    private int viewWidth = -1;
    private int viewHeight = -1;
    private boolean repeatEnabled = false;
    private int repeatInterval;
    private long pressTime = -1;
    private boolean checked = false;
    private MenuViewItem.ItemListener listener;
    private Handler handler;
    private Timer repeatTimer;
    private Bitmap pressedBitmap;
    private Bitmap normalBitmap;

    public MenuViewCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Message 0, posted on press, is what starts repeating. The TimerTask runs on the Timer's
        // own thread, so onItemRepeat is called off the main thread, first at once and then every
        // repeatInterval ms.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != 0) return;
                if (!repeatEnabled) return;
                if (repeatTimer == null) {
                    repeatTimer = new Timer();
                }
                repeatTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        listener.onItemRepeat(tag);
                    }
                }, 0, repeatInterval);
            }
        };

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
        // The -1 sentinels make this capture the view size and hit-test bitmap on the first call
        // only, so later setNormalBitmap calls or size changes do not affect hit testing.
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

        // The bitmap is taken as drawn unscaled and centred in the view. For a 200×200 view and a
        // 100×100 bitmap, the bounds run from 50 to 150 on each axis, and a touch at (80, 120)
        // reads pixel (30, 70). The edges themselves count as misses.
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
        // A pixel whose ARGB value is 0 is a miss; every other value is a hit.
        return pixel != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Toggled before the hit test, so a press that misses the bitmap still flips the
                // state.
                checked = !checked;
                if (listener != null) {
                    listener.onItemPress();
                }
                if (!isTouchOnBitmap(event.getX(), event.getY())) {
                    return false;
                }
                // A trigger is already pending, so the press is accepted without re-posting it or
                // resetting pressTime.
                if (handler.hasMessages(0)) {
                    return true;
                }
                handler.sendEmptyMessageDelayed(0, 1600);
                pressTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // The image follows the checked state only when a pressed bitmap exists, and it is
                // updated before the hit test.
                if (pressedBitmap != null)
                    setImageBitmap(checked ? pressedBitmap : normalBitmap);
                if (!isTouchOnBitmap(event.getX(), event.getY())) {
                    return false;
                }
                if ((System.currentTimeMillis() - pressTime) <= 1500) {//Click
                    if (listener != null) {
                        listener.onItemClick(tag);
                        handler.removeMessages(0);
                    }
                } else {
                    // A cancelled Timer cannot schedule again, so it is dropped and the next long
                    // press creates a new one.
                    if (repeatTimer != null) {
                        repeatTimer.cancel();
                        repeatTimer.purge();
                        repeatTimer = null;
                    }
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
        this.checked = checked;
        setImageBitmap(checked ? pressedBitmap : normalBitmap);
    }

    public void setNormalBitmap(Bitmap normalBitmap) {
        this.normalBitmap = normalBitmap;
        setImageBitmap(normalBitmap);
    }

    public void setPressBitmap(Bitmap pressedBitmap) {
        this.pressedBitmap = pressedBitmap;
    }
}
