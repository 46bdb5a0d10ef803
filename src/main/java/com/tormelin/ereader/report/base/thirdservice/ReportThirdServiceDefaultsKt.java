package com.tormelin.ereader.report.base.thirdservice;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the default arguments of {@link IReportThirdService} calls.
 */
public final class ReportThirdServiceDefaultsKt {

    public static void reportEventDefaults(IReportThirdService service, String eventName, Map params, int value, int mask, Object marker) {
        // A non-null marker means a super call with defaults, which these helpers reject outright.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: reportEvent");
        }
        // Bit 2 marks params as omitted, so an empty HashMap replaces whatever was passed; bit 1
        // (eventName) is never defaulted here.
        if ((mask & 2) != 0) {
            params = new HashMap();
        }
        if ((mask & 4) != 0) {
            // Bit 4 marks value as omitted; 30 then replaces the passed value for both calls.
            value = 30;
        }
        service.reportEvent(eventName, params, value);
    }

    public static void rechargeSuccessDefaults(IReportThirdService service, String price, String bookId, String googleOrderId, String cdOrderId, int value, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: rechargeSuccess");
        }
        // Only value (bit 16, the fifth argument) has a default here; the others are always passed through as given.
        if ((mask & 16) != 0) {
            value = 30;
        }
        service.rechargeSuccess(price, bookId, googleOrderId, cdOrderId, value);
    }
}
