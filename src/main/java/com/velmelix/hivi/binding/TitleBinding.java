/*
 * Binds a title layout to TitleBaseBinding with no variables. Four slots are mapped, and the
 * private constructor casts slots 1 to 3 into the base and keeps slot 0 as a RelativeLayout.
 * executeBindings only clears the dirty flag that invalidateAll sets.
 */
package com.velmelix.hivi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.velmelix.hivi.R;

public class TitleBinding extends TitleBaseBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		// The three title views take slots 1 to 3 in the order center, left, right.
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.title_layout_center_tv, 1);
		viewsWithIds.put(R.id.title_layout_left_iv, 2);
		viewsWithIds.put(R.id.title_layout_right_iv, 3);
	}

	// views
	@NonNull
	private final RelativeLayout titleLayout;

	// state
	private long dirtyFlags = -1L;

	public TitleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 4, TitleBinding.includedLayouts,
				TitleBinding.viewsWithIds));
	}

	private TitleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		// Slots map straight onto the parameters: 1 is the center TextView, 2 the left icon and 3
		// the right icon. A type mismatch at any slot throws ClassCastException.
		super(bindingComponent, root, 0
				, (android.widget.TextView) bindings[1]
				, (android.widget.ImageView) bindings[2]
				, (android.widget.ImageView) bindings[3]
				);
		// Slot 0 must be a RelativeLayout, and it stays private to this class.
		this.titleLayout = (android.widget.RelativeLayout) bindings[0];
		this.titleLayout.setTag(null);
		this.setRootTag(root);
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
			// This is true from construction until the first executeBindings, and again after each
			// invalidateAll.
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
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
