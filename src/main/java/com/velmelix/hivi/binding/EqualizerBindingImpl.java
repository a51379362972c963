/*
 * Binds the equalizer layout, which has no variables or expressions. mapBindings walks the
 * inflated view and fills a 29-slot array: the root goes in slot 0, found by its tag, and 28 views
 * go in the slots sViewsWithIds gives their ids. The private constructor then casts each slot into
 * the base class's fields. After that, the dirty flag only tracks whether the pass scheduled by
 * invalidateAll has run, because executeBindings writes nothing into the views.
 */
package com.velmelix.hivi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.velmelix.hivi.R;
import com.velmelix.hivi.view.EQBezier;
import com.velmelix.hivi.view.VerticalSeekBar;

public class EqualizerBindingImpl extends AbstractEqualizerBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each id's slot number is the index the private constructor reads, so changing a number
        // here means changing the matching cast as well.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lb_equilizer_list, 1);
        sViewsWithIds.put(R.id.eq_bezier_bg, 2);
        sViewsWithIds.put(R.id.eq_bezier, 3);
        sViewsWithIds.put(R.id.linearLayout4, 4);
        sViewsWithIds.put(R.id.linearLayout5, 5);
        sViewsWithIds.put(R.id.custom_mode, 6);
        sViewsWithIds.put(R.id.ktv_mode, 7);
        sViewsWithIds.put(R.id.lb_eq_reset_btn, 8);
        sViewsWithIds.put(R.id.lb_eq_save_btn, 9);
        sViewsWithIds.put(R.id.linearLayout6, 10);
        sViewsWithIds.put(R.id.measured_left_layout, 11);
        sViewsWithIds.put(R.id.space, 12);
        sViewsWithIds.put(R.id.textView1, 13);
        sViewsWithIds.put(R.id.eq_seekbar1, 14);
        sViewsWithIds.put(R.id.eq_seekbar2, 15);
        sViewsWithIds.put(R.id.textView2, 16);
        sViewsWithIds.put(R.id.eq_seekbar3, 17);
        sViewsWithIds.put(R.id.textView3, 18);
        sViewsWithIds.put(R.id.eq_seekbar4, 19);
        sViewsWithIds.put(R.id.textView4, 20);
        sViewsWithIds.put(R.id.eq_seekbar5, 21);
        sViewsWithIds.put(R.id.textView5, 22);
        sViewsWithIds.put(R.id.eq_seekbar6, 23);
        sViewsWithIds.put(R.id.textView6, 24);
        sViewsWithIds.put(R.id.eq_seekbar7, 25);
        sViewsWithIds.put(R.id.textView7, 26);
        sViewsWithIds.put(R.id.eq_seekbar8, 27);
        sViewsWithIds.put(R.id.textView8, 28);
    }

    private final ConstraintLayout rootLayout;
    /**
     * -1 sets every bit, so a pass counts as pending from construction until executeBindings runs.
     */
    private long dirtyFlags = -1;


    public EqualizerBindingImpl(DataBindingComponent _bindingComponent, View view) {
        // 29 is the root's slot 0 plus the highest listed slot, 28.
        this(_bindingComponent, view, ViewDataBinding.mapBindings(_bindingComponent, view, 29, sIncludes, sViewsWithIds));
    }

    private EqualizerBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        // Slots are read by number, not by order. customModeCheck is slot 6 (R.id.custom_mode),
        // eqBezier slot 3, and eqSeekBar1 and eqSeekBar2 slots 14 and 15. Seek bars 3 to 8 then
        // take slots 17, 19 and so on up to 27, because text views fill 16, 18 and so on up to 28.
        // A slot whose view has a different type fails its cast with ClassCastException.
        super(_bindingComponent, _root, 0, (CheckBox) _bindings[6], (EQBezier) _bindings[3],
                (ImageView) _bindings[2], (VerticalSeekBar) _bindings[14], (VerticalSeekBar) _bindings[15],
                (VerticalSeekBar) _bindings[17], (VerticalSeekBar) _bindings[19], (VerticalSeekBar) _bindings[21],
                (VerticalSeekBar) _bindings[23], (VerticalSeekBar) _bindings[25], (VerticalSeekBar) _bindings[27],
                (CheckBox) _bindings[7], (ImageView) _bindings[8], (ImageView) _bindings[9],
                (RecyclerView) _bindings[1], (ConstraintLayout) _bindings[4], (ConstraintLayout) _bindings[5],
                (LinearLayout) _bindings[10], (RelativeLayout) _bindings[11], (Space) _bindings[12],
                (TextView) _bindings[13], (TextView) _bindings[16], (TextView) _bindings[18],
                (TextView) _bindings[20], (TextView) _bindings[22], (TextView) _bindings[24], (TextView) _bindings[26],
                (TextView) _bindings[28]);
        rootLayout = (ConstraintLayout) _bindings[0];
        // Clears the tag by which mapBindings found the root, leaving the view's tag free for
        // other use.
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
