package com.cysatec.api;

import android.content.Context;

import cn.sylato.util.ActivityHelper;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Where the cloud is. The base URL and the object storage endpoint are settings: the system
 * properties "ubell.api.url" and "ubell.oss.url", or the setters; both point at this machine unless
 * set. Every cloud call goes through post(), as JSON, with the account token in a "token" header.
 * An instance is an account's token pair, as the token refresh sends it.
 */
public class ApiConfig {
    /**
     * android-async-http 1.4.4 holds a handler only weakly while its answer waits for the main looper: the latest are held here.
     * It also hands every request one shared context, where httpclient 4.5 keeps the request's connection: each request gets
     * its own context over the shared one, so no request reads another's (released) connection.
     */
    private static final ResponseHandlerInterface[] held = new ResponseHandlerInterface[64];
    /**
     * next grows without bound, but & 63 keeps the slot in 0..63 even after it wraps negative.
     * Integer.MAX_VALUE gives 63, and the next value (MIN_VALUE) gives 0.
     */
    private static int next;
    public static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient c, HttpContext x, HttpUriRequest r, String type, ResponseHandlerInterface h, Context context) {
            synchronized (held) {
                // The 64 slots hold the latest 64 handlers, so the 65th request replaces the first
                // one's.
                held[next++ & 63] = h;
            }
            // The new context takes x as its parent: lookups fall back to the shared context, but
            // writes stay in this request's own.
            return super.sendRequest(c, new BasicHttpContext(x), r, type, h, context);
        }
    };
    /**
     * The system property is read once, when the class loads. setBaseUrl changes the URL after
     * that.
     */
    private static String baseUrl = System.getProperty("ubell.api.url", "http://127.0.0.1:8280");
    private static String ossEndpoint = System.getProperty("ubell.oss.url");
    private static ApiConfig instance;

    /**
     * Gson sends these fields by name ("token", "token_secret"), so renaming them changes the
     * refresh request.
     */
    private final String token;
    private final String token_secret;

    public ApiConfig(String token, String secret) {
        this.token = token;
        this.token_secret = secret;
    }

    public static ApiConfig getInstance() {
        if (instance == null) {
            instance = new ApiConfig(null, null);
        }
        return instance;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** Replaces the endpoint of every stored object; "" keeps the endpoints the cloud names. */
    public static String getOssEndpoint() {
        // When unset (null) the base URL is used. An empty string is returned as it is.
        return ossEndpoint != null ? ossEndpoint : baseUrl;
    }

    public static void setOssEndpoint(String endpoint) {
        ossEndpoint = endpoint;
    }

    public static void post(Context context, String path, Object body, AsyncHttpResponseHandler handler) {
        // Without a context no token header is sent.
        Header[] headers = context == null ? new Header[0]
                : new Header[] {new BasicHeader("token", new ActivityHelper(context).getConfig("TOKEN"))};
        // Gson writes a null body as the JSON text null.
        client.post(context, baseUrl + path, headers,
                new StringEntity(new Gson().toJson(body), ContentType.APPLICATION_JSON), "application/json", handler);
    }
}
