/*
 * Binds a screen layout and drives its included menu binding along with it. The public constructor
 * maps eight slots, and the private one casts them into LampBaseBinding and registers the menu as
 * a contained binding. invalidateAll, hasPendingBindings and executeBindings each cover both this
 * binding and the menu. No variables or observed fields are used, so a rebind only clears flags
 * and forwards to the menu.
 */
package com.velmelix.hivi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.velmelix.hivi.R;

public class LampBinding extends LampBaseBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includedLayouts;
	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		// There are eight slots. The view in slot 1 includes menu_layout, whose binding is built
		// from R.layout.menu_layout and stored in slot 2.
		includedLayouts = new ViewDataBinding.IncludedLayouts(8);
		includedLayouts.setIncludes(1, new String[]{"menu_layout"}, new int[]{2}, new int[]{R.layout.menu_layout});
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.title_layout, 3);
		viewsWithIds.put(R.id.lb_lamp_title_group, 4);
		viewsWithIds.put(R.id.light_rb_left, 5);
		viewsWithIds.put(R.id.light_rb_right, 6);
		viewsWithIds.put(R.id.light_vp, 7);
	}

	// views
	@NonNull
	private final ConstraintLayout contentLayout;

	// state
	private long dirtyFlags = -1L;

	public LampBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 8, LampBinding.includedLayouts,
				LampBinding.viewsWithIds));
	}

	private LampBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		// localFieldCount is 1 here. Slot 2 holds a binding object rather than a view, which is
		// why it is cast to MenuBaseBinding.
		super(bindingComponent, root, 1
				, (android.support.constraint.ConstraintLayout) bindings[1]
				, (MenuBaseBinding) bindings[2]
				, (android.widget.RadioGroup) bindings[4]
				, (android.widget.RadioButton) bindings[5]
				, (android.widget.RadioButton) bindings[6]
				, (com.velmelix.hivi.view.ViewPagerNoScoroll) bindings[7]
				, (android.support.constraint.ConstraintLayout) bindings[3]
				);
		this.rootLayout.setTag(null);
		// Ties the menu binding to this one so that it is rebound together with its parent.
		this.setContainedBinding(this.menuBinding);
		// Slot 0 is the outer root ConstraintLayout, distinct from rootLayout in slot 1.
		this.contentLayout = (android.support.constraint.ConstraintLayout) bindings[0];
		this.contentLayout.setTag(null);
		this.setRootTag(root);
		this.invalidateAll();
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			this.dirtyFlags = 0L;
		}
		// Runs the menu's pending bindings after this binding's own flags are cleared.
		executeBindingsOn(this.menuBinding);
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (this.dirtyFlags != 0) {
				return true;
			}
		}
		// Pending work in the menu also counts, so a dirty menu keeps this true even when
		// dirtyFlags is 0.
		if (this.menuBinding.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// The value 2 sets bit 1, and any nonzero value counts as pending work.
			this.dirtyFlags = 2L;
		}
		// Marks the menu dirty as well, so a single rebind request covers both bindings.
		this.menuBinding.invalidateAll();
		this.requestRebind();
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
