/*
 * Carries one Boolean flag, background, as an event payload.
 */
package com.dorrerix.metronome.event

class AppLifecycleEvent(
    val background: Boolean
)
