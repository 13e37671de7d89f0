package com.bykv.vk.openvk.tz.tz.wt.playback;

import java.io.IOException;

/** Media that a player reads from the app's own code instead of a path or file. */
public final class MediaSource {

    private MediaSource() {
    }

    /** Random-access bytes of one media file. */
    public interface DataSource {

        /** Reads up to {@code size} bytes at {@code position}; returns the count read, or -1 at the end. */
        int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

        /** The size in bytes, or -1 when unknown. */
        long getSize() throws IOException;

        void close() throws IOException;
    }
}
