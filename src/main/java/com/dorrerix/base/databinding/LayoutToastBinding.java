/*
 * Exposes a LinearLayout root through getRoot. The class has no constructor or bind, so callers
 * set rootView directly.
 */
package com.dorrerix.base.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutToastBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
