/*
 * Binds the lamp control layout, which has no variables or expressions. mapBindings fills a
 * 15-slot array with the root in slot 0 and 14 id-marked views in slots 1 to 14. The private
 * constructor casts those slots into the base fields, including the root layout. The dirty flag
 * then only records whether the scheduled pass has run.
 */
package com.velmelix.hivi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.velmelix.hivi.R;

public class LampControlBindingImpl extends AbstractLampControlBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // R.id.imageView4 in slot 1 becomes the base class's colorPreview field.
        sViewsWithIds.put(R.id.imageView4, 1);
        sViewsWithIds.put(R.id.linearLayout2, 2);
        sViewsWithIds.put(R.id.lb_color_sw, 3);
        sViewsWithIds.put(R.id.colorbtn_group, 4);
        sViewsWithIds.put(R.id.lamp_redbtn, 5);
        sViewsWithIds.put(R.id.lamp_cyanbtn, 6);
        sViewsWithIds.put(R.id.lamp_greenbtn, 7);
        sViewsWithIds.put(R.id.lamp_purplebtn, 8);
        sViewsWithIds.put(R.id.lamp_bluebtn, 9);
        sViewsWithIds.put(R.id.lamp_yellowbtn, 10);
        sViewsWithIds.put(R.id.linearLayout3, 11);
        sViewsWithIds.put(R.id.bright_min, 12);
        sViewsWithIds.put(R.id.lb_lamp_bright_seekbar, 13);
        sViewsWithIds.put(R.id.bright_max, 14);
    }

    private long dirtyFlags = -1;


    public LampControlBindingImpl(DataBindingComponent _bindingComponent, View view) {
        // 15 is slot 0 for the root plus the highest listed slot, 14.
        this(_bindingComponent, view, ViewDataBinding.mapBindings(_bindingComponent, view, 15, sIncludes, sViewsWithIds));
    }

    private LampControlBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        // The six radio buttons are passed as blue, cyan, green, purple, red, yellow, which reads
        // slots 9, 6, 7, 8, 5 and 10. The base constructor takes them by position, so this order
        // must match its parameter list. brightMax is slot 14 and brightMin is slot 12.
        super(_bindingComponent, _root, 0, (ImageView) _bindings[14], (ImageView) _bindings[12], (RadioGroup) _bindings[4],
                (ConstraintLayout) _bindings[0], (ImageView) _bindings[1], (RadioButton) _bindings[9], (RadioButton) _bindings[6],
                (RadioButton) _bindings[7], (RadioButton) _bindings[8], (RadioButton) _bindings[5], (RadioButton) _bindings[10],
                (CheckBox) _bindings[3], (SeekBar) _bindings[13], (LinearLayout) _bindings[2], (LinearLayout) _bindings[11]);
        // Clears the tag mapBindings used to find the root in slot 0.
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
