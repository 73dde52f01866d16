/*
 * Binds the dialog_vip layout: one message text and two material buttons inside a ConstraintLayout
 * root. Both inflate overloads end in bind, which resolves the message text, the positive button
 * and the watch-ad button in that order. If one cannot be found, bind throws a
 * NullPointerException naming the first one missing.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;

import com.google.android.material.button.MaterialButton;

public final class DialogVipBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final MaterialButton watchAdBtn;

  /**
   * The third parameter, btnDismiss, is stored in watchAdBtn; fields follow parameter position,
   * not parameter name.
   */
  public DialogVipBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvContent, @NonNull MaterialButton btnConfirm,
      @NonNull MaterialButton btnDismiss) {
    this.rootView = rootView;
    this.tvContent = tvContent;
    this.btnConfirm = btnConfirm;
    this.watchAdBtn = btnDismiss;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; the root is attached to it only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVipBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The messageText ID fills tvContent, and positiveButton below fills btnConfirm.
      id = R.id.messageText;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.watchAdBtn;
      MaterialButton btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      return new DialogVipBinding((ConstraintLayout) rootView, tvContent, btnConfirm, btnDismiss);
    }
    // After a break, id names the view whose lookup returned null, and getResourceName turns it
    // into a readable form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
