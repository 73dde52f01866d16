/*
 * Gives typed access to a guide page holding two instruments, each with an image and a
 * ConstraintLayout Group, plus two GuideHandView fields named lottieLeft and lottieRight. inflate
 * builds the tree and passes it to bind. bind looks up six children in a fixed order and
 * constructs the binding only when every lookup succeeds. The fields mirror the layout and carry
 * no state of their own.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;
import com.dorrerix.metronome.game.view.GuideHandView;

/**
 * Binds R.layout.game3_guide3_layout, one of the guide pages.
 */
public final class Game3Guide3LayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Toggling this Group's visibility changes the views it references together; its members are set
   * in the layout.
   */
  @NonNull
  public final Group groupInstrument1;

  @NonNull
  public final Group groupInstrument2;

  @NonNull
  public final ImageView instrument1;

  @NonNull
  public final ImageView instrument2;

  @NonNull
  public final GuideHandView lottieLeft;

  @NonNull
  public final GuideHandView lottieRight;

  /**
   * Private; each instance comes from bind with all six views found.
   */
  private Game3Guide3LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Group groupInstrument1, @NonNull Group groupInstrument2, @NonNull ImageView instrument1, @NonNull ImageView instrument2, @NonNull GuideHandView lottieLeft, @NonNull GuideHandView lottieRight) {
    this.rootView = rootView;
    this.groupInstrument1 = groupInstrument1;
    this.groupInstrument2 = groupInstrument2;
    this.instrument1 = instrument1;
    this.instrument2 = instrument2;
    this.lottieLeft = lottieLeft;
    this.lottieRight = lottieRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Game3Guide3LayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent contributes layout parameters only. Attaching is done below so that bind gets this
    // page's root and not parent.
    View root = inflater.inflate(R.layout.game3_guide3_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Game3Guide3LayoutBinding bind(@NonNull View rootView) {
    // Each lookup first stores its id here, and a break leaves the failing one. For example, a
    // missing lottieRight after five successful lookups reports R.id.lottieRight.
    int id;
    missingId: {
      id = R.id.groupInstrument1;
      Group groupInstrument1 = ViewBindings.findChildViewById(rootView, id);
      if (groupInstrument1 == null) {
        break missingId;
      }

      id = R.id.groupInstrument2;
      Group groupInstrument2 = ViewBindings.findChildViewById(rootView, id);
      if (groupInstrument2 == null) {
        break missingId;
      }

      id = R.id.instrument1;
      ImageView instrument1 = ViewBindings.findChildViewById(rootView, id);
      if (instrument1 == null) {
        break missingId;
      }

      id = R.id.instrument2;
      ImageView instrument2 = ViewBindings.findChildViewById(rootView, id);
      if (instrument2 == null) {
        break missingId;
      }

      id = R.id.lottieLeft;
      GuideHandView lottieLeft = ViewBindings.findChildViewById(rootView, id);
      if (lottieLeft == null) {
        break missingId;
      }

      id = R.id.lottieRight;
      GuideHandView lottieRight = ViewBindings.findChildViewById(rootView, id);
      if (lottieRight == null) {
        break missingId;
      }

      // Requires the layout root to be a ConstraintLayout, or the cast throws.
      return new Game3Guide3LayoutBinding((ConstraintLayout) rootView, groupInstrument1, groupInstrument2, instrument1, instrument2, lottieLeft, lottieRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
