/*
 * BaseListAdapter whose row layout varies. getItemViewType asks the selector for a type for each
 * item, and onCreateViewHolder turns that type into a layout id through the same selector.
 */
package com.velmelix.hivi.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

public abstract class MultiTypeAdapter<T> extends BaseListAdapter<T> {
    protected ItemTypeSelector<T> typeSelector;

    public MultiTypeAdapter(Context context, List<T> items, ItemTypeSelector<T> typeSelector) {
        // Passes -1 because onCreateViewHolder is overridden below, and this class never inflates
        // the base layoutId.
        super(context, -1, items);
        this.typeSelector = typeSelector;
    }

    @Override
    public int getItemViewType(int position) {
        return typeSelector.getViewType(position, items.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = typeSelector.getLayoutRes(viewType);
        return BaseViewHolder.create(context, parent, layoutId);
    }
}
