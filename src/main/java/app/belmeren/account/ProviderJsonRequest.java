/*
 * Volley request for the account deletion that returns the raw response body as a string. Headers
 * are built fresh on each getHeaders call. The body is decoded with the charset from the response
 * headers, success goes to the AccountDeleteCallback, and errors go to the error listener given to
 * the Request constructor.
 */
package app.belmeren.account;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The request is sent as a DELETE. The Provider and Authorization headers are added only
 * when their values are non-empty.
 */
public final class ProviderJsonRequest extends Request<String> {
    public final AccountDeleteCallback listener;
    public final Object lock = new Object();
    public final String provider;
    public final String authToken;

    public ProviderJsonRequest(String url, AccountDeleteCallback listener2, AccountDeleteErrorCallback errorCb, String provider2, String authToken2) {
        super(Method.DELETE, url, errorCb);
        this.provider = provider2;
        this.authToken = authToken2;
        this.listener = listener2;
    }

    @Override
    public final void deliverResponse(String response) {
        AccountDeleteCallback cb;
        // The listener is read under the lock and called outside it, so the callback's work never
        // holds the lock; a null listener skips delivery.
        synchronized (this.lock) {
            cb = this.listener;
        }
        if (cb != null) {
            cb.onResponse(response);
        }
    }

    @Override
    public final Map getHeaders() {
        // Accept and Content-Type are always present; for example, an empty provider and a null
        // token give only these two headers. The token is used as the whole Authorization value,
        // so any scheme prefix must already be part of it.
        HashMap hashMap = new HashMap();
        hashMap.put("Accept", "application/json");
        hashMap.put("Content-Type", "application/json");
        String baseIdPrefix = this.provider;
        if (baseIdPrefix != null && !baseIdPrefix.isEmpty()) {
            hashMap.put("Provider", baseIdPrefix);
        }
        String from = this.authToken;
        if (from != null && !from.isEmpty()) {
            hashMap.put("Authorization", from);
        }
        return hashMap;
    }

    @Override
    public final Response<String> parseNetworkResponse(NetworkResponse response) {
        String iso;
        try {
            // parseCharset falls back to ISO-8859-1 when Content-Type names no charset; a named
            // charset the platform lacks drops to the platform default instead.
            iso = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            iso = new String(response.data);
        }
        // Cache headers are parsed so Volley's cache entry reflects the response.
        return Response.success(iso, HttpHeaderParser.parseCacheHeaders(response));
    }
}
