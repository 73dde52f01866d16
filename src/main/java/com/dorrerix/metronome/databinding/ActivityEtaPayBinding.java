/*
 * Wraps the inflated pay layout in an object whose fields point at its views. inflate builds the
 * tree and passes it to bind, which finds each child by id and stores it. The fields are final, so
 * a binding stays tied to the one tree it was made from.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrerix.metronome.R;

/**
 * Binds R.layout.activity_eta_pay: the pay counter's cancel button and its web page.
 */
public final class ActivityEtaPayBinding implements ViewBinding {
  /**
   * Public here and also returned by getRoot; the cast in bind requires the layout's root to be a
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View cancelButton;

  @NonNull
  public final WebView webView;

  /**
   * Takes views that were already found; bind is the path that checks them before calling this.
   */
  public ActivityEtaPayBinding(@NonNull LinearLayout rootView, @NonNull View cancelButton,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEtaPayBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout parameters are not resolved against any container, and
    // nothing is attached.
    View root = inflater.inflate(R.layout.activity_eta_pay, null, false);
    return bind(root);
  }

  /**
   * Both children must exist. The first missing id is named in the NullPointerException.
   */
  @NonNull
  public static ActivityEtaPayBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that failed. For
    // example, a missing webView leaves id = R.id.webView for the message below.
    missingId: {
      id = R.id.cancelButton;
      View cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }
      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }
      return new ActivityEtaPayBinding((LinearLayout) rootView, cancelButton, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
