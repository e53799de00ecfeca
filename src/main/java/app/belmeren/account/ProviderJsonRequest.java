package app.belmeren.account;

import result.ParsedResult;

import network.HttpRequest;
import network.NetworkResponse;

import netutil.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Method 3 sends the request as a DELETE. The Provider and Authorization headers are added only
 * when their values are non-empty.
 */
public final class ProviderJsonRequest extends HttpRequest {
    public final AccountDeleteCallback listener;
    public final Object lock = new Object();
    public final String provider;
    public final String authToken;

    public ProviderJsonRequest(String url, AccountDeleteCallback listener2, AccountDeleteErrorCallback errorCb, String provider2, String authToken2) {
        // The error callback goes to the base request, which reports failures to it.
        super(3, url, errorCb);
        this.provider = provider2;
        this.authToken = authToken2;
        this.listener = listener2;
    }

    @Override
    public final void deliverResponse(Object o) {
        String response = (String) o;
        AccountDeleteCallback cb;
        // The listener is read under the lock, and the callback then runs outside it.
        synchronized (this.lock) {
            cb = this.listener;
        }
        if (cb != null) {
            cb.onSuccess(response);
        }
    }

    @Override
    public final Map getHeaders() {
        HashMap hashMap = new HashMap();
        hashMap.put("Accept", "application/json");
        hashMap.put("Content-Type", "application/json");
        String baseIdPrefix = this.provider;
        if (baseIdPrefix != null && !baseIdPrefix.isEmpty()) {
            hashMap.put("Provider", baseIdPrefix);
        }
        String from = this.authToken;
        if (from != null && !from.isEmpty()) {
            // The value is sent exactly as given, with no scheme prefix added.
            hashMap.put("Authorization", from);
        }
        return hashMap;
    }

    @Override
    public final ParsedResult parseNetworkResponse(NetworkResponse response) {
        String iso;
        try {
            iso = new String(response.data, NetworkUtils.parseCharset("ISO-8859-1", response.headers));
        } catch (UnsupportedEncodingException e) {
            iso = new String(response.data);
        }
        return new ParsedResult(iso, NetworkUtils.parseCacheHeaders(response));
    }
}
