/*
 * Declares an empty class whose instances carry no data, only their type.
 */
package com.dorrerix.metronome.event

class RefreshAdEvent()
