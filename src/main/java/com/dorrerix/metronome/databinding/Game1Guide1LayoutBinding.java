/*
 * Binds the game1_guide1_layout layout, which holds one material button and one image under a
 * ConstraintLayout root. inflate loads the layout and passes its root to bind. bind looks up both
 * views by ID and, rather than returning a partial binding, throws a NullPointerException naming
 * the first one missing.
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

public final class Game1Guide1LayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnHitTheBar;

  @NonNull
  public final ImageView imageHint;

  public Game1Guide1LayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnHitTheBar, @NonNull ImageView imageHint) {
    this.rootView = rootView;
    this.btnHitTheBar = btnHitTheBar;
    this.imageHint = imageHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Game1Guide1LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters; the root is added to it afterwards only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.game1_guide1_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Game1Guide1LayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The actionButton ID fills btnHitTheBar and the hint ID below fills imageHint; if both are
      // absent, only actionButton is reported.
      id = R.id.actionButton;
      MaterialButton btnHitTheBar = ViewBindings.findChildViewById(rootView, id);
      if (btnHitTheBar == null) {
        break missingId;
      }

      id = R.id.hint;
      ImageView imageHint = ViewBindings.findChildViewById(rootView, id);
      if (imageHint == null) {
        break missingId;
      }

      return new Game1Guide1LayoutBinding((ConstraintLayout) rootView, btnHitTheBar, imageHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
