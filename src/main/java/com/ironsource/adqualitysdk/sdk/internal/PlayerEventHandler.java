package com.ironsource.adqualitysdk.sdk.internal;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public final class PlayerEventHandler implements PlayerEventListener {
    public final AdSettings config;
    public final Invoker handler;
    public final Mapper dispatcher;
    public final Dispatcher2 source;
    public final List args;

    public PlayerEventHandler(Invoker handler, Mapper dispatcher, AdSettings config,
            Dispatcher2 source, List arrayList) {
        this.handler = handler;
        this.dispatcher = dispatcher;
        this.config = config;
        this.source = source;
        this.args = arrayList;
    }

    @Override
    public final void onPlayerEvent(CompletionListenerWrapper event, MediaPlayer player) {
        ArrayList arrayList = Invoker.invoke(
                this.handler, this.args, new Object[]{this, event, player});
        Mapper mapper = this.dispatcher;
        AdSettings settings = this.config;
        mapper.dispatch(settings, settings.settingsKey, this.source, arrayList);
    }
}
