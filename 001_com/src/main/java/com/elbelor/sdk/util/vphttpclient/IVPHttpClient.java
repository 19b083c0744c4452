package com.elbelor.sdk.util.vphttpclient;

import java.io.IOException;
import java.util.Map;

/**
 * Sends one HTTP request, the params as a form.
 */
public interface IVPHttpClient {

    Response send(String method, String url, Map<String, String> params, Map<String, String> headers) throws IOException;

    /**
     * Carries only the status code; the response body is not kept.
     */
    class Response {
        private final int code;

        public Response(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The client a request went through and its response; response is null when none came.
     */
    class HttpClientAndResponse {
        public final IVPHttpClient client;
        public final Response response;

        public HttpClientAndResponse(IVPHttpClient client, Response response) {
            this.client = client;
            this.response = response;
        }
    }
}
