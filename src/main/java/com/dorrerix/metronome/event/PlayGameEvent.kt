/*
 * Payload-free event posted by GameItemView just before it starts a game screen.
 */
package com.dorrerix.metronome.event

class PlayGameEvent()
