/*
 * Links a guide page's image and button to typed fields. inflate makes the tree, adds it to parent
 * when asked, and calls bind. bind checks the image first and then the button, returning a binding
 * only if both exist and otherwise throwing with the missing id's resource name.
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
 * Binds R.layout.game2_guide3_layout, one of the guide pages.
 */
public final class Game2Guide3LayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final MaterialButton button;

  private Game2Guide3LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image, @NonNull MaterialButton button) {
    this.rootView = rootView;
    this.image = image;
    this.button = button;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Game2Guide3LayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent gives layout parameters, but inflate does not attach the tree, so bind receives this
    // page's root rather than parent.
    View root = inflater.inflate(R.layout.game2_guide3_layout, parent, false);
    if (attachToParent) {
      // Throws if parent is null here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Game2Guide3LayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      return new Game2Guide3LayoutBinding((ConstraintLayout) rootView, image, button);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
