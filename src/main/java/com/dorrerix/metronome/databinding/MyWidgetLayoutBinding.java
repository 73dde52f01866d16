/*
 * Exposes a RelativeLayout through the ViewBinding interface; rootView is a public, non-final
 * field that getRoot returns as it was last set.
 */
package com.dorrerix.metronome.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MyWidgetLayoutBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
