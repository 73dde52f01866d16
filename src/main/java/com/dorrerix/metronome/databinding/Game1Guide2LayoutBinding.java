/*
 * Binds the game1_guide2_layout layout: two text views, two constraint Groups, two GuideHandView
 * instances, two instrument images, two Space views and a hint image, all under a ConstraintLayout
 * root. inflate passes the inflated root to bind, which resolves all eleven children by ID in a
 * fixed order and throws a NullPointerException naming the first one missing. The constructor
 * stores each view by position. When a view is added or removed, bind's lookup order, the
 * constructor's parameters and the field assignments must stay aligned.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;

import com.dorrerix.metronome.game.view.GuideHandView;

public final class Game1Guide2LayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView firstInstructionTV;

  @NonNull
  public final TextView instructionContent;

  /**
   * A ConstraintLayout Group, so setting its visibility applies to every view it references in the
   * layout.
   */
  @NonNull
  public final Group groupInstrument1;

  @NonNull
  public final Group groupInstrument2;

  @NonNull
  public final GuideHandView firstHand;

  @NonNull
  public final GuideHandView secondHand;

  @NonNull
  public final ImageView instrument1;

  @NonNull
  public final Space space1;

  @NonNull
  public final ImageView instrument2;

  @NonNull
  public final Space space2;

  @NonNull
  public final ImageView ivSurpriseHit;

  /**
   * Parameter names differ from the fields. instructionIntervalGroup and instructionSurpriseGroup
   * go to groupInstrument1 and groupInstrument2, ivHandInterval and ivHandSurprise go to firstHand
   * and secondHand, and ivInterval and ivSurprise go to instrument1 and instrument2.
   */
  public Game1Guide2LayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView firstInstructionTV, @NonNull TextView instructionContent,
      @NonNull Group instructionIntervalGroup, @NonNull Group instructionSurpriseGroup,
      @NonNull GuideHandView ivHandInterval, @NonNull GuideHandView ivHandSurprise,
      @NonNull ImageView ivInterval, @NonNull Space space1, @NonNull ImageView ivSurprise,
      @NonNull Space space2, @NonNull ImageView ivSurpriseHit) {
    this.rootView = rootView;
    this.firstInstructionTV = firstInstructionTV;
    this.instructionContent = instructionContent;
    this.groupInstrument1 = instructionIntervalGroup;
    this.groupInstrument2 = instructionSurpriseGroup;
    this.firstHand = ivHandInterval;
    this.secondHand = ivHandSurprise;
    this.instrument1 = ivInterval;
    this.space1 = space1;
    this.instrument2 = ivSurprise;
    this.space2 = space2;
    this.ivSurpriseHit = ivSurpriseHit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Game1Guide2LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters; attaching happens below and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.game1_guide2_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Game1Guide2LayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // bottomText fills firstInstructionTV and hintText below fills instructionContent, so the
      // layout IDs do not match the field names.
      id = R.id.bottomText;
      TextView firstInstructionTV = ViewBindings.findChildViewById(rootView, id);
      if (firstInstructionTV == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView instructionContent = ViewBindings.findChildViewById(rootView, id);
      if (instructionContent == null) {
        break missingId;
      }

      id = R.id.groupInstrument1;
      Group instructionIntervalGroup = ViewBindings.findChildViewById(rootView, id);
      if (instructionIntervalGroup == null) {
        break missingId;
      }

      id = R.id.groupInstrument2;
      Group instructionSurpriseGroup = ViewBindings.findChildViewById(rootView, id);
      if (instructionSurpriseGroup == null) {
        break missingId;
      }

      id = R.id.firstHand;
      GuideHandView ivHandInterval = ViewBindings.findChildViewById(rootView, id);
      if (ivHandInterval == null) {
        break missingId;
      }

      id = R.id.secondHand;
      GuideHandView ivHandSurprise = ViewBindings.findChildViewById(rootView, id);
      if (ivHandSurprise == null) {
        break missingId;
      }

      id = R.id.instrument1;
      ImageView ivInterval = ViewBindings.findChildViewById(rootView, id);
      if (ivInterval == null) {
        break missingId;
      }

      id = R.id.space1;
      Space space1 = ViewBindings.findChildViewById(rootView, id);
      if (space1 == null) {
        break missingId;
      }

      id = R.id.instrument2;
      ImageView ivSurprise = ViewBindings.findChildViewById(rootView, id);
      if (ivSurprise == null) {
        break missingId;
      }

      id = R.id.space2;
      Space space2 = ViewBindings.findChildViewById(rootView, id);
      if (space2 == null) {
        break missingId;
      }

      // The hint ID fills ivSurpriseHit. Because it is the last lookup, its ID is reported only
      // when all ten earlier views were found.
      id = R.id.hint;
      ImageView ivSurpriseHit = ViewBindings.findChildViewById(rootView, id);
      if (ivSurpriseHit == null) {
        break missingId;
      }

      return new Game1Guide2LayoutBinding((ConstraintLayout) rootView, firstInstructionTV,
          instructionContent, instructionIntervalGroup, instructionSurpriseGroup, ivHandInterval,
          ivHandSurprise, ivInterval, space1, ivSurprise, space2, ivSurpriseHit);
    }
    // Reached only through a break, with id still holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
