/*
 * Banner request type built by passing an existing BannerAdapter to the superclass constructor.
 */
package com.vungle.warren;

public class BannerAdRequest extends BannerAdapter {

    public BannerAdRequest(BannerAdapter bannerAdapter) {
        super(bannerAdapter);
    }

}
