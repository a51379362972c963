/*
 * Declares the binding for an equalizer screen: a curve view, eight vertical seek bars, two mode
 * check boxes, reset and save image views and a RecyclerView, all exposed as final public fields.
 * A subclass finds these views in the inflated layout and passes them to the protected
 * constructor. The constructor stores each one once, so the fields cannot change afterwards.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.velmelix.hivi.view.EQBezier;
import com.velmelix.hivi.view.VerticalSeekBar;

public abstract class AbstractEqualizerBinding extends ViewDataBinding {

    public final CheckBox customModeCheck;
    public final EQBezier eqBezier;
    /**
     * eqSeekBar1 to eqSeekBar8 take the eight VerticalSeekBar parameters in turn, so each field's
     * number follows the argument order.
     */
    public final VerticalSeekBar eqSeekBar1;
    public final VerticalSeekBar eqSeekBar2;
    public final VerticalSeekBar eqSeekBar3;
    public final VerticalSeekBar eqSeekBar4;
    public final VerticalSeekBar eqSeekBar5;
    public final VerticalSeekBar eqSeekBar6;
    public final VerticalSeekBar eqSeekBar7;
    public final VerticalSeekBar eqSeekBar8;
    public final CheckBox ktvModeCheck;
    public final ImageView resetButton;
    public final ImageView saveButton;
    public final RecyclerView equalizerList;

    /**
     * _localFieldCount goes to ViewDataBinding together with the component and root. Many
     * neighbouring parameters share a type, such as the eight seek bars and the eight text views.
     * Arguments passed in the wrong order therefore still compile, and the mistake only shows as
     * the wrong view in a field.
     */
    protected AbstractEqualizerBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox customModeCheck, EQBezier eqBezier, ImageView eqBezierBg, VerticalSeekBar eqSeekBar1, VerticalSeekBar eqSeekBar2, VerticalSeekBar eqSeekBar3, VerticalSeekBar eqSeekBar4, VerticalSeekBar eqSeekBar5, VerticalSeekBar eqSeekBar6, VerticalSeekBar eqSeekBar7, VerticalSeekBar eqSeekBar8, CheckBox ktvModeCheck, ImageView resetButton, ImageView saveButton, RecyclerView equalizerList, ConstraintLayout linearLayout4, ConstraintLayout linearLayout5, LinearLayout linearLayout6, RelativeLayout measuredLeftLayout, Space space, TextView textView1, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8) {
        super(_bindingComponent, _root, _localFieldCount);
        this.customModeCheck = customModeCheck;
        this.eqBezier = eqBezier;
        this.eqSeekBar1 = eqSeekBar1;
        this.eqSeekBar2 = eqSeekBar2;
        this.eqSeekBar3 = eqSeekBar3;
        this.eqSeekBar4 = eqSeekBar4;
        this.eqSeekBar5 = eqSeekBar5;
        this.eqSeekBar6 = eqSeekBar6;
        this.eqSeekBar7 = eqSeekBar7;
        this.eqSeekBar8 = eqSeekBar8;
        this.ktvModeCheck = ktvModeCheck;
        this.resetButton = resetButton;
        this.saveButton = saveButton;
        this.equalizerList = equalizerList;
    }

}
