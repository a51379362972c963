/*
 * Edits one eight-band equalizer preset. initViews loads the preset named by the intent's id extra
 * from the LitePal database, or builds an unsaved one with every band at 12 when the id is 0. It
 * then takes the preset's band array as bandLevels and sets each seek bar from the preset. User
 * moves on a bar update bandLevels, and each committed move sends all eight levels through
 * CwBluetoothPower. Save asks for a name in a dialog, copies bandLevels into the entity and, on a
 * successful save, records the levels and selection in shared device state before opening
 * EqPresetsActivity. Reset puts every bar back to 12 and sends the levels.
 */
package com.velmelix.hivi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syretix.power.cwpower.CwBluetoothPower;
import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.base.DatabaseEntity;
import com.velmelix.hivi.dialog.SaveEqualizerDialog;
import com.velmelix.hivi.util.ActivityStack;
import com.velmelix.hivi.util.ToastUtil;
import com.velmelix.hivi.view.VerticalSeekBar;

import java.util.Arrays;

import org.litepal.crud.DataSupport;

public class CustomEqAcitivity extends BaseActivity implements VerticalSeekBar.SeekBarListener, View.OnClickListener {
    private VerticalSeekBar eqSeekBar1;
    private VerticalSeekBar eqSeekBar2;
    private VerticalSeekBar eqSeekBar3;
    private VerticalSeekBar eqSeekBar4;
    private VerticalSeekBar eqSeekBar5;
    private VerticalSeekBar eqSeekBar6;
    private VerticalSeekBar eqSeekBar7;
    private VerticalSeekBar eqSeekBar8;
    /**
     * 12 is the starting level for each band, and also what reset and new presets use. Only the
     * loaded preset, user-driven moves and reset change this array.
     */
    private int[] bandLevels = new int[]{12, 12, 12, 12, 12, 12, 12, 12};

    private Button saveButton;
    private Button resetButton;
    private ToastUtil toastHelper;
    private DatabaseEntity presetEntity;
    /**
     * 0 means a new preset; any other value is a row id passed to DataSupport.find.
     */
    private int presetId;
    /**
     * Read from the size extra. It sets the default preset name and the index handed to device
     * state after a save.
     */
    private int presetSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_eq_layout);
        backToMain = true;
        ActivityStack.getInstance().addActivity(this);
        ActivityStack.getInstance().clearClasses();
        ActivityStack.getInstance().addClass(getClass());
        initViews();
    }

    private void initViews() {
        btMenu = (ImageView) findViewById(R.id.home_menu);
        btMenu.setOnClickListener(menuClickListener);
        eqMenu = (ImageView) findViewById(R.id.eq_menu);
        eqMenu.setOnClickListener(menuClickListener);
        homeMenu = (ImageView) findViewById(R.id.lamp_menu);
        homeMenu.setOnClickListener(menuClickListener);
        eqMenu.setImageResource(R.mipmap.eqmenu_ch);
        Intent intent = getIntent();
        presetId = intent.getIntExtra("id", 0);
        if (presetId == 0) {
            presetEntity = new DatabaseEntity("", 12, 12, 12, 12, 12, 12, 12, 12);
        } else {
            presetEntity = DataSupport.find(DatabaseEntity.class, presetId);
        }
        // The field's starting array is replaced here by the entity's own array, so the values
        // come from the preset.
        bandLevels = presetEntity.getSeeks();
        presetSize = getIntent().getIntExtra("size", 0);
        toastHelper = new ToastUtil(this);
        eqSeekBar1 = (VerticalSeekBar) findViewById(R.id.eq_seekbar1);
        // The second argument is the band index handed back in each callback, so bar 1 writes
        // bandLevels[0] and bar 8 writes bandLevels[7].
        eqSeekBar1.setCallback(this, 0);
        eqSeekBar2 = (VerticalSeekBar) findViewById(R.id.eq_seekbar2);
        eqSeekBar2.setCallback(this, 1);
        eqSeekBar3 = (VerticalSeekBar) findViewById(R.id.eq_seekbar3);
        eqSeekBar3.setCallback(this, 2);
        eqSeekBar4 = (VerticalSeekBar) findViewById(R.id.eq_seekbar4);
        eqSeekBar4.setCallback(this, 3);
        eqSeekBar5 = (VerticalSeekBar) findViewById(R.id.eq_seekbar5);
        eqSeekBar5.setCallback(this, 4);
        eqSeekBar6 = (VerticalSeekBar) findViewById(R.id.eq_seekbar6);
        eqSeekBar6.setCallback(this, 5);
        eqSeekBar7 = (VerticalSeekBar) findViewById(R.id.eq_seekbar7);
        eqSeekBar7.setCallback(this, 6);
        eqSeekBar8 = (VerticalSeekBar) findViewById(R.id.eq_seekbar8);
        eqSeekBar8.setCallback(this, 7);
        // Progress comes from the entity's getters rather than from bandLevels, though both are
        // read from the same preset.
        eqSeekBar1.setProgress(presetEntity.getSeek1());
        eqSeekBar2.setProgress(presetEntity.getSeek2());
        eqSeekBar3.setProgress(presetEntity.getSeek3());
        eqSeekBar4.setProgress(presetEntity.getSeek4());
        eqSeekBar5.setProgress(presetEntity.getSeek5());
        eqSeekBar6.setProgress(presetEntity.getSeek6());
        eqSeekBar7.setProgress(presetEntity.getSeek7());
        eqSeekBar8.setProgress(presetEntity.getSeek8());
        saveButton = (Button) findViewById(R.id.custom_eq_save);
        saveButton.setOnClickListener(this);
        resetButton = (Button) findViewById(R.id.custom_eq_reset);
        resetButton.setOnClickListener(this);
    }

    private void notifyBandsChanged() {
        // All eight bands are sent in one call, so each commit resends the unmoved bands along
        // with the moved one.
        CwBluetoothPower.getInstance().getPowerControl().CustomEqType(bandLevels[0], bandLevels[1], bandLevels[2], bandLevels[3],
                bandLevels[4], bandLevels[5], bandLevels[6], bandLevels[7]);
    }

    @Override
    public void onProgressChanged(VerticalSeekBar mSeekBar, int value, boolean isUser, int index) {
        // Only changes flagged isUser are kept; any other change leaves bandLevels as it was.
        if (isUser) {
            bandLevels[index] = value;
        }
    }

    @Override
    public void onProgressCommitted(int value, int index) {
        // Ignores value and index and sends the bandLevels array as it stands.
        notifyBandsChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_eq_save:
                SaveEqualizerDialog dialog = new SaveEqualizerDialog();
                // The dialog is shown before its default name and listener are set, so both are
                // applied to an instance already handed to the fragment manager.
                dialog.show(getFragmentManager(), "save");
                // An unnamed preset gets its default name from presetSize: with size 3 the dialog
                // starts with "PRESETS 3". A named preset keeps its own name.
                dialog.setDefaultName(presetEntity.getName().equals("") ? "PRESETS " + presetSize : presetEntity.getName());
                dialog.setListener(new SaveEqualizerDialog.SaveNameListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling only shows a toast. Nothing is saved, and bandLevels stays as
                        // edited.
                        toastHelper.showText("Can not be empty", 1000);
                    }

                    @Override
                    public void onSave(String name) {
                        presetEntity.setName(name);
                        // Bands are copied into the entity before save so the stored row holds the
                        // current bandLevels.
                        copyBandLevelsToPreset();
                        // Only a successful save sends the levels, updates device state and opens
                        // EqPresetsActivity. When save returns false, nothing further happens.
                        if (presetEntity.save()) {
                            notifyBandsChanged();
                            // The index is size - 1, so size 3 selects index 2. The same value is
                            // also passed to setPendingScroll below.
                            AppContent.getInstance().deviceState.setEqPresetIndex(getIntent().getIntExtra("size", 0) - 1);
                            Intent intent = new Intent(CustomEqAcitivity.this, EqPresetsActivity.class);
                            AppContent.getInstance().deviceState.setBandLevels(bandLevels);
                            AppContent.getInstance().deviceState.setPendingScroll(presetSize - 1);
                            openActivity(intent);
                        }
                    }
                });
                break;
            case R.id.custom_eq_reset:
                // Reset sets the bars, then the array, then the entity, then sends the levels. The
                // entity changes only in memory, because no save is called here.
                eqSeekBar1.setProgress(12);
                eqSeekBar2.setProgress(12);
                eqSeekBar3.setProgress(12);
                eqSeekBar4.setProgress(12);
                eqSeekBar5.setProgress(12);
                eqSeekBar6.setProgress(12);
                eqSeekBar7.setProgress(12);
                eqSeekBar8.setProgress(12);
                Arrays.fill(bandLevels, 12);
                copyBandLevelsToPreset();
                notifyBandsChanged();
                break;
        }
    }

    /**
     * Copies the eight levels into the entity in band order; it does not save.
     */
    private void copyBandLevelsToPreset() {
        presetEntity.setSeek1(bandLevels[0]);
        presetEntity.setSeek2(bandLevels[1]);
        presetEntity.setSeek3(bandLevels[2]);
        presetEntity.setSeek4(bandLevels[3]);
        presetEntity.setSeek5(bandLevels[4]);
        presetEntity.setSeek6(bandLevels[5]);
        presetEntity.setSeek7(bandLevels[6]);
        presetEntity.setSeek8(bandLevels[7]);
    }
}
