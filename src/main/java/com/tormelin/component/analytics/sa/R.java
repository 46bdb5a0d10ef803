package com.tormelin.component.analytics.sa;

public final class R {
    private R() {}
}
