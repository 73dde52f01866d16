/*
 * Payload-free event class whose type alone is the signal.
 */
package com.dorrerix.metronome.event

class GuideNextEvent()
