// Stands in for NoHttp's URLConnectionNetworkExecutor: sends a request over HttpURLConnection (HTTPS with the JVM's default trust unless a socket factory is configured).
package com.yanzhenjie.nohttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

/**
 * Unlike NoHttp's URLConnectionNetworkExecutor, which implements NetworkExecutor and returns a
 * Network wrapper, this stub returns the HttpURLConnection itself and builds the request here: it
 * checks connectivity, adds the headers and cookies, and writes the body.
 */
public class URLConnectionNetworkExecutor {

    /**
     * Opens the connection, sends headers, cookies and parameters and reads the status line. GET
     * parameters go into the query string; POST parameters are form-encoded, or multipart when a
     * Binary was added.
     */
    public HttpURLConnection execute(BasicRequest<?> request) throws Exception {
        request.onPreExecute();
        InitializationConfig.Builder config = NoHttp.getInitializeConfig().builder;
        try {
            NetworkInfo network = ((ConnectivityManager) config.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) throw new NetworkError("The network is not available.");
            boolean post = request.getRequestMethod() == RequestMethod.POST;
            boolean multipart = false;
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> param : request.getParams()) {
                if (param.getValue() instanceof Binary) {
                    multipart = post;
                    continue;
                }
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(text(param.getValue()), "UTF-8"));
            }
            String url = request.url();
            if (!post && form.length() > 0) url += (url.contains("?") ? "&" : "?") + form;

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection instanceof HttpsURLConnection && config.sslSocketFactory != null)
                ((HttpsURLConnection) connection).setSSLSocketFactory(config.sslSocketFactory);
            connection.setConnectTimeout(request.getConnectTimeout() > 0 ? request.getConnectTimeout() : config.connectionTimeout);
            connection.setReadTimeout(request.getReadTimeout() > 0 ? request.getReadTimeout() : config.readTimeout);
            connection.setRequestMethod(request.getRequestMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            URI uri = connection.getURL().toURI();
            CookieManager cookies = config.cookieStore == null ? null : config.cookieStore.getCookieManager();
            if (cookies != null)
                for (Map.Entry<String, List<String>> cookie : cookies.get(uri, connection.getRequestProperties()).entrySet())
                    if (!cookie.getValue().isEmpty()) connection.setRequestProperty(cookie.getKey(), TextUtils.join("; ", cookie.getValue()));
            if (post) writeBody(connection, request, form.toString(), multipart);
            connection.getResponseCode();
            if (cookies != null) cookies.put(uri, connection.getHeaderFields());
            return connection;
        } catch (Exception e) {
            throw error(e);
        }
    }

    private static void writeBody(HttpURLConnection connection, BasicRequest<?> request, String form, boolean multipart) throws IOException {
        connection.setDoOutput(true);
        if (!multipart) {
            byte[] body = form.getBytes(StandardCharsets.UTF_8);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            return;
        }
        String boundary = "NoHttp" + UUID.randomUUID().toString().replace("-", "");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setChunkedStreamingMode(8192);
        try (OutputStream out = connection.getOutputStream()) {
            for (Map.Entry<String, Object> param : request.getParams()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"").getBytes(StandardCharsets.UTF_8));
                if (param.getValue() instanceof Binary) {
                    Binary binary = (Binary) param.getValue();
                    out.write(("; filename=\"" + binary.getFileName() + "\"\r\nContent-Type: " + binary.getMimeType() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    binary.writeTo(out);
                } else {
                    out.write(("\r\n\r\n" + text(param.getValue())).getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Turns the JDK's connection exceptions into NoHttp's error types; others pass unchanged.
     */
    public static Exception error(Exception e) {
        if (e instanceof SocketTimeoutException) return new TimeoutError(e.getMessage());
        if (e instanceof UnknownHostException) return new UnKnownHostError(e.getMessage());
        if (e instanceof MalformedURLException) return new URLError(e.getMessage());
        return e;
    }
}
