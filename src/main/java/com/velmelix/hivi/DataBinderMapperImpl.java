/*
 * Maps layout resource ids to binding classes for the data binding library. A static
 * SparseIntArray turns each of thirteen layout ids into a small local code. getDataBinder switches
 * on that code, checks the root view's tag against the one tag string expected for that layout,
 * and builds the matching binding. getLayoutId goes the other way, from a tag string back to its
 * layout id. Layouts not in the table get null from getDataBinder and 0 from getLayoutId.
 */
package com.velmelix.hivi;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.velmelix.hivi.binding.WebBindingImpl;
import com.velmelix.hivi.binding.PrivacyDialogBindingImpl;
import com.velmelix.hivi.binding.ChannelItemBindingImpl;
import com.velmelix.hivi.binding.LampControlBindingImpl;
import com.velmelix.hivi.binding.MenuBindingImpl;
import com.velmelix.hivi.binding.EqualizerBindingImpl;
import com.velmelix.hivi.binding.SoundControlBindingImpl;
import com.velmelix.hivi.binding.VolumeControlBinding;
import com.velmelix.hivi.binding.EqItemBinding;
import com.velmelix.hivi.binding.LampBinding;
import com.velmelix.hivi.binding.SceneBinding;
import com.velmelix.hivi.binding.MenuBinding;
import com.velmelix.hivi.binding.TitleBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has to
   * mean "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYWEB = 1;

  private static final int LAYOUT_DIALOGPRIVACY = 2;

  private static final int LAYOUT_ITEMFMCHANNLELIST = 3;

  private static final int LAYOUT_LBCOLORFRAGMENT = 4;

  private static final int LAYOUT_LBEQ = 5;

  private static final int LAYOUT_LBEQEQUILIZER = 6;

  private static final int LAYOUT_LBEQMIC = 7;

  private static final int LAYOUT_LBEQVOLUME = 8;

  private static final int LAYOUT_LBEQUILIZERITEM = 9;

  private static final int LAYOUT_LBLAMP = 10;

  private static final int LAYOUT_LBLIGHTLAMPFRAGMENT = 11;

  private static final int LAYOUT_MENULAYOUT = 12;

  private static final int LAYOUT_TITLELAYOUT = 13;

  /**
   * Initial capacity 13 matches the thirteen put calls in the static block below. The table is
   * filled once there and only read afterward.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web, LAYOUT_ACTIVITYWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_privacy, LAYOUT_DIALOGPRIVACY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_fm_channle_list, LAYOUT_ITEMFMCHANNLELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lb_color_fragment, LAYOUT_LBCOLORFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lb_eq, LAYOUT_LBEQ);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lb_eq_equilizer, LAYOUT_LBEQEQUILIZER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lb_eq_mic, LAYOUT_LBEQMIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lb_eq_volume, LAYOUT_LBEQVOLUME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lb_equilizer_item, LAYOUT_LBEQUILIZERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lb_lamp, LAYOUT_LBLAMP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lb_light_lamp_fragment, LAYOUT_LBLIGHTLAMPFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_layout, LAYOUT_MENULAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.title_layout, LAYOUT_TITLELAYOUT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A list of one entry: the base adapters mapper from the data binding library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // A layout id missing from the table comes back as 0, skips the whole switch and reaches
    // return null. For example, R.layout.lb_lamp gives 10, which reaches the LAYOUT_LBLAMP case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before any case runs. A known layout whose root has no tag throws
      // RuntimeException instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYWEB: {
          // Each case accepts exactly one tag string: the layout name with a _0 suffix. equals is
          // called on the literal, so a tag of any other text or type falls through to the throw
          // below.
          if ("layout/activity_web_0".equals(tag)) {
            return new WebBindingImpl(bindingComponent, view);
          }
          // A wrong tag on a known layout is an error, not a miss. The message echoes the tag
          // received so the mismatch can be traced.
          throw new IllegalArgumentException("The tag for activity_web is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPRIVACY: {
          if ("layout/dialog_privacy_0".equals(tag)) {
            return new PrivacyDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_privacy is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFMCHANNLELIST: {
          if ("layout/item_fm_channle_list_0".equals(tag)) {
            return new ChannelItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_fm_channle_list is invalid. Received: " + tag);
        }
        case  LAYOUT_LBCOLORFRAGMENT: {
          if ("layout/lb_color_fragment_0".equals(tag)) {
            return new LampControlBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lb_color_fragment is invalid. Received: " + tag);
        }
        // The lb_eq layout builds a MenuBindingImpl. The binding class for each layout is set only
        // by these cases, not by the constant names.
        case  LAYOUT_LBEQ: {
          if ("layout/lb_eq_0".equals(tag)) {
            return new MenuBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lb_eq is invalid. Received: " + tag);
        }
        case  LAYOUT_LBEQEQUILIZER: {
          if ("layout/lb_eq_equilizer_0".equals(tag)) {
            return new EqualizerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lb_eq_equilizer is invalid. Received: " + tag);
        }
        case  LAYOUT_LBEQMIC: {
          if ("layout/lb_eq_mic_0".equals(tag)) {
            return new SoundControlBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lb_eq_mic is invalid. Received: " + tag);
        }
        case  LAYOUT_LBEQVOLUME: {
          if ("layout/lb_eq_volume_0".equals(tag)) {
            return new VolumeControlBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lb_eq_volume is invalid. Received: " + tag);
        }
        case  LAYOUT_LBEQUILIZERITEM: {
          if ("layout/lb_equilizer_item_0".equals(tag)) {
            return new EqItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lb_equilizer_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LBLAMP: {
          if ("layout/lb_lamp_0".equals(tag)) {
            return new LampBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lb_lamp is invalid. Received: " + tag);
        }
        case  LAYOUT_LBLIGHTLAMPFRAGMENT: {
          if ("layout/lb_light_lamp_fragment_0".equals(tag)) {
            return new SceneBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lb_light_lamp_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_MENULAYOUT: {
          if ("layout/menu_layout_0".equals(tag)) {
            return new MenuBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for menu_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TITLELAYOUT: {
          if ("layout/title_layout_0".equals(tag)) {
            return new TitleBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for title_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the table, because every one of the thirteen codes
    // either returns a binding or throws.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The root tags checked above, back to their layouts.
    switch(tag) {
      case "layout/activity_web_0": return R.layout.activity_web;
      case "layout/dialog_privacy_0": return R.layout.dialog_privacy;
      case "layout/item_fm_channle_list_0": return R.layout.item_fm_channle_list;
      case "layout/lb_color_fragment_0": return R.layout.lb_color_fragment;
      case "layout/lb_eq_0": return R.layout.lb_eq;
      case "layout/lb_eq_equilizer_0": return R.layout.lb_eq_equilizer;
      case "layout/lb_eq_mic_0": return R.layout.lb_eq_mic;
      case "layout/lb_eq_volume_0": return R.layout.lb_eq_volume;
      case "layout/lb_equilizer_item_0": return R.layout.lb_equilizer_item;
      case "layout/lb_lamp_0": return R.layout.lb_lamp;
      case "layout/lb_light_lamp_fragment_0": return R.layout.lb_light_lamp_fragment;
      case "layout/menu_layout_0": return R.layout.menu_layout;
      case "layout/title_layout_0": return R.layout.title_layout;
    }
    // Unknown tags give 0, the same value the lookup table uses for "not found". A null tag throws
    // NullPointerException at the string switch above.
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // No layout here declares a variable.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] below is never read out of
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view form, but only the first view's tag is read. A null tag on a
    // known layout throws.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
