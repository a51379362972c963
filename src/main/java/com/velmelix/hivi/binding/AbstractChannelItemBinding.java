/*
 * Base for a list item's binding: it exposes the item's root layout and one text view as final
 * public fields, which a subclass sets once through the constructor.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

public abstract class AbstractChannelItemBinding extends ViewDataBinding {

    public final ConstraintLayout rootLayout;
    public final TextView channelPoint;

    protected AbstractChannelItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout rootLayout, TextView channelPoint) {
        super(_bindingComponent, _root, _localFieldCount);

        this.rootLayout = rootLayout;
        this.channelPoint = channelPoint;
    }
}
