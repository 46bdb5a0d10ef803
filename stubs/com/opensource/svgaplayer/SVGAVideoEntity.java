// Stand-in for SVGAPlayer (com.opensource.svgaplayer): a decoded animation. The stand-in decodes nothing:
// every animation is a square with no frames.
package com.opensource.svgaplayer;

import com.opensource.svgaplayer.utils.SVGARect;

public class SVGAVideoEntity {
    private final SVGARect videoSize = new SVGARect(1, 1);

    public SVGARect getVideoSize() {
        return videoSize;
    }
}
