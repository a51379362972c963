/*
 * Maps each list item to a view type, and each view type to the layout resource MultiTypeAdapter
 * inflates for it.
 */
package com.velmelix.hivi.adapter;

public interface ItemTypeSelector<T> {

    int getViewType(int position, T item);

    int getLayoutRes(int layoutType);
}
