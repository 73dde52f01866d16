/*
 * Gives typed access to the note_view layout, whose root ConstraintLayout also serves as the note
 * container. inflate creates the tree unattached, optionally adds it to the parent, then calls
 * bind. bind needs only the noteView child and throws a NullPointerException naming that ID if it
 * is absent.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;

public final class NoteViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout noteContainer;

  @NonNull
  public final ImageView noteView;

  /**
   * Takes noteView before noteContainer; bind passes the root for both rootView and noteContainer.
   */
  public NoteViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView noteView,
      @NonNull ConstraintLayout noteContainer) {
    this.rootView = rootView;
    this.noteContainer = noteContainer;
    this.noteView = noteView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root, which bind casts and stores.
    View root = inflater.inflate(R.layout.note_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteViewBinding bind(@NonNull View rootView) {
    // With only one required child, a direct null check replaces the labeled-block pattern.
    ImageView noteView = ViewBindings.findChildViewById(rootView, R.id.noteView);
    if (noteView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.noteView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is cast only after noteView is found, so a missing noteView is reported before a
    // wrong root type is detected.
    ConstraintLayout noteContainer = (ConstraintLayout) rootView;
    return new NoteViewBinding(noteContainer, noteView, noteContainer);
  }
}
