/*
 * Holds typed references to the hint image and action button of one inflated guide page. inflate
 * creates the tree, optionally attaches it, then hands it to bind. bind resolves the two children
 * in order and either returns the binding or throws, naming the first id it could not find.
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
 * Binds R.layout.game1_guide3_layout, one of the guide pages.
 */
public final class Game1Guide3LayoutBinding implements ViewBinding {
  /**
   * Private here, so callers reach the root only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView hintImage;

  @NonNull
  public final MaterialButton actionButton;

  private Game1Guide3LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView hintImage, @NonNull MaterialButton actionButton) {
    this.rootView = rootView;
    this.hintImage = hintImage;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Game1Guide3LayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false still lets parent supply layout parameters. Attaching is done by hand below so
    // that bind runs on the page root, not on the parent that inflate would otherwise return.
    View root = inflater.inflate(R.layout.game1_guide3_layout, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Game1Guide3LayoutBinding bind(@NonNull View rootView) {
    int id;
    // If hintImage is absent, the block exits before actionButton is looked up, so only the first
    // gap is reported.
    missingId: {
      id = R.id.hintImage;
      ImageView hintImage = ViewBindings.findChildViewById(rootView, id);
      if (hintImage == null) {
        break missingId;
      }

      id = R.id.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      return new Game1Guide3LayoutBinding((ConstraintLayout) rootView, hintImage, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
