package com.tormelin.app.ereader;

public final class BuildConfig {
}
