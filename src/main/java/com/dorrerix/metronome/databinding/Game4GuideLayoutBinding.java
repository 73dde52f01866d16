/*
 * Gives typed access to the views of the game4_guide_layout resource. inflate builds the view tree
 * without attaching it, optionally adds it to the parent, then passes the root to bind. bind looks
 * up each required child by ID in a fixed order and hands the results, in that order, to the
 * constructor. If any lookup returns null, bind stops at that ID and throws a NullPointerException
 * naming the resource entry. Every field is final and set once in the constructor, so a binding
 * always reflects the views found at bind time.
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

import com.google.android.material.button.MaterialButton;
import com.dorrerix.metronome.game.game4.StaffView;
import com.dorrerix.metronome.game.view.GuideHandView;

public final class Game4GuideLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final TextView hintText;

  /**
   * Filled from the view whose ID is textView, not an ID named after this field.
   */
  @NonNull
  public final TextView topText;

  /**
   * A ConstraintLayout Group: changing its visibility applies to every view it references in the
   * layout.
   */
  @NonNull
  public final Group groupInstrument1;

  @NonNull
  public final Group groupInstrument2;

  @NonNull
  public final GuideHandView leftHand;

  @NonNull
  public final GuideHandView rightHand;

  @NonNull
  public final ImageView guideInstrument1;

  @NonNull
  public final ImageView guideInstrument2;

  @NonNull
  public final MaterialButton guideStartBtn;

  @NonNull
  public final ImageView guideTips;

  @NonNull
  public final ImageView instrument1;

  @NonNull
  public final Space firstSpace;

  @NonNull
  public final ImageView instrument2;

  @NonNull
  public final Space secondSpace;

  /**
   * Receives the constructor argument secondIcon1, which bind finds under the ID pointerView.
   */
  @NonNull
  public final ImageView pointerView;

  /**
   * Bound to the view with ID fourthImage.
   */
  @NonNull
  public final ImageView secondIcon2;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final StaffView staffView;

  /**
   * Arguments are positional and arrive in bind's lookup order, which differs from the field order
   * and from several field names, so any reordering in bind must be mirrored here.
   */
  public Game4GuideLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bottomText,
      @NonNull TextView hintTextView, @NonNull TextView topText, @NonNull Group firstGroup,
      @NonNull Group secondGroup, @NonNull GuideHandView leftHand, @NonNull GuideHandView rightHand,
      @NonNull ImageView leftImage, @NonNull ImageView rightImage, @NonNull MaterialButton action,
      @NonNull ImageView sideView, @NonNull ImageView firstIcon1, @NonNull Space firstSpace,
      @NonNull ImageView firstIcon2, @NonNull Space secondSpace, @NonNull ImageView secondIcon1,
      @NonNull ImageView secondIcon2, @NonNull ConstraintLayout contentLayout,
      @NonNull StaffView staffView) {
    this.rootView = rootView;
    this.bottomText = bottomText;
    this.hintText = hintTextView;
    this.topText = topText;
    this.groupInstrument1 = firstGroup;
    this.groupInstrument2 = secondGroup;
    this.leftHand = leftHand;
    this.rightHand = rightHand;
    this.guideInstrument1 = leftImage;
    this.guideInstrument2 = rightImage;
    this.guideStartBtn = action;
    this.guideTips = sideView;
    this.instrument1 = firstIcon1;
    this.firstSpace = firstSpace;
    this.instrument2 = firstIcon2;
    this.secondSpace = secondSpace;
    this.pointerView = secondIcon1;
    this.secondIcon2 = secondIcon2;
    this.contentLayout = contentLayout;
    this.staffView = staffView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Game4GuideLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false still lets parent supply layout params but returns the layout's own
    // root rather than parent, so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.game4_guide_layout, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent then throws here before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Game4GuideLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so that after a break the error message names the
    // view that was missing.
    int id;
    // Every null lookup breaks out of this labeled block to the throw below; the return inside it
    // is reached only when all required views are found.
    missingId: {
      id = R.id.bottomText;
      TextView bottomText = ViewBindings.findChildViewById(rootView, id);
      if (bottomText == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintTextView = ViewBindings.findChildViewById(rootView, id);
      if (hintTextView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.groupInstrument1;
      Group firstGroup = ViewBindings.findChildViewById(rootView, id);
      if (firstGroup == null) {
        break missingId;
      }

      id = R.id.groupInstrument2;
      Group secondGroup = ViewBindings.findChildViewById(rootView, id);
      if (secondGroup == null) {
        break missingId;
      }

      id = R.id.leftHand;
      GuideHandView leftHand = ViewBindings.findChildViewById(rootView, id);
      if (leftHand == null) {
        break missingId;
      }

      id = R.id.rightHand;
      GuideHandView rightHand = ViewBindings.findChildViewById(rootView, id);
      if (rightHand == null) {
        break missingId;
      }

      id = R.id.guideInstrument1;
      ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = R.id.guideInstrument2;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.guideStartBtn;
      MaterialButton action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.guideTips;
      ImageView sideView = ViewBindings.findChildViewById(rootView, id);
      if (sideView == null) {
        break missingId;
      }

      id = R.id.instrument1;
      ImageView firstIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon1 == null) {
        break missingId;
      }

      id = R.id.space1;
      Space firstSpace = ViewBindings.findChildViewById(rootView, id);
      if (firstSpace == null) {
        break missingId;
      }

      id = R.id.instrument2;
      ImageView firstIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon2 == null) {
        break missingId;
      }

      id = R.id.space2;
      Space secondSpace = ViewBindings.findChildViewById(rootView, id);
      if (secondSpace == null) {
        break missingId;
      }

      id = R.id.pointerView;
      ImageView secondIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon1 == null) {
        break missingId;
      }

      id = R.id.fourthImage;
      ImageView secondIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon2 == null) {
        break missingId;
      }

      // A ConstraintLayout nested inside the root, looked up separately and distinct from
      // rootView.
      id = R.id.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.staffView;
      StaffView staffView = ViewBindings.findChildViewById(rootView, id);
      if (staffView == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout; any other root type
      // fails with a ClassCastException rather than the missing-view error.
      return new Game4GuideLayoutBinding((ConstraintLayout) rootView, bottomText, hintTextView,
          topText, firstGroup, secondGroup, leftHand, rightHand, leftImage, rightImage, action,
          sideView, firstIcon1, firstSpace, firstIcon2, secondSpace, secondIcon1, secondIcon2,
          contentLayout, staffView);
    }
    // getResourceName converts the numeric ID into its package:type/entry form; for example, a
    // missing staffView produces a message ending in that name for R.id.staffView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
