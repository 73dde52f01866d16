/*
 * Binds the activity_game4 layout. inflate builds the tree with the parent's layout parameters and
 * adds it only when asked. bind then looks up eight required views among the root's descendants
 * and passes them with the root to the constructor. Unlike the other game bindings shown, it holds
 * no Group view; instead it holds a nested ConstraintLayout and a StaffView. The first view not
 * found stops binding with a NullPointerException naming it.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorrerix.metronome.R;

import com.google.android.material.button.MaterialButton;
import com.dorrerix.metronome.game.game4.StaffView;

public final class ActivityGame4Binding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final TextView textView;
    public final ImageView instrument1;
    public final ImageView instrument2;
    public final ImageView pointerView;
    /**
     * Bound to R.id.fourthImage, the fourth ImageView in bind's lookup order.
     */
    public final ImageView fourthImage;
    public final MaterialButton retryBtn;
    /**
     * A ConstraintLayout found by R.id.contentLayout among the descendants, separate from
     * rootView.
     */
    public final ConstraintLayout contentLayout;
    public final StaffView staffView;

    /**
     * Four ImageView parameters share a type, so only their order ties them to the right fields:
     * instrument1, instrument2, pointerView, then fourthImage. A swap would still compile.
     */
    public ActivityGame4Binding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView textView,
            @NonNull ImageView firstImage,
            @NonNull ImageView secondImage,
            @NonNull ImageView thirdImage,
            @NonNull ImageView fourthImage,
            @NonNull MaterialButton button,
            @NonNull ConstraintLayout contentLayout,
            @NonNull StaffView staffView) {
        this.rootView = rootView;
        this.textView = textView;
        this.instrument1 = firstImage;
        this.instrument2 = secondImage;
        this.pointerView = thirdImage;
        this.fourthImage = fourthImage;
        this.retryBtn = button;
        this.contentLayout = contentLayout;
        this.staffView = staffView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGame4Binding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Layout parameters come from the parent while attach is false. When attachToParent is
        // true, addView is called, so parent must then be non-null.
        View root = inflater.inflate(R.layout.activity_game4, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGame4Binding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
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

            id = R.id.fourthImage;
            ImageView fourthImage = ViewBindings.findChildViewById(rootView, id);
            if (fourthImage == null) {
                break missingId;
            }

            id = R.id.retryBtn;
            MaterialButton button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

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

            // This cast requires the root to be a ConstraintLayout, in addition to the nested
            // contentLayout found above.
            return new ActivityGame4Binding(
                    (ConstraintLayout) rootView,
                    textView,
                    firstImage,
                    secondImage,
                    thirdImage,
                    fourthImage,
                    button,
                    contentLayout,
                    staffView);
        }
        // getResourceName converts the stored ID into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
