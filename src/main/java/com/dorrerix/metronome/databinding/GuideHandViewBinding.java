/*
 * Gives typed access to the three children of the guide_hand_view layout. inflate creates the tree
 * unattached, optionally adds it to the parent, and delegates to bind. bind requires spaceView,
 * handLayout and handView, in that order, and throws a NullPointerException naming the first one
 * it cannot find.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;

public final class GuideHandViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout handLayout;

  @NonNull
  public final ImageView handView;

  @NonNull
  public final Space spaceView;

  /**
   * Takes spaceView before handLayout and handView, matching bind's lookup order rather than the
   * field order.
   */
  public GuideHandViewBinding(@NonNull ConstraintLayout rootView, @NonNull Space spaceView,
      @NonNull RelativeLayout handLayout, @NonNull ImageView handView) {
    this.rootView = rootView;
    this.handLayout = handLayout;
    this.handView = handView;
    this.spaceView = spaceView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideHandViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout root, not the parent, so bind gets the right
    // view.
    View root = inflater.inflate(R.layout.guide_hand_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideHandViewBinding bind(@NonNull View rootView) {
    // Remembers the current ID so that the failure message names the missing child.
    int id;
    missingId: {
      id = R.id.spaceView;
      Space spaceView = ViewBindings.findChildViewById(rootView, id);
      if (spaceView == null) {
        break missingId;
      }

      id = R.id.handLayout;
      RelativeLayout handLayout = ViewBindings.findChildViewById(rootView, id);
      if (handLayout == null) {
        break missingId;
      }

      id = R.id.handView;
      ImageView handView = ViewBindings.findChildViewById(rootView, id);
      if (handView == null) {
        break missingId;
      }

      // Assumes the root element of guide_hand_view is a ConstraintLayout; otherwise the cast
      // throws.
      return new GuideHandViewBinding((ConstraintLayout) rootView, spaceView, handLayout,
          handView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
