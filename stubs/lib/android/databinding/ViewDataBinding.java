// Stands in for the data-binding runtime: base of the binding classes; finds their views in the inflated tree and runs pending bindings on the main thread.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final View root;
    private ViewDataBinding containingBinding;
    private boolean rebindPending;
    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                rebindPending = false;
            }
            // This runs whether or not the root is attached to a window. On current platforms, the
            // library's rebind waits for the root to be attached before it runs.
            executeBindingsOn(ViewDataBinding.this);
        }
    };

    /**
     * The bindingComponent and localFieldCount arguments are ignored, so no field observers exist
     * here. The library keeps one observer slot per local field.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Ties the root view to this binding (its "layout/..." tag has been read by then). */
    protected void setRootTag(View view) {
        // The binding replaces the view's plain tag, so the "layout/..." string is gone
        // afterwards. On current platforms, the library stores the binding under its own keyed tag
        // and leaves the plain tag alone.
        view.setTag(this);
    }

    static ViewDataBinding getBinding(View view) {
        return view.getTag() instanceof ViewDataBinding ? (ViewDataBinding) view.getTag() : null;
    }

    /** An included layout's binding: its rebinds run as part of this binding's. */
    protected void setContainedBinding(ViewDataBinding binding) {
        if (binding != null) {
            binding.containingBinding = this;
        }
    }

    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (rebindPending) {
                return;
            }
            rebindPending = true;
        }
        main.post(rebind);
    }

    protected static void executeBindingsOn(ViewDataBinding binding) {
        if (binding.hasPendingBindings()) {
            binding.executeBindings();
        }
    }

    /**
     * Slot i of the result holds the view (or included binding) the binding class keeps at i: the root
     * (tag "layout/<name>_0") at 0, views tagged "binding_N" at N, views whose id viewsWithIds maps to a
     * slot, and the roots of included layouts, bound through the mapper, at their include slots.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        int index = -1;
        if (isRoot && tag instanceof String && ((String) tag).startsWith("layout/")) {
            index = 0;
        } else if (tag instanceof String && ((String) tag).startsWith("binding_")) {
            index = Integer.parseInt(((String) tag).substring("binding_".length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int k = includes == null || index < 0 ? -1 : includes.find(index, child, bindings);
            if (k >= 0) {
                // an included layout: its own binding maps the views inside it
                bindings[includes.indexes[index][k]] =
                        DataBindingUtil.bind(bindingComponent, child, includes.layoutIds[index][k]);
            } else {
                mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    public static class IncludedLayouts {
        final int[][] indexes;
        final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        /** The view at slot index includes the given layouts; their bindings go to the given slots. */
        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }

        /** Which include of the view at slot parent child is (by its root tag, through the mapper), or -1. */
        int find(int parent, View child, Object[] bindings) {
            if (indexes[parent] == null || !(child.getTag() instanceof String)
                    || !((String) child.getTag()).startsWith("layout/")) {
                return -1;
            }
            int layoutId = DataBindingUtil.sMapper.getLayoutId((String) child.getTag());
            for (int k = 0; k < layoutIds[parent].length; k++) {
                if (layoutIds[parent][k] == layoutId && bindings[indexes[parent][k]] == null) {
                    return k;
                }
            }
            return -1;
        }
    }
}
