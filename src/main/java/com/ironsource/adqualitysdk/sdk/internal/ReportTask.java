package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ReportTask extends BaseTask {
    public final Context context;
    public final List<AbstractAdapter> reportItems;
    public final ReportSink reportSink;
    public final ConnectorManager store;
    public final String tag;
    public final String placement;

    public ReportTask(ConnectorManager connectorManager, String placement, Context context, String tag, List<AbstractAdapter> list, ReportSink reportSink) {
        this.store = connectorManager;
        this.placement = placement;
        this.context = context;
        this.tag = tag;
        this.reportItems = list;
        this.reportSink = reportSink;
    }

    @Override // com.ironsource.adqualitysdk.sdk.internal.BaseTask
    public final void execute() {
        SdkLogger.logDebug(StringFog.decrypt("", ""), StringFog.decrypt("", "") + this.placement);
        try {
            ConnectorManager connectorManager = this.store;
            Context context = this.context;
            String tag = this.tag;
            String placement = this.placement;
            List<AbstractAdapter> list = this.reportItems;
            ReportSink sink = this.reportSink;
            Iterator<AbstractAdapter> itemIterator = list.iterator();
            while (itemIterator.hasNext()) {
                connectorManager.requestSource(context, tag, placement, itemIterator.next(), sink);
            }
        } catch (Throwable throwable) {
            ErrorSink errorSink = this.store.listener;
            if (errorSink != null) {
                TaskRunner.post(new ErrorEvent(errorSink, this.placement, ErrorLevel.LEVEL_3));
            }
            HashMap<String, Object> results = ConnectorManager.getResults(this.store);
            String tag = this.tag;
            Throwable rootCause = throwable;
            while (rootCause.getCause() != null) {
                rootCause = rootCause.getCause();
            }
            results.put(tag, rootCause.toString());
            ErrorReporter2.report(StringFog.decrypt("", ""), StringFog.decrypt("", "") + this.placement, throwable, true, true, false);
        }
    }
}
