package com.ironsource.adqualitysdk.sdk.internal;

import android.media.MediaPlayer;

public interface MediaPlayerCallback {
    void onPlayerReady(SeekListenerWrapper seekListenerWrapper, MediaPlayer mediaPlayer);
}
