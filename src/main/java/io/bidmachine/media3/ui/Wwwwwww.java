/*
 * Wraps creation of an Android SurfaceControl.Transaction in a static factory method.
 */
package io.bidmachine.media3.ui;

import android.view.SurfaceControl;

public final class Wwwwwww {
	public static SurfaceControl.Transaction Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
		return new SurfaceControl.Transaction();
	}
}
