/*
 * Opens the rename and delete popup for a custom preset tile.
 */
package com.velmelix.hivi.activity;

import android.view.View;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.DatabaseEntity;
import com.velmelix.hivi.view.BottomPopupHelper;

class PresetLongClickListener implements View.OnLongClickListener
{
    final int position;
    final PresetAdapter adapter;
    final DatabaseEntity entity;

    PresetLongClickListener(PresetAdapter adapter, DatabaseEntity entity, int position)
    {
        this.adapter = adapter;
        this.entity = entity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v)
    {
        // The window is kept on the activity so PresetMenuListener and onDestroy can dismiss it;
        // the shared popupView's three buttons are rewired on every long-press to act on this
        // tile.
        adapter.activity.popupWindow = BottomPopupHelper.showBottomPopup(adapter.activity, adapter.activity.popupView);
        PresetMenuListener clickListener = new PresetMenuListener(this);

        adapter.activity.popupView.findViewById(R.id.eq_rename).setOnClickListener(clickListener);
        adapter.activity.popupView.findViewById(R.id.eq_delete).setOnClickListener(clickListener);
        adapter.activity.popupView.findViewById(R.id.eq_back).setOnClickListener(clickListener);

        // Returning true consumes the long press, so the tile's click listener does not also fire.
        return true;
    }
};
