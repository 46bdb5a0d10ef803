/*
 * Wraps creation of a named Android SurfaceSyncGroup in a static factory method.
 */
package io.bidmachine.media3.ui;

import android.window.SurfaceSyncGroup;

public final class Wwwwwwww {
	public static SurfaceSyncGroup Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(String name) {
		return new SurfaceSyncGroup(name);
	}
}
