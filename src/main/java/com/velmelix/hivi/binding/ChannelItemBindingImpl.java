/*
 * Binds a channel item layout that has no variables. The public constructor has mapBindings
 * collect the root and one id-marked text view into a two-slot array, and the private constructor
 * casts those slots into the base fields. The dirty flag only records whether a scheduled pass has
 * run, since executeBindings writes nothing into the views.
 */
package com.velmelix.hivi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.velmelix.hivi.R;

public class ChannelItemBindingImpl extends AbstractChannelItemBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is reserved for the root, so the one id-marked view takes slot 1.
        sViewsWithIds.put(R.id.item_channel_point, 1);
    }

    /**
     * Starts at -1, which sets every bit, so hasPendingBindings reports true until the first
     * executeBindings clears it.
     */
    private long dirtyFlags = -1;


    public ChannelItemBindingImpl(DataBindingComponent _bindingComponent, View view) {
        this(_bindingComponent, view, ViewDataBinding.mapBindings(_bindingComponent, view, 2, sIncludes, sViewsWithIds));
    }

    private ChannelItemBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        super(_bindingComponent, _root, 0, (ConstraintLayout) _bindings[0], (TextView) _bindings[1]);
        rootLayout.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
