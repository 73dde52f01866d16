// Stand-in for the Flutter embedding (the host program, which cannot be had here): an error envelope as an exception.
package io.flutter.plugin.common;

/** An error reply to a method call: an error code, a message and optional details. */
public class FlutterException extends RuntimeException {

    public final String code;
    public final Object details;

    public FlutterException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
