/*
 * Owns one input stream per value index of a cache entry and closes them all together.
 */
package com.tormelin.component.webviewcache.lru;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * A snapshot of the values for an entry.
 */
public final class DiskLruSnapshot implements Closeable {
    public final InputStream[] streams;

    public DiskLruSnapshot(InputStream[] streamsArray) {
        this.streams = streamsArray;
    }

    @Override
    public final void close() {
        InputStream[] streams = this.streams;
        int length = streams.length;

        // Null slots are skipped. Checked exceptions from close are swallowed, so the remaining
        // streams still get closed, but a RuntimeException stops the loop and propagates.
        for (int i = 0; i < length; ++i) {
            Closeable in = streams[i];
            Charset charset = Util.UTF_8;
            if (in != null) {
                try {
                    in.close();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception ignored) {
                    // Checked exceptions on close are ignored.
                }
            }
        }

    }
}
