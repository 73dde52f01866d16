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

/**
 * Holds typed references to every required view of the game screen layout. When built through
 * bind, every field is non-null and set once.
 */
public final class ActivityGameBinding implements ViewBinding {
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
   * Stores the views as given, without checks. Callers that skip bind must pass views from the
   * matching layout themselves.
   */
  public ActivityGameBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconBack,
      @NonNull FrameLayout beacon, @NonNull ImageView gameImage, @NonNull LinearLayout gameLayout,
      @NonNull Layer gameLayer, @NonNull ConstraintLayout clGame, @NonNull TextView textTitle,
      @NonNull LinearLayout gameContainer, @NonNull ScrollView scrollView,
      @NonNull ConstraintLayout content) {
    this.rootView = rootView;
    this.iconBack = iconBack;
    this.beacon = beacon;
    this.gameImage = gameImage;
    this.levelContent = gameLayout;
    this.gameLayer = gameLayer;
    this.levelLayout = clGame;
    this.textTitle = textTitle;
    this.gameLayout = gameContainer;
    this.scrollView = scrollView;
    this.titleLayout = content;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, or addView throws NullPointerException. With
   * false, parent may be null.
   */
  @NonNull
  public static ActivityGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the returned view is the layout root rather than parent, while
    // parent still supplies layout params. Attaching manually afterwards lets bind work on that
    // root.
    View root = inflater.inflate(2131427357, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so a break reports the first absent view in this order.
    int id;
    missingId: {
      id = 2131230834;
      // findChildViewById searches beneath rootView, never rootView itself.
      ImageView iconBack = ViewBindings.findChildViewById(rootView, id);
      if (iconBack == null) {
        break missingId;
      }

      id = 2131230968;
      FrameLayout beacon = ViewBindings.findChildViewById(rootView, id);
      if (beacon == null) {
        break missingId;
      }

      id = 2131231049;
      ImageView gameImage = ViewBindings.findChildViewById(rootView, id);
      if (gameImage == null) {
        break missingId;
      }

      id = 2131231051;
      LinearLayout gameLayout = ViewBindings.findChildViewById(rootView, id);
      if (gameLayout == null) {
        break missingId;
      }

      id = 2131231052;
      // Layer is a ConstraintLayout helper. It is still looked up and required like any other
      // view.
      Layer gameLayer = ViewBindings.findChildViewById(rootView, id);
      if (gameLayer == null) {
        break missingId;
      }

      id = 2131231053;
      ConstraintLayout clGame = ViewBindings.findChildViewById(rootView, id);
      if (clGame == null) {
        break missingId;
      }

      id = 2131231054;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = 2131231055;
      LinearLayout gameContainer = ViewBindings.findChildViewById(rootView, id);
      if (gameContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131231348;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityGameBinding((ConstraintLayout) rootView, iconBack, beacon, gameImage,
          gameLayout, gameLayer, clGame, textTitle, gameContainer, scrollView, content);
    }
    // If id has no resource entry, getResourceName throws Resources.NotFoundException instead of
    // the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
