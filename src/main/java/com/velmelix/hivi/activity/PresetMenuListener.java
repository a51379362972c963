/*
 * Acts on the rename, delete and back buttons of the popup for one custom tile, then dismisses the
 * popup in every case.
 */
package com.velmelix.hivi.activity;

import android.view.View;

import com.velmelix.hivi.R;
import com.velmelix.hivi.dialog.SaveEqualizerDialog;

class PresetMenuListener implements View.OnClickListener
{
    final PresetLongClickListener longClickListener;

    PresetMenuListener(PresetLongClickListener listener)
    {
        this.longClickListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        final PresetAdapter adapter = longClickListener.adapter;
        EqPresetsActivity activity = adapter.activity;

        switch (v.getId())
        {
            case R.id.eq_rename:
                SaveEqualizerDialog dialog = new SaveEqualizerDialog();
                dialog.show(activity.getFragmentManager(), "save");
                // An empty saved name is offered as "PRESETS 1".
                dialog.setDefaultName(longClickListener.entity.getName().equals("") ? "PRESETS 1" : longClickListener.entity.getName());
                dialog.setListener(new RenameCallback(this));
                break;

            case R.id.eq_delete:
                longClickListener.entity.delete();
                activity.presets.remove(longClickListener.position);
                // With 9 tiles, deleting position 6 leaves 8, so positions 6 and 7 are rebound
                // below to refresh the positions their listeners captured.
                activity.presetAdapter.notifyItemRemoved(longClickListener.position);

                // The selection follows its tile: deleting tile 5 while tile 7 is selected moves
                // selectedIndex to 6, and deleting the selected tile clears it to -1.
                if(longClickListener.position == activity.selectedIndex)
                    activity.selectedIndex = -1;
                else if(longClickListener.position < activity.selectedIndex)
                    activity.selectedIndex -= 1;

                // Items after the removed one have shifted position
                if(longClickListener.position != activity.presets.size())
                    adapter.notifyItemRangeChanged(longClickListener.position, activity.presets.size() - longClickListener.position);
                break;
        }

        activity.popupWindow.dismiss();
    }
}
