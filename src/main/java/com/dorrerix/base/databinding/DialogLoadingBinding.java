/*
 * Wraps the dialog_loading layout, whose only bound view is its ConstraintLayout root. inflate
 * builds the tree, optionally attaches it, and passes the root to bind, which checks it for null
 * and casts it.
 */
package com.dorrerix.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dorrerix.base.R;

public final class DialogLoadingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public DialogLoadingBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingBinding bind(@NonNull View rootView) {
    // The layout has no required child views, so this null check is the only validation before the
    // cast. A root of another type throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DialogLoadingBinding((ConstraintLayout) rootView);
  }
}
