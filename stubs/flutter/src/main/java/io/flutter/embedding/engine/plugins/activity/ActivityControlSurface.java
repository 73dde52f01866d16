// Stand-in for the Flutter embedding (the host program, which cannot be had here): how the host activity drives plugins.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * What the activity hosting an engine calls so that the engine's {@link ActivityAware} plugins
 * follow it, and so that activity results reach the listeners those plugins registered.
 */
public interface ActivityControlSurface {

    /**
     * Attaches the engine to the activity: each activity-aware plugin gets
     * onAttachedToActivity, or onReattachedToActivityForConfigChanges right after
     * {@link #detachFromActivityForConfigChanges()}. Another activity still attached is detached
     * first.
     */
    void attachToActivity(Activity activity);

    /** The activity is being recreated for a configuration change; call attachToActivity with the new one. */
    void detachFromActivityForConfigChanges();

    /** The activity is gone: each activity-aware plugin gets onDetachedFromActivity. */
    void detachFromActivity();

    /**
     * Passes an activity result to the listeners of the current binding in the order they were
     * added, stopping at the first that returns true. Returns whether one did.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Like {@link #onActivityResult}, for a permission request's result. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
