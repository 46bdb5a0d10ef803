/*
 * Turns a stream volume and its maximum into a ratio from 0 to 1: 7 of 15 gives about 0.467, a
 * volume above the maximum gives 1, and zero or negative inputs give 0.
 */
package com.iab.omid.library.appodeal.devicevolume;

public class VolumeRatioCalculator {
    public float calculateVolumeRatio(int currentVolume, int maxVolume) {
        if (currentVolume > 0 && maxVolume > 0) {
            float deviceVolumePercentage = (float) currentVolume / (float) maxVolume;
            if (deviceVolumePercentage > 1.0f) {
                return 1.0f;
            }
            return deviceVolumePercentage;
        }
        return 0.0f;
    }
}
