/*
 * Builds a VolumeObserver by handing the given handler, context, calculator and listener straight
 * to its constructor; it registers nothing, so the caller must still call register.
 */
package com.iab.omid.library.appodeal.devicevolume;

import android.content.Context;
import android.os.Handler;

public class VolumeObserverFactory {
    public VolumeObserver createVolumeObserver(Handler handler,
                                               Context context,
                                               VolumeRatioCalculator volumeRatioCalculator,
                                               VolumeListener listener) {
        return new VolumeObserver(handler, context, volumeRatioCalculator, listener);
    }

}
