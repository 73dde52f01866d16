/*
 * Gives typed access to the views of the level_item_view layout. inflate creates the tree
 * unattached, optionally adds it to the parent, then calls bind. bind treats the root
 * ConstraintLayout itself as the content view and then looks up seven required children in order.
 * The first one it cannot find stops binding with a NullPointerException that names its resource
 * ID. The root is passed to the constructor twice, so rootView and content hold the same object.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.dorrerix.metronome.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

public final class LevelItemViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout badgeLayout;

  /**
   * Holds the same instance as rootView, so changes made through either field affect the root
   * view.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final ShapeableImageView levelImage;

  @NonNull
  public final View selection;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final TextView title;

  /**
   * The first two parameters receive the same view from bind; the remaining ones follow bind's
   * lookup order, not the field order.
   */
  public LevelItemViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout content, @NonNull View divider,
      @NonNull ShapeableImageView levelImage, @NonNull RelativeLayout badgeLayout,
      @NonNull View selection, @NonNull LinearLayout infoLayout, @NonNull TextView title,
      @NonNull ImageView statusImage) {
    this.rootView = rootView;
    this.badgeLayout = badgeLayout;
    this.content = content;
    this.divider = divider;
    this.infoLayout = infoLayout;
    this.levelImage = levelImage;
    this.selection = selection;
    this.statusImage = statusImage;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LevelItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using false returns the item's own root for bind; attaching happens separately below.
    View root = inflater.inflate(R.layout.level_item_view, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LevelItemViewBinding bind(@NonNull View rootView) {
    // The root layout doubles as the content container.
    ConstraintLayout content = (ConstraintLayout) rootView;

    // The cast above runs before any lookup, so a root that is not a ConstraintLayout fails with a
    // ClassCastException before a missing child can be reported.
    int id;
    // A null lookup exits this block early; only a complete set of children reaches the
    // constructor call.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.levelImage;
      ShapeableImageView levelImage = ViewBindings.findChildViewById(rootView, id);
      if (levelImage == null) {
        break missingId;
      }

      id = R.id.badgeLayout;
      RelativeLayout badgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (badgeLayout == null) {
        break missingId;
      }

      // selection and divider are bound as plain View objects, so only base View methods are
      // available on them without a cast.
      id = R.id.selection;
      View selection = ViewBindings.findChildViewById(rootView, id);
      if (selection == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.statusImage;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      // content fills both the rootView and content parameters, so getRoot returns the same view
      // as the content field.
      return new LevelItemViewBinding(content, content, divider, levelImage, badgeLayout,
          selection, infoLayout, title, statusImage);
    }
    // Turns the ID of the failed lookup into its resource name for the exception message, for
    // example the entry for R.id.statusImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
