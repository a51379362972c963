/*
 * Binds a page layout that holds a WebView and an included title binding. sIncludes tells
 * mapBindings that the view in slot 1 holds an include tagged title_layout. That include's
 * TitleBaseBinding, built from R.layout.title_layout, goes into slot 2, and the WebView comes from
 * its id into slot 3. The constructor registers the title binding as a child, and invalidation,
 * pending checks and execution all pass through to it.
 */
package com.velmelix.hivi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velmelix.hivi.R;

public class WebBindingImpl extends AbstractWebBinding {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new IncludedLayouts(4);
        sIncludes.setIncludes(1, new String[]{"title_layout"}, new int[]{2}, new int[]{R.layout.title_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tagreweb, 3);
    }

    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;


    public WebBindingImpl(DataBindingComponent _bindingComponent, View view) {
        this(_bindingComponent, view, ViewDataBinding.mapBindings(_bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    private WebBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        // 1 is passed as the local field count, unlike the 0 used by layouts without an include.
        // Slot 1 becomes webContainer.
        super(_bindingComponent, _root, 1, (TitleBaseBinding) _bindings[2],
                (WebView) _bindings[3], (RelativeLayout) _bindings[1]);
        setContainedBinding(this.titleLayout);
        rootLayout = (LinearLayout) _bindings[0];
        rootLayout.setTag(null);
        // Slot 1 is not in sViewsWithIds, so mapBindings found it by its tag. This line clears
        // that tag, as is done for the root.
        webContainer.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) return true;
        }
        return titleLayout.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        this.titleLayout.invalidateAll();
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(titleLayout);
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
