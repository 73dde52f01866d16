/*
 * Gives typed access to a guide page with two instruments, each with an image, a GuideHandView and
 * a ConstraintLayout Group. inflate creates the tree and passes it to bind. bind checks the six
 * children in a fixed order and builds the binding only when all are found. Callers use the fields
 * directly; the binding holds no other state.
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
 * Binds R.layout.game2_guide2_layout, one of the guide pages.
 */
public final class Game2Guide2LayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group sets visibility for the views it references, so showing or hiding
   * groupInstrument1 affects them together. Which views it lists is set in the layout.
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
  public final GuideHandView instrument1Animation;

  @NonNull
  public final GuideHandView instrument2Animation;

  /**
   * Private, so every instance has passed the six lookups in bind.
   */
  private Game2Guide2LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Group groupInstrument1, @NonNull Group groupInstrument2, @NonNull ImageView instrument1, @NonNull ImageView instrument2, @NonNull GuideHandView instrument1Animation, @NonNull GuideHandView instrument2Animation) {
    this.rootView = rootView;
    this.groupInstrument1 = groupInstrument1;
    this.groupInstrument2 = groupInstrument2;
    this.instrument1 = instrument1;
    this.instrument2 = instrument2;
    this.instrument1Animation = instrument1Animation;
    this.instrument2Animation = instrument2Animation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Game2Guide2LayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is separate so that the returned binding wraps the page root rather than parent.
    // parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.game2_guide2_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Game2Guide2LayoutBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break it names the child that was missing.
    // For example, if only instrument2 is absent, the three earlier lookups pass and the message
    // names R.id.instrument2.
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

      id = R.id.instrument1Animation;
      GuideHandView instrument1Animation = ViewBindings.findChildViewById(rootView, id);
      if (instrument1Animation == null) {
        break missingId;
      }

      id = R.id.instrument2Animation;
      GuideHandView instrument2Animation = ViewBindings.findChildViewById(rootView, id);
      if (instrument2Animation == null) {
        break missingId;
      }

      // The cast needs the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new Game2Guide2LayoutBinding((ConstraintLayout) rootView, groupInstrument1, groupInstrument2, instrument1, instrument2, instrument1Animation, instrument2Animation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
