// Stand-in for the Flutter embedding (the host program, which cannot be had here): activity-callback listeners.
package io.flutter.plugin.common;

import android.content.Intent;

/** Holds the listener types a plugin registers on an activity binding. */
public interface PluginRegistry {

    /** Hears results of activities started for a result. */
    interface ActivityResultListener {
        /** Returns true when the result was this listener's to handle; later listeners then skip it. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Hears results of runtime permission requests. */
    interface RequestPermissionsResultListener {
        /** Returns true when the result was this listener's to handle; later listeners then skip it. */
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
