package com.zenrefen.spwaitkiller;

public final class BuildConfig {
}
