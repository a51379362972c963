/*
 * Base type for a title bar binding with a center TextView and left and right ImageViews. The
 * center text and the left icon are kept as public fields.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class TitleBaseBinding extends ViewDataBinding {

	// views
	@NonNull
	public final TextView centerText;
	@NonNull
	public final ImageView leftIcon;

	protected TitleBaseBinding(@NonNull Object bindingComponent, @NonNull View root, int localFieldCount, @NonNull TextView titleLayoutCenterTv, @NonNull ImageView titleLayoutLeftIv, @NonNull ImageView titleLayoutRightIv) {
		super(bindingComponent, root, localFieldCount);
		this.centerText = titleLayoutCenterTv;
		this.leftIcon = titleLayoutLeftIv;
	}

}
