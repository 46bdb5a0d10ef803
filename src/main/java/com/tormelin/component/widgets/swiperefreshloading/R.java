package com.tormelin.component.widgets.swiperefreshloading;

public final class R {

    private R() {
    }
}
