/*
 * Stand-in for com.leff.midi (a MIDI-file library), outside code not served here.
 * A Note Off channel message (status 0x8n).
 */
package com.leff.midi.event;

public class NoteOff extends MidiEvent {
    private final int channel;
    private final int noteValue;
    private final int velocity;

    public NoteOff(long tick, int channel, int noteValue, int velocity) {
        super(tick);
        this.channel = channel;
        this.noteValue = noteValue;
        this.velocity = velocity;
    }

    @Override
    public String toString() {
        return "NoteOff{tick=" + getTick() + ", channel=" + channel + ", note=" + noteValue
                + ", velocity=" + velocity + "}";
    }
}
