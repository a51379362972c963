/*
 * Binds the menu layout with no variables. The public constructor maps five slots from the ids
 * below, and the private one casts them into MenuBaseBinding. The dirty flag only records whether
 * executeBindings has run since the last invalidateAll.
 */
package com.velmelix.hivi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.velmelix.hivi.R;

public class MenuBinding extends MenuBaseBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		// Slots 1 to 4 come from these ids, and slot 0 is the root container.
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.home_menu, 1);
		viewsWithIds.put(R.id.eq_menu, 2);
		viewsWithIds.put(R.id.lamp_menu, 3);
		viewsWithIds.put(R.id.bt_menu, 4);
	}

	// state
	private long dirtyFlags = -1L;

	public MenuBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 5, MenuBinding.includedLayouts,
				MenuBinding.viewsWithIds));
	}

	private MenuBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		// Argument order follows the base constructor, not the slot numbers. For example, eq_menu
		// is slot 2, goes in as eqMenu and ends up in eqButton.
		super(bindingComponent, root, 0
				, (android.widget.LinearLayout) bindings[0]
				, (android.widget.ImageView) bindings[4]
				, (android.widget.ImageView) bindings[2]
				, (android.widget.ImageView) bindings[1]
				, (android.widget.ImageView) bindings[3]
				);
		this.container.setTag(null);
		this.setRootTag(root);
		// Starting dirty means the first rebind after construction runs executeBindings.
		this.invalidateAll();
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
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
			this.dirtyFlags = 1L;
		}
		this.requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		// Returns false for every variable id, so no data can be set on this binding.
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
