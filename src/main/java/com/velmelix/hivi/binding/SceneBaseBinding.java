/*
 * Base type for the binding of a layout with two Guidelines and six ImageViews. The subclass
 * resolves them, and the six images are kept as public fields.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.ImageView;

public abstract class SceneBaseBinding extends ViewDataBinding {

	// views
	@NonNull
	public final ImageView sceneCycle;
	@NonNull
	public final ImageView sceneFlash;
	@NonNull
	public final ImageView sceneGradient;
	@NonNull
	public final ImageView sceneRainbow;
	@NonNull
	public final ImageView sceneRun;
	@NonNull
	public final ImageView sceneSwitch;

	/**
	 * The image parameters come in alphabetical order of their field names, so a subclass must
	 * pass each view by name, not by slot number.
	 */
	protected SceneBaseBinding(@NonNull Object bindingComponent, @NonNull View root, int localFieldCount, @NonNull Guideline guideline, @NonNull Guideline guideline2, @NonNull ImageView sceneCycle, @NonNull ImageView sceneFlash, @NonNull ImageView sceneGradient, @NonNull ImageView sceneRainbow, @NonNull ImageView sceneRun, @NonNull ImageView sceneSwitch) {
		super(bindingComponent, root, localFieldCount);
		this.sceneCycle = sceneCycle;
		this.sceneFlash = sceneFlash;
		this.sceneGradient = sceneGradient;
		this.sceneRainbow = sceneRainbow;
		this.sceneRun = sceneRun;
		this.sceneSwitch = sceneSwitch;
	}

}
