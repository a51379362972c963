/*
 * Receives the rename dialog's result for the custom preset whose long-press opened the menu.
 */
package com.velmelix.hivi.activity;

import com.velmelix.hivi.dialog.SaveEqualizerDialog;

class RenameCallback implements SaveEqualizerDialog.SaveNameListener
{
    final PresetMenuListener menuListener;

    RenameCallback(PresetMenuListener listener)
    {
        this.menuListener = listener;
    }

    @Override
    public void onCancel()
    {
        // The dialog calls onCancel when both the typed name and the offered name are empty.
        menuListener.longClickListener.adapter.activity.toaster.showText("Can not be empty", 1000);
    }

    @Override
    public void onSave(String name)
    {
        // The new name is written to the stored row, and that tile is rebound so its label shows
        // it.
        menuListener.longClickListener.entity.setName(name);
        menuListener.longClickListener.entity.save();
        menuListener.longClickListener.adapter.notifyItemChanged(menuListener.longClickListener.position);
    }
}
