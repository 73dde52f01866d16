/*
 * Stand-in for com.leff.midi (a MIDI-file library), outside code not served here.
 * One MTrk chunk, parsed for real: variable-length delta times summed into absolute ticks,
 * running status, channel messages, sysex (0xF0/0xF7) and meta events (0xFF, ending at End of
 * Track 0x2F). Only the note messages are kept as events, since nothing here reads the others;
 * the rest are read past so that every tick stays right.
 */
package com.leff.midi;

import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MidiTrack {
    private static final int META = 0xFF;
    private static final int META_END_OF_TRACK = 0x2F;
    private static final int SYSEX = 0xF0;
    private static final int SYSEX_ESCAPE = 0xF7;

    private final List<MidiEvent> events;

    /** Parses the chunk body data[start, end). */
    MidiTrack(byte[] data, int start, int end) throws IOException {
        List<MidiEvent> list = new ArrayList<MidiEvent>();
        int pos = start;
        long tick = 0;
        int runningStatus = 0;
        while (pos < end) {
            // Delta time: up to four 7-bit groups, high bit set on all but the last.
            long delta = 0;
            int b;
            int count = 0;
            do {
                if (pos >= end || ++count > 4) {
                    throw new IOException("bad delta time in track");
                }
                b = data[pos++] & 0xFF;
                delta = (delta << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
            tick += delta;

            if (pos >= end) {
                throw new IOException("track ends inside an event");
            }
            int status = data[pos] & 0xFF;
            if (status >= 0x80) {
                pos++;
            } else if (runningStatus != 0) {
                status = runningStatus; // running status: the data byte is read below
            } else {
                throw new IOException("data byte with no running status at offset " + pos);
            }

            if (status == META) {
                runningStatus = 0;
                if (pos >= end) {
                    throw new IOException("track ends inside a meta event");
                }
                int type = data[pos++] & 0xFF;
                long[] len = readVarLen(data, pos, end);
                pos = skip(pos + (int) len[1], len[0], end);
                if (type == META_END_OF_TRACK) {
                    break;
                }
            } else if (status == SYSEX || status == SYSEX_ESCAPE) {
                runningStatus = 0;
                long[] len = readVarLen(data, pos, end);
                pos = skip(pos + (int) len[1], len[0], end);
            } else if (status >= 0xF0) {
                throw new IOException(String.format("unexpected status 0x%02X in track", status));
            } else {
                runningStatus = status;
                int kind = status & 0xF0;
                int channel = status & 0x0F;
                int dataBytes = (kind == 0xC0 || kind == 0xD0) ? 1 : 2;
                if (pos + dataBytes > end) {
                    throw new IOException("track ends inside a channel message");
                }
                int d1 = data[pos] & 0x7F;
                int d2 = dataBytes == 2 ? data[pos + 1] & 0x7F : 0;
                pos += dataBytes;
                if (kind == 0x90) {
                    list.add(new NoteOn(tick, channel, d1, d2));
                } else if (kind == 0x80) {
                    list.add(new NoteOff(tick, channel, d1, d2));
                }
            }
        }
        events = Collections.unmodifiableList(list);
    }

    /** The note events in file order, each with its absolute tick. */
    public List<MidiEvent> getEvents() {
        return events;
    }

    /** Returns {value, bytes read}. */
    private static long[] readVarLen(byte[] data, int pos, int end) throws IOException {
        long value = 0;
        int read = 0;
        int b;
        do {
            if (pos + read >= end || read >= 4) {
                throw new IOException("bad length in track");
            }
            b = data[pos + read++] & 0xFF;
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return new long[] {value, read};
    }

    private static int skip(int pos, long length, int end) throws IOException {
        if (length > end - pos) {
            throw new IOException("event runs past the end of its track");
        }
        return pos + (int) length;
    }
}
