/*
 * Gives typed access to the views of the game_beat_layout resource: eight LinearLayout rows and
 * six plain marker views. inflate builds the tree unattached, optionally adds it to the parent,
 * and then calls bind. bind finds all eight layouts first and then all six markers, and passes
 * them positionally to the constructor. The first child that cannot be found stops binding with a
 * NullPointerException that names its resource ID.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;

public final class GameBeatLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The six marker fields are filled from the views with IDs spline1 to spline6, in matching
   * order.
   */
  @NonNull
  public final View beatMarker1;

  @NonNull
  public final View beatMarker2;

  @NonNull
  public final View beatMarker3;

  @NonNull
  public final View beatMarker4;

  @NonNull
  public final View beatMarker5;

  @NonNull
  public final View beatMarker6;

  /**
   * The eight layout fields are filled from the views with IDs layout1 to layout8, in matching
   * order.
   */
  @NonNull
  public final LinearLayout beatlayout1;

  @NonNull
  public final LinearLayout beatlayout2;

  @NonNull
  public final LinearLayout beatlayout3;

  @NonNull
  public final LinearLayout beatlayout4;

  @NonNull
  public final LinearLayout beatlayout5;

  @NonNull
  public final LinearLayout beatlayout6;

  @NonNull
  public final LinearLayout beatlayout7;

  @NonNull
  public final LinearLayout beatlayout8;

  /**
   * Parameters list the layouts before the markers, the reverse of the field declarations; since
   * the arguments are positional, bind's call must keep this exact order.
   */
  public GameBeatLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout beatlayout1,
      @NonNull LinearLayout beatlayout2, @NonNull LinearLayout beatlayout3,
      @NonNull LinearLayout beatlayout4, @NonNull LinearLayout beatlayout5,
      @NonNull LinearLayout beatlayout6, @NonNull LinearLayout beatlayout7,
      @NonNull LinearLayout beatlayout8, @NonNull View beatMarker1, @NonNull View beatMarker2,
      @NonNull View beatMarker3, @NonNull View beatMarker4, @NonNull View beatMarker5,
      @NonNull View beatMarker6) {
    this.rootView = rootView;
    this.beatMarker1 = beatMarker1;
    this.beatMarker2 = beatMarker2;
    this.beatMarker3 = beatMarker3;
    this.beatMarker4 = beatMarker4;
    this.beatMarker5 = beatMarker5;
    this.beatMarker6 = beatMarker6;
    this.beatlayout1 = beatlayout1;
    this.beatlayout2 = beatlayout2;
    this.beatlayout3 = beatlayout3;
    this.beatlayout4 = beatlayout4;
    this.beatlayout5 = beatlayout5;
    this.beatlayout6 = beatlayout6;
    this.beatlayout7 = beatlayout7;
    this.beatlayout8 = beatlayout8;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameBeatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root instead of the parent, which bind requires;
    // attachment is done explicitly just below.
    View root = inflater.inflate(R.layout.game_beat_layout, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameBeatLayoutBinding bind(@NonNull View rootView) {
    // Records the ID being looked up so that the error after the block reports the exact missing
    // view.
    int id;
    // A null result at any step breaks straight to the throw, skipping later lookups and the
    // return.
    missingId: {
      id = R.id.layout1;
      LinearLayout beatlayout1 = ViewBindings.findChildViewById(rootView, id);
      if (beatlayout1 == null) {
        break missingId;
      }

      id = R.id.layout2;
      LinearLayout beatlayout2 = ViewBindings.findChildViewById(rootView, id);
      if (beatlayout2 == null) {
        break missingId;
      }

      id = R.id.layout3;
      LinearLayout beatlayout3 = ViewBindings.findChildViewById(rootView, id);
      if (beatlayout3 == null) {
        break missingId;
      }

      id = R.id.layout4;
      LinearLayout beatlayout4 = ViewBindings.findChildViewById(rootView, id);
      if (beatlayout4 == null) {
        break missingId;
      }

      id = R.id.layout5;
      LinearLayout beatlayout5 = ViewBindings.findChildViewById(rootView, id);
      if (beatlayout5 == null) {
        break missingId;
      }

      id = R.id.layout6;
      LinearLayout beatlayout6 = ViewBindings.findChildViewById(rootView, id);
      if (beatlayout6 == null) {
        break missingId;
      }

      id = R.id.layout7;
      LinearLayout beatlayout7 = ViewBindings.findChildViewById(rootView, id);
      if (beatlayout7 == null) {
        break missingId;
      }

      id = R.id.layout8;
      LinearLayout beatlayout8 = ViewBindings.findChildViewById(rootView, id);
      if (beatlayout8 == null) {
        break missingId;
      }

      // Marker lookups start only after all eight layouts have been found, so a missing layout is
      // reported even when markers are also absent.
      id = R.id.spline1;
      View beatMarker1 = ViewBindings.findChildViewById(rootView, id);
      if (beatMarker1 == null) {
        break missingId;
      }

      id = R.id.spline2;
      View beatMarker2 = ViewBindings.findChildViewById(rootView, id);
      if (beatMarker2 == null) {
        break missingId;
      }

      id = R.id.spline3;
      View beatMarker3 = ViewBindings.findChildViewById(rootView, id);
      if (beatMarker3 == null) {
        break missingId;
      }

      id = R.id.spline4;
      View beatMarker4 = ViewBindings.findChildViewById(rootView, id);
      if (beatMarker4 == null) {
        break missingId;
      }

      id = R.id.spline5;
      View beatMarker5 = ViewBindings.findChildViewById(rootView, id);
      if (beatMarker5 == null) {
        break missingId;
      }

      id = R.id.spline6;
      View beatMarker6 = ViewBindings.findChildViewById(rootView, id);
      if (beatMarker6 == null) {
        break missingId;
      }

      // The layout's root element must be a LinearLayout for this cast to succeed.
      return new GameBeatLayoutBinding((LinearLayout) rootView, beatlayout1, beatlayout2,
          beatlayout3, beatlayout4, beatlayout5, beatlayout6, beatlayout7, beatlayout8, beatMarker1,
          beatMarker2, beatMarker3, beatMarker4, beatMarker5, beatMarker6);
    }
    // Converts the failed numeric ID into its resource name, such as the entry for R.id.spline4
    // when that marker is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
