/*
 * Proxy selector that sends every URI over a direct connection by always answering with
 * Proxy.NO_PROXY, and ignores reported connection failures because there is no proxy to mark down.
 */
package com.tormelin.component.httpbiz;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public final class NoProxySelector extends ProxySelector {
    @Override
    public List<Proxy> select(URI uri) {
        return Collections.singletonList(Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException e) {
        //do nothing
    }
}
