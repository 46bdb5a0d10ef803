package com.ironsource.adqualitysdk.sdk.internal;

import android.media.MediaPlayer;

public final class PlayerEventForwarder implements PlayerListener {
    public final PlayerListener delegate;

    public PlayerEventForwarder(PlayerListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onEvent(PlayerErrorInfo event, MediaPlayer player) {
        TaskRunner.execute(new PlayerEventTask(this, event, player));
    }
}
