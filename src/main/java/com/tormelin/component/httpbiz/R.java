package com.tormelin.component.httpbiz;

public final class R {
    private R() {
    }
}
