/*
 * Binds the one TextView of a guide page, tickNumber, to a typed field. inflate creates the tree,
 * optionally adds it to parent, and passes it to bind. bind finds the text view or throws naming
 * its id.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;

/**
 * Binds R.layout.game3_guide2_layout, one of the guide pages.
 */
public final class Game3Guide2LayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tickNumber;

  /**
   * Only bind calls this, after the lookup has succeeded.
   */
  private Game3Guide2LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tickNumber) {
    this.rootView = rootView;
    this.tickNumber = tickNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Game3Guide2LayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so that the page root, not parent, goes to bind; parent only supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.game3_guide2_layout, parent, false);
    // A null parent here throws from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Game3Guide2LayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tickNumber;
      TextView tickNumber = ViewBindings.findChildViewById(rootView, id);
      if (tickNumber == null) {
        break missingId;
      }

      return new Game3Guide2LayoutBinding((ConstraintLayout) rootView, tickNumber);
    }
    // Reached only by the break above, so id is R.id.tickNumber.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
