/*
 * Base adapter for lists with a single row layout. Each holder is a BaseViewHolder inflated from
 * layoutId, and subclasses fill rows in convertItem.
 */
package com.velmelix.hivi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder>{
    protected Context context;
    protected List<T> items;
    protected int layoutId;

    public BaseListAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        LayoutInflater.from(context);
        this.layoutId = layoutId;
        // Held by reference, and getItemCount reads its size on each call.
        items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convertItem(holder, items.get(position), position);
    }

    public abstract void convertItem(BaseViewHolder holder, T item, int position);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates layoutId into parent without attaching it.
        return BaseViewHolder.create(context, parent, layoutId);
    }
}
