/*
 * Wires the PIN entry screen's views, click handlers and colours onto a PinEntryActivity instance.
 * bind looks up each required view in source, casting the progress digits and result image to
 * their declared types. It then attaches the same onPinEntryClicked handler to all ten digit
 * buttons and the backspace button, and finally resolves the active and inactive colours from the
 * context's resources. unbind clears the view fields so the target stops holding the views, while
 * the two colour ints are left as they are. bind must run before the activity touches any of these
 * fields.
 */
package com.prireto.jaguar.feature.climatecontrol.pinentry;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jaguar.incontrolremote.ch.R;

/**
 * The bound on T lets one binder serve PinEntryActivity and its subclasses, writing straight into
 * their package-visible fields.
 */
public class PinEntryActivity$$ViewBinder<T extends PinEntryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id, so a
    // missing view shows up here rather than as a later null; castView likewise reports a view of
    // the wrong type using the same description.
    view = finder.findRequiredView(source, R.id.pin_progress_1, "field 'pinProgress1'");
    target.pinProgress1 = finder.castView(view, R.id.pin_progress_1, "field 'pinProgress1'");
    view = finder.findRequiredView(source, R.id.pin_progress_2, "field 'pinProgress2'");
    target.pinProgress2 = finder.castView(view, R.id.pin_progress_2, "field 'pinProgress2'");
    view = finder.findRequiredView(source, R.id.pin_progress_3, "field 'pinProgress3'");
    target.pinProgress3 = finder.castView(view, R.id.pin_progress_3, "field 'pinProgress3'");
    view = finder.findRequiredView(source, R.id.pin_progress_4, "field 'pinProgress4'");
    target.pinProgress4 = finder.castView(view, R.id.pin_progress_4, "field 'pinProgress4'");
    // The three containers are declared as plain View, so they are stored without a cast.
    view = finder.findRequiredView(source, R.id.pin_state_container, "field 'pinStateContainer'");
    target.pinStateContainer = view;
    view = finder.findRequiredView(source, R.id.pin_entry_container, "field 'pinEntryContainer'");
    target.pinEntryContainer = view;
    view = finder.findRequiredView(source, R.id.pin_progress_container, "field 'pinProgressContainer'");
    target.pinProgressContainer = view;
    view = finder.findRequiredView(source, R.id.pin_result_imageview, "field 'pinResultImageView'");
    target.pinResultImageView = finder.castView(view, R.id.pin_result_imageview, "field 'pinResultImageView'");
    // Every keypad button, digits and backspace alike, routes to one handler; the activity tells
    // them apart by view id and reads a digit's value from the button's own text.
    // DebouncingOnClickListener filters rapid repeat taps before doClick runs.
    view = finder.findRequiredView(source, R.id.pin_entry_button_0, "method 'onPinEntryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPinEntryClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.pin_entry_button_1, "method 'onPinEntryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPinEntryClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.pin_entry_button_2, "method 'onPinEntryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPinEntryClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.pin_entry_button_3, "method 'onPinEntryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPinEntryClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.pin_entry_button_4, "method 'onPinEntryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPinEntryClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.pin_entry_button_5, "method 'onPinEntryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPinEntryClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.pin_entry_button_6, "method 'onPinEntryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPinEntryClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.pin_entry_button_7, "method 'onPinEntryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPinEntryClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.pin_entry_button_8, "method 'onPinEntryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPinEntryClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.pin_entry_button_9, "method 'onPinEntryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPinEntryClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.pin_entry_button_backspace, "method 'onPinEntryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPinEntryClicked(clickedView);
      }
    });
    // Colours are resolved once, from the context behind source, and stored as plain ints on the
    // target.
    Resources res = finder.getContext(source).getResources();
    target.pinProgressInactive = res.getColor(R.color.pin_entry_inactive);
    target.pinProgressActive = res.getColor(R.color.pin_entry_active);
  }

  /**
   * Only the eight view references are cleared; the colour ints stay set, and the click listeners
   * remain attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.pinProgress1 = null;
    target.pinProgress2 = null;
    target.pinProgress3 = null;
    target.pinProgress4 = null;
    target.pinStateContainer = null;
    target.pinEntryContainer = null;
    target.pinProgressContainer = null;
    target.pinResultImageView = null;
  }
}
