/*
 * Gives typed access to the beat image and button of one guide page. inflate builds the tree,
 * attaches it to parent on request, then calls bind. bind finds beatImage and then button, and
 * either returns the binding or throws an exception naming the first id not found.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binds R.layout.game3_guide4_layout, one of the guide pages.
 */
public final class Game3Guide4LayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView beatImage;

  @NonNull
  public final MaterialButton button;

  private Game3Guide4LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView beatImage, @NonNull MaterialButton button) {
    this.rootView = rootView;
    this.beatImage = beatImage;
    this.button = button;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Game3Guide4LayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false here so that inflate returns the page root, which bind then wraps; parent
    // only informs layout parameters.
    View root = inflater.inflate(R.layout.game3_guide4_layout, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Game3Guide4LayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.beatImage;
      ImageView beatImage = ViewBindings.findChildViewById(rootView, id);
      if (beatImage == null) {
        break missingId;
      }

      // Reached only when beatImage was found, so a failure from here on names R.id.button.
      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new Game3Guide4LayoutBinding((ConstraintLayout) rootView, beatImage, button);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
