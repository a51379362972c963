/*
 * Binds a menu layout that embeds a second binding from an include. sIncludes tells mapBindings
 * that the view in slot 1 holds an include tagged menu_layout. That include's MenuBaseBinding is
 * created from R.layout.menu_layout into slot 2, while slots 3 to 9 come from ids. The constructor
 * registers that child binding, and invalidateAll, hasPendingBindings and executeBindings each
 * pass through to it, so the child is refreshed in the same pass as this binding.
 */
package com.velmelix.hivi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;

import com.velmelix.hivi.R;
import com.velmelix.hivi.view.GridRadioGroup;
import com.velmelix.hivi.view.ViewPagerNoScoroll;

public class MenuBindingImpl extends AbstractMenuBinding {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Sized 10 to match the slot count given to mapBindings.
        sIncludes = new IncludedLayouts(10);
        sIncludes.setIncludes(1, new String[]{"menu_layout"}, new int[]{2}, new int[]{R.layout.menu_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_layout, 3);
        sViewsWithIds.put(R.id.lb_lamp_title_group, 4);
        sViewsWithIds.put(R.id.lb_eq_volume, 5);
        sViewsWithIds.put(R.id.lb_mic_volume, 6);
        sViewsWithIds.put(R.id.lb_eq_equalizer, 7);
        sViewsWithIds.put(R.id.lb_mic_eq, 8);
        sViewsWithIds.put(R.id.eq_viewpage, 9);
    }

    private final ConstraintLayout contentLayout;
    private long dirtyFlags = -1;

    public MenuBindingImpl(DataBindingComponent _bindingComponent, View view) {
        this(_bindingComponent, view, ViewDataBinding.mapBindings(_bindingComponent, view, 10, sIncludes, sViewsWithIds));
    }

    private MenuBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        // 1 is passed as the local field count, where the layouts without an include pass 0. Slot
        // 1, not the root in slot 0, becomes the base class's rootLayout.
        super(_bindingComponent, _root, 1, (ConstraintLayout) _bindings[1], (ViewPagerNoScoroll) _bindings[9],
                (MenuBaseBinding) _bindings[2], (RadioButton) _bindings[7], (RadioButton) _bindings[5],
                (GridRadioGroup) _bindings[4], (RadioButton) _bindings[8], (RadioButton) _bindings[6],
                (ConstraintLayout) _bindings[3]);
        rootLayout.setTag(null);
        // Makes this binding the child's container, so the child's own rebind requests go through
        // this binding.
        setContainedBinding(menuLayout);
        contentLayout = (ConstraintLayout) _bindings[0];
        contentLayout.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) return true;
        }
        // When this binding has no dirty bit of its own, the answer comes from the included
        // binding.
        return this.menuLayout.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        this.menuLayout.invalidateAll();
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(menuLayout);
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
