/*
 * Declares a binding that exposes a WebView, a RelativeLayout and an included title binding as
 * final public fields, set once by the protected constructor.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public abstract class AbstractWebBinding extends ViewDataBinding {

    /**
     * This field is a binding, not a view, so it carries pending state of its own.
     */
    public final TitleBaseBinding titleLayout;
    public final WebView webView;
    public final RelativeLayout webContainer;

    protected AbstractWebBinding(Object _bindingComponent, View _root, int _localFieldCount, TitleBaseBinding titleLayout, WebView webView, RelativeLayout webContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleLayout = titleLayout;
        this.webView = webView;
        this.webContainer = webContainer;
    }

}
