/*
 * Base type for the binding of a menu made of a LinearLayout and image buttons. The subclass
 * resolves the views, and the container and the home, eq and lamp images are kept as public
 * fields.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class MenuBaseBinding extends ViewDataBinding {

	// views
	@NonNull
	public final LinearLayout container;
	@NonNull
	public final ImageView eqButton;
	@NonNull
	public final ImageView homeButton;
	@NonNull
	public final ImageView lampButton;

	/**
	 * Each ImageView parameter is stored under a button-named field; for example, eqMenu becomes
	 * eqButton.
	 */
	protected MenuBaseBinding(@NonNull Object bindingComponent, @NonNull View root, int localFieldCount, @NonNull LinearLayout container, @NonNull ImageView btMenu, @NonNull ImageView eqMenu, @NonNull ImageView homeMenu, @NonNull ImageView lampMenu) {
		super(bindingComponent, root, localFieldCount);
		this.container = container;
		this.eqButton = eqMenu;
		this.homeButton = homeMenu;
		this.lampButton = lampMenu;
	}

}
