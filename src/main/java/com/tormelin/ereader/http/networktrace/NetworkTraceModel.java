/*
 * Records when each event of one HTTP call happened and turns those times into a report map.
 * Callers fill getNetworkEventsMap as events occur, set id, timestamp and url, and then call
 * generateTraceItemMap. That method reports each phase as its end time minus its start time,
 * computed by span.
 */
package com.tormelin.ereader.http.networktrace;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One traced HTTP call: when each of OkHttp's events happened (elapsed-realtime ms), turned into
 * the phase durations that are reported.
 */
public class NetworkTraceModel {
    /**
     * Keys of networkEventsMap. Each START/END pair bounds one reported phase, and
     * CONNECTION_ACQUIRED with CONNECTION_RELEASED bounds the hold time.
     */
    public static final String CALL_START = "callStart";
    public static final String CALL_END = "callEnd";
    public static final String DNS_START = "dnsStart";
    public static final String DNS_END = "dnsEnd";
    public static final String CONNECT_START = "connectStart";
    public static final String CONNECT_END = "connectEnd";
    public static final String SECURE_CONNECT_START = "secureConnectStart";
    public static final String SECURE_CONNECT_END = "secureConnectEnd";
    public static final String CONNECTION_ACQUIRED = "connectionAcquired";
    public static final String CONNECTION_RELEASED = "connectionReleased";
    public static final String REQUEST_HEADERS_START = "requestHeadersStart";
    public static final String REQUEST_HEADERS_END = "requestHeadersEnd";
    public static final String REQUEST_BODY_START = "requestBodyStart";
    public static final String REQUEST_BODY_END = "requestBodyEnd";
    public static final String RESPONSE_HEADERS_START = "responseHeadersStart";
    public static final String RESPONSE_HEADERS_END = "responseHeadersEnd";
    public static final String RESPONSE_BODY_START = "responseBodyStart";
    public static final String RESPONSE_BODY_END = "responseBodyEnd";

    private String id = "";
    private long timestamp;
    private String url = "";
    /**
     * ConcurrentHashMap lets events be stored from other threads while the map is read. It rejects
     * null keys and values.
     */
    private final Map<String, Long> networkEventsMap = new ConcurrentHashMap<>();

    public void setId(String id) { this.id = id; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setUrl(String url) { this.url = url; }

    public Map<String, Long> getNetworkEventsMap() { return networkEventsMap; }

    /** Empty unless the call both started and ended; a phase that did not happen (e.g. DNS on a reused connection) counts 0. */
    public Map<String, Object> generateTraceItemMap(boolean isGet) {
        Map<String, Object> map = new HashMap<>();
        // A call lacking either end yields an empty map rather than partial figures, so callers
        // can test isEmpty.
        if (!networkEventsMap.containsKey(CALL_START) || !networkEventsMap.containsKey(CALL_END)) {
            return map;
        }
        map.put("Id", id);
        map.put("Timestamp", timestamp);
        map.put("Url", url);
        // Only GET or POST is reported; any other method shows as POST.
        map.put("Method", isGet ? "GET" : "POST");
        map.put("TotalTime", span(CALL_START, CALL_END));
        map.put("DnsTime", span(DNS_START, DNS_END));
        map.put("ConnectTime", span(CONNECT_START, CONNECT_END));
        map.put("SecureConnectTime", span(SECURE_CONNECT_START, SECURE_CONNECT_END));
        map.put("RequestHeadersTime", span(REQUEST_HEADERS_START, REQUEST_HEADERS_END));
        map.put("RequestBodyTime", span(REQUEST_BODY_START, REQUEST_BODY_END));
        map.put("ResponseHeadersTime", span(RESPONSE_HEADERS_START, RESPONSE_HEADERS_END));
        map.put("ResponseBodyTime", span(RESPONSE_BODY_START, RESPONSE_BODY_END));
        // How long the call held its connection, from acquisition to release.
        map.put("ConnectionHoldTime", span(CONNECTION_ACQUIRED, CONNECTION_RELEASED));
        return map;
    }

    private long span(String start, String end) {
        Long s = networkEventsMap.get(start);
        Long e = networkEventsMap.get(end);
        // A missing end gives 0, as for DNS on a pooled connection. connectStart 1200 and
        // connectEnd 1350 give 150.
        return s == null || e == null ? 0L : e - s;
    }
}
