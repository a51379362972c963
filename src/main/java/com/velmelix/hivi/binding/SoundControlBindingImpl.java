/*
 * Binds the sound control layout, which has no variables or expressions. mapBindings fills a
 * 26-slot array with the root in slot 0 and 25 id-marked views in slots 1 to 25. The private
 * constructor casts these into the base class's parameters. Afterwards the dirty flag only tracks
 * whether the pass scheduled by invalidateAll has run, since executeBindings writes nothing into
 * the views.
 */
package com.velmelix.hivi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.hivi.R;
import com.velmelix.hivi.view.SoundControlViewTemp;

public class SoundControlBindingImpl extends AbstractSoundControlBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots run in five groups of five. Each group starts with one of c_layout_1 to
        // c_layout_5, at slots 1, 6, 11, 16 and 21. Each group also holds one
        // SoundControlViewTemp, one text view and two further views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.c_layout_1, 1);
        sViewsWithIds.put(R.id.textView2, 2);
        sViewsWithIds.put(R.id.lp_master_vol, 3);
        sViewsWithIds.put(R.id.textView8, 4);
        sViewsWithIds.put(R.id.textView9, 5);
        sViewsWithIds.put(R.id.c_layout_2, 6);
        sViewsWithIds.put(R.id.lp_mic_echo, 7);
        sViewsWithIds.put(R.id.textView5, 8);
        sViewsWithIds.put(R.id.textView10, 9);
        sViewsWithIds.put(R.id.textView11, 10);
        sViewsWithIds.put(R.id.c_layout_3, 11);
        sViewsWithIds.put(R.id.lp_mic_reverb, 12);
        sViewsWithIds.put(R.id.textView6, 13);
        sViewsWithIds.put(R.id.textView12, 14);
        sViewsWithIds.put(R.id.textView13, 15);
        sViewsWithIds.put(R.id.c_layout_4, 16);
        sViewsWithIds.put(R.id.lp_mic_wire, 17);
        sViewsWithIds.put(R.id.textView3, 18);
        sViewsWithIds.put(R.id.textView14, 19);
        sViewsWithIds.put(R.id.textView15, 20);
        sViewsWithIds.put(R.id.c_layout_5, 21);
        sViewsWithIds.put(R.id.lp_mic_wireless, 22);
        sViewsWithIds.put(R.id.textView4, 23);
        sViewsWithIds.put(R.id.textView16, 24);
        sViewsWithIds.put(R.id.textView18, 25);
    }

    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1;


    public SoundControlBindingImpl(DataBindingComponent _bindingComponent, View view) {
        // 26 is the root's slot 0 plus the highest listed slot, 25.
        this(_bindingComponent, view, ViewDataBinding.mapBindings(_bindingComponent, view, 26, sIncludes, sViewsWithIds));
    }

    private SoundControlBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        // Arguments go by position. The five layouts read slots 1, 6, 11, 16 and 21, and the
        // controls read slots 3, 7, 12, 17 and 22, so micBass, for example, gets slot 17
        // (R.id.lp_mic_wire). icon1 to icon8 read slots 9, 10, 14, 15, 19, 20, 24 and 25, the text
        // views read slots 2, 18, 23, 8 and 13, and icon9 and icon10 read slots 4 and 5. Each cast
        // throws ClassCastException if its view has another type.
        super(_bindingComponent, _root, 0, (ConstraintLayout) _bindings[1], (ConstraintLayout) _bindings[6],
                (ConstraintLayout) _bindings[11], (ConstraintLayout) _bindings[16], (ConstraintLayout) _bindings[21],
                (SoundControlViewTemp) _bindings[3], (SoundControlViewTemp) _bindings[7],
                (SoundControlViewTemp) _bindings[12], (SoundControlViewTemp) _bindings[17],
                (SoundControlViewTemp) _bindings[22], (ImageView) _bindings[9], (ImageView) _bindings[10],
                (ImageView) _bindings[14], (ImageView) _bindings[15], (ImageView) _bindings[19],
                (ImageView) _bindings[20], (ImageView) _bindings[24], (ImageView) _bindings[25],
                (TextView) _bindings[2], (TextView) _bindings[18], (TextView) _bindings[23],
                (TextView) _bindings[8], (TextView) _bindings[13], (ImageView) _bindings[4], (ImageView) _bindings[5]);
        rootLayout = (ConstraintLayout) _bindings[0];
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
