/*
 * Exposes a ConstraintLayout root through getRoot. The class never assigns rootView itself, so
 * callers must set it first.
 */
package com.dorrerix.base.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogOpenAppBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
