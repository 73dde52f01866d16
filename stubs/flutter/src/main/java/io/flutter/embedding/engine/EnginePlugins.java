// Stand-in for the Flutter embedding (the host program, which cannot be had here): an engine's plugins and activity link.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one engine's plugins and the activity they are attached to. Plugins hear callbacks in the
 * order they were added. Meant to be driven from the main thread.
 */
final class EnginePlugins implements PluginRegistry, ActivityControlSurface {

    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    /** The current activity's binding, or null while no activity is attached. */
    private ActivityBinding activityBinding;
    /** Plugins told onDetachedFromActivityForConfigChanges and not yet reattached. */
    private final Set<ActivityAware> awaitingReattach = new LinkedHashSet<>();

    EnginePlugins(FlutterPlugin.FlutterPluginBinding pluginBinding) {
        this.pluginBinding = pluginBinding;
    }

    // ---- PluginRegistry ----

    @Override
    public void add(FlutterPlugin plugin) {
        Class<? extends FlutterPlugin> pluginClass = plugin.getClass();
        if (plugins.containsKey(pluginClass)) {
            System.err.println("FlutterEngine: a " + pluginClass.getName() + " is already attached; the new one is ignored");
            return;
        }
        plugins.put(pluginClass, plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    @Override
    public void add(Set<FlutterPlugin> plugins) {
        for (FlutterPlugin plugin : plugins) {
            add(plugin);
        }
    }

    @Override
    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    @Override
    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    @Override
    public void remove(Class<? extends FlutterPlugin> pluginClass) {
        FlutterPlugin plugin = plugins.remove(pluginClass);
        if (plugin == null) {
            return;
        }
        if (plugin instanceof ActivityAware) {
            ActivityAware aware = (ActivityAware) plugin;
            if (activityBinding != null || awaitingReattach.remove(aware)) {
                aware.onDetachedFromActivity();
            }
        }
        plugin.onDetachedFromEngine(pluginBinding);
    }

    @Override
    public void remove(Set<Class<? extends FlutterPlugin>> pluginClasses) {
        for (Class<? extends FlutterPlugin> pluginClass : pluginClasses) {
            remove(pluginClass);
        }
    }

    @Override
    public void removeAll() {
        for (Class<? extends FlutterPlugin> pluginClass : new ArrayList<>(plugins.keySet())) {
            remove(pluginClass);
        }
    }

    // ---- ActivityControlSurface ----

    @Override
    public void attachToActivity(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
        if (activityBinding != null) {
            detachFromActivity();
        }
        ActivityBinding binding = new ActivityBinding(activity);
        activityBinding = binding;
        Set<ActivityAware> reattaching = new LinkedHashSet<>(awaitingReattach);
        awaitingReattach.clear();
        for (ActivityAware aware : activityAwarePlugins()) {
            if (reattaching.contains(aware)) {
                aware.onReattachedToActivityForConfigChanges(binding);
            } else {
                aware.onAttachedToActivity(binding);
            }
        }
    }

    @Override
    public void detachFromActivityForConfigChanges() {
        if (activityBinding == null) {
            return;
        }
        activityBinding = null;
        for (ActivityAware aware : activityAwarePlugins()) {
            awaitingReattach.add(aware);
            aware.onDetachedFromActivityForConfigChanges();
        }
    }

    @Override
    public void detachFromActivity() {
        List<ActivityAware> detaching;
        if (activityBinding != null) {
            detaching = activityAwarePlugins();
        } else {
            detaching = new ArrayList<>(awaitingReattach);
        }
        activityBinding = null;
        awaitingReattach.clear();
        for (ActivityAware aware : detaching) {
            aware.onDetachedFromActivity();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityBinding binding = activityBinding;
        if (binding == null) {
            return false;
        }
        // This stub stops at the first listener that returns true, so later listeners never see
        // the result. Flutter instead offers the result to every listener and returns whether any
        // of them handled it.
        for (io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener
                : new ArrayList<>(binding.activityResultListeners)) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityBinding binding = activityBinding;
        if (binding == null) {
            return false;
        }
        // Likewise, permission results stop at the first listener that takes them, where Flutter
        // offers them to all.
        for (io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener
                : new ArrayList<>(binding.permissionsResultListeners)) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return true;
            }
        }
        return false;
    }

    private List<ActivityAware> activityAwarePlugins() {
        List<ActivityAware> result = new ArrayList<>();
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                result.add((ActivityAware) plugin);
            }
        }
        return result;
    }

    /** One attachment to one activity; its listeners go when it does. */
    private static final class ActivityBinding implements ActivityPluginBinding {
        private final Activity activity;
        final List<io.flutter.plugin.common.PluginRegistry.ActivityResultListener> activityResultListeners =
                new ArrayList<>();
        final List<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> permissionsResultListeners =
                new ArrayList<>();

        ActivityBinding(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            activityResultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            activityResultListeners.remove(listener);
        }

        @Override
        public void addRequestPermissionsResultListener(
                io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            permissionsResultListeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(
                io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            permissionsResultListeners.remove(listener);
        }
    }
}
