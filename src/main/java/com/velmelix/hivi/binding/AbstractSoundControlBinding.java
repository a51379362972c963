/*
 * Declares a binding that exposes five SoundControlViewTemp views as final public fields. The
 * protected constructor sets each one once from views a subclass has found in the inflated layout.
 */
package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.hivi.view.SoundControlViewTemp;

/**
 * Holds the sound control screen's five controls: mic volume, echo, reverb, bass and treble.
 * Their layouts, icons and labels are taken as parameters.
 */
public abstract class AbstractSoundControlBinding extends ViewDataBinding {

    public final SoundControlViewTemp micVolume;
    public final SoundControlViewTemp micEcho;
    public final SoundControlViewTemp micReverb;
    public final SoundControlViewTemp micBass;
    public final SoundControlViewTemp micTreble;

    /**
     * Parameters come in runs of one type: five ConstraintLayouts, then the five controls in
     * volume, echo, reverb, bass, treble order, then eight ImageViews, five TextViews and two more
     * ImageViews. Within a run a swapped argument still compiles, so the caller must keep this
     * order.
     */
    protected AbstractSoundControlBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout cLayout1, ConstraintLayout cLayout2, ConstraintLayout cLayout3, ConstraintLayout cLayout4, ConstraintLayout cLayout5, SoundControlViewTemp micVolume, SoundControlViewTemp micEcho, SoundControlViewTemp micReverb, SoundControlViewTemp micBass, SoundControlViewTemp micTreble, ImageView icon1, ImageView icon2, ImageView icon3, ImageView icon4, ImageView icon5, ImageView icon6, ImageView icon7, ImageView icon8, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, ImageView icon9, ImageView icon10) {
        super(_bindingComponent, _root, _localFieldCount);
        this.micVolume = micVolume;
        this.micEcho = micEcho;
        this.micReverb = micReverb;
        this.micBass = micBass;
        this.micTreble = micTreble;
    }

}
