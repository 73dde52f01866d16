/*
 * Binds the activity_game3 layout. inflate builds the tree with the parent's layout parameters and
 * attaches it only on request. bind then looks up eight required views among the root's
 * descendants and hands them, with the root cast to ConstraintLayout, to the constructor. Lookups
 * run in a fixed order and stop at the first missing view, whose resource name goes into a
 * NullPointerException. Fields are final and set once, so each instance belongs to a single
 * inflated tree.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;

import com.google.android.material.button.MaterialButton;
import com.dorrerix.metronome.game.game3.Game3BeatLayout;
import com.dorrerix.metronome.game.game3.Game3GuideBeatLayout;

public final class ActivityGame3Binding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final Game3BeatLayout beatLayout;
    /**
     * Holds the view with ID R.id.gameText; the field name does not follow the ID.
     */
    public final TextView textView;
    public final Game3GuideBeatLayout guideBeatLayout;
    public final ImageView instrument1;
    public final ImageView instrument2;
    /**
     * Filled from the constructor's thirdImage parameter, the third of three ImageViews.
     */
    public final ImageView pointerView;
    public final MaterialButton retryBtn;
    public final Group topGroup;

    /**
     * Three ImageView parameters share a type, so the compiler cannot catch a reordering. bind
     * passes the instrument1, instrument2 and pointerView views as firstImage, secondImage and
     * thirdImage, in that order.
     */
    public ActivityGame3Binding(
            @NonNull ConstraintLayout rootView,
            @NonNull Game3BeatLayout beatLayout,
            @NonNull TextView textView,
            @NonNull Game3GuideBeatLayout guideBeatLayout,
            @NonNull ImageView firstImage,
            @NonNull ImageView secondImage,
            @NonNull ImageView thirdImage,
            @NonNull MaterialButton button,
            @NonNull Group group) {
        this.rootView = rootView;
        this.beatLayout = beatLayout;
        this.textView = textView;
        this.guideBeatLayout = guideBeatLayout;
        this.instrument1 = firstImage;
        this.instrument2 = secondImage;
        this.pointerView = thirdImage;
        this.retryBtn = button;
        this.topGroup = group;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGame3Binding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given for layout parameters only, and the root is added separately. So
        // when attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.activity_game3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGame3Binding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.beatLayout;
            Game3BeatLayout beatLayout = ViewBindings.findChildViewById(rootView, id);
            if (beatLayout == null) {
                break missingId;
            }

            id = R.id.gameText;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.guideBeatLayout;
            Game3GuideBeatLayout guideBeatLayout = ViewBindings.findChildViewById(rootView, id);
            if (guideBeatLayout == null) {
                break missingId;
            }

            id = R.id.instrument1;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = R.id.instrument2;
            ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }

            id = R.id.pointerView;
            ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
            if (thirdImage == null) {
                break missingId;
            }

            id = R.id.retryBtn;
            MaterialButton button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.topGroup;
            Group group = ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }

            return new ActivityGame3Binding(
                    (ConstraintLayout) rootView,
                    beatLayout,
                    textView,
                    guideBeatLayout,
                    firstImage,
                    secondImage,
                    thirdImage,
                    button,
                    group);
        }
        // Reached only by a break. The resource name of the stored ID becomes part of the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
