/*
 * Holds typed references to the views of the activity_game layout, so callers can reach them
 * without doing their own lookups. Either inflate overload loads the layout and hands the
 * resulting root to bind. bind looks up ten required child views by ID in a fixed order and passes
 * them, with the root, to the constructor. If a required view cannot be found, the lookup stops at
 * that view and bind throws a NullPointerException naming its ID, so bind only returns a binding
 * when every view is present.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrerix.metronome.R;

public final class ActivityGameBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the view it receives to ConstraintLayout, so the
   * layout's top element must be one or bind throws a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconBack;

  @NonNull
  public final FrameLayout beacon;

  @NonNull
  public final ImageView gameImage;

  @NonNull
  public final LinearLayout levelContent;

  @NonNull
  public final Layer gameLayer;

  @NonNull
  public final ConstraintLayout levelLayout;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final LinearLayout gameLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout titleLayout;

  /**
   * Only stores the views it is given. bind checks each view before calling this, so code that
   * calls the constructor directly must supply the same non-null views itself.
   */
  public ActivityGameBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconBack,
      @NonNull FrameLayout beacon, @NonNull ImageView gameImage, @NonNull LinearLayout levelContent,
      @NonNull Layer gameLayer, @NonNull ConstraintLayout levelLayout, @NonNull TextView textTitle,
      @NonNull LinearLayout gameLayout, @NonNull ScrollView scrollView,
      @NonNull ConstraintLayout titleLayout) {
    this.rootView = rootView;
    this.iconBack = iconBack;
    this.beacon = beacon;
    this.gameImage = gameImage;
    this.levelContent = levelContent;
    this.gameLayer = gameLayer;
    this.levelLayout = levelLayout;
    this.textTitle = textTitle;
    this.gameLayout = gameLayout;
    this.scrollView = scrollView;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the inflated root gets no layout parameters from a container and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout parameters
    // that suit that parent, while attaching is left to the step below. With attachToParent true,
    // a null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id. On a null result, the break leaves the block with id
    // still naming that view, which the code after the block reports. Only the first missing view
    // is reported, in the order checked here: if beacon and gameImage are both absent, the message
    // names beacon.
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

      id = R.id.gameImage;
      ImageView gameImage = ViewBindings.findChildViewById(rootView, id);
      if (gameImage == null) {
        break missingId;
      }

      id = R.id.levelContent;
      LinearLayout levelContent = ViewBindings.findChildViewById(rootView, id);
      if (levelContent == null) {
        break missingId;
      }

      id = R.id.gameLayer;
      Layer gameLayer = ViewBindings.findChildViewById(rootView, id);
      if (gameLayer == null) {
        break missingId;
      }

      id = R.id.levelLayout;
      ConstraintLayout levelLayout = ViewBindings.findChildViewById(rootView, id);
      if (levelLayout == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.gameLayout;
      LinearLayout gameLayout = ViewBindings.findChildViewById(rootView, id);
      if (gameLayout == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      ConstraintLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, because ViewBindings.findChildViewById only
      // searches the views beneath it.
      return new ActivityGameBinding((ConstraintLayout) rootView, iconBack, beacon, gameImage,
          levelContent, gameLayer, levelLayout, textTitle, gameLayout, scrollView, titleLayout);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
