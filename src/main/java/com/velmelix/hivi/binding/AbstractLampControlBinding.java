/*
 * Declares the binding for a lamp control screen as final public fields: brightness min and max
 * images, a brightness seek bar, a check box, a radio group, six color radio buttons, a preview
 * image and a root layout. The protected constructor sets each field once from views a subclass
 * has found.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

public abstract class AbstractLampControlBinding extends ViewDataBinding {

    public final ImageView brightMax;
    public final ImageView brightMin;
    public final RadioGroup colorGroup;
    public final ConstraintLayout rootLayout;
    public final ImageView colorPreview;
    public final RadioButton blueButton;
    public final RadioButton cyanButton;
    public final RadioButton greenButton;
    public final RadioButton purpleButton;
    public final RadioButton redButton;
    public final RadioButton yellowButton;
    public final CheckBox colorSwitch;
    public final SeekBar brightSeekBar;

    /**
     * The six RadioButton parameters are consecutive and share one type, as do the three leading
     * ImageViews and colorPreview. A swapped argument still compiles and only shows as the wrong
     * button or image in a field.
     */
    protected AbstractLampControlBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView brightMax, ImageView brightMin, RadioGroup colorGroup, ConstraintLayout rootLayout, ImageView colorPreview, RadioButton blueButton, RadioButton cyanButton, RadioButton greenButton, RadioButton purpleButton, RadioButton redButton, RadioButton yellowButton, CheckBox colorSwitch, SeekBar brightSeekBar, LinearLayout linearLayout2, LinearLayout linearLayout3) {
        super(_bindingComponent, _root, _localFieldCount);
        this.brightMax = brightMax;
        this.brightMin = brightMin;
        this.colorGroup = colorGroup;
        this.rootLayout = rootLayout;
        this.colorPreview = colorPreview;
        this.blueButton = blueButton;
        this.cyanButton = cyanButton;
        this.greenButton = greenButton;
        this.purpleButton = purpleButton;
        this.redButton = redButton;
        this.yellowButton = yellowButton;
        this.colorSwitch = colorSwitch;
        this.brightSeekBar = brightSeekBar;
    }

}
