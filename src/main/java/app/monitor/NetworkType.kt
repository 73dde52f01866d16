/*
 * Transport kinds NetworkMonitor tracks; it prefers Wifi over Cellular.
 */
package app.monitor

enum class NetworkType {
  Cellular, Wifi,
}
