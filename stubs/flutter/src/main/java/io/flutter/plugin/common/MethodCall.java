// Stand-in for the Flutter embedding (the host program, which cannot be had here): one method call.
package io.flutter.plugin.common;

import java.util.Map;

/** A method name and its arguments (any value the codec carries, often a map). */
public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        if (method == null) {
            throw new NullPointerException("method");
        }
        this.method = method;
        this.arguments = arguments;
    }

    /** The arguments, cast to the caller's type. */
    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    /**
     * The argument under key when the arguments are a map; null when there are no arguments.
     * Throws ClassCastException when the arguments are something other than a map.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        throw new ClassCastException("Arguments of " + method + " are not a map");
    }

    /** Whether the arguments are a map holding key. */
    public boolean hasArgument(String key) {
        if (arguments == null) {
            return false;
        }
        if (arguments instanceof Map) {
            return ((Map<?, ?>) arguments).containsKey(key);
        }
        throw new ClassCastException("Arguments of " + method + " are not a map");
    }
}
