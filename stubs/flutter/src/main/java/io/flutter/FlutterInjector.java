// Stand-in for the Flutter embedding (the host program, which cannot be had here): the process-wide services.
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

/** Hands out the process-wide {@link FlutterLoader}. */
public final class FlutterInjector {

    private static final FlutterInjector INSTANCE = new FlutterInjector();

    private final FlutterLoader flutterLoader = new FlutterLoader();

    private FlutterInjector() {
    }

    public static FlutterInjector instance() {
        return INSTANCE;
    }

    public FlutterLoader flutterLoader() {
        return flutterLoader;
    }
}
