/*
 * Exposes the start button of a guide page as a typed field. inflate builds the page, optionally
 * attaches it, and calls bind. bind finds the button by id and returns the binding, or throws
 * naming the id.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binds R.layout.game3_guide1_layout, one of the guide pages.
 */
public final class Game3Guide1LayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton startButton;

  /**
   * Reached only through bind, so startButton is never null in a constructed binding.
   */
  private Game3Guide1LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton startButton) {
    this.rootView = rootView;
    this.startButton = startButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Game3Guide1LayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps inflate from attaching and returning parent; the optional attach below then adds
    // the root itself.
    View root = inflater.inflate(R.layout.game3_guide1_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Game3Guide1LayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A child with this id but another view type would fail at the assignment with
      // ClassCastException, not with the missing-view message.
      id = R.id.startButton;
      MaterialButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      return new Game3Guide1LayoutBinding((ConstraintLayout) rootView, startButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
