package com.ironsource.adqualitysdk.sdk.internal;

import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitTask extends BaseTask {
    public final String appKey;
    public final String logPrefix;
    public final ConnectorManager store;
    public final SdkSession session;

    public InitTask(ConnectorManager connectorManager, SdkSession sdkSession, String appKey, String logPrefix) {
        this.store = connectorManager;
        this.session = sdkSession;
        this.appKey = appKey;
        this.logPrefix = logPrefix;
    }

    @Override // com.ironsource.adqualitysdk.sdk.internal.BaseTask
    public final void onError(Throwable throwable) {
        ErrorSink errorSink = this.store.listener;
        if (errorSink != null) {
            TaskRunner.post(new ErrorEvent(errorSink, this.appKey, ErrorLevel.LEVEL_1));
        }
        ErrorReporter2.report(StringFog.decrypt("", ""), StringFog.decrypt("", "") + this.appKey, throwable, true, true, true);
    }

    @Override // com.ironsource.adqualitysdk.sdk.internal.BaseTask
    public final void execute() throws JSONException {
        JSONObject buildConnectorJson = ConnectorManager.buildConnectorJson(this.store, this.session);
        buildConnectorJson.put(StringFog.decrypt("", ""), true);
        ConnectorManager.getSources(this.store).put(this.session.manifest.key, buildConnectorJson);
        String type = this.session.config.getType();
        ErrorSink errorSink = this.store.listener;
        if (StringFog.decrypt("", "").equals(type)) {
            SdkLogger.logDebug(StringFog.decrypt("", ""), this.session.manifest.name + StringFog.decrypt("", ""));
            if (errorSink != null) {
                TaskRunner.post(new TrackEvent(errorSink, this.appKey, EventType2.TYPE_1));
            }
        } else if (this.store.isSourceReady(this.appKey)) {
            SdkLogger.logDebug(StringFog.decrypt("", ""), this.session.manifest.name + StringFog.decrypt("", ""));
            if (errorSink != null) {
                TaskRunner.post(new TrackEvent(errorSink, this.appKey, EventType2.TYPE_1));
            }
            buildConnectorJson.put(StringFog.decrypt("", ""), true);
        } else {
            ConfigStore configStore = (ConfigStore) ConfigProvider.getInstance();
            JSONObject settings;
            synchronized (configStore) {
                settings = configStore.settings;
            }
            if (!settings.optBoolean(configStore.flagKey)) {
                SdkSession sdkSession = this.session;
                // Reject the source when its type lies outside the supported version range
                if (!ConnectorManager.DATA_KEY.equals(type) && (TextUtils.isEmpty(type) || Strings.compareVersion(type, sdkSession.manifest.minVersion) < 0 || Strings.compareVersion(type, sdkSession.manifest.maxVersion) > 0)) {
                    buildConnectorJson.put(StringFog.decrypt("", ""), false);
                    if (errorSink != null) {
                        TaskRunner.post(new ErrorEvent(errorSink, this.appKey, ErrorLevel.LEVEL_4));
                    }
                    ErrorReporter2.report(StringFog.decrypt("", ""), StringBuilderUtils.appendDecrypted("", "", MessageBuilder.build("", "", new StringBuilder().append(this.logPrefix), type)), null, true, true, false);
                    if (this.session.notifiesInitListener()) {
                        this.store.getInitListener().adQualitySdkInitFailed(ISAdQualityInitError.AD_NETWORK_VERSION_NOT_SUPPORTED_YET, StringBuilderUtils.appendDecrypted("", "", new StringBuilder().append(this.session.manifest.name).append(StringFog.decrypt("", "")).append(this.session.config.getType())));
                    }
                    buildConnectorJson.remove(StringFog.decrypt("", ""));
                    return;
                }
            }
            TaskRunner.submit(new InitCallbackTask(this));
            ConnectorManager.getPending(this.store).add(this.session);
        }
        buildConnectorJson.remove(StringFog.decrypt("", ""));
    }
}
