/*
 * Base type for the binding of a ConstraintLayout screen that holds an included menu binding, a
 * RadioGroup with two RadioButtons and a ViewPagerNoScoroll. The subclass resolves all of them,
 * and four are kept as public fields.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velmelix.hivi.view.ViewPagerNoScoroll;

public abstract class LampBaseBinding extends ViewDataBinding {

	// views
	@NonNull
	public final ConstraintLayout rootLayout;
	/**
	 * This is the binding of the included menu layout, so its buttons are reached through this
	 * object rather than as direct views.
	 */
	@NonNull
	public final MenuBaseBinding menuBinding;
	@NonNull
	public final RadioGroup lightGroup;
	@NonNull
	public final ViewPagerNoScoroll lightPager;

	protected LampBaseBinding(@NonNull Object bindingComponent, @NonNull View root, int localFieldCount, @NonNull ConstraintLayout rootLayout, @NonNull MenuBaseBinding menuBinding, @NonNull RadioGroup lightGroup, @NonNull RadioButton lightRbLeft, @NonNull RadioButton lightRbRight, @NonNull ViewPagerNoScoroll lightPager, @NonNull ConstraintLayout titleLayout) {
		super(bindingComponent, root, localFieldCount);
		this.rootLayout = rootLayout;
		this.menuBinding = menuBinding;
		this.lightGroup = lightGroup;
		this.lightPager = lightPager;
	}

}
