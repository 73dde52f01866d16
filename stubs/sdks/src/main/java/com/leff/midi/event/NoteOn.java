/*
 * Stand-in for com.leff.midi (a MIDI-file library), outside code not served here.
 * A Note On channel message (status 0x9n) as it stands in the file: one with velocity 0 stays a
 * NoteOn, it is not turned into a NoteOff.
 */
package com.leff.midi.event;

public class NoteOn extends MidiEvent {
    private final int channel;
    private final int noteValue;
    private final int velocity;

    public NoteOn(long tick, int channel, int noteValue, int velocity) {
        super(tick);
        this.channel = channel;
        this.noteValue = noteValue;
        this.velocity = velocity;
    }

    /** MIDI note number, 0-127. */
    public int getNoteValue() {
        return noteValue;
    }

    @Override
    public String toString() {
        return "NoteOn{tick=" + getTick() + ", channel=" + channel + ", note=" + noteValue
                + ", velocity=" + velocity + "}";
    }
}
