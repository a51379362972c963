/*
 * Base type for the binding of a layout with an ImageView, a TextView and a LinearLayout
 * container. A subclass looks up the views and passes them in, and only the container is kept as a
 * field.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class EqItemBaseBinding extends ViewDataBinding {

	// views
	@NonNull
	public final LinearLayout container;

	/**
	 * The superclass constructor runs first with the component, the root view and the count of
	 * observed fields.
	 */
	protected EqItemBaseBinding(@NonNull Object bindingComponent, @NonNull View root, int localFieldCount, @NonNull ImageView lbEqItemImg, @NonNull LinearLayout container, @NonNull TextView lbEqItemTv) {
		super(bindingComponent, root, localFieldCount);
		this.container = container;
	}

}
