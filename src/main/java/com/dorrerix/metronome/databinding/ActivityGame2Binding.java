/*
 * Binds the activity_game2 layout. inflate builds the view tree with the parent's layout
 * parameters and attaches it only when asked. bind then looks up seven required views among the
 * root's descendants, in a fixed order, and passes them with the ConstraintLayout root to the
 * constructor. A missing view ends binding with a NullPointerException naming that resource. The
 * fields carry no @NonNull marks, but bind constructs an instance only after every lookup has
 * returned a view.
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
import com.dorrerix.metronome.game.game2.Game2BeatLayout;
import com.dorrerix.metronome.game.game2.Game2GuideBeatLayout;

public final class ActivityGame2Binding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final Game2BeatLayout beatLayout;
    /**
     * Bound to R.id.firstImage. The two instrument fields come from the constructor's secondImage
     * and thirdImage parameters.
     */
    public final ImageView firstImage;
    public final Game2GuideBeatLayout guideBeatLayout;
    public final ImageView instrument1;
    public final ImageView instrument2;
    public final MaterialButton retryBtn;
    public final Group topGroup;

    /**
     * Three parameters share the ImageView type, so their order must match bind's call:
     * firstImage, then secondImage as instrument1, then thirdImage as instrument2. A swap would
     * still compile.
     */
    public ActivityGame2Binding(
            @NonNull ConstraintLayout rootView,
            @NonNull Game2BeatLayout beatLayout,
            @NonNull ImageView firstImage,
            @NonNull Game2GuideBeatLayout guideBeatLayout,
            @NonNull ImageView secondImage,
            @NonNull ImageView thirdImage,
            @NonNull MaterialButton button,
            @NonNull Group group) {
        this.rootView = rootView;
        this.beatLayout = beatLayout;
        this.firstImage = firstImage;
        this.guideBeatLayout = guideBeatLayout;
        this.instrument1 = secondImage;
        this.instrument2 = thirdImage;
        this.retryBtn = button;
        this.topGroup = group;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGame2Binding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing attach as false keeps the add under this method's control. When attachToParent
        // is true, a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_game2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGame2Binding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.beatLayout;
            Game2BeatLayout beatLayout = ViewBindings.findChildViewById(rootView, id);
            if (beatLayout == null) {
                break missingId;
            }

            id = R.id.firstImage;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = R.id.guideBeatLayout;
            Game2GuideBeatLayout guideBeatLayout = ViewBindings.findChildViewById(rootView, id);
            if (guideBeatLayout == null) {
                break missingId;
            }

            id = R.id.instrument1;
            ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }

            id = R.id.instrument2;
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

            return new ActivityGame2Binding(
                    (ConstraintLayout) rootView,
                    beatLayout,
                    firstImage,
                    guideBeatLayout,
                    secondImage,
                    thirdImage,
                    button,
                    group);
        }
        // getResourceName turns the stored ID into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
