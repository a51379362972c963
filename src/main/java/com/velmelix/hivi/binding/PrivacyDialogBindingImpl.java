/*
 * Binds a dialog layout that has no variables. mapBindings fills a 5-slot array with the root in
 * slot 0 and four id-marked text views in slots 1 to 4, and the private constructor casts these
 * into the base fields. The dirty flag only records whether the pass scheduled by invalidateAll
 * has run.
 */
package com.velmelix.hivi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.velmelix.hivi.R;

public class PrivacyDialogBindingImpl extends AbstractPrivacyDialogBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_tv, 1);
        sViewsWithIds.put(R.id.privacy_content, 2);
        sViewsWithIds.put(R.id.dialog_rgb_cancel, 3);
        sViewsWithIds.put(R.id.dialog_rgb_confirm, 4);
    }

    private long dirtyFlags = -1;


    public PrivacyDialogBindingImpl(DataBindingComponent _bindingComponent, View view) {
        // 5 is the root's slot 0 plus the highest listed slot, 4.
        this(_bindingComponent, view, ViewDataBinding.mapBindings(_bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    private PrivacyDialogBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        // cancelButton is slot 3 (R.id.dialog_rgb_cancel), confirmButton slot 4, dialogLayout the
        // root in slot 0, privacyContent slot 2 and titleText slot 1.
        super(_bindingComponent, _root, 0, (TextView) _bindings[3], (TextView) _bindings[4], (ConstraintLayout) _bindings[0],
                (TextView) _bindings[2], (TextView) _bindings[1]);
        // Clears the tag by which mapBindings found the root.
        dialogLayout.setTag(null);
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
        // No variables are declared, so every variable id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
