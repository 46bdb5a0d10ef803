/*
 * Times each OkHttp call to configured hosts and reports the result as an analytics event. FACTORY
 * makes one listener per call, and the constructor decides once, from the server config's enable
 * flag and host list, whether that call is traced. Every callback returns at once when the call is
 * not traced. For a traced call, each lifecycle callback stores an elapsedRealtime stamp in the
 * model and appends a millisecond offset to detailLog. The DNS, header and body callbacks also
 * capture the IP, the byte counts and the protocol. Only callEnd triggers report(), which merges
 * all of this into the model's parameter map and sends it as "apiNetworkTrace"; the static
 * headerMap shares host-to-IP results across all listeners.
 */
package com.tormelin.ereader.http.networktrace;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tormelin.ereader.core.business.SensorsDataHelper;
import com.tormelin.ereader.core.business.serverconfig.ApiNetworkTrace;
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 上报每次http请求中相关的阶段监听
 */
public class NetworkTraceListener extends EventListener {

    /**
     * 维护变量
     */
    public static final ConcurrentHashMap<String, String> headerMap = new ConcurrentHashMap<>();
    /**
     * Shared by all listeners; getAndIncrement in callStart hands each traced call a distinct id
     * ("0", "1", ...), even when calls start on different threads.
     */
    public static AtomicInteger callCounter = new AtomicInteger(0);

    /**
     * 上报需要使用的信息
     */
    public String url = "";
    public String ip = "";
    /**
     * The byte counts stay 0 when their event never fires, so a call with no request body reports
     * RequestBodyLength 0.
     */
    public long requestHeaderLength = 0L;
    public long requestBodyLength = 0L;
    public long responseHeaderLength = 0L;
    public long responseBodyLength = 0L;
    /**
     * Set from response.protocol() in responseHeadersEnd, and stays empty if no response headers
     * arrive.
     */
    public String protocol = "";

    public NetworkTraceModel model = new NetworkTraceModel();

    public String traceId = "";
    /**
     * Decided only in the constructor; no callback changes it afterwards.
     */
    public Boolean tracing = false; // 是否需要统计本次请求
    public Boolean needDetail = false; // 是否需要上报详细信息
    public Boolean isGet = false;

    /**
     * The nanoTime base set in callStart; appendDetail measures every event offset from it.
     */
    public long startNanos;

    /**
     * Holds entries of the form "<ms since callStart>-<event>;" in the order the events fire.
     */
    public StringBuilder detailLog;

    /**
     * 使用兼容的工厂类构建监听者
     */
    public static final EventListener.Factory FACTORY =
            new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    // A new listener for each Call, so the instance fields hold the state of
                    // exactly one call, keyed by its request URL.
                    return new NetworkTraceListener(call.request().url());
                }
            };

    public NetworkTraceListener(HttpUrl url) {

        this.url = url.toString();
        this.detailLog = new StringBuilder();

        // The config is read once per call; when tracing is disabled, tracing stays false and
        // needDetail is never read.
        ApiNetworkTrace apiNetworkTrace = ServerConfigManager.INSTANCE.getServerConfig().getApiNetworkTrace();
        if (!apiNetworkTrace.getEnable()) {
            return;
        }

        List<String> hostList = apiNetworkTrace.getHostList();
        for (String host : hostList) {
            // Plain substring test on the whole URL string, so a configured host also matches if
            // it appears in the path or query; an empty host list leaves the call untraced.
            if (this.url.contains(host)) {
                this.tracing = true;
                break;
            }
        }
        if (!this.tracing) {
            return;
        }

        // Reached only for traced calls.
        this.needDetail = apiNetworkTrace.getNeedDetail();
    }

    /**
     * 保存解析后的域名Ip到map
     *
     * @param hostName
     * @param ip
     */
    public final synchronized void putHeader(String hostName, String ip) {
        // ConcurrentHashMap rejects null values, so a null IP is dropped rather than throwing.
        if (ip == null) {
            return;
        }
        // The latest DNS result for a host replaces any earlier one.
        headerMap.put(hostName, ip);
    }

    /**
     * 从map中获取域名解析后ip
     *
     * @param hostName
     * @return
     */
    public final synchronized String getHeader(String hostName) {
        try {
            // Returns null for a host that was never cached; the catch turns a failing lookup,
            // such as a null key, into "".
            return headerMap.get(hostName);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 记录每一阶段时间
     *
     * @param eventName
     */
    public final void recordEvent(String eventName) {

        // elapsedRealtime is monotonic milliseconds since boot, so the stamps are not affected by
        // wall-clock changes.
        model.getNetworkEventsMap().put(eventName, SystemClock.elapsedRealtime());
        appendDetail(eventName);
    }

    /**
     * 记录相对时间
     *
     * @param eventName
     */
    public final void appendDetail(String eventName) {

        // Example: an event 2,500,000 ns after startNanos appends "2.500-" plus the event name and
        // ";".
        detailLog.append(String.format("%.3f-%s",
                (System.nanoTime() - startNanos) / 1e6d, eventName)).append(";");
    }


    @Override
    public void callEnd(@NotNull Call call) {
        super.callEnd(call);
        if (!this.tracing) {
            return;
        }
        // The end stamp is recorded before report() so the model includes it.
        recordEvent(NetworkTraceModel.CALL_END);
        report();
    }


    public final void report() {

        Map<String, Object> parameters = model.generateTraceItemMap(isGet);
        // An empty map from the model means nothing is sent, and the IP and size fields are not
        // added.
        if (parameters.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(ip) && !TextUtils.isEmpty(url)) {
            // Falls back to the IP cached by another call for the same host when this call saw no
            // dnsEnd.
            ip = getHeader(Uri.parse(url).getHost());
        }
        parameters.put("IP", ip);
        parameters.put("RequestHeaderLength", requestHeaderLength);
        parameters.put("RequestBodyLength", requestBodyLength);
        parameters.put("ResponseHeaderLength", responseHeaderLength);
        parameters.put("ResponseBodyLength", responseBodyLength);
        parameters.put("protocol", protocol);

        if (needDetail) {
            // The full relative timeline is sent only when the config asks for detail.
            parameters.put("DetailLog", detailLog.toString());
        }
        SensorsDataHelper.INSTANCE.trackEvent("apiNetworkTrace", parameters);
    }


    @Override
    public void callFailed(@NotNull Call call, @NotNull IOException e) {
        // A failed call records no event and never calls report(), so it produces no analytics
        // event.
        super.callFailed(call, e);
        if (!this.tracing) {
            return;
        }
    }

    @Override
    public void callStart(@NotNull Call call) {
        super.callStart(call);

        if(!this.tracing){
            return;
        }

        // The id, start base and method are set here because every later offset and the model
        // entry depend on them.
        traceId = String.valueOf(callCounter.getAndIncrement());
        startNanos = System.nanoTime();
        // Exact, case-sensitive match on "GET"; the result is passed to generateTraceItemMap in
        // report().
        isGet = call.request().method().equals("GET");

        model.setId(traceId);
        model.setTimestamp(System.currentTimeMillis());
        model.setUrl(url);

        recordEvent(NetworkTraceModel.CALL_START);
    }

    @Override
    public void connectEnd(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.CONNECT_END);
    }

    @Override
    public void connectFailed(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy, @Nullable Protocol protocol, @NotNull IOException e) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, e);
        if (!this.tracing) {
            return;
        }
        // A failed connect attempt is stored under CONNECT_END, the same key a successful connect
        // uses.
        recordEvent(NetworkTraceModel.CONNECT_END);
    }

    @Override
    public void connectStart(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.CONNECT_START);
    }

    @Override
    public void connectionAcquired(@NonNull Call call, @NonNull Connection connection) {
        super.connectionAcquired(call, connection);
        if (!this.tracing) {
            return;
        }
        // Fires for new and pooled connections alike, so it is recorded even when the connect
        // events are skipped.
        recordEvent(NetworkTraceModel.CONNECTION_ACQUIRED);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.CONNECTION_RELEASED);
    }

    @Override
    public void dnsEnd(@NotNull Call call, @NotNull String domainName, @NotNull List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.DNS_END);
        try {
            // Only the first resolved address is kept, and it is cached under the request host for
            // later calls; the empty catch keeps any failure here from affecting the call.
            if (inetAddressList.size() > 0) {
                this.ip = inetAddressList.get(0).getHostAddress();
                putHeader(call.request().url().host(), ip);
            }
        } catch (Exception what) {
        }
    }

    @Override
    public void dnsStart(@NotNull Call call, @NotNull String domainName) {
        super.dnsStart(call, domainName);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.DNS_START);
    }

    @Override
    public void requestBodyEnd(@NotNull Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.REQUEST_BODY_END);
        // byteCount is the number of body bytes OkHttp reports as written.
        requestBodyLength = byteCount;
    }

    @Override
    public void requestBodyStart(@NotNull Call call) {
        super.requestBodyStart(call);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.REQUEST_BODY_START);
    }

    @Override
    public void requestHeadersEnd(@NotNull Call call, @NotNull Request request) {
        super.requestHeadersEnd(call, request);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.REQUEST_HEADERS_END);
        // The size is computed by OkHttp's Headers.byteCount on the headers actually sent.
        requestHeaderLength = request.headers().byteCount();
    }

    @Override
    public void requestHeadersStart(@NotNull Call call) {
        super.requestHeadersStart(call);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.REQUEST_HEADERS_START);
    }

    @Override
    public void responseBodyEnd(@NotNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.RESPONSE_BODY_END);
        responseBodyLength = byteCount;
    }

    @Override
    public void responseBodyStart(@NotNull Call call) {
        super.responseBodyStart(call);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.RESPONSE_BODY_START);
    }

    @Override
    public void responseHeadersEnd(@NotNull Call call, @NotNull Response response) {
        super.responseHeadersEnd(call, response);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.RESPONSE_HEADERS_END);
        responseHeaderLength = response.headers().byteCount();
        // Gives the protocol identifier, such as "http/1.1" or "h2".
        protocol = response.protocol().toString();
    }

    @Override
    public void responseHeadersStart(@NotNull Call call) {
        super.responseHeadersStart(call);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.RESPONSE_HEADERS_START);
    }

    @Override
    public void secureConnectEnd(@NotNull Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        if (!this.tracing) {
            return;
        }
        // Only HTTPS connections that open a new connection reach the secure-connect events.
        recordEvent(NetworkTraceModel.SECURE_CONNECT_END);
    }

    @Override
    public void secureConnectStart(@NotNull Call call) {
        super.secureConnectStart(call);
        if (!this.tracing) {
            return;
        }
        recordEvent(NetworkTraceModel.SECURE_CONNECT_START);
    }
}
