/*
 * Creates a new VolumeRatioCalculator on each call.
 */
package com.iab.omid.library.appodeal.devicevolume;

public class VolumeRatioCalculatorFactory {
    public VolumeRatioCalculator createVolumeRatioCalculator() {
        return new VolumeRatioCalculator();
    }
}
