/*
 * Maps each kind of ad event to a fixed integer code.
 */
package app.adsdk

enum class AdEventType(val value: Int) {
    SUCCESS(0),
    CLICK(1),
    CLOSE(2),
    REQUEST(3);
}
