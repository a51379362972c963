/*
 * Row holder that finds child views by id once and caches them. Its setters are chainable, each
 * returning this, so a row can be filled in one expression such as holder.setText(a,
 * s).setImageResource(b, r).
 */
package com.velmelix.hivi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to the view found under rootView, and is filled lazily by findView.
     */
    private SparseArray<View> viewCache;
    private View rootView;

    public BaseViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        rootView = itemView;
        viewCache = new SparseArray<>();
    }

    /**
     * Inflates without attaching to parent, because RecyclerView adds the item view.
     */
    public static BaseViewHolder create(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseViewHolder(context, itemView, parent);
    }

    /**
     * 通过View的id获取对应控件，如果没有则加入缓存
     *
     * @param id IdRes
     * @param <T> T
     * @return T extends View
     */
    public <T extends View> T findView(int id) {
        // When an id is not under rootView, findViewById gives null. That null is stored, the next
        // lookup misses again, and any setter given that id throws NullPointerException.
        View v = viewCache.get(id);
        if (v == null) {
            v = rootView.findViewById(id);
            viewCache.put(id, v);
        }
        // Unchecked cast. A caller whose target type doesn't match the view, such as setText on an
        // ImageView id, gets ClassCastException at the assignment.
        return (T) v;
    }
    
    public BaseViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = findView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId,  View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setOnLongClickListener(int viewId,  View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }
    
    public  BaseViewHolder setTextColor(int viewId,  int color) {
        TextView view = findView(viewId);
        view.setTextColor(color);
        return this;
    }
}
