/*
 * Handles a tap on a preset tile. The final tile opens CustomEqAcitivity; any other tile that is
 * not already selected becomes the selection, its band levels are copied into the activity's
 * eqValues, and the matching command goes to the power control.
 */
package com.velmelix.hivi.activity;

import android.content.Intent;
import android.view.View;

import com.velmelix.hivi.base.DatabaseEntity;
import com.velmelix.hivi.settings.PresetTables;

class PresetClickListener implements View.OnClickListener
{
    final int position;
    final PresetAdapter adapter;
    final DatabaseEntity entity;

    PresetClickListener(PresetAdapter adapter, int position, DatabaseEntity entity)
    {
        this.adapter = adapter;
        this.position = position;
        this.entity = entity;
    }

    @Override
    public void onClick(View view)
    {
        // The editor tile's entity is null, so it always passes id 0; size passes the current tile
        // count.
        if(position == adapter.activity.presets.size() - 1)
        {
            Intent intent = new Intent(adapter.activity, CustomEqAcitivity.class);
            intent.putExtra("id", entity != null ? entity.getId() : 0);
            intent.putExtra("size", adapter.activity.presets.size());
            adapter.activity.openActivity(intent);
        }
        else
        {
            // Tapping the highlighted tile again does nothing.
            if(adapter.activity.selectedIndex != position)
            {
                // These rebinds run on a later layout pass, after selectedIndex has been updated
                // below, so the new tile draws pressed and the old one normal.
                adapter.activity.presetAdapter.notifyItemChanged(position);
                adapter.activity.presetAdapter.notifyItemChanged(adapter.activity.selectedIndex);
                adapter.activity.selectedIndex = position;

                // Built-in positions map to fixed tables and setEqType codes that do not follow
                // tile order: position 0 sends 0, 1 sends 4, 2 sends 1, 3 sends 3 and 4 sends 2.
                if(adapter.activity.selectedIndex == 0)
                {
                    adapter.activity.eqValues = PresetTables.presetFlat;
                    adapter.activity.bluetoothPower.getPowerControl().setEqType(0);
                }
                else if(adapter.activity.selectedIndex == 1)
                {
                    adapter.activity.eqValues = PresetTables.presetOne;
                    adapter.activity.bluetoothPower.getPowerControl().setEqType(4);
                }
                else if(adapter.activity.selectedIndex == 2)
                {
                    adapter.activity.eqValues = PresetTables.presetThree;
                    adapter.activity.bluetoothPower.getPowerControl().setEqType(1);
                }
                else if(adapter.activity.selectedIndex == 3)
                {
                    adapter.activity.eqValues = PresetTables.presetTwo;
                    adapter.activity.bluetoothPower.getPowerControl().setEqType(3);
                }
                else if(adapter.activity.selectedIndex == 4)
                {
                    adapter.activity.eqValues = PresetTables.presetFour;
                    adapter.activity.bluetoothPower.getPowerControl().setEqType(2);
                }
                else
                {
                    // Custom tiles send their own saved levels band by band, so getSeeks must
                    // return at least eight values or the indexing throws
                    // ArrayIndexOutOfBoundsException.
                    adapter.activity.eqValues = entity.getSeeks();
                    adapter.activity.bluetoothPower.getPowerControl().CustomEqType(
						adapter.activity.eqValues[0],
						adapter.activity.eqValues[1],
						adapter.activity.eqValues[2],
						adapter.activity.eqValues[3],
						adapter.activity.eqValues[4],
						adapter.activity.eqValues[5],
						adapter.activity.eqValues[6],
						adapter.activity.eqValues[7]);
                }
            }
        }
    }
};
