/*
 * Gives typed access to the views of the activity_game_guide layout. inflate loads that layout and
 * passes its root to bind, which resolves seven required children by ID. If one is absent, bind
 * stops at it and throws a NullPointerException naming it; otherwise it builds the binding around
 * the root cast to ConstraintLayout.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;

public final class ActivityGameGuideBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconBack;

  @NonNull
  public final FrameLayout beacon;

  @NonNull
  public final FrameLayout guideLayout;

  @NonNull
  public final ImageView gameImage;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final LinearLayout gameLayout;

  @NonNull
  public final ConstraintLayout titleLayout;

  /**
   * Parameters are matched to fields by position, not by name: guideFrame becomes guideLayout,
   * gameContainer becomes gameLayout and content becomes titleLayout.
   */
  public ActivityGameGuideBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconBack, @NonNull FrameLayout beacon,
      @NonNull FrameLayout guideFrame, @NonNull ImageView gameImage, @NonNull TextView textTitle,
      @NonNull LinearLayout gameContainer, @NonNull ConstraintLayout content) {
    this.rootView = rootView;
    this.iconBack = iconBack;
    this.beacon = beacon;
    this.guideLayout = guideFrame;
    this.gameImage = gameImage;
    this.textTitle = textTitle;
    this.gameLayout = gameContainer;
    this.titleLayout = content;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater size the root for that parent.
    // addView attaches it only when asked, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_game_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameGuideBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that after a break it still holds the ID of the
    // missing view. The lookups run in the same order as the constructor parameters.
    missingId: {
      id = R.id.iconBack;
      ImageView iconBack = ViewBindings.findChildViewById(rootView, id);
      if (iconBack == null) {
        break missingId;
      }

      id = R.id.beacon;
      FrameLayout beacon = ViewBindings.findChildViewById(rootView, id);
      if (beacon == null) {
        break missingId;
      }

      id = R.id.guideLayout;
      FrameLayout guideFrame = ViewBindings.findChildViewById(rootView, id);
      if (guideFrame == null) {
        break missingId;
      }

      id = R.id.gameImage;
      ImageView gameImage = ViewBindings.findChildViewById(rootView, id);
      if (gameImage == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.gameLayout;
      LinearLayout gameContainer = ViewBindings.findChildViewById(rootView, id);
      if (gameContainer == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      return new ActivityGameGuideBinding((ConstraintLayout) rootView, iconBack, beacon,
          guideFrame, gameImage, textTitle, gameContainer, content);
    }
    // Converts that ID to its resource name, so the message names the missing view rather than
    // giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
