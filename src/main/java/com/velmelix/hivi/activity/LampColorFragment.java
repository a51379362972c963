/*
 * Drives a lamp's colour and brightness from one screen. Preset buttons and touches on a
 * colour-wheel bitmap write an RGB triple into the shared device state, while the brightness bar,
 * its step buttons and the power switch act on the same lamp. Every colour or brightness change
 * goes through applyColor, which scales the stored colour by the bar's fraction and sends it
 * through the attached LampCommands. It then saves colour and brightness to preferences and turns
 * the switch on. initLamp must run after the binding is inflated, and it restores the saved
 * brightness and colour before anything is sent.
 */
package com.velmelix.hivi.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.LampCommands;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseFragment;
import com.velmelix.hivi.binding.AbstractLampControlBinding;

import java.util.Arrays;

public class LampColorFragment extends BaseFragment {

    /**
     * Set in onCreateView before initLamp runs; every listener and applyColor reach their views
     * through it.
     */
    private AbstractLampControlBinding binding;
    /**
     * Attached once in initLamp. When it is null, applyColor skips sending but still saves state
     * and forces the switch on.
     */
    private LampCommands lampController;
    /**
     * Time in milliseconds of the last colour sent from the picker, used to throttle drag updates;
     * the starting 0 lets the first touch send at once.
     */
    private long lastAdjustTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating comes first because initLamp reads the bar, switch and buttons from this
        // binding.
        binding = DataBindingUtil.inflate(inflater, R.layout.lb_color_fragment, container, false);
        initLamp();
        return binding.getRoot();
    }

    /**
     * RGB rows that the preset buttons copy into the first three colour channels. The red button
     * uses row 0, and a click whose id matches no case also uses row 0 because cIndex starts
     * there.
     */
    private final int[][] presetColors = {
            { 255, 0, 0 }, { 141, 202, 30 }, { 0, 160, 198 },
            { 240, 127, 0 }, { 255, 94, 0 }, { 255, 255, 0 }
    };
    /**
     * Bitmap whose pixel under the finger becomes the picked colour; touch coordinates are checked
     * against its size before sampling.
     */
    Bitmap colorReel;

    private View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing first leaves only the pressed button checked in the group.
            binding.colorGroup.clearCheck();
            int cIndex = 0;
            int id = v.getId();
            switch (id) {
                case R.id.lamp_redbtn:
                    binding.colorGroup.check(R.id.lamp_redbtn);
                    break;
                case R.id.lamp_yellowbtn:
                    binding.colorGroup.check(R.id.lamp_yellowbtn);
                    cIndex = 5;
                    break;
                case R.id.lamp_cyanbtn:
                    binding.colorGroup.check(R.id.lamp_cyanbtn);
                    cIndex = 2;
                    break;
                case R.id.lamp_greenbtn:
                    binding.colorGroup.check(R.id.lamp_greenbtn);
                    cIndex = 1;
                    break;
                case R.id.lamp_purplebtn:
                    binding.colorGroup.check(R.id.lamp_purplebtn);
                    cIndex = 5;
                    break;
                case R.id.lamp_bluebtn:
                    binding.colorGroup.check(R.id.lamp_bluebtn);
                    cIndex = 4;
                    break;
            }
            // Shrinks the pressed button to 70% and back over 200 ms as press feedback; the
            // animation runs alongside the colour change and does not delay it.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 0.7f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 0.7f, 1.0f);
            AnimatorSet btnScale = new AnimatorSet();
            btnScale.setDuration(200);
            btnScale.setInterpolator(new DecelerateInterpolator());
            btnScale.play(scaleX).with(scaleY);
            btnScale.start();
            // Only red, green and blue are overwritten, and any further channel in rgbaColor keeps
            // its value. Example: the green button copies 141, 202, 30.
            for (int i = 0; i < 3; i++) {
                AppContent.getInstance().deviceState.rgbaColor[i] = presetColors[cIndex][i];
            }
            applyColor();
        }
    };

    private void initLamp() {
        lampController = ConnectionManager.getInstance().attach(new LampCommands());

        binding.blueButton.setOnClickListener(presetClickListener);
        binding.cyanButton.setOnClickListener(presetClickListener);
        binding.greenButton.setOnClickListener(presetClickListener);
        binding.purpleButton.setOnClickListener(presetClickListener);
        binding.yellowButton.setOnClickListener(presetClickListener);
        binding.redButton.setOnClickListener(presetClickListener);

        colorReel = BitmapFactory.decodeResource(getResources(), R.mipmap.lb_colorreel);
        binding.colorPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getPixel rejects coordinates outside the bitmap, so touches past its edges are
                // consumed without changing the colour; returning true keeps the following move
                // events coming to this view.
                if (event.getX() >= colorReel.getWidth()
                        || event.getX() < 0
                        || event.getY() >= colorReel.getHeight()
                        || event.getY() < 0)
                    return true;
                // The float coordinates are truncated to a pixel, so an x of 10.9 samples column
                // 10.
                int color = colorReel.getPixel((int) event.getX(), (int) event.getY());
                AppContent.getInstance().deviceState.rgbaColor[0] = Color.red(color);
                AppContent.getInstance().deviceState.rgbaColor[1] = Color.green(color);
                AppContent.getInstance().deviceState.rgbaColor[2] = Color.blue(color);
                // The picked colour is stored on every move, but sent at most once per 200 ms, and
                // always when the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP || System.currentTimeMillis() - lastAdjustTime > 200) {
                    lastAdjustTime = System.currentTimeMillis();
                    applyColor();
                }
                return true;
            }
        });

        binding.colorSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on sends status 1 and then resends the current colour, so the lamp comes
                // back with what the screen shows; turning off sends status 0 only.
                if (binding.colorSwitch.isChecked()) {
                    lampController.setLampStatus(1, 0);
                    applyColor();
                } else {
                    lampController.setLampStatus(0, 0);
                }
                // Written after the command in both branches, so shared state mirrors the switch.
                AppContent.getInstance().deviceState.lampOn = binding.colorSwitch.isChecked();
            }
        });
        binding.brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send from here. Programmatic setProgress calls, such as the
                // restore below and the step buttons, arrive with fromUser false, which is why the
                // step buttons call applyColor themselves.
                if (fromUser) {
                    applyColor();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The dragged level is stored on release, and applyColor then saves it to
                // preferences as well.
                AppContent.getInstance().deviceState.lampBrightness = seekBar.getProgress();
                applyColor();
            }
        });

        binding.brightMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by a tenth of the maximum using integer division, so with a max of
                // 255 each press subtracts 25. SeekBar clamps the result at 0, and applyColor
                // reads the clamped progress.
                int max = binding.brightSeekBar.getMax();
                int progress = binding.brightSeekBar.getProgress();
                binding.brightSeekBar.setProgress(progress - max / 10);
                applyColor();
            }
        });
        binding.brightMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the minus button: adds max / 10, clamped at the maximum.
                int max = binding.brightSeekBar.getMax();
                int progress = binding.brightSeekBar.getProgress();
                binding.brightSeekBar.setProgress(progress + max / 10);
                applyColor();
            }
        });

        // 127 is used when no brightness was saved. Setting the bar here is not a user change, so
        // nothing is sent during the restore.
        AppContent.getInstance().deviceState.lampBrightness = AppContent.getInstance().getIntPref("LAMP_LIGHT", 127);
        binding.brightSeekBar.setProgress(AppContent.getInstance().deviceState.lampBrightness);

        // Restores the colour saved by saveLampState element by element from index 0, so the saved
        // array must not be longer than rgbaColor. When the parse gives null or an empty array,
        // the current colour stays.
        JSONArray array =
                JSON.parseArray(AppContent.getInstance().getStringPref("COLOR_RGBS"));
        if (null != array && !array.isEmpty()) {
            for (int i = 0; i < array.size(); i++) {
                AppContent.getInstance().deviceState.rgbaColor[i] = Float.parseFloat(array.get(i).toString());
            }
        }

    }

    private void ensureLampOn() {
        // Acts only when the switch is off and records the lamp as on in shared state. Checking
        // the switch in code does not go through its click listener, so no status command is sent
        // here.
        if (!binding.colorSwitch.isChecked()) {
            binding.colorSwitch.setChecked(true);
            AppContent.getInstance().deviceState.lampOn = binding.colorSwitch.isChecked();
        }
    }

    private void saveLampState() {
        // Brightness is copied from the bar first, so the LAMP_LIGHT write below stores the
        // current level.
        AppContent.getInstance().deviceState.lampBrightness = binding.brightSeekBar.getProgress();
        // Stores deviceState.brightness, a different field from lampBrightness, under
        // COLOR_DEGREE.
        AppContent.getInstance().putPref("COLOR_DEGREE", AppContent.getInstance().deviceState.brightness);
        // Arrays.toString gives a bracketed, comma-separated list, for example [255.0, 0.0, 0.0],
        // which fastjson parses as a JSON array; its JSON text is what initLamp reads back.
        JSONArray arr = JSON.parseArray(Arrays.toString(AppContent.getInstance().deviceState.rgbaColor));
        AppContent.getInstance().putPref("COLOR_RGBS", arr.toJSONString());
        AppContent.getInstance().putPref("LAMP_LIGHT", AppContent.getInstance().deviceState.lampBrightness);
    }

    private void applyColor() {
        // Fraction of full brightness; the float cast before dividing avoids integer division,
        // which would give 0 for anything below the max. Example: progress 50 of max 100 gives
        // 0.5, so red 255 is sent as 127 and green 202 as 101.
        float brightScale = (float) binding.brightSeekBar.getProgress() / binding.brightSeekBar.getMax();
        if (null != lampController) {
            // The scaled colour goes out as the first three values, and the two trailing
            // parameters are always 0.
            lampController.setRgbw(
                    (int) (AppContent.getInstance().deviceState.rgbaColor[0] * brightScale),
                    (int) (AppContent.getInstance().deviceState.rgbaColor[1] * brightScale),
                    (int) (AppContent.getInstance().deviceState.rgbaColor[2] * brightScale),
                    0, 0);
        }
        // Saving and forcing the switch on happen even when no controller is attached.
        saveLampState();
        ensureLampOn();
    }
}
