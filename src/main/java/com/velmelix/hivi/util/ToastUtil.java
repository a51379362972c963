/*
 * Reuses one Toast, created empty in the constructor, for every message, so each show changes the
 * text and duration of the same toast instead of stacking new ones.
 */
package com.velmelix.hivi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private Context context;
    private Toast toast;

    @SuppressLint({"ShowToast"})
    public ToastUtil(Context context) {
        this.context = context;
        // The ShowToast lint warning is suppressed because the toast is only built here and is
        // shown later by the show methods.
        this.toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
    }

    public void cancel() {
        this.toast.cancel();
    }

    public void showResourceText(int resId, int duration) {
        showText(this.context.getText(resId), duration);
    }

    public void showResourceTextWithGravity(int resId, int duration, int gravity) {
        showTextWithGravity(this.context.getText(resId), duration, gravity);
    }

    public void showText(CharSequence string, int duration) {
        this.toast.setDuration(duration);
        this.toast.setText(string);
        this.toast.show();
    }

    public void showTextWithGravity(CharSequence string, int duration, int gravity) {
        this.toast.setDuration(duration);
        this.toast.setText(string);
        // The gravity stays on the shared toast, so later showText calls keep this position.
        this.toast.setGravity(gravity, 0, 0);
        this.toast.show();
    }
}
