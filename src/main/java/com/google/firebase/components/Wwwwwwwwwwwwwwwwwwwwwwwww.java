/*
 * Supplies an empty, immutable set each time this provider is asked for a value.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Collections;

public final class Wwwwwwwwwwwwwwwwwwwwwwwww implements Provider {
    @Override
    public final Object get() {
        return Collections.emptySet();
    }
}
