/*
 * Stand-in for the app's server (not reachable here). This file writes the Standard MIDI Files the
 * stand-in serves for game sections and recommend-card music, built from the notes in the data
 * files at request time (no binaries are shipped).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Builds a format-0 Standard MIDI File: one track with time signature, tempo, notes, end of track. */
final class Midi {
    /** Ticks per quarter note written in the header. */
    static final int RESOLUTION = 480;

    private Midi() {
    }

    /** One note: start and end in ticks, MIDI key number. */
    static final class Note {
        final long start;
        final long end;
        final int pitch;

        Note(long start, long end, int pitch) {
            this.start = start;
            this.end = end;
            this.pitch = pitch;
        }
    }

    private static final class Event {
        final long tick;
        final int order; // at one tick: note-offs (0) before note-ons (1)
        final int seq;
        final byte[] bytes;

        Event(long tick, int order, int seq, byte[] bytes) {
            this.tick = tick;
            this.order = order;
            this.seq = seq;
            this.bytes = bytes;
        }
    }

    /**
     * Notes are written on channel 0 as explicit Note On (0x90, velocity 100) and Note Off (0x80)
     * events with full status bytes (no running status), so a reader that pairs the i-th Note On
     * with the i-th Note Off gets each note back when the notes do not overlap.
     */
    static byte[] build(int bpm, int beatsPerBar, List<Note> notes) {
        List<Event> events = new ArrayList<Event>();
        int seq = 0;
        long last = 0;
        for (Note note : notes) {
            events.add(new Event(note.start, 1, seq++, new byte[]{(byte) 0x90, (byte) note.pitch, 100}));
            events.add(new Event(note.end, 0, seq++, new byte[]{(byte) 0x80, (byte) note.pitch, 64}));
            last = Math.max(last, note.end);
        }
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                if (a.tick != b.tick) {
                    return a.tick < b.tick ? -1 : 1;
                }
                if (a.order != b.order) {
                    return a.order - b.order;
                }
                return a.seq - b.seq;
            }
        });

        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // Time signature beatsPerBar/4, 24 clocks per click, 8 32nds per quarter.
        writeVarLen(track, 0);
        track.write(new byte[]{(byte) 0xFF, 0x58, 0x04, (byte) beatsPerBar, 0x02, 0x18, 0x08}, 0, 7);
        // Tempo: microseconds per quarter note.
        int micros = Math.round(60000000f / bpm);
        writeVarLen(track, 0);
        track.write(new byte[]{(byte) 0xFF, 0x51, 0x03,
                (byte) (micros >> 16), (byte) (micros >> 8), (byte) micros}, 0, 6);
        long tick = 0;
        for (Event event : events) {
            writeVarLen(track, event.tick - tick);
            tick = event.tick;
            track.write(event.bytes, 0, event.bytes.length);
        }
        writeVarLen(track, Math.max(0, last - tick));
        track.write(new byte[]{(byte) 0xFF, 0x2F, 0x00}, 0, 3);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write('M');
        file.write('T');
        file.write('h');
        file.write('d');
        writeInt(file, 6);
        writeShort(file, 0); // format 0
        writeShort(file, 1); // one track
        writeShort(file, RESOLUTION);
        file.write('M');
        file.write('T');
        file.write('r');
        file.write('k');
        writeInt(file, track.size());
        byte[] body = track.toByteArray();
        file.write(body, 0, body.length);
        return file.toByteArray();
    }

    private static void writeVarLen(ByteArrayOutputStream out, long value) {
        long buffer = value & 0x7F;
        while ((value >>= 7) > 0) {
            buffer <<= 8;
            buffer |= ((value & 0x7F) | 0x80);
        }
        while (true) {
            out.write((int) (buffer & 0xFF));
            if ((buffer & 0x80) != 0) {
                buffer >>= 8;
            } else {
                break;
            }
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >>> 8);
        out.write(value);
    }
}
