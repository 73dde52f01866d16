/*
 * Payload-free event; GameListFragment fetches its game list again whenever one is delivered.
 */
package com.dorrerix.metronome.event

class GamePassEvent()
