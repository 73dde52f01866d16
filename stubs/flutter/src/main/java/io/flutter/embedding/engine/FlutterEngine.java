// Stand-in for the Flutter embedding (the host program, which cannot be had here): the engine an activity owns.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;

/**
 * An engine without a Dart program: a messenger ({@link #getDartExecutor()}), the plugins attached
 * to it ({@link #getPlugins()}), and the link to the hosting activity
 * ({@link #getActivityControlSurface()}).
 */
public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();
    private final EnginePlugins plugins;
    private boolean destroyed;

    public FlutterEngine(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        plugins = new EnginePlugins(new FlutterPlugin.FlutterPluginBinding(applicationContext, dartExecutor));
    }

    /** The engine's messenger, handed to every plugin as its binary messenger. */
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** What the hosting activity calls on attach, detach, activity results and permission results. */
    public ActivityControlSurface getActivityControlSurface() {
        return plugins;
    }

    /**
     * Detaches the activity, then every plugin (onDetachedFromActivity, onDetachedFromEngine), and
     * closes the messenger. Calling it again does nothing.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        plugins.detachFromActivity();
        plugins.removeAll();
        dartExecutor.close();
    }
}
