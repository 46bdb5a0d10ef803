/*
 * Wraps a dirty-file stream so that no write, flush or close throws IOException. Any failure
 * instead sets hasErrors on the owning editor, which makes commit remove the entry.
 */
package com.tormelin.component.webviewcache.lru;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

public final class FaultTolerantOutputStream extends FilterOutputStream {
    public final DiskLruEditor editor;

    public FaultTolerantOutputStream(DiskLruEditor editor, FileOutputStream out) {
        super(out);
        this.editor = editor;
    }

    @Override
    public final void close() {
        try {
            out.close();
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }

    @Override
    public final void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }

    @Override
    public final void write(int oneByte) {
        try {
            out.write(oneByte);
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }

    /**
     * Forwards the whole range to the underlying stream in one call, rather than byte by byte as
     * FilterOutputStream would.
     */
    @Override
    public final void write(byte[] buffer, int offset, int length) {
        try {
            this.out.write(buffer, offset, length);
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }
}
