// Stand-in for the Flutter embedding (the host program, which cannot be had here): activity callbacks of a plugin.
package io.flutter.embedding.engine.plugins.activity;

/** A plugin that wants to know which activity, if any, its engine is attached to. */
public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    /** The activity is going away for a configuration change; a reattach follows. */
    void onDetachedFromActivityForConfigChanges();

    /** The new activity after a configuration change. */
    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
