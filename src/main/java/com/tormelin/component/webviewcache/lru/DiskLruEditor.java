/*
 * Writes new values for one disk cache entry. Each index gets its own dirty file through
 * newOutputStream. Write failures are recorded in hasErrors instead of thrown, and commit hands
 * the edit back to the cache. Streams are opened under the cache lock, and only while this editor
 * is still the entry's current editor.
 */
package com.tormelin.component.webviewcache.lru;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DiskLruEditor {
    public final DiskLruCache cache;
    public final DiskLruEntry entry;
    public final boolean[] written;
    public boolean hasErrors;

    public DiskLruEditor(DiskLruCache diskLruCache, DiskLruEntry diskLruEntry) {
        this.cache = diskLruCache;
        this.entry = diskLruEntry;
        // Only an entry that is not yet readable tracks which indexes were written; for a readable
        // entry, written stays null.
        this.written = diskLruEntry.readable ? null : new boolean[diskLruCache.valueCount];
    }

    public final OutputStream newOutputStream(int index) {
        if (index >= 0 && index < cache.valueCount) {
            synchronized (cache) {
                // An editor that is no longer the entry's current one may not open streams.
                if (this.entry.currentEditor != this) {
                    throw new IllegalStateException();
                } else {
                    if (!entry.readable) {
                        this.written[index] = true;
                    }

                    File dirtyFile = this.entry.getDirtyFile(index);
                    FileOutputStream outputStream;
                    try {
                        outputStream = new FileOutputStream(dirtyFile);
                    } catch (FileNotFoundException e) {
                        // A missing cache directory is recreated once and the open is retried. If
                        // that also fails, writes go to the shared null stream and are discarded.
                        this.cache.directory.mkdirs();

                        try {
                            outputStream = new FileOutputStream(dirtyFile);
                        } catch (FileNotFoundException retryException) {
                            return DiskLruCache.NULL_OUTPUT_STREAM;
                        }
                    }

                    return new FaultTolerantOutputStream(this, outputStream);
                }
            }
        } else {
            throw new IllegalArgumentException("Expected index " + index + " to "
                    + "be greater than 0 and less than the maximum value count "
                    + "of " + this.cache.valueCount);
        }
    }

    public final void commit() throws IOException {
        // When any error was recorded, the edit is completed as failed and the whole entry is
        // removed.
        if (hasErrors) {
            this.cache.completeEdit(this, false);
            this.cache.removeEntry(this.entry.key);
        } else {
            this.cache.completeEdit(this, true);
        }

    }
}
