// Stand-in for the Flutter embedding (the host program, which cannot be had here): an engine's plugin set.
package io.flutter.embedding.engine.plugins;

import java.util.Set;

/** The plugins attached to one engine, at most one per plugin class. */
public interface PluginRegistry {

    /**
     * Attaches the plugin to the engine (and to the current activity, if it is activity-aware and
     * an activity is attached). A second plugin of a class already present is ignored.
     */
    void add(FlutterPlugin plugin);

    void add(Set<FlutterPlugin> plugins);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    /** The plugin of that class, or null. */
    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);

    /** Detaches the plugin of that class from the activity and the engine, if present. */
    void remove(Class<? extends FlutterPlugin> pluginClass);

    void remove(Set<Class<? extends FlutterPlugin>> pluginClasses);

    void removeAll();
}
