/*
 * Base RecyclerView adapter that inflates one data-binding layout per row and hands the generated
 * binding, cast to V, to convertItem along with the row's item and position.
 */
package com.velmelix.hivi.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseDataBindingAdapter<T, V extends ViewDataBinding>
        extends RecyclerView.Adapter<DataBindingViewHolder> {

    protected LayoutInflater inflater;
    /**
     * Held by reference, so the caller's list and this adapter share the same items.
     */
    protected List<T> items;
    protected int layoutId;

    public BaseDataBindingAdapter(Context context, int layoutId, List<T> data) {
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        items = data;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DataBindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the row view itself.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutId, parent, false);
        return new DataBindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(DataBindingViewHolder holder, int position) {
        // Unchecked cast: layoutId must generate binding class V, or the subclass's convertItem
        // fails with ClassCastException.
        convertItem((V) holder.getBinding(),items.get(position),position);
    }

    public abstract void convertItem(V binding, T item, int position);
}
