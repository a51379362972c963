/*
 * Binds a layout of six scene images to SceneBaseBinding without variables. Nine slots are mapped,
 * and the private constructor casts slots 1 to 8 into the base and keeps slot 0 as the root
 * ConstraintLayout. The dirty flag is set by invalidateAll and cleared by executeBindings.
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

public class SceneBinding extends SceneBaseBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		viewsWithIds = new SparseIntArray();
		// Slot numbers follow this list, with slot 0 reserved for the root.
		viewsWithIds.put(R.id.guideline, 1);
		viewsWithIds.put(R.id.guideline2, 2);
		viewsWithIds.put(R.id.scene_run, 3);
		viewsWithIds.put(R.id.scene_cycle, 4);
		viewsWithIds.put(R.id.scene_flash, 5);
		viewsWithIds.put(R.id.scene_rainbow, 6);
		viewsWithIds.put(R.id.scene_gradient, 7);
		viewsWithIds.put(R.id.scene_switch, 8);
	}

	// views
	@NonNull
	private final ConstraintLayout rootLayout;

	// state
	private long dirtyFlags = -1L;

	public SceneBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 9, SceneBinding.includedLayouts,
				SceneBinding.viewsWithIds));
	}

	private SceneBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		// Cast order differs from slot order. scene_cycle is slot 4 and goes first, scene_gradient
		// is slot 7 but fills the third image parameter, and scene_run is slot 3 but comes fifth.
		super(bindingComponent, root, 0
				, (android.support.constraint.Guideline) bindings[1]
				, (android.support.constraint.Guideline) bindings[2]
				, (android.widget.ImageView) bindings[4]
				, (android.widget.ImageView) bindings[5]
				, (android.widget.ImageView) bindings[7]
				, (android.widget.ImageView) bindings[6]
				, (android.widget.ImageView) bindings[3]
				, (android.widget.ImageView) bindings[8]
				);
		// The root is kept private, so only the six images of the base are exposed.
		this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.setRootTag(root);
		// Invalidating here makes a new binding report pending bindings until its first execution.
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
		// No variable ids are accepted, so every call returns false.
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
