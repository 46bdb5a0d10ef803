package com.ironsource.adqualitysdk.sdk.internal;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public final class PlayerReadyDispatcher implements MediaPlayerCallback {
    public final AuctionFactory factory;
    public final Mapper dispatcher;
    public final AdSettings request;
    public final Dispatcher2 context;
    public final List listeners;

    public PlayerReadyDispatcher(AuctionFactory factory, Mapper dispatcher, AdSettings request, Dispatcher2 context, List list) {
        this.factory = factory;
        this.dispatcher = dispatcher;
        this.request = request;
        this.context = context;
        this.listeners = list;
    }

    @Override
    public final void onPlayerReady(SeekListenerWrapper seekListenerWrapper, MediaPlayer mediaPlayer) {
        Mapper mapper = this.dispatcher;
        AdSettings adSettings = this.request;
        Dispatcher2 dispatcher2 = this.context;
        ArrayList arguments = AuctionFactory.buildArguments(this.factory, this.listeners, new Object[]{this, seekListenerWrapper, mediaPlayer});
        mapper.invoke(adSettings, adSettings.target, dispatcher2, arguments);
    }
}
