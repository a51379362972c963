/*
 * Builds a popup with a volume SeekBar that drives either the connected device or the phone's
 * music stream, and hides itself 5 seconds after the last touch. The constructor inflates the
 * layout, wires the SeekBar and creates the PopupWindow; showOnVolumeKey shows the popup and
 * starts the timer. A Handler message with what 1 is the timer: starting a drag removes it, ending
 * a drag posts it again, and dismissing the popup clears all pending messages.
 */
package com.velmelix.hivi.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.settings.DeviceState;
import app.bluetooth.ConnectionManager;

public class VolumePopup {
    /**
     * Any message it receives closes the popup if the popup is showing; the class only posts what
     * 1, delayed by 5000 ms.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (VolumePopup.this.popupWindow != null && VolumePopup.this.popupWindow.isShowing()) {
                VolumePopup.this.popupWindow.dismiss();
            }
        }
    };
    ViewGroup contentView = null;
    private Context context;
    PopupWindow popupWindow;
    private SeekBar seekBar;

    public VolumePopup(WindowManager windowManager, Context context, DeviceState dst, int XPostion, int YPostion) {
        this.context = context;
        // Chooses the mute layout while the device state reports the speaker muted.
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(!AppContent.getInstance().deviceState.getMuted() ? R.layout.volumset_layout : R.layout.volumset_mute_layout, null);
        if (contentView != null) {
            seekBar = contentView.findViewById(R.id.volume_seekbar);
            // The starting position comes from the passed state, not from AppContent's state,
            // which is used for the layout choice.
            seekBar.setProgress(dst.getVolume());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags send volume, so setProgress calls from code are not sent on
                    // to the device or the stream.
                    if (fromUser && dst != null) {
                        // While connected, each step only updates dst; without a connection, each
                        // step is applied directly to STREAM_MUSIC.
                        if (AppContent.getInstance().deviceState.getConnectedFlag()) {
                            dst.setVolume(progress);
                        } else {
                            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                        }
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    handler.removeMessages(1);
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (AppContent.getInstance().deviceState.getConnectedFlag()) {
                        // On release while connected, the final value goes to the session and is
                        // stored in both AppContent's state and dst.
                        ConnectionManager.getInstance().getSession().setVolume(AppContent.getInstance().deviceState.volume = seekBar.getProgress());
                        dst.setVolume(seekBar.getProgress());
                    } else {
                        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                    }
                    // Restarts the 5-second dismiss countdown that onStartTrackingTouch removed.
                    handler.sendEmptyMessageDelayed(1, 5000);
                }
            });
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            this.contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            popupWindow = new PopupWindow(context);
            // Example: a 1080-pixel-wide screen gives a popup (int)(1080 * 0.8) = 864 pixels wide.
            popupWindow.setWidth((int) (screenWidth * 0.8d));
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setContentView(contentView);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    // Clears every pending message, so no countdown outlives the shown popup.
                    VolumePopup.this.handler.removeCallbacksAndMessages(null);
                }
            });
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void resetAutoDismiss() {
        // Does not remove an earlier message first, so two calls leave two pending dismissals, and
        // the first one to fire closes the popup.
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * The volume keys open the popup at the bottom of the screen; it dismisses itself later.
     */
    public boolean showOnVolumeKey(int keyCode, View anchor) {
        // Other keys, or a layout that inflated to null, leave the popup hidden and return false.
        if ((keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) || popupWindow == null) {
            return false;
        }
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        resetAutoDismiss();
        return true;
    }

    public void cancelAutoDismiss() {
        handler.removeMessages(1);
    }
}
