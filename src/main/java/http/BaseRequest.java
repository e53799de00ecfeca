/*
 * A Volley GET that decodes the body as text and parses it into a JsonBuilder on Volley's worker
 * thread, then hands it to the listener on delivery. A decoding or JSON failure becomes a
 * ParseError, which Volley routes to the error listener instead.
 */
package http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import json.JsonBuilder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/** A Volley GET whose answer is delivered as a JsonBuilder. */
public class BaseRequest extends Request<JsonBuilder> {
    private final Response.Listener<? super JsonBuilder> listener;

    public BaseRequest(String url, Response.Listener<? super JsonBuilder> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<JsonBuilder> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the Content-Type header and falls back to UTF-8 when none
            // is named.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache headers are parsed so that Volley can cache the response by its HTTP
            // headers.
            return Response.success(new JsonBuilder(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JsonBuilder response) {
        listener.onResponse(response);
    }
}
