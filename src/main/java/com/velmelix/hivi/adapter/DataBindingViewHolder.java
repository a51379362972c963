/*
 * Row holder that keeps a generated binding and uses its root as the item view. The cast to T is
 * unchecked, so a mismatch surfaces only when the binding is used.
 */
package com.velmelix.hivi.adapter;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

public class DataBindingViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {

    public T binding;

    public DataBindingViewHolder(ViewDataBinding b) {
        super(b.getRoot());
        binding = (T) b;
    }

    public T getBinding() {
        return binding;
    }
}
