/*
 * Sends one HTTP request and keeps only its status code. The params are URL-encoded into a form,
 * which goes in the query string for GET and in the body for any other method. The response body
 * is never read, and once the connection is opened it is disconnected whether or not send
 * succeeds. Request wraps send so that an IOException is logged rather than thrown.
 */
package com.elbelor.sdk.util.vphttpclient;

import com.elbelor.sdk.util.VPLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP client on HttpURLConnection.
 */
public class VPHttpClient implements IVPHttpClient {

    private static final String TAG = VPHttpClient.class.getSimpleName();

    /**
     * On an IOException the returned pair holds the client and a null response, so callers must
     * check response before reading its code.
     */
    public static HttpClientAndResponse Request(String method, String url, Map<String, String> params, Map<String, String> headers) {
        VPHttpClient client = new VPHttpClient();
        Response response = null;
        try {
            response = client.send(method, url, params, headers);
        } catch (IOException e) {
            VPLog.d(TAG, "Request : " + method + " " + url + " failed : " + e);
        }
        return new HttpClientAndResponse(client, response);
    }

    @Override
    public Response send(String method, String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Pairs are joined by '&' in the map's iteration order, each key and value UTF-8
                // URL-encoded; for example {a: "x y", b: "1"} gives a=x+y&b=1.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        // Any method other than exactly "GET" sends the form as a body, even when the form is
        // empty.
        boolean hasBody = !"GET".equals(method);
        HttpURLConnection connection = (HttpURLConnection) new URL(hasBody || form.length() == 0 ? url : url + "?" + form).openConnection();
        try {
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (hasBody) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type the caller
                // passed.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // Codes of 400 and above are read from the error stream; that stream can be null,
            // hence the check before closing it unread.
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            return new Response(code);
        } finally {
            connection.disconnect();
        }
    }
}
