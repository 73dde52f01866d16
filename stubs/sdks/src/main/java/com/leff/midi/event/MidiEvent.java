/*
 * Stand-in for com.leff.midi (a MIDI-file library), outside code not served here.
 * Base of the events a MidiTrack lists; each knows its absolute tick from the track start.
 */
package com.leff.midi.event;

public abstract class MidiEvent {
    private final long tick;

    protected MidiEvent(long tick) {
        this.tick = tick;
    }

    /** Absolute time in ticks (see MidiFile.getResolution for ticks per quarter note). */
    public long getTick() {
        return tick;
    }
}
