// Stand-in for SVGAPlayer (com.opensource.svgaplayer): the parser. The stand-in has no decoder: it reports
// every stream as a frameless SVGAVideoEntity, on the main thread as the real parser does.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class SVGAParser {
    private static final SVGAParser SHARED = new SVGAParser();

    public static SVGAParser shareParser() {
        return SHARED;
    }

    public void init(Context context) {
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        // The stream is never read and onError never called here, unlike SVGAPlayer, which decodes
        // it.
        new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(new SVGAVideoEntity()));
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
