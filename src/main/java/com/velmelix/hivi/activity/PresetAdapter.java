/*
 * Binds one preset tile: its name label, its normal or pressed image, and click listeners that
 * capture the bound position and entity.
 */
package com.velmelix.hivi.activity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.velmelix.hivi.R;
import com.velmelix.hivi.adapter.BaseViewHolder;
import com.velmelix.hivi.adapter.ItemTypeSelector;
import com.velmelix.hivi.adapter.MultiTypeAdapter;
import com.velmelix.hivi.base.DatabaseEntity;

import java.util.List;
import java.util.Map;

class PresetAdapter extends MultiTypeAdapter
{
    final EqPresetsActivity activity;

	PresetAdapter(EqPresetsActivity activity, Context context, List list, ItemTypeSelector selector)
	{
		super(context, list, selector);
        this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void convertItem(BaseViewHolder vh, Object data, int pos)
	{
		Map<String, Object> map = (Map<String, Object>) data;
        DatabaseEntity entity = (DatabaseEntity) map.get("data");
        TextView et = vh.findView(R.id.eq_list_item_tv);

        // Only custom presets carry an entity, so only their tiles show a name; INVISIBLE keeps
        // the label's space on the other tiles.
        if(entity != null)
        {
            et.setVisibility(View.VISIBLE);
            et.setText(entity.getName());
        }
        else et.setVisibility(View.INVISIBLE);

		// The pressed image and eq_press color mark the tile whose position equals the activity's
		// selectedIndex.
		if(activity.selectedIndex != pos)
		{
			vh.setImageResource(R.id.eq_list_item, (int) map.get("normal"));
			et.setTextColor(ContextCompat.getColor(activity, R.color.white));
		}
		else
		{
			vh.setImageResource(R.id.eq_list_item, (int) map.get("press"));
            et.setTextColor(ContextCompat.getColor(activity, R.color.eq_press));
		}

        // Listeners capture pos at bind time, which is why tiles shifted by a deletion have to be
        // rebound.
        vh.setOnClickListener(R.id.eq_list_item, new PresetClickListener(this, pos, entity));

        // Only saved custom presets can be renamed or deleted
        if(pos > 4 && pos != activity.presets.size() - 1)
			vh.setOnLongClickListener(R.id.eq_list_item, new PresetLongClickListener(this, entity, pos));
		else vh.setOnLongClickListener(R.id.eq_list_item, null); // a recycled holder keeps another tile's listener
	}
}
