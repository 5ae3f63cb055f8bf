/*
 * Callback that receives the result of an HTTP request as a string.
 */
package com.gallatra.gentlewakeup.Tools.httpClient;

public interface HttpClientResponse {
    void onHttpResponse(String resultStr);
}
