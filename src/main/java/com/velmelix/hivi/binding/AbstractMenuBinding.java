/*
 * Declares a menu screen's binding with a root layout, a pager, a GridRadioGroup and the binding
 * of an included menu layout. The protected constructor sets each one once from views a subclass
 * has found.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.RadioButton;

import com.velmelix.hivi.view.GridRadioGroup;
import com.velmelix.hivi.view.ViewPagerNoScoroll;

public abstract class AbstractMenuBinding extends ViewDataBinding {

    public final ConstraintLayout rootLayout;
    public final ViewPagerNoScoroll viewPager;
    /**
     * This field holds a binding rather than a view, so it keeps its own pending state, and a
     * subclass has to forward invalidation and execution to it.
     */
    public final MenuBaseBinding menuLayout;
    public final GridRadioGroup radioGroup;

    protected AbstractMenuBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout rootLayout,
            ViewPagerNoScoroll viewPager, MenuBaseBinding menuLayout, RadioButton equalizerButton, RadioButton volumeButton,
            GridRadioGroup radioGroup, RadioButton micEqButton, RadioButton micVolumeButton, ConstraintLayout titleBar) {
        super(_bindingComponent, _root, _localFieldCount);

        this.rootLayout = rootLayout;
        this.viewPager = viewPager;
        this.menuLayout = menuLayout;
        this.radioGroup = radioGroup;
    }

}
