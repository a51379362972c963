package com.velmelix.hivi.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.hivi.view.SoundControlViewTemp;

/**
 * Holds the sound control screen's five controls: master volume, mic echo, mic reverb, wired mic
 * and wireless mic. Their layouts, icons and labels are taken as parameters.
 */
public abstract class AbstractSoundControlBinding extends ViewDataBinding {

    public final SoundControlViewTemp masterVolume;
    public final SoundControlViewTemp micEcho;
    public final SoundControlViewTemp micReverb;
    public final SoundControlViewTemp micWire;
    public final SoundControlViewTemp micWireless;

    /**
     * The implementation supplies views by position, so this parameter order must match its casts
     * one for one.
     */
    protected AbstractSoundControlBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout cLayout1, ConstraintLayout cLayout2, ConstraintLayout cLayout3, ConstraintLayout cLayout4, ConstraintLayout cLayout5, SoundControlViewTemp masterVolume, SoundControlViewTemp micEcho, SoundControlViewTemp micReverb, SoundControlViewTemp micWire, SoundControlViewTemp micWireless, ImageView icon1, ImageView icon2, ImageView icon3, ImageView icon4, ImageView icon5, ImageView icon6, ImageView icon7, ImageView icon8, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, ImageView icon9, ImageView icon10) {
        super(_bindingComponent, _root, _localFieldCount);
        this.masterVolume = masterVolume;
        this.micEcho = micEcho;
        this.micReverb = micReverb;
        this.micWire = micWire;
        this.micWireless = micWireless;
    }

}
