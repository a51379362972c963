/*
 * Binds a layout of three SoundControlViewTemp controls with TextViews and ImageViews to
 * AbstractMicControlBinding, with no variables. Thirteen slots are mapped from the root plus
 * twelve ids. The private constructor casts slots 1 to 12 into the superclass and keeps slot 0 as
 * a ConstraintLayout, and executeBindings only clears the flag that invalidateAll sets.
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

public class VolumeControlBinding extends AbstractMicControlBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		// The ids come in runs of four: a TextView, a SoundControlViewTemp, then two ImageViews.
		// This fills slots 1 to 4, 5 to 8 and 9 to 12.
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.textView2, 1);
		viewsWithIds.put(R.id.lp_volume_vol, 2);
		viewsWithIds.put(R.id.textView8, 3);
		viewsWithIds.put(R.id.textView9, 4);
		viewsWithIds.put(R.id.textView3, 5);
		viewsWithIds.put(R.id.lp_volume_low, 6);
		viewsWithIds.put(R.id.textView10, 7);
		viewsWithIds.put(R.id.textView11, 8);
		viewsWithIds.put(R.id.textView4, 9);
		viewsWithIds.put(R.id.lp_volume_height, 10);
		viewsWithIds.put(R.id.textView12, 11);
		viewsWithIds.put(R.id.textView13, 12);
	}

	// views
	@NonNull
	private final ConstraintLayout rootLayout;

	// state
	private long dirtyFlags = -1L;

	public VolumeControlBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 13, VolumeControlBinding.includedLayouts,
				VolumeControlBinding.viewsWithIds));
	}

	private VolumeControlBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		// The controls go in reverse slot order: 10, 6, then 2 (lp_volume_height, lp_volume_low,
		// lp_volume_vol). They are followed by the ImageViews of slots 7, 8, 11 and 12, the
		// TextViews of 1, 5 and 9, and lastly the ImageViews of 3 and 4.
		super(bindingComponent, root, 0
				, (com.velmelix.hivi.view.SoundControlViewTemp) bindings[10]
				, (com.velmelix.hivi.view.SoundControlViewTemp) bindings[6]
				, (com.velmelix.hivi.view.SoundControlViewTemp) bindings[2]
				, (android.widget.ImageView) bindings[7]
				, (android.widget.ImageView) bindings[8]
				, (android.widget.ImageView) bindings[11]
				, (android.widget.ImageView) bindings[12]
				, (android.widget.TextView) bindings[1]
				, (android.widget.TextView) bindings[5]
				, (android.widget.TextView) bindings[9]
				, (android.widget.ImageView) bindings[3]
				, (android.widget.ImageView) bindings[4]
				);
		// Slot 0 holds the root ConstraintLayout, which stays private to this class.
		this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
		// Removes the layout tag from the root once the lookup is done.
		this.rootLayout.setTag(null);
		this.setRootTag(root);
		this.invalidateAll();
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// Nothing is bound from data, so executing only marks the binding clean.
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
		// Returns false for any variable id, because this binding takes no data.
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
