/*
 * Runs an eight-band equalizer screen with a grid of preset items, two mode check buttons, eight
 * vertical sliders and a curve view, all kept in step with the shared AppContent deviceState.
 * Picking a preset loads its band values into eqValues, pushes them to the sliders and curve, and
 * sends the device either a mode number or, in custom mode, all eight bands through EqCommands. A
 * DEVICE_EQ_MODE broadcast drives the same display path from the device side through applyEqMode.
 * eqValues and currentMode are shared by every handler, and the sliders take input only while
 * deviceState.eqMode is 255. Custom bands are saved as a JSON preference that getPresetValues
 * reads back.
 */
package com.velmelix.hivi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmelix.hivi.R;
import com.velmelix.hivi.adapter.BaseListAdapter;
import com.velmelix.hivi.adapter.BaseViewHolder;
import com.velmelix.hivi.adapter.ItemTypeSelector;
import com.velmelix.hivi.adapter.MultiTypeAdapter;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseFragment;
import com.velmelix.hivi.binding.AbstractEqualizerBinding;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velmelix.hivi.model.EqPreset;
import com.velmelix.hivi.settings.DeviceState;
import com.velmelix.hivi.view.VerticalSeekBar;
import app.bluetooth.ConnectionManager;
import app.bluetooth.command.EqCommands;
import app.bluetooth.model.DeviceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Eight-band equalizer screen. Two numberings meet here: the device EQ mode in
 * deviceState.eqMode (0 to 6, and 255 for custom) and the grid position in currentMode.
 * applyEqMode and the item click handler convert between them.
 */
public class EqualizerFragment extends BaseFragment implements View.OnClickListener, VerticalSeekBar.SeekBarListener {

    private AbstractEqualizerBinding binding;

    /**
     * Order matters: index i is band i, and setupViews passes i to setCallback, so slider
     * callbacks write eqValues[id] for the matching band.
     */
    private List<VerticalSeekBar> seekBars = new ArrayList<>();
    /**
     * Always eight entries. A preset change replaces the whole array, while slider input, reset
     * and save write into it in place.
     */
    private int[] eqValues = new int[8];
    /**
     * Grid position of the selected preset, or 255 for custom. The adapter highlights the item
     * whose position equals it.
     */
    private int currentMode = 0;
    private BaseListAdapter presetAdapter;
    private EqCommands eqManager;
    private LocalBroadcastManager broadcastManager;
    /**
     * Builds one map per label in the string array, pairing it with the normal image under "img"
     * and the selected image under "imgch", both read from the two typed arrays at the same index.
     * An entry with no resource id gives 0.
     */
    private ArrayList<Map<String, Object>> buildModeItems() {
        ArrayList<Map<String, Object>> data = new ArrayList<>();
        String[] text;
        int len;
        TypedArray keyIds = getResources().obtainTypedArray(R.array.lb_equilizer_img_daytime);
        TypedArray keyIdsSelect = getResources().obtainTypedArray(R.array.lb_equilizer_img_ch);
        text = getResources().getStringArray(R.array.lb_equilizer_tv_daytime);
        len = text.length;

        for (int i = 0; i < len; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", text[i]);
            map.put("img", keyIds.getResourceId(i, 0));
            map.put("imgch", keyIdsSelect.getResourceId(i, 0));
            data.add(map);
        }
        //回收
        keyIds.recycle();
        keyIdsSelect.recycle();
        return data;
    }
    /**
     * Only DEVICE_EQ_MODE is matched, and it is the one action the receiver handles.
     */
    private IntentFilter createEqFilter() {
        IntentFilter eqFilter = new IntentFilter();
        eqFilter.addAction("DEVICE_EQ_MODE");
        return eqFilter;
    }

    /**
     * The extra holds an int array with the device mode at index 0. For mode 255 it must also
     * carry one level per customBandLevels entry starting at index 1, or the copy reads past its end.
     */
    private BroadcastReceiver eqReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DEVICE_EQ_MODE":
                    // The extra is stored under the same name as the action. Its value must be an
                    // int array, or the cast below throws.
                    DeviceMessage message = (DeviceMessage) intent.getSerializableExtra("DEVICE_EQ_MODE");
                    int[] eqParams = (int[]) message.getValue();
                    // The device mode is stored first because applyEqMode reads it back from
                    // deviceState rather than from the message.
                    AppContent.getInstance().deviceState.eqMode = eqParams[0];
                    // mode 255 is custom: the band levels follow the mode value
                    if (eqParams[0] == 255) {
                        for (int index = 0; index < AppContent.getInstance().deviceState.customBandLevels.length; index++) {
                            AppContent.getInstance().deviceState.customBandLevels[index] = eqParams[index + 1];
                        }
                    }
                    // applyEqMode redraws the sliders, the curve and the grid. updateModeButtons
                    // then sets the two checks from the new currentMode.
                    applyEqMode();
                    updateModeButtons();
                    break;
                default:
            }
        }
    };

    private void setSeekBarsEnabled(boolean enabled) {
        for (VerticalSeekBar mSeekBar : seekBars) {
            mSeekBar.setEnabled(enabled);
        }
    }

    /**
     * Takes a grid position from 0 to 6, or 255, and returns a fresh copy, so in-place writes to
     * eqValues never alter the shared DeviceState tables. Positions and tables do not share an
     * order: position 1 reads bandGainsFirst, 2 reads Third, 3 reads Fourth and 4 reads Second.
     */
    private int[] getPresetValues(int mode) {
        int[] ret;
        switch (mode) {
            case 0:
                ret = DeviceState.bandGainsFlat.clone();
                break;
            case 1:
                ret = DeviceState.bandGainsFirst.clone();
                break;
            case 2:
                ret = DeviceState.bandGainsThird.clone();
                break;
            case 3:
                ret = DeviceState.bandGainsFourth.clone();
                break;
            case 4:
                ret = DeviceState.bandGainsSecond.clone();
                break;
            case 5:
                ret = DeviceState.bandGainsFifth.clone();
                break;
            case 6:
                ret = DeviceState.bandGainsSixth.clone();
                break;
            // Every other position, including 255, loads the saved custom bands seek1 to
            // seek8. A field that is not numeric throws NumberFormatException.
            default:
                //自定义
                ret = new int[8];
                // If the parse yields null, the flat gains are used instead of custom values.
                JSONObject json = JSON.parseObject(AppContent.getInstance().getStringPref("coustom1"));
                if (json != null) {
                    for (int i = 0; i < 8; i++) {
                        // Bands are 0-based and keys are 1-based, so band 0 reads seek1 and band 7
                        // reads seek8. A missing key passes null to parseInt, which also throws
                        // NumberFormatException.
                        ret[i] = Integer.parseInt(json.getString("seek" + (i + 1)));
                    }
                } else {
                    //默认获取平直
                    ret = DeviceState.bandGainsFlat.clone();
                }

                break;
        }
        return ret;
    }

    /**
     * Converts the device mode to a grid position and redraws from it. For example, device mode 4
     * sets currentMode to 1, and getPresetValues(1) returns bandGainsFirst. Any mode not listed
     * leaves currentMode unchanged, so the previous selection is redrawn.
     */
    private void applyEqMode() {
        int progress = AppContent.getInstance().deviceState.eqMode;
        // map the device EQ mode to the preset position
        switch (progress) {
            case 0:
                currentMode = 0;
                break;
            case 1:
                currentMode = 2;
                break;
            case 2:
                currentMode = 3;
                break;
            case 3:
                currentMode = 4;
                break;
            case 4:
                currentMode = 1;
                break;
            case 5:
                currentMode = 5;
                break;
            case 6:
                currentMode = 6;
                break;
            case 255:
                currentMode = 255;
                break;
        }

        // In custom mode the sliders show the bands the device reported.
        eqValues = currentMode == 255 ? AppContent.getInstance().deviceState.customBandLevels.clone() : getPresetValues(currentMode);

        // seekBars must already hold all eight sliders and presetAdapter must exist. setupViews
        // therefore calls this only after building both.
        for (int i = 0; i < 8; i++) {
            seekBars.get(i).setProgress(eqValues[i]);
        }
        updateCurve();
        presetAdapter.notifyDataSetChanged();
    }

    /**
     * Requires binding to be inflated already. The adapter and the slider list are built before
     * applyEqMode runs at the end, because applyEqMode uses both.
     */
    private void setupViews() {
        //当前设置的Eq模式与UI对应
        AppContent.getInstance().putPref("KEY_EQ_MODE", AppContent.getInstance().deviceState.eqMode);
        // eqManager sends every mode change and band update from this screen.
        eqManager = ConnectionManager.getInstance().attach(new EqCommands());
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Paired with the unregister in onDestroy().
        broadcastManager.registerReceiver(eqReceiver, createEqFilter());
        // Each item gets the same layout. convertItem draws the selection state and attaches the
        // click handler that changes presets.
        presetAdapter = new MultiTypeAdapter<Map<String, Object>>(getActivity(), buildModeItems(), new ItemTypeSelector<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int pos) {
                return R.layout.lb_equilizer_item;
            }

            @Override
            public int getViewType(int pos, Map<String, Object> val) {
                // Positions 0 to 3 report view type 4 and the rest report 3, though getLayoutRes
                // returns one layout for all of them.
                return pos <= 3 ? 4 : 3;
            }
        }) {
            @Override
            public void convertItem(BaseViewHolder holder, Map<String, Object> data, int position) {
                holder.setText(R.id.lb_eq_item_tv, data.get("text").toString());
                int textColor;
                // Only the item matching currentMode uses the "imgch" image and white text. Every
                // other item uses "img" and the fixed accent color.
                if (currentMode == position) {

                    holder.setImageResource(R.id.lb_eq_item_img, (Integer) data.get("imgch"));
                    textColor = Color.WHITE;
                } else {

                    holder.setImageResource(R.id.lb_eq_item_img, (Integer) data.get("img"));

                    textColor = Color.parseColor("#F15921");
                }
                holder.setTextColor(R.id.lb_eq_item_tv, textColor);
                holder.setOnClickListener(R.id.lb_eq_item_ly, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("TAG", String.format("onClick:%s", position));
                        // The clicked position becomes the selection before the values are loaded,
                        // so notifyDataSetChanged below highlights it.
                        currentMode = position;
                        // Position 6 is custom (see below): it loads the saved custom bands.
                        eqValues = getPresetValues(currentMode == 6 ? 255 : currentMode);
                        for (int i = 0; i < 8; i++) {
                            seekBars.get(i).setProgress(eqValues[i]);
                        }
                        updateCurve();
                        notifyDataSetChanged();
                        // map the preset position to the device EQ mode
                        int progress = 0;
                        // Inverse of the applyEqMode table: position 1 sends 4, 2 sends 1, 3 sends
                        // 2 and 4 sends 3. Position 6 has no case and takes the custom branch
                        // below, while any higher position keeps progress at 0.
                        switch (currentMode) {
                            case 0:
                                progress = 0;
                                break;
                            case 1:
                                progress = 4;
                                break;
                            case 2:
                                progress = 1;
                                break;
                            case 3:
                                progress = 2;
                                break;
                            case 4:
                                progress = 3;
                                break;
                            case 5:
                                progress = 5;
                                break;
                        }
                        // A preset sends only its mode number. Custom mode sends the eight values
                        // just loaded into eqValues instead.
                        if (currentMode != 6) {
                            eqManager.setEqModeParam(progress);
                            AppContent.getInstance().deviceState.eqMode = progress;
                        } else {//自定义
                            AppContent.getInstance().deviceState.eqMode = 255;
                            sendEqValues();
                        }
                        // Stores whichever mode was chosen, 255 included, under the same key
                        // setupViews writes on entry.
                        AppContent.getInstance().putPref("KEY_EQ_MODE", AppContent.getInstance().deviceState.eqMode);
                        updateModeButtons();
                        // Sliders stay enabled only when the resulting mode is 255.
                        setSeekBarsEnabled(AppContent.getInstance().deviceState.eqMode == 255);
                    }
                });
            }
        };
        // Six columns, so a seventh item wraps to a second row.
        binding.equalizerList.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        binding.equalizerList.setAdapter(presetAdapter);
        // fill the seekBars list
        seekBars.clear();
        seekBars.add(binding.eqSeekBar1);
        seekBars.add(binding.eqSeekBar2);
        seekBars.add(binding.eqSeekBar3);
        seekBars.add(binding.eqSeekBar4);
        seekBars.add(binding.eqSeekBar5);
        seekBars.add(binding.eqSeekBar6);
        seekBars.add(binding.eqSeekBar7);
        seekBars.add(binding.eqSeekBar8);
        // set listener to every seekbar
        for (int i = 0; i < seekBars.size(); i++) {
            // The index given here comes back as id in onProgressChanged and onProgressCommitted.
            seekBars.get(i).setCallback(this, i);
        }

        // Selects custom mode directly: it loads the saved custom bands, sends them all and
        // enables the sliders.
        binding.customModeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMode = 255;
                eqValues = getPresetValues(255);
                for (int i = 0; i < 8; i++) {
                    seekBars.get(i).setProgress(eqValues[i]);
                }
                updateCurve();
                binding.equalizerList.getAdapter().notifyDataSetChanged();
                AppContent.getInstance().deviceState.eqMode = 255;
                sendEqValues();
                AppContent.getInstance().putPref("KEY_EQ_MODE", AppContent.getInstance().deviceState.eqMode);
                updateModeButtons();
                setSeekBarsEnabled(AppContent.getInstance().deviceState.eqMode == 255);
            }
        });
        // Shows grid position 6's table, which getPresetValues maps to bandGainsSixth, and sends
        // device mode 6 as a plain mode number. The sliders end up disabled.
        binding.ktvModeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMode = 6;
                eqValues = getPresetValues(currentMode);
                for (int i = 0; i < 8; i++) {
                    seekBars.get(i).setProgress(eqValues[i]);
                }
                updateCurve();
                binding.equalizerList.getAdapter().notifyDataSetChanged();

                AppContent.getInstance().deviceState.eqMode = 6;
                eqManager.setEqModeParam(6);
                updateModeButtons();
                setSeekBarsEnabled(AppContent.getInstance().deviceState.eqMode == 255);
            }
        });
        // Both buttons go to onClick, which switches on lb_eq_reset_btn and lb_eq_save_btn.
        binding.resetButton.setOnClickListener(this);
        binding.saveButton.setOnClickListener(this);
        // Runs last, so the initial mode is drawn into the sliders, curve and grid that were set
        // up above.
        applyEqMode();
        updateCurve();
        setSeekBarsEnabled(AppContent.getInstance().deviceState.eqMode == 255);
    }

    private void refreshPresetList() {
        presetAdapter.notifyDataSetChanged();
    }

    private void updateCurve() {
        // The curve view gets its own copy, so it and eqValues never share one array.
        binding.eqBezier.setProgress(eqValues.clone());
    }

    /**
     * currentMode 6 checks ktvModeCheck whether it was set by that button or by a click on grid
     * position 6.
     */
    private void updateModeButtons() {
        binding.customModeCheck.setChecked(currentMode == 255);
        binding.ktvModeCheck.setChecked(currentMode == 6);
    }

    /**
     * Takes exactly eight values, one per EqPreset argument. The preset is only stored, not sent
     * to the device.
     */
    private void saveCustomPreset(int[] bands) {
        EqPreset custom = new EqPreset("coustom1", bands[0], bands[1], bands[2], bands[3], bands[4], bands[5], bands[6], bands[7]);

        Log.e("TAGB", "saveBtnPress: " + custom.toString());
        // The key "coustom1" is the one getPresetValues parses, so the toString output must be
        // JSON with fields seek1 to seek8.
        AppContent.getInstance().putPref(custom.getKey(), custom.toString());

    }

    /**
     * Sends all eight current values whatever the mode, so eqValues must be up to date first.
     */
    private void sendEqValues() {
        eqManager.setEqBands(eqValues);
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean isFromUser, int id) {
        // Changes not flagged as coming from the user are ignored here, so the setProgress loops
        // elsewhere do not write back into eqValues.
        if (isFromUser) {
            eqValues[id] = progress;
            updateCurve();
            // Only redraws the grid. The selection stays as it is.
            refreshPresetList();
        }
    }

    @Override
    public void onProgressCommitted(int progress, int id) {
        // The device gets the bands once, when a drag is committed, not on every progress change.
        sendEqValues();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // binding must be set before setupViews, which reads its views.
        binding = DataBindingUtil.inflate(
                inflater, R.layout.lb_eq_equilizer, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in setupViews.
        broadcastManager.unregisterReceiver(eqReceiver);
    }

    @Override
    public void onClick(View v) {
        int i;
        switch (v.getId()) {
            // Reset puts every band at 12, selects position 0 and sends device mode 0. eqValues is
            // written in place and not reloaded from a preset table.
            case R.id.lb_eq_reset_btn:
                for (i = 0; i < 8; i++) {
                    seekBars.get(i).setProgress(12);
                    eqValues[i] = 12;
                }
                AppContent.getInstance().deviceState.eqMode = 0;
                currentMode = 0;
                refreshPresetList();
                eqManager.setEqModeParam(AppContent.getInstance().deviceState.eqMode);
                updateCurve();
                updateModeButtons();
                setSeekBarsEnabled(AppContent.getInstance().deviceState.eqMode == 255);
                break;
            case R.id.lb_eq_save_btn:
                // Reads the slider positions into eqValues before saving. Nothing is sent to the
                // device and the mode stays as it was.
                for (i = 0; i < 8; i++) {
                    eqValues[i] = seekBars.get(i).getProgress();
                }
                saveCustomPreset(eqValues);
                updateCurve();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
