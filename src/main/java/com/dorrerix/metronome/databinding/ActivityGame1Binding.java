/*
 * Binds the activity_game1 layout. inflate builds the tree with the parent's layout parameters and
 * attaches it only on request. bind then looks up five required views among the root's descendants
 * and passes them, with the ConstraintLayout root, to the constructor. Fields are final, so a
 * binding is fixed to one inflated tree. The only inflate takes a parent and an attach flag.
 */
package com.dorrerix.metronome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;

import com.google.android.material.button.MaterialButton;
import com.dorrerix.metronome.game.game1.Game1BeatLayout;

public final class ActivityGame1Binding implements ViewBinding {
    @NonNull public final ConstraintLayout rootView;
    @NonNull public final Game1BeatLayout beatLayout;
    @NonNull public final ImageView instrument1;
    @NonNull public final ImageView instrument2;
    @NonNull public final MaterialButton retryBtn;
    @NonNull public final Group topGroup;

    /**
     * Parameter names differ from field names: firstImage becomes instrument1, secondImage becomes
     * instrument2, button becomes retryBtn and group becomes topGroup.
     */
    public ActivityGame1Binding(
            @NonNull ConstraintLayout rootView,
            @NonNull Game1BeatLayout beatLayout,
            @NonNull ImageView firstImage,
            @NonNull ImageView secondImage,
            @NonNull MaterialButton button,
            @NonNull Group group) {
        this.rootView = rootView;
        this.beatLayout = beatLayout;
        this.instrument1 = firstImage;
        this.instrument2 = secondImage;
        this.retryBtn = button;
        this.topGroup = group;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGame1Binding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, addView is called on parent, so parent must be non-null.
        View root = inflater.inflate(R.layout.activity_game1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGame1Binding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.beatLayout;
            Game1BeatLayout beatLayout = ViewBindings.findChildViewById(rootView, id);
            if (beatLayout == null) {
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

            // The cast requires the inflated root to be a ConstraintLayout. The arguments follow
            // the constructor's order, and because the two ImageViews share a type, swapping them
            // would still compile but bind the wrong views.
            return new ActivityGame1Binding(
                    (ConstraintLayout) rootView,
                    beatLayout,
                    firstImage,
                    secondImage,
                    button,
                    group);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
