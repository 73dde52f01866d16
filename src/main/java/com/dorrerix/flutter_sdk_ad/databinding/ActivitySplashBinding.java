/*
 * Binds the activity_splash layout to typed references. inflate builds the view tree, optionally
 * attaches it to a parent, and passes the root to bind. bind finds two required FrameLayouts among
 * the root's descendants and stores them with the root. A missing view ends binding with a
 * NullPointerException naming its resource.
 */
package com.dorrerix.flutter_sdk_ad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrerix.flutter_sdk_ad.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adLayout;

  @NonNull
  public final FrameLayout bottom;

  public ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adLayout, @NonNull FrameLayout bottom) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.bottom = bottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters while attach is false. Attaching happens afterwards,
    // only when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    // ViewBindings.findChildViewById searches only inside the root's children, not the root
    // itself. adLayout is checked before bottom, so if both are missing the message names
    // adLayout.
    missingId: {
      id = R.id.adLayout;
      FrameLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.bottom;
      FrameLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      return new ActivitySplashBinding((ConstraintLayout) rootView, adLayout, bottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
