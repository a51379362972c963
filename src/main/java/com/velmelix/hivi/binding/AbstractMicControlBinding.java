/*
 * Declares a binding that exposes three SoundControlViewTemp views as final public fields. The
 * protected constructor fills each one once from views a subclass has found.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.hivi.view.SoundControlViewTemp;

/**
 * Holds the volume screen's three controls: volume, bass and treble, with their icons and labels
 * taken as parameters.
 */
public abstract class AbstractMicControlBinding extends ViewDataBinding {

    public final SoundControlViewTemp trebleControl;
    public final SoundControlViewTemp bassControl;
    public final SoundControlViewTemp volumeControl;

    /**
     * The three controls share one type, so argument order alone decides which becomes
     * trebleControl, bassControl and volumeControl. A swapped pair still compiles.
     */
    protected AbstractMicControlBinding(Object _bindingComponent, View _root, int _localFieldCount, SoundControlViewTemp trebleControl, SoundControlViewTemp bassControl, SoundControlViewTemp volumeControl, ImageView icon1, ImageView icon2, ImageView icon3, ImageView icon4, TextView textView1, TextView textView2, TextView textView3, ImageView icon5, ImageView icon6) {
        super(_bindingComponent, _root, _localFieldCount);
        this.trebleControl = trebleControl;
        this.bassControl = bassControl;
        this.volumeControl = volumeControl;
    }

}
