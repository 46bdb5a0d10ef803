/*
 * Discards every byte written to it, without raising any error.
 */
package com.tormelin.component.webviewcache.lru;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    @Override
    public final void write(int oneByte) {
    }
}
