/*
 * Binds the item layout to EqItemBaseBinding without any variables. The public constructor maps
 * three slots, and the private one casts them into the base. invalidateAll then marks the binding
 * dirty, and executeBindings only clears that flag because nothing is bound from data.
 */
package com.velmelix.hivi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.velmelix.hivi.R;

public class EqItemBinding extends EqItemBaseBinding {

	/**
	 * There are no included layouts, so mapBindings finds views only through the root tag and the
	 * ids below.
	 */
	@Nullable
	private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		viewsWithIds = new SparseIntArray();
		// Each id gets its slot in the bindings array, and slot 0 is taken by the root container.
		viewsWithIds.put(R.id.lb_eq_item_img, 1);
		viewsWithIds.put(R.id.lb_eq_item_tv, 2);
	}

	// state
	private long dirtyFlags = -1L;

	public EqItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// Three slots: the root at 0 plus the two ids mapped above.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3, EqItemBinding.includedLayouts,
				EqItemBinding.viewsWithIds));
	}

	private EqItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		// There are zero observed fields. The casts must match the view types at slots 1, 0 and 2,
		// otherwise construction throws ClassCastException.
		super(bindingComponent, root, 0
				, (android.widget.ImageView) bindings[1]
				, (android.widget.LinearLayout) bindings[0]
				, (android.widget.TextView) bindings[2]
				);
		// Removes the layout tag from the container once the lookup is done.
		this.container.setTag(null);
		this.setRootTag(root);
		this.invalidateAll();
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// With no expressions to evaluate, running the bindings only marks them clean.
			this.dirtyFlags = 0L;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return this.dirtyFlags != 0;
		}
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// The value 1 keeps hasPendingBindings true until the rebind requested next runs
			// executeBindings.
			this.dirtyFlags = 1L;
		}
		this.requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		// No variable id is accepted, so every call returns false.
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
