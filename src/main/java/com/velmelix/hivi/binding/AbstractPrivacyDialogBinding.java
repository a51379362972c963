/*
 * Declares a dialog's binding, exposing cancel and confirm text views, the dialog's layout and a
 * content text view as final public fields that the protected constructor sets once.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

public abstract class AbstractPrivacyDialogBinding extends ViewDataBinding {

    public final TextView cancelButton;
    public final TextView confirmButton;
    public final ConstraintLayout dialogLayout;
    public final TextView privacyContent;

    /**
     * The text view parameters share one type, so only argument order decides which view becomes
     * cancelButton and which becomes confirmButton.
     */
    protected AbstractPrivacyDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView cancelButton, TextView confirmButton, ConstraintLayout dialogLayout, TextView privacyContent, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.dialogLayout = dialogLayout;
        this.privacyContent = privacyContent;
    }

}
