package com.tormelin.component.http;

public final class R {
	private R() {
	}
}
