/*
 * Binds the dialog_pass layout, which shows text views, four star images and a next image under a
 * ConstraintLayout root. inflate hands the inflated root to bind, which requires every view except
 * beat. A missing required view ends the lookup with a NullPointerException naming the first
 * missing ID. beat is looked up without a check and may be null, so callers must null-check it
 * before use.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.dorrerix.metronome.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogPassBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView firstText;

  /**
   * Null when the inflated layout has no view with the ID that bind searches for. The other fields
   * are never null after bind succeeds.
   */
  @Nullable
  public final TextView beat;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final ImageView ic1;

  @NonNull
  public final ImageView ic2;

  @NonNull
  public final ImageView ic3;

  @NonNull
  public final ImageView ic4;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView next;

  /**
   * Parameters map by position, not by name: bar becomes firstText, divInterval becomes thirdText,
   * interval becomes labelText and label becomes titleText.
   */
  public DialogPassBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bar,
      @Nullable TextView beat, @NonNull TextView divInterval, @NonNull ImageView ic1,
      @NonNull ImageView ic2, @NonNull ImageView ic3, @NonNull ImageView ic4,
      @NonNull TextView interval, @NonNull TextView label, @NonNull ImageView next) {
    this.rootView = rootView;
    this.firstText = bar;
    this.beat = beat;
    this.thirdText = divInterval;
    this.ic1 = ic1;
    this.ic2 = ic2;
    this.ic3 = ic3;
    this.ic4 = ic4;
    this.labelText = interval;
    this.titleText = label;
    this.next = next;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_pass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPassBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.firstText;
      TextView bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant
      TextView beat = ViewBindings.findChildViewById(rootView, 2131230833);

      // The optional lookup above does not touch id, so a later failure still reports the ID of
      // the view that was actually missing.
      id = R.id.thirdText;
      TextView divInterval = ViewBindings.findChildViewById(rootView, id);
      if (divInterval == null) {
        break missingId;
      }

      // The four star images come from star1 to star4 and are stored in ic1 to ic4 in that order.
      id = R.id.star1;
      ImageView ic1 = ViewBindings.findChildViewById(rootView, id);
      if (ic1 == null) {
        break missingId;
      }

      id = R.id.star2;
      ImageView ic2 = ViewBindings.findChildViewById(rootView, id);
      if (ic2 == null) {
        break missingId;
      }

      id = R.id.star3;
      ImageView ic3 = ViewBindings.findChildViewById(rootView, id);
      if (ic3 == null) {
        break missingId;
      }

      id = R.id.star4;
      ImageView ic4 = ViewBindings.findChildViewById(rootView, id);
      if (ic4 == null) {
        break missingId;
      }

      // The hint ID fills labelText and the title ID below fills titleText, so the field names and
      // the layout IDs differ.
      id = R.id.hint;
      TextView interval = ViewBindings.findChildViewById(rootView, id);
      if (interval == null) {
        break missingId;
      }

      id = R.id.title;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.next;
      ImageView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      return new DialogPassBinding((ConstraintLayout) rootView, bar, beat, divInterval, ic1, ic2,
          ic3, ic4, interval, label, next);
    }
    // Reached only through a break, with id naming the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
