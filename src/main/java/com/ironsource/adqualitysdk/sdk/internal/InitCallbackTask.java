package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitCallbackTask extends BaseTask {
    public final InitTask owner;

    public InitCallbackTask(InitTask initTask) {
        this.owner = initTask;
    }

    @Override // com.ironsource.adqualitysdk.sdk.internal.BaseTask
    public final void onError(Throwable throwable) {
        try {
            ((JSONObject) ConnectorManager.getSources(this.owner.store).get(this.owner.session.manifest.key)).put(StringFog.decrypt("", ""), false);
        } catch (JSONException e) {
            String decrypt = StringFog.decrypt("", "");
            SdkLogger.logError(decrypt, decrypt, StringFog.decrypt("", ""), e, null, false);
        }
        ErrorSink errorSink = this.owner.store.listener;
        if (errorSink != null) {
            TaskRunner.post(new ErrorEvent(errorSink, this.owner.appKey, ErrorLevel.LEVEL_2));
        }
        ErrorReporter2.report(StringFog.decrypt("", ""), StringBuilderUtils.appendDecrypted("", "", new StringBuilder().append(StringFog.decrypt("", "")).append(this.owner.session.manifest.name)), throwable, true, true, true);
        SdkLogger.logWarning(StringFog.decrypt("", ""), StringFog.decrypt("", "") + this.owner.session.manifest.name + StringFog.decrypt("", ""));
    }

    @Override // com.ironsource.adqualitysdk.sdk.internal.BaseTask
    public final void execute() {
        SdkSession sdkSession = this.owner.session;
        SourceManifest manifest = sdkSession.manifest;
        // Lazily parse the page metadata block of the manifest
        if (manifest.pageMeta == null) {
            manifest.pageMeta = new PageMeta(manifest.json.optJSONObject(SourceManifest.PAGE_META_KEY));
        }
        PageMeta pageMeta = manifest.pageMeta;
        if (pageMeta != null) {
            synchronized (sdkSession) {
                sdkSession.pageMeta = pageMeta;
            }
            if (sdkSession.config.isShared()) {
                ScriptConfig.sharedSettings = pageMeta;
            }
        }
        sdkSession.manifest.getOptions().put(StringFog.decrypt("", ""), sdkSession.config);
        Iterator<String> keyIterator = sdkSession.manifest.getEntries().keySet().iterator();
        while (keyIterator.hasNext()) {
            AdEntry adEntry = (AdEntry) sdkSession.manifest.getEntries().get(keyIterator.next());
            if (adEntry.enabled) {
                AdUnit createAdUnit = sdkSession.createAdUnit(adEntry);
                Dispatcher2 dispatcher = new Dispatcher2(sdkSession, sdkSession.appKey, sdkSession.config, createAdUnit, sdkSession.manifest.getOptions());
                sdkSession.dispatchers.add(dispatcher);
            }
        }
        sdkSession.connectAll();
        Iterator<Dispatcher2> dispatcherIterator = sdkSession.getDispatchers().iterator();
        while (dispatcherIterator.hasNext()) {
            dispatcherIterator.next().start();
        }
        ErrorSink errorSink = this.owner.store.listener;
        if (errorSink != null) {
            TaskRunner.post(new TrackEvent(errorSink, this.owner.appKey, EventType2.TYPE_2));
        }
        SdkLogger.logDebug(StringFog.decrypt("", ""), this.owner.session.manifest.name + StringFog.decrypt("", ""));
    }
}
