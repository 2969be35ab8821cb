/*
 * Connects the settings screen's layout to its activity. The constructor looks up nine switch rows
 * under source and stores them in the activity's fields. It then finds eight clickable rows, keeps
 * each one in a field here, and sends its clicks to a matching activity handler. unbind undoes
 * this: it nulls the activity's fields, detaches each click listener and drops the held views. The
 * constructor needs the layout already inflated under source. unbind may run only once per
 * binding, because a second call throws.
 */
package org.velsarix.fullhdvideoplayer.vid_activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velsarix.fullhdvideoplayer.views.SettingWithSwitchView;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

public class Vid_SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Target activity. It is set to null by unbind, which is how a repeated unbind is detected.
   */
  private Vid_SettingsActivity activity;

  /**
   * Each clickable row is held so that unbind can remove its listener later.
   */
  private View themeView;

  private View cardViewStyleView;

  private View securityView;

  private View applockView;

  private View primaryColorView;

  private View accentColorView;

  private View customIconColorView;

  private View customThirdActView;

  /**
   * Each required lookup throws if the id is missing under source or the view is of another type.
   * The error message names the field, so one missing row stops the whole binding.
   */
  public Vid_SettingsActivity_ViewBinding(final Vid_SettingsActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.optionMaxBrightness = Utils.findRequiredViewAsType(source, R.id.option_max_brightness, "field 'optionMaxBrightness'", SettingWithSwitchView.class);
    activity.optionOrientation = Utils.findRequiredViewAsType(source, R.id.option_picture_orientation, "field 'optionOrientation'", SettingWithSwitchView.class);
    activity.optionDelayFullRes = Utils.findRequiredViewAsType(source, R.id.option_full_resolution, "field 'optionDelayFullRes'", SettingWithSwitchView.class);
    activity.optionAutoUpdateMedia = Utils.findRequiredViewAsType(source, R.id.option_auto_update_media, "field 'optionAutoUpdateMedia'", SettingWithSwitchView.class);
    activity.optionIncludeVideo = Utils.findRequiredViewAsType(source, R.id.option_include_video, "field 'optionIncludeVideo'", SettingWithSwitchView.class);
    activity.optionSwipeDirection = Utils.findRequiredViewAsType(source, R.id.option_swipe_direction, "field 'optionSwipeDirection'", SettingWithSwitchView.class);
    activity.optionStatusbar = Utils.findRequiredViewAsType(source, R.id.option_statusbar, "field 'optionStatusbar'", SettingWithSwitchView.class);
    activity.optionColoredNavbar = Utils.findRequiredViewAsType(source, R.id.option_colored_navbar, "field 'optionColoredNavbar'", SettingWithSwitchView.class);
    activity.optionDisableAnimations = Utils.findRequiredViewAsType(source, R.id.option_disable_animations, "field 'optionDisableAnimations'", SettingWithSwitchView.class);
    // The description string names the handler method, so the error for a missing row points at
    // the method that needed it.
    view = Utils.findRequiredView(source, R.id.ll_basic_theme, "method 'onChangeThemeClicked'");
    themeView = view;
    // The debouncing listener ignores a click that arrives while an earlier click is still being
    // handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onChangeThemeClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_card_view_style, "method 'onChangeCardViewStyleClicked'");
    cardViewStyleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onChangeCardViewStyleClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_security, "method 'onSecurityClicked'");
    securityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onSecurityClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_applock, "method 'onApplockClicked'");
    applockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onApplockClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_primaryColor, "method 'onChangePrimaryColorClicked'");
    primaryColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onChangePrimaryColorClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_accentColor, "method 'onChangeAccentColorClicked'");
    accentColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onChangeAccentColorClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_custom_icon_color, "method 'onChangedCustomIconClicked'");
    customIconColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onChangedCustomIconClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_custom_thirdAct, "method 'onCustomThirdActClicked'");
    customThirdActView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onCustomThirdActClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is nulled, so the activity's fields can still be cleared
    // below.
    Vid_SettingsActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    // Nulling these references lets the switch views be collected once the layout is torn down.
    target.optionMaxBrightness = null;
    target.optionOrientation = null;
    target.optionDelayFullRes = null;
    target.optionAutoUpdateMedia = null;
    target.optionIncludeVideo = null;
    target.optionSwipeDirection = null;
    target.optionStatusbar = null;
    target.optionColoredNavbar = null;
    target.optionDisableAnimations = null;

    // Each listener is removed before its view is dropped. The anonymous listeners capture the
    // activity, so a row view that outlived the binding would otherwise keep the activity
    // reachable.
    themeView.setOnClickListener(null);
    themeView = null;
    cardViewStyleView.setOnClickListener(null);
    cardViewStyleView = null;
    securityView.setOnClickListener(null);
    securityView = null;
    applockView.setOnClickListener(null);
    applockView = null;
    primaryColorView.setOnClickListener(null);
    primaryColorView = null;
    accentColorView.setOnClickListener(null);
    accentColorView = null;
    customIconColorView.setOnClickListener(null);
    customIconColorView = null;
    customThirdActView.setOnClickListener(null);
    customThirdActView = null;
  }
}
