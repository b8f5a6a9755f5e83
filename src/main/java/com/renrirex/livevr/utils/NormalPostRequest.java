/*
 * Volley POST request. Volley form-encodes the map from getParams as the body. The response bytes
 * are decoded with the charset named in the headers, parsed as a JSONObject and given to the
 * listener. Any failure while decoding or parsing becomes a ParseError, which Volley hands to the
 * error listener.
 */
package com.renrirex.livevr.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

import org.json.JSONObject;

/**
 * 以表单提交参数的POST请求，返回JSONObject
 */
public class NormalPostRequest extends Request<JSONObject> {

    private Map<String, String> params;
    private Response.Listener<JSONObject> listener;

    public NormalPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // A null map leaves the request without a body.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // With no charset in Content-Type, Volley's parser falls back to ISO-8859-1.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built from the response headers.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Catches every exception, including malformed JSON.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener must be non-null; it is called with the parsed object.
        listener.onResponse(response);
    }
}
